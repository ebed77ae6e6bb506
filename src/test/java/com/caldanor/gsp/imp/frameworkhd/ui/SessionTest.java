/*
 * Tests session and lock screens. An expired session opens InvalidContextActivity, which can sign
 * in again or exit the app. A page handed in from outside opens after login, or straight away once
 * the login is remembered. The password lock accepts only the saved password, and ShowTxtActivity
 * shows given text until Back. Screens are either built directly with Robolectric or reached by
 * signing in through AppRun.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.AppRun;
import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.api.WebServiceImpl;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;
import com.caldanor.imp.ImpActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** 登录失效后重新登录或退出；从外部打开页面；再次输入密码；显示文字。 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
	private StubServer server = AppRun.server();

	@After
	public void stop() {
		server.stop();
	}

	private static void click(Activity screen, int text) {
		// Finds the view showing the given string resource anywhere in the window and clicks it.
		AppRun.viewWithText(screen.getWindow().getDecorView(), screen.getString(text)).performClick();
	}

	@Test
	public void expiredSessionLogsInAgainFromTheSavedCredentials() {
		IndexActivity index = AppRun.index(server, "zhangsan", "123456");
		server.endSessions();
		// After the sessions are ended, a push message request made from a background thread gets
		// an expired reply, and that reply opens the invalid-context screen.
		new Thread(() -> new WebServiceImpl(index).getUserPushMessage(1)).start();
		InvalidContextActivity expired = AppRun.next(InvalidContextActivity.class, 10000);
		// The default "x" separates a state cleared to an empty string from a key that was never
		// written.
		assertEquals("", MySharedPreference.getStringInfo(expired, "GSPState", "x"));

		AppRun.dialogShowing(expired.getString(R.string.invalid_context), 1000).findViewById(R.id.ok_bt).performClick();
		Intent again = AppRun.started(IndexActivity.class, 10000);
		// CLEAR_TASK makes the restarted IndexActivity drop the old activity stack.
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(expired.isFinishing());
		// Signing in again from the saved user name and password restores a state that names the
		// user.
		assertTrue(MyApplication.getInstance().getGSPState().contains("UserCode:zhangsan"));
	}

	@Test
	public void expiredSessionCanExitTheApp() {
		// A second open activity shows that exiting finishes every open screen, not only the
		// expired one.
		Activity other = Robolectric.buildActivity(ShowTxtActivity.class, new Intent().putExtra("text", "")).setup().get();
		InvalidContextActivity expired = Robolectric.buildActivity(InvalidContextActivity.class).setup().get();
		AppRun.dialogShowing(expired.getString(R.string.invalid_context), 1000).findViewById(R.id.cancel_bt).performClick();
		assertTrue(expired.isFinishing() && other.isFinishing());
	}

	@Test
	public void pageFromOutsideOpensAfterLoginThenAfterTheRememberedOne() {
		// configure points the app at the stub server without signing in.
		AppRun.configure(server);
		String page = "http://" + server.address() + "/cwbase/files/webapp/index.html";
		Intent outside = new Intent().putExtra("indexPage", page);
		Robolectric.buildActivity(BlankActivity.class, outside).setup();
		// Nothing is remembered yet, so the page from outside leads to the login screen first.
		LoginActivity login = AppRun.next(LoginActivity.class, 1000);
		((EditText) login.findViewById(R.id.username)).setText("zhangsan");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		// This box is ticked before login so that the second open can sign in without the login
		// screen.
		login.findViewById(R.id.checkBox_two).performClick();
		login.findViewById(R.id.login_bt).performClick();
		assertEquals(page, AppRun.started(ImpActivity.class, 10000).getStringExtra("indexPage"));

		// With the state cleared, the second open must sign in from what was remembered and then
		// go to the page.
		MyApplication.getInstance().clearGSPState();
		Robolectric.buildActivity(BlankActivity.class, outside).setup();
		Intent open = AppRun.started(ImpActivity.class, 10000);
		assertEquals(page, open.getStringExtra("indexPage"));
		// This open also passes a splash image extra to ImpActivity.
		assertEquals("splash", open.getStringExtra("splashImg"));
		assertTrue(MyApplication.getInstance().getGSPState().contains("UserCode:zhangsan"));
	}

	@Test
	public void reenteredPasswordMustMatchTheSavedOne() {
		Context c = AppRun.app();
		MySharedPreference.saveInfo(c, "typeCode", "UserPassword");
		// A saved lock type of UserPassword and a saved password make the lock ask for the login
		// password.
		MySharedPreference.saveInfo(c, "password", "123456");
		PasswordAuthenActivity lock = Robolectric.buildActivity(PasswordAuthenActivity.class).setup().get();
		assertEquals(lock.getString(R.string.input_login_password), ((TextView) lock.findViewById(R.id.text)).getText().toString());
		// Back is sent as both down and up, and the lock must not close on it.
		lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(lock.isFinishing());

		EditText pw = (EditText) lock.findViewById(R.id.pw_edit);
		pw.setText("111111");
		click(lock, R.string.ok);
		assertEquals(lock.getString(R.string.reinput_pw), ShadowToast.getTextOfLatestToast());
		// A wrong password shows a toast, empties the field and keeps the lock open.
		assertEquals("", pw.getText().toString());
		assertFalse(lock.isFinishing());
		pw.setText("123456");
		click(lock, R.string.ok);
		assertTrue(lock.isFinishing());
	}

	@Test
	public void textIsShownUntilBack() {
		ShowTxtActivity shown = Robolectric.buildActivity(ShowTxtActivity.class, new Intent().putExtra("text", "使用条款：……")).setup().get();
		assertEquals("使用条款：……", ((TextView) shown.findViewById(R.id.content_text)).getText().toString());
		// The back button is found by its label text.
		click(shown, R.string.login_label_back);
		assertTrue(shown.isFinishing());
	}
}
