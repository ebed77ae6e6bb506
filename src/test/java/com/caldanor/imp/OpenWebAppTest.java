/*
 * Opens ImpActivity with or without an indexPage extra, passes the gesture lock through
 * AppLockTest.passLock, and takes the root window's ImpWebView from the static ImpActivity.widget.
 * The tests then call the WebViewClient callbacks by hand and read the shadow's last loaded URL to
 * follow the page, the error page and the start page, checking splash and widget visibility as
 * they go. The last test reads org.apache.cordova.Config's static map and whitelist, which the app
 * fills from config.xml.
 */
package com.caldanor.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import com.caldanor.imp.engine.webview.ImpWebView;
import com.caldanor.imp.engine.widget.ImpWidget;
import com.caldanor.imp.lock.AppLockTest;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 打开 web 应用（先过手势锁）：启动页、根窗口加载页面、加载完成后显示 widget；加载出错显示 error.html；
 * 没有 indexPage 时加载 config.xml 的 content。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ImpApplication.class)
public class OpenWebAppTest {

	/**
	 * This helper is public and static so other tests can open the web app the same way.
	 */
	public static ImpWebView open(String indexPage) {
		Intent intent = new Intent();
		// The splash extra is set only together with indexPage, and a null indexPage sends a bare
		// intent so that the config start page is used.
		if (indexPage != null) {
			intent.putExtra("indexPage", indexPage);
			intent.putExtra("splashImg", "splash");
		}
		AppLockTest.passLock(Robolectric.buildActivity(ImpActivity.class, intent).setup());
		// widget and splash are static fields on ImpActivity, so they refer to the activity that
		// was just built.
		return ((ImpWidget) ImpActivity.widget).getCurrentWindow().getMainview();
	}

	/** WebView 加载完页面时做的事 */
	public static void finish(ImpWebView view, String url) {
		view.getWebViewClient().onPageFinished(view, url);
		// This runs main-looper tasks posted up to 200 ms ahead, so the visibility changes checked
		// after a finish have taken place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void opensPageHidesSplashShowsWidget() {
		String page = "http://127.0.0.1:1/app/index.html";
		ImpWebView root = open(page);
		// Until onPageFinished runs, the splash stays visible and the widget stays invisible.
		assertEquals(View.VISIBLE, ImpActivity.splash.getVisibility());
		assertEquals(View.INVISIBLE, ImpActivity.widget.getVisibility());
		assertEquals(page, shadowOf(root).getLastLoadedUrl());
		assertNotNull(shadowOf(root).getJavascriptInterface(CordovaWebView.JS_NAME));

		finish(root, page);
		assertEquals(View.GONE, ImpActivity.splash.getVisibility());
		assertEquals(View.VISIBLE, ImpActivity.widget.getVisibility());
		// After finish the view loads a JavaScript call containing window.init, and that call
		// becomes the last loaded URL.
		assertTrue(shadowOf(root).getLastLoadedUrl().contains("window.init"));
	}

	@Test
	public void loadErrorShowsErrorPage() {
		String page = "http://127.0.0.1:1/app/index.html";
		ImpWebView root = open(page);
		// A connect error replaces the page with the bundled error.html, and finishing that page
		// also hides the splash.
		root.getWebViewClient().onReceivedError(root, WebViewClient.ERROR_CONNECT, "refused", page);
		String error = "file:///android_asset/error/error.html";
		assertEquals(error, shadowOf(root).getLastLoadedUrl());
		finish(root, error);
		assertEquals(View.GONE, ImpActivity.splash.getVisibility());
		assertEquals(View.VISIBLE, ImpActivity.widget.getVisibility());
	}

	@Test
	public void withoutIndexPageLoadsConfigStartPage() {
		ImpWebView root = open(null);
		assertEquals("file:///android_asset/widget/index.html", shadowOf(root).getLastLoadedUrl());
		// 下载解压过 web 应用（filesDir/assets 在）时从那里加载
		File assets = new File(RuntimeEnvironment.getApplication().getFilesDir(), "assets");
		// mkdirs has to create the folder new, and the second open then loads from filesDir/assets
		// instead of the packaged assets.
		assertTrue(assets.mkdirs());
		root = open(null);
		assertEquals("file://" + assets.getAbsolutePath() + "/widget/index.html", shadowOf(root).getLastLoadedUrl());
	}

	/** config.xml：各 feature 的 param 归各自的 feature；只有其中的 access 和本地地址在白名单里 */
	@Test
	public void configXmlFeaturesAndWhitelist() {
		// Config.map holds the params of each feature read from config.xml.
		Map<String, Object> params = org.apache.cordova.Config.map;
		assertEquals("true", params.get("isSet"));
		assertEquals("com.caldanor.imp.lock.ForgetPwdActivity", params.get("resetPwd"));
		assertEquals("YOUR_WEIXIN_APP_ID", params.get("weixin"));
		assertEquals("下拉刷新", org.apache.cordova.Config.getScollData().getPullDownText());
		String page = "http://127.0.0.1:1/app/index.html";
		assertTrue(org.apache.cordova.Config.isUrlWhiteListed("file:///android_asset/widget/index.html"));
		// The test page is not whitelisted until an entry matching its host and port is added.
		assertFalse(org.apache.cordova.Config.isUrlWhiteListed(page));
		org.apache.cordova.Config.addWhiteListEntry("http://127.0.0.1:1/*", false);
		assertTrue(org.apache.cordova.Config.isUrlWhiteListed(page));
	}
}
