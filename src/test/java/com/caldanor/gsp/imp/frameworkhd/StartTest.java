/*
 * Drives the app's launch screen, MainActivity, through Robolectric against a stub server that
 * AppRun starts, with the @After method stopping it after each test. The tests cover the optional
 * update prompt followed by either automatic sign-in with a remembered password or the login
 * screen, and the network dialog shown when there is no active network together with its three
 * buttons. They also check the application's list of live activities after one instance is
 * destroyed, and the connectivity receiver on a Wi-Fi-only device. State carried from one open to
 * the next lives in shared preferences and in the server's editable data.
 */
package com.caldanor.gsp.imp.frameworkhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.caldanor.gsp.imp.frameworkhd.broadcastreceiver.NetworkChangeReceiver;
import com.caldanor.gsp.imp.frameworkhd.service.NotificationService;
import com.caldanor.gsp.imp.frameworkhd.ui.IndexActivity;
import com.caldanor.gsp.imp.frameworkhd.ui.LoginActivity;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** The start: MainActivity as the launcher opens it, with a server configured, and offline (a fresh install: FirstRunTest). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private StubServer server;

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Builds MainActivity with the launcher's ACTION_MAIN intent, and setup runs create, start and
	 * resume, so the start-up checks have begun before the test looks for dialogs.
	 */
	private static MainActivity open() {
		return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	@Test
	public void configuredServerChecksUpdateThenLogsInOrShowsLogin() throws Exception {
		server = AppRun.server();
		Context c = AppRun.app();
		// Marking the install as not the first run, with a stored previous version, sends start-up
		// down the configured-server path instead of the fresh-install one.
		MySharedPreference.saveInfo(c, "isFirst", false);
		MySharedPreference.saveInfo(c, "previousVersionCode", "1.0.0");
		AppRun.configure(server);
		AppRun.remember("zhangsan", "123456");
		// A server version above the stored 1.0.0 makes the update dialog appear, and its text
		// comes from the same stub data.
		server.data().getJSONObject("Update").put("Version", "1.1.0");

		// 可选升级：不升级，再用保存的口令自动登录
		open();
		Dialog update = AppRun.dialog(10000);
		assertEquals("修复若干问题", AppRun.text(update, R.id.text));
		// Cancelling the optional update lets start-up go on to sign in with the credentials
		// stored by remember.
		update.findViewById(R.id.cancel_bt).performClick();
		AppRun.next(IndexActivity.class, 10000);
		assertTrue(MyApplication.getInstance().getGSPState().contains("UserCode:zhangsan"));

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
		// Kept so that the same connection can be restored later; a null active network is what
		// the activity treats as offline.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = open();
		Dialog net = AppRun.dialog(5000);
		// The dialog's text ends with its three button labels, in the order set network, retry,
		// exit.
		assertTrue(AppRun.texts(net.getWindow().getDecorView()).endsWith("设置网络\n重试\n退出\n"));
		net.findViewById(R.id.ok_bt).performClick();
		// The settings button starts the system settings screen and leaves the dialog open for a
		// retry.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		net.findViewById(R.id.retry_bt).performClick();
		// Retrying while still offline keeps the dialog up.
		assertTrue(net.isShowing());

		shadowOf(cm).setActiveNetworkInfo(online);
		net.findViewById(R.id.retry_bt).performClick();
		assertFalse(net.isShowing());
		// Once online, retry closes the network dialog and start-up goes on to the next dialog,
		// whose text is the is_shortcut string.
		assertEquals(AppRun.app().getString(R.string.is_shortcut), AppRun.text(AppRun.dialog(5000), R.id.text));

		// 退出
		shadowOf(cm).setActiveNetworkInfo(null);
		main = open();
		// The cancel button is the exit choice and finishes the activity.
		AppRun.dialog(5000).findViewById(R.id.cancel_bt).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void applicationListKeepsNoDestroyedScreen() throws Exception {
		server = AppRun.server();
		// The first instance is taken all the way to destroy, so the application has to drop it
		// from its list.
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		first.pause().stop().destroy();
		MainActivity second = open();
		// Reads the private mList by reflection; it must hold exactly the second instance, so the
		// destroyed one is removed and the live one is added only once.
		Field screens = MyApplication.class.getDeclaredField("mList");
		screens.setAccessible(true);
		assertEquals(Collections.singletonList(second), screens.get(MyApplication.getInstance()));
	}

	@Test
	public void wifiOnlyDeviceHandlesNetworkChangeAndRestartsNotifyService() {
		server = AppRun.server();
		MainActivity main = open();
		// Reports MainActivity as the top activity of the running task list, so any code that
		// checks running tasks finds the app in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = main.getComponentName();
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the Wi-Fi info reports connected; the missing mobile entry is the path where the
		// receiver has no mobile network to read.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // 没有移动网络模块
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Drains every service start recorded so far, so the next one seen can only come from the
		// receiver call below.
		while (shadowOf(AppRun.app()).getNextStartedService() != null) {
		}
		new NetworkChangeReceiver().onReceive(AppRun.app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// On a Wi-Fi connection the receiver shows the Network_WIFI toast and then starts
		// NotificationService again.
		assertEquals(AppRun.app().getString(R.string.Network_WIFI), ShadowToast.getTextOfLatestToast());
		assertEquals(NotificationService.class.getName(), shadowOf(AppRun.app()).getNextStartedService().getComponent().getClassName());
	}
}
