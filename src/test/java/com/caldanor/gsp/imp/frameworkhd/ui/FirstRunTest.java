/*
 * Robolectric tests of the first-launch path against a stub server. On first launch MainActivity
 * uploads device data, shows a shortcut dialog, opens the guide pager whose checkbox decides
 * whether skipping is allowed, then offers a choice between server setup and a demo login. Each
 * test gets its own stub server from the field initializer and stops it in the @After method.
 * Tests that begin after the guide first store "isFirst" as false, so MainActivity shows the
 * choice dialog straight away.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.AppRun;
import com.caldanor.gsp.imp.frameworkhd.MainActivity;
import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** 首次运行：上传设备信息、询问快捷方式、引导页（同意协议）、选择设置服务器或演示。 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
	/**
	 * JUnit builds a new instance for each test method, so each test starts its own server here.
	 */
	private StubServer server = AppRun.server();

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void firstRunUploadsDeviceAsksShortcutThenGuideNeedsAgreement() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The upload is not finished when setup() returns, so the test waits for at least one
		// request on this path before reading index 0.
		AppRun.until(() -> !server.received("/mobile/DeviceCollection").isEmpty(), 5000);
		assertTrue(server.received("/mobile/DeviceCollection").get(0).contains("\"UUID\""));

		Dialog shortcut = AppRun.dialog(2000);
		assertEquals(AppRun.app().getString(R.string.is_shortcut), AppRun.text(shortcut, R.id.text));
		// Confirming the shortcut is seen as a broadcast with the launcher install action; get(0)
		// expects it to be the first broadcast of this test.
		shortcut.findViewById(R.id.ok_bt).performClick();
		Intent installed = shadowOf(AppRun.app()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", installed.getAction());

		GuideActivity guide = AppRun.next(GuideActivity.class, 3000);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// Moves to the last of the three pages, index 2, before using the checkbox and skip
		// button.
		pager.setCurrentItem(2);
		guide.findViewById(R.id.checkbox).performClick();
		// After one checkbox click, skip is refused with the agreement toast; a second click below
		// lets skip go on to the choice dialog.
		guide.findViewById(R.id.skip_bt).performClick();
		assertEquals(guide.getString(R.string.select_agree_agreement), ShadowToast.getTextOfLatestToast());

		guide.findViewById(R.id.checkbox).performClick();
		guide.findViewById(R.id.skip_bt).performClick();
		Dialog choose = AppRun.dialog(1000);
		assertEquals(guide.getString(R.string.config_login_text), AppRun.text(choose, R.id.text));

		// 演示服务器连不上：提示失败，留在引导页
		MySharedPreference.saveInfo(guide, MySharedPreference.DEMO_HOST, "127.0.0.1:1");
		// In the choice dialog cancel_bt picks the demo and ok_bt picks setup, as the next two
		// tests use them.
		choose.findViewById(R.id.cancel_bt).performClick();
		AppRun.toast(guide.getString(R.string.link_demo_fail), 5000);
		assertFalse(guide.isFinishing());
		// No activity was started, so a failed demo leaves the user on the guide.
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
	}

	/** 未配置服务器时选"设置"：进入登录页并要求填写服务器地址 */
	@Test
	public void chooseSettingAsksServerAddress() {
		// Marking the app as already run skips the upload, shortcut and guide.
		MySharedPreference.saveInfo(AppRun.app(), "isFirst", false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog choose = AppRun.dialog(1000);
		choose.findViewById(R.id.ok_bt).performClick();
		assertTrue(main.isFinishing());

		Intent login = AppRun.started(LoginActivity.class, 1000);
		// The setup choice tells LoginActivity through this extra to ask for a server address at
		// once.
		assertTrue(login.getBooleanExtra("isNeedConfigIP", false));
		Robolectric.buildActivity(LoginActivity.class, login).setup();
		Dialog fillIP = AppRun.dialogWith(R.id.fill_ip_back_text, 1000);
		assertEquals(main.getString(R.string.exit), AppRun.text(fillIP, R.id.fill_ip_back_text));
	}

	/** 选"演示"：用演示账号登录演示服务器，进入首页 */
	@Test
	public void chooseDemoLogsInToDemoServer() {
		MySharedPreference.saveInfo(AppRun.app(), "isFirst", false);
		Robolectric.buildActivity(MainActivity.class).setup();
		Dialog choose = AppRun.dialog(1000);
		choose.findViewById(R.id.cancel_bt).performClick();

		AppRun.started(IndexActivity.class, 5000);
		// A demo login switches the app's server to the stored demo host and logs in with the demo
		// user code.
		assertEquals(MySharedPreference.getDemoHost(AppRun.app()), MyApplication.getInstance().getServerIP());
		assertTrue(MyApplication.getInstance().getGSPState().contains("UserCode:demouser"));
		assertFalse(choose.isShowing());
	}

	/** 已配置服务器时演示登录失败：仍用原来的服务器 */
	@Test
	public void failedDemoKeepsConfiguredServer() {
		// A real server address is saved first so the test can check it survives a demo attempt
		// that fails.
		MySharedPreference.saveInfo(AppRun.app(), "serverIP", server.address());
		MySharedPreference.saveInfo(AppRun.app(), MySharedPreference.DEMO_HOST, "127.0.0.1:1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.server_config_layout).performClick();
		Dialog config = AppRun.dialogWith(R.id.link_demo_text, 1000);
		TextView instance = (TextView) config.findViewById(R.id.instance_edit);
		// The config dialog fills the instance field from the server; the demo link is clicked
		// only after it has loaded.
		AppRun.until(() -> instance.length() > 0, 5000);
		config.findViewById(R.id.link_demo_text).performClick();

		AppRun.toast(login.getString(R.string.net_timeout), 5000);
		assertEquals(server.address(), MyApplication.getInstance().getServerIP());
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
	}
}
