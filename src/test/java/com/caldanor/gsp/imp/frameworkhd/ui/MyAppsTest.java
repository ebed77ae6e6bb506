/*
 * Drives the My Apps grid of the index screen in Robolectric against a stub server. Each test
 * first calls myApps(), then taps tiles by position and checks the intents started, the dialogs
 * shown and the server's stored data. Tile positions follow the stub data. Position 0 is a web app
 * with an address and position 1 is one without. Position 2 is a native app once a test adds a03
 * to the user, and the last tile is the plus tile. The fields index and grid are only set by
 * myApps(), so it must run before tap or uninstall, and stop() shuts the server after every test.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.AppRun;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.widget.LoadingDialog;
import com.caldanor.imp.ImpActivity;
import com.caldanor.imp.OpenWebAppTest;
import com.caldanor.imp.engine.widget.ImpWidget;
import com.caldanor.imp.lock.AppLockTest;
import com.caldanor.imp.lock.SetPasswordActivity;

import java.io.File;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stub.StubServer;

/** 我的应用：打开网页应用或其功能列表，打开或下载本地应用，“+”进应用中心，长按删除。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class MyAppsTest {
	/**
	 * JUnit makes a new test instance per test method, so each test gets its own server and its
	 * changes to server data never reach another test.
	 */
	private StubServer server = AppRun.server();
	/**
	 * Both fields stay null until myApps() assigns them.
	 */
	private IndexActivity index;
	private GridView grid;

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void webAppOpensInImpActivityOrThroughItsFunctionList() {
		myApps();
		tap(grid, 0); // 待办审批：http 地址
		Intent web = shadowOf(index).getNextStartedActivity();
		assertEquals(ImpActivity.class.getName(), web.getComponent().getClassName());
		// The expected page is built from server.address() because the stub server's address is
		// only known at run time.
		assertEquals("http://" + server.address() + "/cwbase/files/webapp/index.html", web.getStringExtra("indexPage"));
		// 首次打开先设手势，再显示页面；回桌面后再回来要解锁，画对了回到页面
		ActivityController<ImpActivity> app = Robolectric.buildActivity(ImpActivity.class, web).setup();
		// On a first open the lock goes to SetPasswordActivity, because no gesture has been saved
		// yet.
		assertTrue(AppLockTest.passLock(app) instanceof SetPasswordActivity);
		OpenWebAppTest.finish(((ImpWidget) ImpActivity.widget).getCurrentWindow().getMainview(), web.getStringExtra("indexPage"));
		assertEquals(View.VISIBLE, ImpActivity.widget.getVisibility());
		// Pause, stop, restart and resume, in this order, play the trip to the home screen and
		// back that makes the lock ask again.
		app.pause().stop().restart().resume();
		// After the gesture is drawn right, the lock screen's result code is checked, and the app
		// itself must start nothing new, so the page that was open stays.
		assertEquals(25, shadowOf(AppLockTest.passLock(app)).getResultCode());
		assertNull(shadowOf(app.get()).getNextStartedActivity());
		assertEquals(View.VISIBLE, ImpActivity.widget.getVisibility());

		tap(grid, 1); // 报表中心：无地址，进功能列表
		// The tile has no address, so DetailFuncActivity opens instead of an ImpActivity intent,
		// and its list is loaded from the server.
		DetailFuncActivity funcs = AppRun.next(DetailFuncActivity.class, 10000);
		GridView list = (GridView) funcs.findViewById(R.id.gridView2);
		// Both function tiles must be drawn before tapping position 1, because tap() needs
		// getChildAt(1) to be a real view.
		AppRun.until(() -> list.getChildCount() == 2, 10000);
		assertTrue(AppRun.texts(funcs.findViewById(R.id.header_text)).contains("报表中心"));
		assertTrue(AppRun.texts(list).contains("库存报表"));
		tap(list, 1);
		Intent func = shadowOf(funcs).getNextStartedActivity();
		assertEquals(ImpActivity.class.getName(), func.getComponent().getClassName());
		// In the stub data the function opens the same webapp index page as the web tile.
		assertEquals("http://" + server.address() + "/cwbase/files/webapp/index.html", func.getStringExtra("indexPage"));
	}

	@Test
	public void functionListOfflineOrAfterTheLoginExpiredHidesItsSpinner() {
		myApps();
		// The current network is kept so it can be restored after the offline case.
		ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the device look offline before the tile is tapped.
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(grid, 1);
		DetailFuncActivity offline = AppRun.next(DetailFuncActivity.class, 10000);
		// Offline, the spinner must already be GONE when the screen opens, without any wait.
		assertEquals(View.GONE, offline.findViewById(R.id.progress_layout).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Ending the server sessions makes the second function list request come back as expired,
		// and the spinner must still end up hidden.
		server.endSessions();
		tap(grid, 1);
		DetailFuncActivity expired = AppRun.next(DetailFuncActivity.class, 10000);
		AppRun.until(() -> expired.findViewById(R.id.progress_layout).getVisibility() == View.GONE, 10000);
	}

	@Test
	public void nativeAppIsDownloadedThenOpensOnceInstalled() throws Exception {
		// Adding a03 to the first user's apps must happen before myApps() loads the list, so that
		// the grid gets a third tile.
		server.data().getJSONArray("Users").getJSONObject(0).getJSONArray("Apps").put("a03");
		// Mounted external storage gives the APK download a place to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		myApps();
		// As onTop's comment says, the download thread looks at the task stack, so the index
		// screen is made the top task before the tap.
		onTop(index);
		tap(grid, 2); // 移动考勤：未安装
		Dialog ask = AppRun.dialog(5000);
		assertEquals(index.getString(R.string.app_not_installed), AppRun.texts(ask.findViewById(R.id.text)).trim());
		ask.findViewById(R.id.ok_bt).performClick();
		Intent[] install = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled, since a lambda may only
		// capture effectively final locals.
		AppRun.until(() -> (install[0] = shadowOf(index).getNextStartedActivity()) != null, 10000);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// A non-empty file at the intent's path shows that the APK was really written, not only
		// announced.
		assertTrue(new File(install[0].getData().getPath()).length() > 0);

		PackageInfo attendance = new PackageInfo();
		attendance.packageName = "com.caldanor.attendance";
		shadowOf(index.getPackageManager()).installPackage(attendance);
		ComponentName main = new ComponentName("com.caldanor.attendance", "com.caldanor.attendance.Main");
		// A MAIN action with the LAUNCHER category gives the package manager a launch activity it
		// can resolve for the installed package.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(index.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(index.getPackageManager()).addIntentFilterForActivity(main, launcher);
		// With the package and its launcher activity registered, the same tile now starts the
		// app's main component.
		tap(grid, 2);
		Intent open = shadowOf(index).getNextStartedActivity();
		assertEquals(main, open.getComponent());
	}

	@Test
	public void plusTileGoesToAppCenterAndLongPressDeletesRemovableApp() throws Exception {
		myApps();
		// The plus tile is always the last grid position.
		tap(grid, grid.getCount() - 1);
		AppRun.until(() -> index.findViewById(R.id.recommend_app_bt).isShown(), 10000);
		// Reaching the app center shows its recommend button and marks the app center tab as
		// selected.
		assertTrue(index.findViewById(R.id.appcenter_img).isSelected());

		index.findViewById(R.id.myapp_layout).performClick();
		AppRun.until(() -> grid.isShown(), 10000);
		// Calling the long-click listener directly with position 1 and id 1 puts the grid into
		// delete mode.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
		AppRun.until(() -> grid.getChildAt(1).findViewById(R.id.delete_markView).isShown(), 10000);
		assertTrue(index.findViewById(R.id.complete_bt).isShown());
		assertFalse(grid.getChildAt(0).findViewById(R.id.delete_markView).isShown()); // 必备应用
		grid.getChildAt(1).findViewById(R.id.delete_markView).performClick();
		AppRun.dialog(5000).findViewById(R.id.ok_bt).performClick();
		// Before the delete the grid has three tiles: tile 0, the removable app and plus.
		// Afterwards it has two, counted both as adapter items and as drawn children.
		AppRun.until(() -> grid.getCount() == 2 && grid.getChildCount() == 2, 10000);
		assertFalse(AppRun.texts(grid).contains("报表中心"));
		// The user's Apps array held only the deleted app. The required tile 0 is not listed in
		// it, so the array ends empty.
		assertEquals(0, server.data().getJSONArray("Users").getJSONObject(0).getJSONArray("Apps").length());
		assertFalse(index.findViewById(R.id.complete_bt).isShown());
	}

	@Test
	public void uninstallDeletesOnTheServerOnlyTheAppWhosePackageWasRemoved() throws Exception {
		JSONArray apps = server.data().getJSONArray("Apps");
		// Copies the server's third app record under a new ID, name and package, so that two
		// installed native apps differ in package.
		apps.put(new JSONObject(apps.getJSONObject(2).toString()).put("ID", "a07").put("Name", "移动报销").put("Identifiers", "com.caldanor.expense"));
		// The user's list becomes a02, a03 and a07. The same JSONArray is checked at the end of
		// the test.
		JSONArray mine = server.data().getJSONArray("Users").getJSONObject(0).getJSONArray("Apps").put("a03").put("a07");
		// Installing both packages makes both tiles count as installed, so deleting one goes
		// through the system uninstall screen.
		for (String name : new String[] {"com.caldanor.attendance", "com.caldanor.expense"}) {
			PackageInfo p = new PackageInfo();
			p.packageName = name;
			shadowOf(AppRun.app().getPackageManager()).installPackage(p);
		}
		myApps();
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
		AppRun.until(() -> grid.getChildAt(1).findViewById(R.id.delete_markView).isShown(), 10000);

		// 卸载移动考勤，在系统的卸载界面取消；其间设备上另一个软件被卸载
		uninstall("移动考勤");
		// This removal broadcast names an unrelated package while the attendance uninstall is
		// still pending, and it must not remove anything.
		index.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
		// 再卸载移动报销，确认
		uninstall("移动报销");
		// The package leaves the package manager before its removal broadcast, as it would on a
		// device.
		shadowOf(AppRun.app().getPackageManager()).deletePackage("com.caldanor.expense");
		index.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.caldanor.expense")));
		AppRun.until(() -> !AppRun.texts(grid).contains("移动报销"), 10000);
		assertTrue(AppRun.texts(grid).contains("移动考勤"));
		// Only a07 is gone: a02 was untouched, and a03's uninstall was cancelled.
		assertEquals("[\"a02\",\"a03\"]", mine.toString());
	}

	/** 点宫格中名为 name 的应用的删除标记并确认，等系统卸载界面打开、等待框关上（卸载广播的接收者已注册）。 */
	private void uninstall(String name) {
		// The tile is found by its name label, not by position, so the helper works whatever order
		// the server gives.
		for (int i = 0; i < grid.getChildCount(); i++) {
			// contentEquals compares the string with the label's CharSequence without converting
			// it first.
			if (name.contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.name_text)).getText())) {
				grid.getChildAt(i).findViewById(R.id.delete_markView).performClick();
			}
		}
		// dialogWith picks the dialog that holds an OK button. Clicking it confirms the uninstall.
		AppRun.dialogWith(R.id.ok_bt, 5000).findViewById(R.id.ok_bt).performClick();
		Intent[] delete = new Intent[1];
		AppRun.until(() -> (delete[0] = shadowOf(index).getNextStartedActivity()) != null, 10000);
		assertEquals(Intent.ACTION_DELETE, delete[0].getAction());
		// The wait ends once no LoadingDialog is showing. By the helper's comment the removal
		// receiver is registered then, so a broadcast sent later is not lost.
		AppRun.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()), 10000);
	}

	/** 登录后切到“我的应用”，等宫格画出全部应用（末格为“+”）。 */
	private void myApps() {
		index = AppRun.index(server, "zhangsan", "123456");
		// The static myAppList must be loaded before switching tabs, or the grid would have
		// nothing to show yet.
		AppRun.until(() -> IndexActivity.myAppList != null, 10000);
		index.findViewById(R.id.myapp_layout).performClick();
		// The grid field is assigned inside the condition. The wait ends only when every adapter
		// item has a drawn child, and a count above 1 means at least one app besides plus.
		AppRun.until(() -> (grid = (GridView) index.findViewById(R.id.myapp_grid)) != null && grid.isShown() && grid.getCount() > 1 && grid.getChildCount() == grid.getCount(), 10000);
	}

	private static void tap(GridView grid, int position) {
		// The grid's item listener gets the drawn child and the position, with the position also
		// used as the id, so the position must already be drawn.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	/** 系统的任务栈：本界面在最前（下载前 DownloadApkThread 会查）。 */
	static void onTop(android.app.Activity activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		// Replaces the running tasks with one task whose top activity is the given screen.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}
}
