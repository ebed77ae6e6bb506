package com.caldanor.gsp.imp.frameworkhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.ui.GuideActivity;
import com.caldanor.gsp.imp.frameworkhd.ui.IndexActivity;
import com.caldanor.gsp.imp.frameworkhd.ui.LoginActivity;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/** The start: MainActivity as the launcher opens it, on a fresh install, with a server configured, and offline. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private StubServer server;

	@After
	public void stop() {
		server.stop();
	}

	private static MainActivity open() {
		return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	private static String text(Dialog d) {
		return ((TextView) d.findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void freshInstallAsksForShortcutThenShowsGuide() {
		server = AppRun.server();
		open();
		Dialog shortcut = AppRun.dialog(5000);
		assertEquals(AppRun.app().getString(R.string.is_shortcut), text(shortcut));
		shortcut.findViewById(R.id.ok_bt).performClick();
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
				shadowOf(AppRun.app()).getBroadcastIntents().get(0).getAction());
		GuideActivity guide = AppRun.next(GuideActivity.class, 5000);
		assertEquals(3, ((ViewPager) guide.findViewById(R.id.viewpager)).getAdapter().getCount());
		AppRun.until(() -> server.received("/mobile/DeviceCollection").size() == 1, 5000);
	}

	@Test
	public void configuredServerChecksUpdateThenLogsInOrShowsLogin() throws Exception {
		server = AppRun.server();
		Context c = AppRun.app();
		MySharedPreference.saveInfo(c, "isFirst", false);
		MySharedPreference.saveInfo(c, "previousVersionCode", "1.0.0");
		MySharedPreference.saveInfo(c, "serverIP", server.address());
		MyApplication.getInstance().setServerIP(server.address());
		MySharedPreference.saveInfo(c, "appCode", "gsp01");
		MySharedPreference.saveInfo(c, "typeCode", "UserPassword");
		MySharedPreference.saveInfo(c, "userName", "zhangsan");
		MySharedPreference.saveInfo(c, "password", "123456");
		MySharedPreference.saveInfo(c, "isRememberStatus", true);
		server.data().getJSONObject("Update").put("Version", "1.1.0");

		// 可选升级：不升级，再用保存的口令自动登录
		open();
		Dialog update = AppRun.dialog(10000);
		assertEquals("修复若干问题", text(update));
		update.findViewById(R.id.cancel_bt).performClick();
		AppRun.next(IndexActivity.class, 10000);
		assertFalse(MyApplication.getInstance().getGSPState().isEmpty());

		// 没有保存口令：登录页
		server.data().getJSONObject("Update").put("Version", "1.0.0");
		MySharedPreference.saveInfo(c, "password", "");
		open();
		AppRun.next(LoginActivity.class, 10000);
	}

	@Test
	public void offlineShowsNetworkDialogAndRetryGoesOnOnceOnline() {
		server = AppRun.server();
		ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = open();
		Dialog net = AppRun.dialog(5000);
		assertTrue(AppRun.texts(net.getWindow().getDecorView()).endsWith("设置网络\n重试\n退出\n"));
		net.findViewById(R.id.ok_bt).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		net.findViewById(R.id.retry_bt).performClick();
		assertTrue(net.isShowing());

		shadowOf(cm).setActiveNetworkInfo(online);
		net.findViewById(R.id.retry_bt).performClick();
		assertFalse(net.isShowing());
		assertEquals(AppRun.app().getString(R.string.is_shortcut), text(AppRun.dialog(5000)));

		// 退出
		shadowOf(cm).setActiveNetworkInfo(null);
		main = open();
		AppRun.dialog(5000).findViewById(R.id.cancel_bt).performClick();
		assertTrue(main.isFinishing());
	}
}
