/*
 * Exercises GloSessionService through the bridge's synchronous invokeAndReturn, which hands back a
 * value directly instead of loading a callback URL. One test runs in order: it stores GSP state on
 * the MyApplication singleton and reads it back, then opens the invalid-context screen while this
 * activity is the top task. Next it downloads a file from a local StubServer and waits for the
 * viewer intent, and finally it closes. The page comes from openApp in WindowServiceTest.
 */
package com.caldanor.imp.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.ui.InvalidContextActivity;
import com.caldanor.imp.ImpActivity;
import com.caldanor.imp.engine.webview.ImpWebView;

import java.io.File;
import java.util.Collections;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stub.StubServer;

/**
 * 应用（MyApplication）中打开的页面同步调用 GloSessionService：取会话、会话失效提示、下载文件、关闭。
 */
@RunWith(RobolectricTestRunner.class)
public class GloSessionServiceTest {

	@Test
	public void sessionInvalidDialogDownloadAndClose() throws Exception {
		ImpWebView page = WindowServiceTest.openApp().getCurrentWindow().getMainview();
		ImpActivity activity = ImpActivity.instance;
		JsInterface bridge = (JsInterface) shadowOf(page).getJavascriptInterface(CordovaWebView.JS_NAME);

		MyApplication.getInstance().setGSPState("{\"UserCode\":\"zhangsan\"}");
		assertEquals("{\"UserCode\":\"zhangsan\"}",
				bridge.invokeAndReturn("GloSessionService", "getGloSession", "{\"key\":\"GSPState\"}"));

		// 本应用在前台时打开会话失效界面
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = activity.getComponentName();
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
		bridge.invokeAndReturn("GloSessionService", "showInvalidContextDlg");
		assertEquals(InvalidContextActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// downloadFile：下载服务器上的文件到存储卡，下载完打开它
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StubServer server = StubServer.start();
		try {
			bridge.invokeAndReturn("GloSessionService", "downloadFile",
					"{\"key\":\"http://" + server.address() + "/cwbase/files/home.html\"}");
			Intent open = null;
			// Polls up to 200 rounds of 50 ms, idling the main looper each time, until the
			// download thread's result leads to a started activity. The file behind that intent's
			// data URI must then be non-empty.
			for (int i = 0; i < 200 && open == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				open = shadowOf(activity).getNextStartedActivity();
			}
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertTrue(new File(open.getData().getPath()).length() > 0);
		} finally {
			server.stop();
		}

		// getClose：如同按返回键，根窗口时关闭 web 应用
		bridge.invokeAndReturn("GloSessionService", "getClose");
		assertTrue(activity.isFinishing());
	}
}
