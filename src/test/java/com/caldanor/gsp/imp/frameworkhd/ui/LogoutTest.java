/*
 * Robolectric tests, run with the xlarge landscape configuration, of leaving IndexActivity:
 * logging out from the more menu and pressing back twice to exit. The @Before method signs in and
 * keeps a reference to the first stub user's JSON record, which the logout test reads to see the
 * push channel bound and then removed. Logout must clear the saved password and session, keep the
 * user name and go back to MainActivity.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;

import com.caldanor.gsp.imp.frameworkhd.AppRun;
import com.caldanor.gsp.imp.frameworkhd.MainActivity;
import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.api.WebServiceImpl;
import com.caldanor.gsp.imp.frameworkhd.service.NotificationService;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** 更多 → 登出（回到启动界面，清除保存的口令与会话，推送通道随之注销），以及连按两次返回键退出。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LogoutTest {
	private StubServer server = AppRun.server();
	private IndexActivity index;
	private JSONObject zhangsan;

	@Before
	public void login() throws Exception {
		index = AppRun.signedIn(server);
		// The object is the stub's own record, so changes the server makes to it are visible here
		// without reading it again.
		zhangsan = server.data().getJSONArray("Users").getJSONObject(0);
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void logoutClearsSessionAndPushBindingAndReturnsToStart() throws Exception {
		AppRun.service(NotificationService.class); // 绑定推送通道
		// Starting the service sends the push channel to the server; the test waits until the stub
		// stores it on the user record.
		AppRun.until(() -> zhangsan.has("ChannelID"), 10000);
		assertEquals(MySharedPreference.getStringInfo(index, "channelId", ""), zhangsan.getString("ChannelID"));

		index.findViewById(R.id.more_layout).performClick();
		// The more tab opens a popup window that holds the logout entry.
		shadowOf(AppRun.app()).getLatestPopupWindow().getContentView().findViewById(R.id.logout_text).performClick();
		Dialog confirm = AppRun.dialogShowing(index.getString(R.string.confirm_logout), 5000);
		confirm.findViewById(R.id.ok_bt).performClick();

		AppRun.started(MainActivity.class, 10000);
		assertTrue(index.isFinishing());
		assertFalse(zhangsan.has("ChannelID")); // LogOut带着推送通道与用户ID
		// The saved password and session are cleared, while the user name is kept.
		assertEquals("", MySharedPreference.getStringInfo(index, "password", "x"));
		assertEquals("", MySharedPreference.getStringInfo(index, "GSPState", "x"));
		assertEquals("", MyApplication.getInstance().getGSPState());
		assertEquals("zhangsan", MySharedPreference.getStringInfo(index, "userName", ""));
	}

	@Test
	public void backTwiceExitsAndLogsOut() {
		// The first back press is consumed and shows a toast instead of finishing.
		assertTrue(index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(index.getString(R.string.reclick_to_desktop), ShadowToast.getTextOfLatestToast());
		assertFalse(index.isFinishing());
		// A second back press finishes the activity.
		index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(index.isFinishing());
		// 服务器上的会话已注销：再用它请求就失效
		AppRun.until(() -> new WebServiceImpl(AppRun.app()).getUserBaseInfo().getIsResultNull(), 10000);
	}
}
