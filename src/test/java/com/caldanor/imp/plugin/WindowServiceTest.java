/*
 * Tests WindowService through the JsInterface bridge on real ImpWindow and ImpWebView objects, and
 * supplies helpers the other plugin tests import. post calls the bridge without running the main
 * looper, and invoke adds idle. last reads the shadow WebView's last loaded URL, which is how
 * tests see what script or page reached a view. openApp opens the root page through
 * OpenWebAppTest, marks its load finished and returns the global widget. DeviceWebView.scale is
 * static and shared, so a test that changes it restores it in a finally block.
 */
package com.caldanor.imp.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.caldanor.imp.ImpActivity;
import com.caldanor.imp.ImpApplication;
import com.caldanor.imp.engine.webview.ImpWebView;
import com.caldanor.imp.engine.widget.ImpWidget;
import com.caldanor.imp.engine.window.ImpWindow;
import com.caldanor.imp.util.Constant;

import java.time.Duration;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * 页面通过 JsInterface 调用 WindowService：在真实的窗口和内容视图上开关窗口、加载内容等。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ImpApplication.class, shadows = WindowServiceTest.DeviceWebView.class)
public class WindowServiceTest {

	/** 像设备上的 WebView：缩放比例为屏幕密度（默认 1.0，Robolectric 给 0） */
	@Implements(WebView.class)
	public static class DeviceWebView extends ShadowWebView {
		/**
		 * Static so a test can set it before an action runs; Robolectric's own getScale returns 0,
		 * which would zero any width multiplied by it.
		 */
		static float scale = 1.0f;

		@Implementation
		protected float getScale() {
			return scale;
		}
	}

	/** 页面调用 imp.invoke(service, action, params)，随后主线程处理消息 */
	public static void invoke(ImpWebView view, String service, String action, String params) {
		post(view, service, action, params);
		idle();
	}

	/** 页面调用 imp.invoke，主线程还没处理 */
	public static void post(ImpWebView view, String service, String action, String params) {
		((JsInterface) shadowOf(view).getJavascriptInterface(CordovaWebView.JS_NAME))
				.invoke(service, action, params);
	}

	/**
	 * Counts windows from the top of the widget's child list: fromTop 0 is the last child, and 1
	 * is the one below it.
	 */
	private static ImpWindow top(ImpWidget widget, int fromTop) {
		return (ImpWindow) widget.getChildAt(widget.getChildCount() - 1 - fromTop);
	}

	public static void idle() {
		// Runs the main-looper tasks due within the next 300 ms of fake time, so delayed posts in
		// the code under test also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	public static String last(ImpWebView view) {
		return shadowOf(view).getLastLoadedUrl();
	}

	/** 打开 web 应用并完成首页加载 */
	public static ImpWidget openApp() {
		// finish marks the root page as loaded, so the root window is current before any test
		// calls actions on it.
		ImpWebView root = com.caldanor.imp.OpenWebAppTest.open("file:///android_asset/widget/index.html");
		com.caldanor.imp.OpenWebAppTest.finish(root, last(root));
		return (ImpWidget) ImpActivity.widget;
	}

	@Test
	public void windowsAndContentViews() {
		ImpWidget widget = openApp();
		ImpWindow root = widget.getCurrentWindow();
		ImpWebView rootView = root.getMainview();

		// open：新窗口加载 FILE_PATH 下的页面，加载完成后成为前台窗口
		invoke(rootView, "WindowService", "open", "{\"url\":\"a.html\",\"id\":\"w1\"}");
		ImpWindow w1 = (ImpWindow) widget.getChildAt(widget.getChildCount() - 1);
		assertEquals("w1", w1.getName());
		ImpWebView w1View = w1.getMainview();
		assertEquals(Constant.FILE_PATH + "a.html", last(w1View));
		// A newly opened window stays invisible until its page finishes loading.
		assertEquals(View.INVISIBLE, w1.getVisibility());
		com.caldanor.imp.OpenWebAppTest.finish(w1View, last(w1View));
		assertSame(w1, widget.getCurrentWindow());
		assertEquals(View.VISIBLE, w1.getVisibility());

		// loadContent / setPosition / executeScript / refreshContent 作用于内容视图 c1
		invoke(w1View, "WindowService", "loadContent",
				"{\"url\":\"c.html\",\"id\":\"c1\",\"x\":0,\"y\":40,\"width\":200,\"height\":300}");
		ImpWebView c1 = w1.contentMap.get("c1");
		assertEquals(Constant.FILE_PATH + "c.html", last(c1));
		invoke(w1View, "WindowService", "setPosition",
				"{\"id\":\"c1\",\"x\":10,\"y\":50,\"width\":100,\"height\":120}");
		// setPosition changes the layout params of the content view's parent, not those of the
		// WebView itself.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) c1.getParent()).getLayoutParams();
		assertEquals(10, lp.leftMargin);
		assertEquals(120, lp.height);
		invoke(w1View, "WindowService", "executeScript",
				"{\"winId\":\"w1\",\"contentId\":\"c1\",\"script\":\"go(1)\"}");
		// Scripts are wrapped in try/catch so that an error in the page does not escape.
		assertEquals("javascript:try{go(1)}catch(e){}", last(c1));
		invoke(w1View, "WindowService", "refreshContent", "{\"id\":\"c1\",\"url\":\"d.html\"}");
		assertEquals(Constant.FILE_PATH + "d.html", last(c1));

		// executeWinScript 作用于指定窗口的主视图
		invoke(w1View, "WindowService", "executeWinScript", "{\"winId\":\"root\",\"script\":\"back()\"}");
		assertEquals("javascript:try{back()}catch(e){}", last(rootView));

		// toggleSideMenu：遮罩上打开侧边栏，再调一次关闭
		invoke(w1View, "WindowService", "toggleSideMenu",
				"{\"id\":\"side\",\"url\":\"s.html\",\"x\":0,\"y\":0,\"width\":200,\"height\":300}");
		assertTrue(widget.isSideOpened());
		assertEquals(Constant.FILE_PATH + "s.html", last(widget.getSideWindow().getMainview()));
		invoke(w1View, "WindowService", "toggleSideMenu", null);
		assertFalse(widget.isSideOpened());

		// overrideBackbutton：返回键交给页面
		invoke(w1View, "WindowService", "overrideBackbutton", null);
		// After overrideBackbutton, the back key reaches the page as a backbutton event.
		ImpActivity.instance.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		assertTrue(last(w1View).contains("backbutton"));

		// close：关闭调用者的窗口，回到根窗口
		invoke(w1View, "WindowService", "close", null);
		assertSame(root, widget.getCurrentWindow());
		// close removes w1 from the window stack and brings back the root window.
		assertNull(widget.getWindowStack().getWindow("w1"));
		assertEquals(View.VISIBLE, root.getVisibility());
	}

	@Test
	public void eachActionKeepsItsOwnValues() {
		ImpWidget widget = openApp();
		ImpWebView rootView = widget.getCurrentWindow().getMainview();

		// 连着两次 open，第一个消息处理前第二个已发出：各开各的窗口
		post(rootView, "WindowService", "open", "{\"url\":\"a.html\",\"id\":\"w1\"}");
		post(rootView, "WindowService", "open", "{\"url\":\"b.html\",\"id\":\"w2\"}");
		idle();
		ImpWindow w1 = top(widget, 1), w2 = top(widget, 0);
		assertEquals("w1", w1.getName());
		assertEquals(Constant.FILE_PATH + "a.html", last(w1.getMainview()));
		assertEquals("w2", w2.getName());
		assertEquals(Constant.FILE_PATH + "b.html", last(w2.getMainview()));
		com.caldanor.imp.OpenWebAppTest.finish(w1.getMainview(), last(w1.getMainview()));
		com.caldanor.imp.OpenWebAppTest.finish(w2.getMainview(), last(w2.getMainview()));

		// w2 关闭后，不给窗口 id 的 executeScript 在当前窗口 w1 里执行
		invoke(w1.getMainview(), "WindowService", "loadContent",
				"{\"url\":\"c.html\",\"id\":\"c1\",\"x\":0,\"y\":0,\"width\":200,\"height\":300}");
		invoke(w2.getMainview(), "WindowService", "close", null);
		assertSame(w1, widget.getCurrentWindow());
		// The script is sent from the root view with no winId, so it runs in the current window,
		// which is w1 once w2 has closed.
		invoke(rootView, "WindowService", "executeScript", "{\"contentId\":\"c1\",\"script\":\"go(2)\"}");
		assertEquals("javascript:try{go(2)}catch(e){}", last(w1.contentMap.get("c1")));

		// 给了宽高、没给 x、y 的 open 从 (0,0) 开始，不用之前 loadContent 的位置
		invoke(rootView, "WindowService", "loadContent",
				"{\"url\":\"r.html\",\"id\":\"r1\",\"x\":30,\"y\":60,\"width\":100,\"height\":100}");
		// This open gives width and height only. The asserted margins of 0,0 show that x 30 and y
		// 60 from the earlier loadContent are not carried over.
		invoke(rootView, "WindowService", "open", "{\"url\":\"e.html\",\"id\":\"w3\",\"width\":300,\"height\":200}");
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) top(widget, 0).getLayoutParams();
		assertEquals(0, lp.leftMargin);
		assertEquals(0, lp.topMargin);

		// 缩放的页面上不给宽度再开侧边栏：宽度仍是页面宽度乘缩放比例
		DeviceWebView.scale = 2.0f;
		try {
			invoke(rootView, "WindowService", "toggleSideMenu",
					"{\"id\":\"side\",\"url\":\"s.html\",\"x\":0,\"y\":0,\"width\":100,\"height\":300}");
			assertEquals(200, widget.getSideWindow().getLayoutParams().width);
			invoke(rootView, "WindowService", "toggleSideMenu", null);
			assertFalse(widget.isSideOpened());
			invoke(rootView, "WindowService", "toggleSideMenu", "{\"id\":\"side\",\"url\":\"s.html\"}");
			assertTrue(widget.isSideOpened());
			assertEquals(200, widget.getSideWindow().getLayoutParams().width);
		} finally {
			DeviceWebView.scale = 1.0f;
		}
	}
}
