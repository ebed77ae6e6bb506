/*
 * Tests ScrollService on content views loaded into the root window. The ScrollView wrapping a
 * content WebView reports a pull to the page only once the top bounce area is shown. A hand-built
 * gesture stands in for real touch dispatch. The test checks the refreshing state, the
 * onTopRelease script, resetView, back-to-back posted actions and disable. It uses the
 * DeviceWebView shadow from WindowServiceTest so that getScale is nonzero.
 */
package com.caldanor.imp.plugin;

import static com.caldanor.imp.plugin.WindowServiceTest.invoke;
import static com.caldanor.imp.plugin.WindowServiceTest.last;
import static com.caldanor.imp.plugin.WindowServiceTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.caldanor.imp.ImpApplication;
import com.caldanor.imp.engine.animation.ScrollView;
import com.caldanor.imp.engine.webview.ImpWebView;
import com.caldanor.imp.engine.window.ImpWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 内容视图的页面调用 ScrollService：显示/禁用回弹区、拉动释放后页面收到事件、复位。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ImpApplication.class, shadows = WindowServiceTest.DeviceWebView.class)
public class ScrollServiceTest {

	/**
	 * 手指在页面上从上往下拉：页面（WebView）接住触摸，ScrollView 先拦截判断，
	 * 拦截之后的事件交给它的 onTouchEvent，与 ViewGroup 的分发相同
	 */
	private static void pullDown(ScrollView v) {
		long t = SystemClock.uptimeMillis();
		// Y positions for DOWN, three MOVEs and UP: the finger travels 390 px downward in total,
		// and the last MOVE and the UP both sit at 400.
		float[] ys = { 10, 40, 200, 400, 400 };
		boolean dragging = false;
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent ev = MotionEvent.obtain(t, t, action, 50, ys[i], 0);
			// Once onInterceptTouchEvent returns true, the remaining events go to onTouchEvent
			// instead, as ViewGroup dispatch does. If it never returns true, the ScrollView only
			// ever sees interception calls.
			if (dragging) {
				v.onTouchEvent(ev);
			} else {
				dragging = v.onInterceptTouchEvent(ev);
			}
		}
		WindowServiceTest.idle();
	}

	@Test
	public void bounceViewsSendReleaseEvents() {
		ImpWindow root = WindowServiceTest.openApp().getCurrentWindow();
		invoke(root.getMainview(), "WindowService", "loadContent",
				"{\"url\":\"list.html\",\"id\":\"list\",\"x\":0,\"y\":0,\"width\":300,\"height\":400}");
		ImpWebView list = root.contentMap.get("list");
		// Each content WebView is wrapped by a ScrollView, which is its direct parent.
		ScrollView scroll = (ScrollView) list.getParent();

		// 未显示回弹区时拉动只回弹，页面不收事件
		pullDown(scroll);
		assertFalse(scroll.isRefreshing());
		assertFalse(last(list).contains("onTopRelease"));

		invoke(list, "ScrollService", "showTopView", null);
		assertTrue(scroll.showTopBounce);
		pullDown(scroll);
		// The release event is a guarded script call that passes the content id, so a page without
		// iScroller.onTopRelease does nothing.
		assertEquals("javascript:if(iScroller.onTopRelease){iScroller.onTopRelease('list');}", last(list));
		assertTrue(scroll.isRefreshing());

		invoke(root.getMainview(), "ScrollService", "resetView", "{\"id\":\"list\"}");
		assertFalse(scroll.isRefreshing());
		// 没有这个内容视图时不复位
		invoke(root.getMainview(), "ScrollService", "resetView", "{\"id\":\"none\"}");

		// 连着两个动作，第一个消息处理前第二个已发出：各按各的标志（只回弹底部，再显示底部）
		invoke(root.getMainview(), "WindowService", "loadContent",
				"{\"url\":\"more.html\",\"id\":\"more\",\"x\":0,\"y\":0,\"width\":300,\"height\":400}");
		ImpWebView more = root.contentMap.get("more");
		// Both actions are queued before the looper runs, so each message must carry its own flag.
		// A true showTailBounce shows that disableTop did not overwrite showBottomView.
		post(more, "ScrollService", "disableTop", null);
		post(more, "ScrollService", "showBottomView", null);
		WindowServiceTest.idle();
		assertTrue(((ScrollView) more.getParent()).showTailBounce);

		// disable：不再回弹，页面不收事件
		invoke(list, "ScrollService", "disable", null);
		invoke(root.getMainview(), "WindowService", "executeScript", "{\"contentId\":\"list\",\"script\":\"mark()\"}");
		// After disable, the last URL is still the mark() script from executeScript, which shows
		// the pull sent nothing to the page.
		pullDown(scroll);
		assertEquals("javascript:try{mark()}catch(e){}", last(list));
		assertFalse(scroll.isRefreshing());
	}
}
