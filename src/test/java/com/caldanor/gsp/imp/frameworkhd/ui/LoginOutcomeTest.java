/*
 * Robolectric tests of what LoginActivity does with server answers: a session already held by
 * another device, an expired password changed in a dialog, a password reset with a captcha, a
 * server version too old for recovery, and server errors shown by their level. screen() saves the
 * stub server as configured and builds the activity; forgotPassword() opens the recovery dialog,
 * found by its captcha button. Stored passwords are checked by reading the user record straight
 * from the stub data through passwordOf.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.AppRun;
import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.api.WebServiceImpl;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** 登录后的各种结果：账号已在别处登录、口令过期须修改、找回口令、服务器版本不支持、按级别显示服务器错误。 */
@RunWith(RobolectricTestRunner.class)
public class LoginOutcomeTest {
	private StubServer server = AppRun.server();

	@After
	public void stop() {
		server.stop();
	}

	private LoginActivity screen() {
		// The server is saved before the activity is built, so the activity starts against this
		// stub.
		AppRun.configure(server);
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void type(Dialog dlg, int id, String text) {
		((EditText) dlg.findViewById(id)).setText(text);
	}

	private static void toast(int res) {
		// Waits for a toast whose text equals the given string resource.
		AppRun.toast(AppRun.app().getString(res), 10000);
	}

	private String passwordOf(String user) throws JSONException {
		// Reads the password the stub now holds for the user, so the test sees whether a change
		// reached the server.
		return AppRun.user(server, user).getString("Password");
	}

	private Dialog forgotPassword(LoginActivity login) {
		login.findViewById(R.id.foget_pwd_layout).performClick();
		// Recovery dialog is recognised by its captcha button appearing within 2000 ms.
		return AppRun.dialogWith(R.id.get_captcha_bt, 2000);
	}

	@Test
	public void loggedInElsewhereCancelsOrContinuesWithRecoverLogin() throws Exception {
		AppRun.configure(server);
		// A login on another thread with a different device id gives the stub a session for the
		// same user, so the next login from the activity is asked whether to take it over.
		Thread otherPad = new Thread(() -> new WebServiceImpl(AppRun.app()).login("", "gsp01", "UserPassword", "",
				"zhangsan", "123456", "another-pad", "", "", "", ""));
		otherPad.start();
		// Waits for that login to finish so the other session exists before the activity logs in.
		AppRun.until(() -> !otherPad.isAlive(), 10000);
		LoginActivity login = AppRun.login(server, "zhangsan", "123456");
		String asked = login.getString(R.string.is_hedge_account);
		AppRun.dialogShowing(asked, 10000).findViewById(R.id.cancel_bt).performClick();
		// Waits until no dialog is showing; cancelling must leave no saved or in-memory session
		// and keep the login screen open.
		AppRun.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), 2000);
		assertEquals("", MySharedPreference.getStringInfo(login, "GSPState", "x"));
		assertEquals("", MyApplication.getInstance().getGSPState());
		assertFalse(login.isFinishing());

		login.findViewById(R.id.login_bt).performClick();
		// Logging in again asks the same question; confirming this time continues the login and
		// opens IndexActivity.
		Dialog again = AppRun.dialogShowing(asked, 10000);
		again.findViewById(R.id.ok_bt).performClick();
		AppRun.started(IndexActivity.class, 10000);
		assertTrue(login.isFinishing());
		assertTrue(MyApplication.getInstance().getGSPState().contains("UserCode:zhangsan"));
	}

	@Test
	public void expiredPasswordIsChangedUnderThePolicy() throws Exception {
		// This stub user's password is expected to be expired, so login starts with a dialog
		// saying so and then opens the change dialog.
		LoginActivity login = AppRun.login(server, "wangwu", "111111");
		AppRun.dialogShowing(login.getString(R.string.your_password_expiration), 10000).findViewById(R.id.ok_bt).performClick();
		Dialog modify = AppRun.dialogWith(R.id.old_pw_edit, 2000);
		TextView policy = (TextView) modify.findViewById(R.id.pw_policy_text);
		AppRun.until(() -> policy.getVisibility() == View.VISIBLE, 10000);
		// The policy text comes from the server and the view turns visible only after it loads.
		assertEquals("口令长度不少于6位", policy.getText().toString());
		assertEquals("wangwu", AppRun.text(modify, R.id.user_name_edit));

		type(modify, R.id.old_pw_edit, "111111");
		// A 5-character password breaks the at-least-6 policy and is refused before any change.
		type(modify, R.id.new_pw_edit, "12345");
		type(modify, R.id.confirm_pw_edit, "12345");
		modify.findViewById(R.id.complete_bt).performClick();
		toast(R.string.newpw_is_illegal);
		type(modify, R.id.new_pw_edit, "654321");
		type(modify, R.id.confirm_pw_edit, "654329");
		modify.findViewById(R.id.complete_bt).performClick();
		toast(R.string.pw_not_match);
		// Neither refused attempt reached the server, so the old password is still stored.
		assertEquals("111111", passwordOf("wangwu"));

		type(modify, R.id.confirm_pw_edit, "654321");
		// With matching confirmation the change is sent, the dialog closes and the new password is
		// stored.
		modify.findViewById(R.id.complete_bt).performClick();
		toast(R.string.reset_pw_success);
		assertFalse(modify.isShowing());
		assertEquals("654321", passwordOf("wangwu"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheCaptcha() throws Exception {
		LoginActivity login = screen();
		((EditText) login.findViewById(R.id.username)).setText("zhangsan");
		Dialog forgot = forgotPassword(login);
		TextView mode = (TextView) forgot.findViewById(R.id.mode_text);
		AppRun.until(() -> mode.getText().toString().contains(login.getString(R.string.short_message)), 10000);
		assertEquals("zhangsan", AppRun.text(forgot, R.id.username_edit));

		Button get = (Button) forgot.findViewById(R.id.get_captcha_bt);
		get.performClick();
		toast(R.string.get_captcha_success);
		// After a successful request the button counts down: within 3000 ms it reads "59" followed
		// by the retry text, and stays disabled meanwhile.
		AppRun.until(() -> get.getText().toString().equals("59" + login.getString(R.string.time_to_reget)), 3000);
		assertFalse(get.isEnabled());

		// captchaOf returns the code the stub issued for this user, so the exact value is typed.
		type(forgot, R.id.captcha_edit, server.captchaOf("zhangsan"));
		forgot.findViewById(R.id.next_step_bt).performClick();
		Dialog reset = AppRun.dialogWith(R.id.reset_back_layout, 10000);
		assertFalse(forgot.isShowing());
		// Once the forgot dialog closes, the button is back to its get-captcha text.
		assertEquals(login.getString(R.string.get_captcha), get.getText().toString());
		assertEquals(login.getString(R.string.pw_complex), AppRun.text(reset, R.id.pw_policy_text));

		type(reset, R.id.new_pw_edit, "abcdef");
		type(reset, R.id.confirm_pw_edit, "abcdeg");
		reset.findViewById(R.id.complete_bt).performClick();
		toast(R.string.pw_not_match);
		type(reset, R.id.confirm_pw_edit, "abcdef");
		reset.findViewById(R.id.complete_bt).performClick();
		toast(R.string.reset_pw_success);
		assertFalse(reset.isShowing());
		assertEquals("abcdef", passwordOf("zhangsan"));
	}

	@Test
	public void serverTooOldForPasswordRecoveryShowsItsDialogAndCoversTheForm() throws Exception {
		// The stub reports version "4.0", which the app treats as too old for password recovery.
		server.data().put("ServerVersion", "4.0");
		LoginActivity login = screen();
		Dialog forgot = forgotPassword(login);
		String notify = login.getString(R.string.version_err_notify);
		AppRun.dialogShowing(notify, 10000).findViewById(R.id.ok_bt).performClick();
		View cover = forgot.findViewById(R.id.cover_layout);
		assertEquals(View.VISIBLE, cover.getVisibility());

		// The cover lies over the form; clicking it shows the version notice again.
		cover.performClick();
		assertTrue(AppRun.dialogShowing(notify, 1000).isShowing());
	}

	@Test
	public void serverErrorIsToastedOrShownInADialogByItsLevel() throws Exception {
		LoginActivity login = screen();
		Dialog forgot = forgotPassword(login);
		type(forgot, R.id.username_edit, "nobody");
		Button get = (Button) forgot.findViewById(R.id.get_captcha_bt);
		get.performClick();
		// At the default error level the server message arrives as a toast and the button is
		// enabled again.
		AppRun.until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()) && get.isEnabled(), 10000);

		// At levels 2 and 3 the same message is shown in a dialog, and the button stays disabled
		// until that dialog is dismissed.
		for (int level = 2; level <= 3; level++) {
			server.data().put("ErrorLevel", level);
			get.performClick();
			Dialog shown = AppRun.dialogShowing("用户不存在", 10000);
			assertFalse(get.isEnabled());
			shown.findViewById(R.id.ok_bt).performClick();
			AppRun.until(get::isEnabled, 1000);
		}
		// Only the default-level request made a toast, so exactly one was shown.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
