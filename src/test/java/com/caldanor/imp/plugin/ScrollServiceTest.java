package com.caldanor.imp.plugin;

import static com.caldanor.imp.plugin.WindowServiceTest.invoke;
import static com.caldanor.imp.plugin.WindowServiceTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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

	/** 手指在回弹视图上从上往下拉 */
	private static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { 10, 40, 200, 400 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, ys[i], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
		WindowServiceTest.idle();
	}

	@Test
	public void bounceViewsSendReleaseEvents() {
		ImpWindow root = WindowServiceTest.openApp().getWindow_2();
		invoke(root.getMainview(), "WindowService", "loadContent",
				"{\"url\":\"list.html\",\"id\":\"list\",\"x\":0,\"y\":0,\"width\":300,\"height\":400}");
		ImpWebView list = root.contentMap.get("list");
		ScrollView scroll = (ScrollView) list.getParent();

		// 未显示回弹区时拉动只回弹，页面不收事件
		pullDown(scroll);
		assertEquals(0, scroll.getScrollY());
		assertFalse(last(list).contains("onTopRelease"));

		invoke(list, "ScrollService", "showTopView", null);
		assertTrue(scroll.showTopBounce);
		pullDown(scroll);
		assertEquals("javascript:if(iScroller.onTopRelease){iScroller.onTopRelease('list');}", last(list));
		assertTrue(scroll.isRefreshing());

		invoke(root.getMainview(), "ScrollService", "resetView", "{\"id\":\"list\"}");
		assertFalse(scroll.isRefreshing());
		assertEquals(0, scroll.getScrollY());

		// disable：不再回弹
		invoke(list, "ScrollService", "disable", null);
		invoke(list, "WindowService", "executeWinScript", "{\"winId\":\"root\",\"script\":\"x()\"}");
		pullDown(scroll);
		assertEquals(0, scroll.getScrollY());
		assertFalse(scroll.isRefreshing());
	}
}
