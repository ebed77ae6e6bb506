/*
 * Signs in to IndexActivity on an extra-large landscape screen before each test, then opens
 * entries from the More popup menu. The about test walks each row of the about dialog: version
 * text, the feature page, the update check, the login info, the user agreement, and the device
 * UUID, which is copied to the clipboard. The feedback test checks the blank-input toast, the
 * character counter, and the JSON bodies the stub server records at the feedback path, with and
 * without the anonymous checkbox.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import com.caldanor.gsp.imp.frameworkhd.AppRun;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.utils.AppUtil;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** 更多 → 关于（版本、功能介绍、版本更新、登录信息、用户协议、我的UUID）与意见反馈。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class AboutAndFeedbackTest {
	/**
	 * The path under which the stub server records feedback posts; received gives back the bodies
	 * in arrival order.
	 */
	private static final String FEEDBACK = "/analytics/mobile/feedback/add";
	private StubServer server = AppRun.server();
	private IndexActivity index;

	@Before
	public void login() {
		// 服务器设置保存的实例与认证方式名称
		MySharedPreference.saveInfo(AppRun.app(), "userInstance", "集团生产环境");
		MySharedPreference.saveInfo(AppRun.app(), "typeAuth", "用户名/密码");
		index = AppRun.signedIn(server);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void aboutShowsVersionFeaturesUpdateLoginInfoAgreementAndUuid() throws Exception {
		Dialog about = more(R.id.about_text, R.id.version_text);
		assertEquals("版本: 1.0.0", AppRun.text(about, R.id.version_text));

		about.findViewById(R.id.feature_layout).performClick();
		AppRun.next(FeatureActivity.class, 5000);

		about.findViewById(R.id.version_update_layout).performClick();
		// The stub server offers no newer version, so the update check answers with the
		// do_not_update toast.
		AppRun.toast(index.getString(R.string.do_not_update), 10000);

		about.findViewById(R.id.login_info_layout).performClick();
		Dialog info = AppRun.dialogWith(R.id.user_ip, 5000);
		// The login info dialog shows the stub server's address as the server IP.
		assertEquals(server.address(), AppRun.text(info, R.id.user_ip));
		assertEquals("集团生产环境", AppRun.text(info, R.id.user_example));
		assertEquals("用户名/密码", AppRun.text(info, R.id.user_auth));
		info.findViewById(R.id.userinfo_back_img).performClick();

		about.findViewById(R.id.user_protocol).performClick();
		Dialog agreement = AppRun.dialogWith(R.id.close_img, 5000);
		agreement.findViewById(R.id.close_img).performClick();
		assertFalse(agreement.isShowing());

		about.findViewById(R.id.user_uuid_layout).performClick();
		Dialog uuid = AppRun.dialogWith(R.id.myuuid_btn, 5000);
		String mine = AppUtil.getMyUUID(index);
		assertFalse(mine.isEmpty());
		assertEquals(mine, AppRun.text(uuid, R.id.myuuid_text));
		// The copy button puts exactly the displayed UUID on the clipboard.
		uuid.findViewById(R.id.myuuid_btn).performClick();
		ClipboardManager clipboard = (ClipboardManager) index.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(mine, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void feedbackCountsAndPostsWithContactOrAnonymously() throws Exception {
		Dialog feedback = more(R.id.feedback_text, R.id.submit_bt);
		EditText content = (EditText) feedback.findViewById(R.id.feedback_edit);
		// Content made only of spaces counts as empty and is refused with a toast before anything
		// is posted.
		content.setText("   ");
		feedback.findViewById(R.id.submit_bt).performClick();
		assertEquals(index.getString(R.string.content_cannot_null), ShadowToast.getTextOfLatestToast());

		content.setText("消息提醒能否分时段");
		// The counter shows the current length over the 200-character limit, so the new
		// nine-character text gives (9/200).
		assertEquals("(9/200)", AppRun.text(feedback, R.id.txtNum));
		((EditText) feedback.findViewById(R.id.contact_edit)).setText("13800000001");
		feedback.findViewById(R.id.submit_bt).performClick();
		assertEquals(index.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		// A successful submit clears the content field.
		assertEquals("", content.getText().toString());
		// The post is sent asynchronously, so the test waits until the server has recorded it
		// before reading the body.
		AppRun.until(() -> server.received(FEEDBACK).size() == 1, 10000);
		JSONObject sent = new JSONObject(server.received(FEEDBACK).get(0));
		assertEquals("消息提醒能否分时段", sent.getString("Content"));
		assertEquals("13800000001", sent.getString("Contact"));
		// The user name and organization come from the signed-in user's profile on the stub
		// server, not from the dialog.
		assertEquals("张三", sent.getString("UserName"));
		assertEquals("研发部", sent.getString("Organization"));
		assertEquals(index.getPackageName(), sent.getString("AppBaseID"));

		content.setText("匿名建议");
		((CheckBox) feedback.findViewById(R.id.checkbox)).performClick();
		feedback.findViewById(R.id.submit_bt).performClick();
		AppRun.until(() -> server.received(FEEDBACK).size() == 2, 10000);
		List<String> all = server.received(FEEDBACK);
		sent = new JSONObject(all.get(1));
		assertEquals("匿名建议", sent.getString("Content"));
		assertFalse(sent.has("UserName"));
		assertFalse(sent.has("Contact"));
	}

	/** 左侧“更多”弹出菜单中点一项，返回它打开的对话框。 */
	private Dialog more(int item, int viewInDialog) {
		// The menu opens as a PopupWindow, so the item is looked up in Robolectric's latest popup
		// rather than in the activity's views.
		index.findViewById(R.id.more_layout).performClick();
		shadowOf(AppRun.app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return AppRun.dialogWith(viewInDialog, 5000);
	}

}
