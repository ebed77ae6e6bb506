/*
 * Tests the notification center dialog and push notifications against the stub server. Pushes are
 * seeded with server.push before sign-in, and center() opens the center through the More popup.
 * Results are checked in the list titles and in the server's PushMessages records, found with
 * push(title). For the unread dot and system notifications, a test starts NewMsgService or
 * NotificationService and lets the main looper run.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.AppRun;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.service.NewMsgService;
import com.caldanor.gsp.imp.frameworkhd.service.NotificationService;
import com.caldanor.imp.ImpActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.StubServer;

/** 消息中心（推送消息）：列表、分页、滑动删除、清空、点开地址；未读红点与推送通知。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class NotificationCenterTest {
	private StubServer server = AppRun.server();
	private IndexActivity index;

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void listPagesOpensSwipeDeletesAndClears() throws Exception {
		// Ten pushes fill the first page. Loading more later brings the list to 12 titles, so the
		// stub data holds two older pushes.
		for (int i = 1; i <= 10; i++) {
			server.push("zhangsan", "a01", "通知" + i, "内容" + i, "");
		}
		index = AppRun.index(server, "zhangsan", "123456");
		Dialog center = center();
		ListView list = (ListView) center.findViewById(R.id.notification_list);
		AppRun.until(() -> list.getAdapter() != null, 10000);
		assertEquals(10, AppRun.titles(list).size());
		ListAdapter a = list.getAdapter();
		// The adapter's last view is the load-more row, and clicking it fetches the next page.
		a.getView(a.getCount() - 1, null, list).performClick();
		AppRun.until(() -> AppRun.titles(list).size() == 12, 10000);
		assertEquals("新的待办", AppRun.titles(list).get(11));

		// 点开：没有地址的不打开，有地址的在 ImpActivity 中打开
		while (shadowOf(AppRun.app()).getNextStartedActivity() != null) {
		}
		// The started-activity queue was drained just before, so a null here proves that this
		// entry, which has no address, started nothing.
		list.performItemClick(null, 11, 0);
		assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
		list.performItemClick(null, 12, 0);
		Intent open = shadowOf(AppRun.app()).getNextStartedActivity();
		assertEquals(ImpActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://" + server.address() + "/cwbase/files/webapp/index.html", open.getStringExtra("indexPage"));

		// 向左滑开第一行，点删除
		AppRun.until(() -> list.getChildCount() > 1 && list.getChildAt(1).getWidth() > 0, 5000);
		View row = list.getChildAt(1);
		String swiped = ((TextView) row.findViewById(R.id.title_text)).getText().toString();
		// y is the middle of the row, so every touch event lands on it.
		int y = row.getTop() + row.getHeight() / 2;
		swipe(list, y);
		// A positive scrollX shows the row slid left to reveal its delete holder.
		assertTrue(row.getScrollX() > 0);
		row.findViewById(R.id.holder).performClick();
		AppRun.until(() -> AppRun.titles(list).size() == 11, 10000);
		assertFalse(AppRun.titles(list).contains(swiped));
		// The server keeps the deleted push with Deleted set to true, so push() still finds the
		// record.
		assertTrue(push(swiped).getBoolean("Deleted"));

		center.findViewById(R.id.clear_bt).performClick();
		AppRun.dialog(5000).findViewById(R.id.ok_bt).performClick();
		AppRun.until(() -> AppRun.titles(list).isEmpty(), 10000);
		// Once the list is empty the clear button is hidden, and the older stub push is also
		// marked deleted.
		assertEquals(View.GONE, center.findViewById(R.id.clear_bt).getVisibility());
		assertTrue(push("新的待办").getBoolean("Deleted"));
	}

	@Test
	public void unreadDotFollowsNewMsgService() throws Exception {
		index = AppRun.index(server, "zhangsan", "123456");
		// Starting NewMsgService makes it fetch the unread count from the server, which turns the
		// dot on.
		AppRun.service(NewMsgService.class);
		View dot = index.findViewById(R.id.msg_not_read);
		AppRun.until(() -> dot.getVisibility() == View.VISIBLE, 10000);
		// 在别处读了这封信；服务下次取未读数时红点消失
		JSONObject m2 = server.data().getJSONArray("Messages").getJSONObject(1);
		// Only the server data changes here, and the app sees it only on its next fetch of the
		// unread count.
		m2.getJSONArray("Receipts").getJSONObject(0).put("State", "2");
		// Running the main looper 30 seconds ahead lets the service's next fetch run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		AppRun.until(() -> dot.getVisibility() == View.GONE, 10000);
	}

	@Test
	public void pushShownAsNotificationAndInCenter() throws Exception {
		server.push("zhangsan", "a01", "会议提醒", "下午三点开会", "/cwbase/files/webapp/index.html");
		index = AppRun.index(server, "zhangsan", "123456");
		AppRun.service(NotificationService.class);
		NotificationManager nm = (NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Two notifications are expected: the new push and one stored push. A third stored push
		// already delivered must not show again.
		AppRun.until(() -> shadowOf(nm).getAllNotifications().size() == 2, 10000);
		List<String> shown = new ArrayList<String>();
		Intent opens = null;
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			shown.add(n.extras.getString(Notification.EXTRA_TITLE) + "/" + n.extras.getString(Notification.EXTRA_TEXT));
			if ("会议提醒".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
				// The meeting push's content intent is kept so the page it opens can be checked.
				opens = shadowOf(n.contentIntent).getSavedIntent();
			}
		}
		// 已送达过的“新的待办”不再通知
		assertTrue(shown.toString(), shown.contains("会议提醒/下午三点开会") && shown.contains("月报已生成/十一月经营月报已生成"));
		assertEquals("http://" + server.address() + "/cwbase/files/webapp/index.html", opens.getStringExtra("indexPage"));

		ListView list = (ListView) center().findViewById(R.id.notification_list);
		AppRun.until(() -> list.getAdapter() != null, 10000);
		// The newest push is listed first in the center.
		assertEquals("会议提醒", AppRun.titles(list).get(0));
	}

	/** 更多 → 消息中心 */
	private Dialog center() {
		index.findViewById(R.id.more_layout).performClick();
		// The More tab opens a popup window, and the notification center entry is in its content
		// view.
		shadowOf(AppRun.app()).getLatestPopupWindow().getContentView().findViewById(R.id.notification_center_text).performClick();
		return AppRun.dialogWith(R.id.notification_list, 5000);
	}

	private static void swipe(ListView list, int y) {
		// Down at x 500, moves from 480 to 100 in 20-pixel steps, then up at 100: a 400-pixel drag
		// to the left at one height.
		AppRun.touch(list, MotionEvent.ACTION_DOWN, 500, y);
		for (int x = 480; x >= 100; x -= 20) {
			AppRun.touch(list, MotionEvent.ACTION_MOVE, x, y);
		}
		AppRun.touch(list, MotionEvent.ACTION_UP, 100, y);
	}

	/**
	 * Linear search of the server's PushMessages by exact title. It returns the first match, or
	 * null when none has that title.
	 */
	private JSONObject push(String title) throws Exception {
		JSONArray p = server.data().getJSONArray("PushMessages");
		for (int i = 0; i < p.length(); i++) {
			if (p.getJSONObject(i).getString("Title").equals(title)) {
				return p.getJSONObject(i);
			}
		}
		return null;
	}
}
