/*
 * Exercises the app center screen of IndexActivity against a stub server that holds the Apps, the
 * Users and each user's installed apps. The appCenter helper signs in and opens the center, and
 * the search, groups, button and pullDown helpers act on the recommended and latest grids, the
 * search dialog and the group list. A web app is added to the user's list on the server at once. A
 * native app first starts an APK install and is added only when a package-added broadcast arrives
 * and the server still has it enabled. Other tests cover opening offline and then pulling to
 * refresh, and expired sessions through endSessions. The lists load asynchronously, so each step
 * waits with AppRun.until until counts or labels settle.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.AppRun;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.widget.HorizontalListView;
import com.caldanor.imp.ImpActivity;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stub.StubServer;

/** 应用中心：推荐、最新、分组三个列表与下拉刷新，安装与打开，按名称搜索，应用详情，分组下的应用。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class AppCenterTest {
	private StubServer server = AppRun.server();
	private IndexActivity index;

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void listsLoadAndPullDownRefreshesRecommendedAndLatest() throws Exception {
		appCenter();
		GridView recommend = (GridView) index.findViewById(R.id.recommend_grid), latest = (GridView) index.findViewById(R.id.latest_grid);
		// The counts come from the stub data: three recommended apps and four in the latest list.
		assertEquals(3, recommend.getCount());
		assertEquals(4, latest.getCount());
		assertEquals("移动考勤", name(latest, 0));

		// Adds an enabled, recommended web app that the final check expects first in the latest
		// grid; it shows up only after each tab is pulled down to refresh.
		server.data().getJSONArray("Apps").put(new JSONObject().put("ID", "a06").put("Name", "会议室预订").put("AppType", "1")
				.put("Uri", "/cwbase/files/webapp/index.html").put("Version", "1.0").put("LastModifyTime", "2027-01-05 09:00:00")
				.put("Group", "office").put("Recommended", true).put("Enabled", true));
		// Each tab has its own refresh layout, so the tab is selected before its layout is pulled.
		index.findViewById(R.id.recommend_app_bt).performClick();
		pullDown(index.findViewById(R.id.url_progress_layout1));
		// Waits on both the adapter count and the drawn children, so that text lookups see the new
		// cell.
		AppRun.until(() -> recommend.getCount() == 4 && recommend.getChildCount() == 4, 10000);
		assertTrue(AppRun.texts(recommend).contains("会议室预订"));
		index.findViewById(R.id.new_app_bt).performClick();
		pullDown(index.findViewById(R.id.url_progress_layout2));
		AppRun.until(() -> latest.getCount() == 5 && latest.getChildCount() == 5, 10000);
		assertEquals("会议室预订", name(latest, 0));
	}

	@Test
	public void openedOfflineThenOnlinePullsFillBothListsAndASearchInstallMeanwhileHolds() {
		index = AppRun.index(server, "zhangsan", "123456");
		// myAppList is static and is filled after sign-in; waiting for it keeps the later install
		// checks from racing that load.
		AppRun.until(() -> IndexActivity.myAppList != null, 10000);
		ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Opens the center with no active network, so the grids start empty and only the pull
		// after reconnecting fills them.
		shadowOf(cm).setActiveNetworkInfo(null);
		index.findViewById(R.id.appcenter_layout).performClick();
		AppRun.until(() -> index.findViewById(R.id.url_progress_layout1) != null, 5000);
		shadowOf(cm).setActiveNetworkInfo(online);
		pullDown(index.findViewById(R.id.url_progress_layout1));
		AppRun.until(() -> drawn(R.id.recommend_grid), 10000);

		ListView results = search("通讯录");
		// Installs the web app from the search results while only the recommended list has been
		// loaded.
		AppRun.viewWithText(results, "安装").performClick();
		AppRun.until(() -> AppRun.texts(results).contains("打开"), 10000);
		results.getRootView().findViewById(R.id.back_layout).performClick();

		index.findViewById(R.id.new_app_bt).performClick();
		pullDown(index.findViewById(R.id.url_progress_layout2));
		AppRun.until(() -> drawn(R.id.latest_grid), 10000);
		// The latest grid, loaded after the install, already shows the open label for the app.
		assertEquals("打开", button((GridView) index.findViewById(R.id.latest_grid), "通讯录").getText().toString());
	}

	@Test
	public void installAddsWebAppAtOnceAndNativeAppAfterItsInstallThenOpens() throws Exception {
		// Reports external storage as mounted before a native install is tried.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		appCenter();
		GridView latest = (GridView) index.findViewById(R.id.latest_grid), recommend = (GridView) index.findViewById(R.id.recommend_grid);
		TextView contacts = button(latest, "通讯录");
		assertEquals("安装", contacts.getText().toString());
		contacts.performClick();
		AppRun.until(() -> "打开".equals(button(latest, "通讯录").getText().toString()), 10000);
		// The web app a04 is added to the server's list for the first user and appended as the
		// last entry of myAppList.
		assertTrue(myApps().toString().contains("a04"));
		assertEquals("通讯录", IndexActivity.myAppList.get(IndexActivity.myAppList.size() - 1).getName());

		MyAppsTest.onTop(index);
		button(recommend, "移动考勤").performClick();
		// A one-element array lets the lambda store the intent it polls for, because a lambda can
		// capture only effectively final locals.
		Intent[] install = new Intent[1];
		AppRun.until(() -> (install[0] = shadowOf(index).getNextStartedActivity()) != null, 10000);
		// A native app starts the package installer with the APK MIME type, and the server's list
		// does not gain it yet.
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertFalse(myApps().toString().contains("a03"));
		PackageInfo attendance = new PackageInfo();
		attendance.packageName = "com.caldanor.attendance";
		// Registers the package with the shadow package manager and sends ACTION_PACKAGE_ADDED,
		// which the app takes as the install finishing; only then is a03 added and the button
		// switched to open.
		shadowOf(index.getPackageManager()).installPackage(attendance);
		index.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.caldanor.attendance")));
		AppRun.until(() -> "打开".equals(button(recommend, "移动考勤").getText().toString()), 10000);
		assertTrue(myApps().toString().contains("a03"));

		// An app that is already installed opens in ImpActivity.
		button(recommend, "待办审批").performClick();
		Intent open = shadowOf(index).getNextStartedActivity();
		assertEquals(ImpActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void searchByNameListsMatchesOrSaysNoneAndOpensDetails() {
		appCenter();
		ListView results = search("报表");
		View search = results.getRootView();
		assertTrue(AppRun.texts(results).contains("报表中心"));

		// Clicking the row at position 1 opens AppDetailsActivity for that result.
		results.performItemClick(results.getChildAt(1), 1, 1);
		AppDetailsActivity details = AppRun.next(AppDetailsActivity.class, 10000);
		HorizontalListView shots = (HorizontalListView) details.findViewById(R.id.horzontal_list);
		// The description arrives from the server after the screen opens, so the test waits for it
		// before checking the title, the single screenshot and the open label.
		AppRun.until(() -> "销售、库存与财务报表。".contentEquals(((TextView) details.findViewById(R.id.intro_text)).getText()), 10000);
		assertEquals("报表中心", ((TextView) details.findViewById(R.id.title)).getText().toString());
		assertEquals(1, shots.getAdapter().getCount());
		assertEquals("打开", ((TextView) details.findViewById(R.id.downstate)).getText().toString());

		((EditText) search.findViewById(R.id.search_edit)).setText("无此应用");
		// A search with no match shows the search_null toast and clears the earlier results.
		search.findViewById(R.id.search_start_bt).performClick();
		AppRun.toast(index.getString(R.string.search_null), 10000);
		assertFalse(AppRun.texts(results).contains("报表中心"));
	}

	@Test
	public void groupOpensItsApps() {
		ListView groups = groups();
		assertTrue(AppRun.texts(groups).contains("办公"));
		groups.performItemClick(groups.getChildAt(1), 1, 1);
		GroupAppActivity group = AppRun.next(GroupAppActivity.class, 10000);
		GridView apps = (GridView) group.findViewById(R.id.group_grid);
		AppRun.until(() -> apps.getCount() == 2 && apps.getChildCount() == 2, 10000);
		assertEquals("办公", ((TextView) group.findViewById(R.id.appgroup_header_text)).getText().toString());
		assertTrue(AppRun.texts(apps).contains("待办审批"));
		assertTrue(AppRun.texts(apps).contains("报表中心"));
	}

	@Test
	public void groupOpenedOfflineTakesAPullAndAfterTheLoginExpiredClosesItsLoading() {
		ListView groups = groups();
		ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		groups.performItemClick(groups.getChildAt(1), 1, 1);
		GroupAppActivity offline = AppRun.next(GroupAppActivity.class, 10000);
		pullDown(offline.findViewById(R.id.url_layout1));
		// Advances the main looper by 1.1 s so that any work posted by the pull can run; with no
		// network the grid stays empty.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(0, ((GridView) offline.findViewById(R.id.group_grid)).getCount());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Ends every server session, so opening the group again has to close its loading dialog
		// when the call returns as expired.
		server.endSessions();
		groups.performItemClick(groups.getChildAt(1), 1, 1);
		AppRun.next(GroupAppActivity.class, 10000);
		// The latest dialog shown right after opening is the loading one.
		android.app.Dialog loading = ShadowDialog.getLatestDialog();
		AppRun.until(() -> !loading.isShowing(), 10000);
	}

	@Test
	public void nativeAppTheServerRefusesStaysUninstalledInListAndSearch() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		appCenter();
		MyAppsTest.onTop(index);
		TextView add = searchButton(search("考勤"), "移动考勤");
		GridView recommend = (GridView) index.findViewById(R.id.recommend_grid);
		button(recommend, "移动考勤").performClick();
		AppRun.until(() -> shadowOf(index).getNextStartedActivity() != null, 10000);
		// Disables the app after its installer has started, so the package-added broadcast that
		// follows must not add it.
		server.data().getJSONArray("Apps").getJSONObject(2).put("Enabled", false); // 服务器上停用了移动考勤
		PackageInfo attendance = new PackageInfo();
		attendance.packageName = "com.caldanor.attendance";
		shadowOf(index.getPackageManager()).installPackage(attendance);
		index.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.caldanor.attendance")));
		AppRun.until(() -> "安装".equals(button(recommend, "移动考勤").getText().toString()), 10000);

		// A second install from the search row is refused by the server: the install_fail toast
		// appears, the button keeps its install label and a03 is still absent.
		add.performClick();
		AppRun.until(() -> shadowOf(index).getNextStartedActivity() != null, 10000);
		index.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.caldanor.attendance")));
		AppRun.toast(index.getString(R.string.install_fail), 10000);
		assertEquals("安装", add.getText().toString());
		assertFalse(myApps().toString().contains("a03"));
	}

	@Test
	public void addOnceTheLoginExpiredGivesTheInstallButtonBack() throws Exception {
		appCenter();
		GridView latest = (GridView) index.findViewById(R.id.latest_grid);
		TextView add = searchButton(search("通讯录"), "通讯录");
		// Once the sessions have expired, adding fails, and both the grid button and the
		// search-row button go back to install.
		server.endSessions();
		button(latest, "通讯录").performClick();
		AppRun.until(() -> "安装".equals(button(latest, "通讯录").getText().toString()), 10000);
		add.performClick();
		AppRun.until(() -> "安装".equals(add.getText().toString()), 10000);
	}

	/** 点搜索，按名称搜出 name，给出结果列表。 */
	private ListView search(String name) {
		index.findViewById(R.id.search_bt).performClick();
		android.app.Dialog search = AppRun.dialog(5000);
		ListView results = (ListView) search.findViewById(R.id.app_search_list);
		((EditText) search.findViewById(R.id.search_edit)).setText(name);
		search.findViewById(R.id.search_start_bt).performClick();
		// Waiting for the searched name keeps the caller from reading stale or empty results.
		AppRun.until(() -> AppRun.texts(results).contains(name), 10000);
		return results;
	}

	/** 搜索结果中名为 name 的那一行的安装/打开按钮。 */
	private static TextView searchButton(ListView results, String name) {
		// Only child rows that are currently laid out are scanned, so the row must be on screen; a
		// missing name fails the test.
		for (int i = 0; i < results.getChildCount(); i++) {
			TextView n = (TextView) results.getChildAt(i).findViewById(R.id.app_name_text);
			if (n != null && name.contentEquals(n.getText())) {
				return (TextView) results.getChildAt(i).findViewById(R.id.download_button);
			}
		}
		throw new AssertionError(name + " not found");
	}

	/** 登录后点“应用中心”，等推荐与最新两个宫格画出。 */
	private void appCenter() {
		index = AppRun.index(server, "zhangsan", "123456");
		AppRun.until(() -> IndexActivity.myAppList != null, 10000);
		index.findViewById(R.id.appcenter_layout).performClick();
		AppRun.until(() -> drawn(R.id.recommend_grid) && drawn(R.id.latest_grid), 10000);
	}

	/** 进应用中心后点“分组”，等分组列表列出。 */
	private ListView groups() {
		appCenter();
		index.findViewById(R.id.app_group_bt).performClick();
		ListView groups = (ListView) index.findViewById(R.id.group_app_list);
		AppRun.until(() -> AppRun.texts(groups).contains("工具"), 10000);
		return groups;
	}

	private boolean drawn(int id) {
		GridView grid = (GridView) index.findViewById(id);
		// Drawn means the adapter is not empty and every item has a child view, so lookups by
		// position do not hit null.
		return grid != null && grid.getCount() > 0 && grid.getChildCount() == grid.getCount();
	}

	private static String name(GridView grid, int i) {
		return ((TextView) grid.getChildAt(i).findViewById(R.id.app_name_text)).getText().toString();
	}

	/** 名为 name 的那一格上的安装/打开按钮。 */
	private static TextView button(GridView grid, String name) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (name(grid, i).equals(name)) {
				return (TextView) grid.getChildAt(i).findViewById(R.id.download_button);
			}
		}
		throw new AssertionError(name + " not shown");
	}

	private JSONArray myApps() throws Exception {
		// The first user in the stub data's Users array is read as the signed-in one.
		return server.data().getJSONArray("Users").getJSONObject(0).getJSONArray("Apps");
	}

	/** 手指在宫格上按下、向下拖过刷新头的高度、松开。 */
	private static void pullDown(View view) {
		// Every event shares the down time t and the x position 40; the drag is 300 dp in pixels,
		// so a density of 1 gives y positions 40, 190, 340 and the release at 340.
		long t = SystemClock.uptimeMillis();
		float y = 40, drag = view.getResources().getDisplayMetrics().density * 300;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 40, y + drag / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 40, y + drag, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 40, y + drag, 0));
	}
}
