/*
 * Drives AppService through the page's bridge in one Robolectric test, step by step: clear the
 * cache, download and unzip a zip from a local StubServer, open the unzipped page, fail a download
 * to an unreachable port, then install, uninstall and exit. Each step goes through invoke from
 * WindowServiceTest, which posts the call and runs the main looper. The test then reads the page's
 * last loaded URL to see which JavaScript callback fired. A successful download rewrites the
 * static Constant.FILE_PATH, so the test saves it first and restores it in the finally block.
 * Background work is awaited by polling, with sleeps between looper idles.
 */
package com.caldanor.imp.plugin;

import static com.caldanor.imp.plugin.WindowServiceTest.invoke;
import static com.caldanor.imp.plugin.WindowServiceTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.caldanor.imp.ImpActivity;
import com.caldanor.imp.ImpApplication;
import com.caldanor.imp.OpenWebAppTest;
import com.caldanor.imp.engine.webview.ImpWebView;
import com.caldanor.imp.engine.widget.ImpWidget;
import com.caldanor.imp.engine.window.ImpWindow;
import com.caldanor.imp.util.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.StubServer;

/**
 * 页面调用 AppService：清缓存、从服务器下载 zip 并解压后打开其中的页面、安装/卸载（随包广播回调）、退出。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ImpApplication.class)
public class AppServiceTest {

	/** 等后台线程把回调送到页面 */
	private static void waitFor(ImpWebView page, String prefix) throws InterruptedException {
		// Polls up to 200 times, 50 ms apart (about 10 seconds), until the page's last URL starts
		// with the prefix. String.valueOf turns a null URL into "null", so startsWith never
		// throws. Idling the main looper each round lets callbacks posted from a background thread
		// reach the page. On timeout it returns quietly, and the caller's assertion reports the
		// failure.
		for (int i = 0; i < 200 && !String.valueOf(last(page)).startsWith(prefix); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void cacheZipInstallUninstallExit() throws Exception {
		ImpWebView page = WindowServiceTest.openApp().getCurrentWindow().getMainview();
		ImpActivity activity = ImpActivity.instance;

		// clearCache
		File cached = new File(activity.getCacheDir(), "page.cache");
		new FileOutputStream(cached).close();
		// Backdated by 60000 ms, so its modification time lies before the clearCache call. The
		// next assertions expect the file deleted, the WebView cache cleared and the cleared
		// callback loaded.
		cached.setLastModified(System.currentTimeMillis() - 60000);
		invoke(page, "AppService", "clearCache", "{\"successCallback\":\"cleared\",\"failCallback\":\"notCleared\"}");
		assertFalse(cached.exists());
		assertTrue(shadowOf(page).wasClearCacheCalled());
		assertEquals("javascript:cleared()", last(page));

		// downloadZip：从服务器下载、解压到 filesDir，页面根目录移到 filesDir/assets/widget/
		StubServer server = StubServer.start();
		// FILE_PATH is a static field that a successful downloadZip rewrites to
		// filesDir/assets/widget/. Saving it here lets the finally block put it back for later
		// tests in the same JVM.
		String filePath = Constant.FILE_PATH;
		try {
			invoke(page, "AppService", "downloadZip", "{\"url\":\"http://" + server.address()
					+ "/cwbase/files/webapp.zip\",\"fileName\":\"webapp.zip\",\"successCallback\":\"unzipped\",\"errorCallback\":\"failed\"}");
			waitFor(page, "javascript:unzipped");
			assertEquals("javascript:unzipped('webapp.zip')", last(page));
			assertEquals("file://" + activity.getFilesDir().getAbsolutePath() + "/assets/widget/", Constant.FILE_PATH);
			// 页面随后打开 index.html：新窗口加载解压出的页面，加载完成后显示
			invoke(page, "WindowService", "open", "{\"url\":\"index.html\",\"id\":\"zipped\"}");
			ImpWidget widget = (ImpWidget) ImpActivity.widget;
			// The newest window is the last child of the widget.
			ImpWindow zipped = (ImpWindow) widget.getChildAt(widget.getChildCount() - 1);
			String url = last(zipped.getMainview());
			assertEquals(Constant.FILE_PATH + "index.html", url);
			assertTrue(new File(URI.create(url)).isFile());
			// finish simulates the page load completing; the new window becomes current and
			// visible only after it.
			OpenWebAppTest.finish(zipped.getMainview(), url);
			assertSame(zipped, widget.getCurrentWindow());
			assertEquals(View.VISIBLE, zipped.getVisibility());

			// 连不上时只报失败，不再解压上次留下的同名 zip
			Set<Thread> running = Thread.getAllStackTraces().keySet();
			invoke(page, "AppService", "downloadZip", "{\"url\":\"http://127.0.0.1:1/webapp.zip\","
					+ "\"fileName\":\"webapp.zip\",\"successCallback\":\"unzipped\",\"errorCallback\":\"failed\"}");
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!running.contains(t)) {
					t.join(10000);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			// The error callback receives the file name. The test expects failed rather than
			// unzipped even though webapp.zip from the previous step is still on disk.
			assertEquals("javascript:failed('webapp.zip')", last(page));
		} finally {
			server.stop();
			Constant.FILE_PATH = filePath;
		}

		// install：启动安装界面，装好的包广播后回调包名
		File apk = new File(Environment.getExternalStorageDirectory(), "apps/demo.apk");
		apk.getParentFile().mkdirs();
		new FileOutputStream(apk).close();
		invoke(page, "AppService", "install",
				"{\"filePath\":\"apps\",\"fileName\":\"demo.apk\",\"packageName\":\"com.demo.app\",\"successCallback\":\"installed\"}");
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(apk), installer.getData());
		PackageInfo info = new PackageInfo();
		info.packageName = "com.demo.app";
		// Registering the package with the shadow PackageManager and then broadcasting
		// PACKAGE_ADDED takes the place of the system installer finishing. The expected callback
		// has a space after javascript: and carries the package name.
		shadowOf(activity.getPackageManager()).installPackage(info);
		packageBroadcast(activity, Intent.ACTION_PACKAGE_ADDED, "com.demo.app");
		assertEquals("javascript: installed('com.demo.app')", last(page));

		// uninstall：启动卸载界面，包移除广播后回调；未安装的包直接回调
		invoke(page, "AppService", "uninstall", "{\"packageName\":\"com.demo.app\",\"successCallback\":\"removed\"}");
		assertEquals(Intent.ACTION_DELETE, shadowOf(activity).getNextStartedActivity().getAction());
		shadowOf(activity.getPackageManager()).removePackage("com.demo.app");
		packageBroadcast(activity, Intent.ACTION_PACKAGE_REMOVED, "com.demo.app");
		assertEquals("javascript: removed()", last(page));
		// com.demo.none was never installed, so uninstall calls back straight away with no removal
		// broadcast; this callback has no space after javascript:.
		invoke(page, "AppService", "uninstall", "{\"packageName\":\"com.demo.none\",\"successCallback\":\"gone\"}");
		assertEquals("javascript:gone()", last(page));

		// exit：ExitApp 广播关闭 web 应用
		invoke(page, "AppService", "exit", null);
		assertTrue(activity.isFinishing());
	}

	/**
	 * Sends a package broadcast with a package: data URI, then idles the main looper so registered
	 * receivers run before the caller asserts.
	 */
	private static void packageBroadcast(Context context, String action, String pkg) {
		context.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
