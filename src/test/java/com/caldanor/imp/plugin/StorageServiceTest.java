/*
 * Checks StorageService across two bridge paths. setItem goes through the posted invoke and
 * answers with a saved callback, while getItem goes through the synchronous invokeAndReturn and
 * returns the value itself. A key that was never set reads back as an empty string.
 */
package com.caldanor.imp.plugin;

import static com.caldanor.imp.plugin.WindowServiceTest.invoke;
import static com.caldanor.imp.plugin.WindowServiceTest.last;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.caldanor.imp.ImpApplication;
import com.caldanor.imp.engine.webview.ImpWebView;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 页面调用 StorageService：setItem 存入并回调，getItem 同步取回。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ImpApplication.class)
public class StorageServiceTest {

	@Test
	public void setItemThenGetItem() {
		ImpWebView page = WindowServiceTest.openApp().getCurrentWindow().getMainview();
		invoke(page, "StorageService", "setItem", "{\"key\":\"user\",\"value\":\"张三\",\"successCallback\":\"saved\"}");
		assertEquals("javascript:saved()", last(page));

		JsInterface bridge = (JsInterface) shadowOf(page).getJavascriptInterface(CordovaWebView.JS_NAME);
		assertEquals("张三", bridge.invokeAndReturn("StorageService", "getItem", "{\"key\":\"user\"}"));
		assertEquals("", bridge.invokeAndReturn("StorageService", "getItem", "{\"key\":\"none\"}"));

		// 不带值的 setItem 不存上一次的值
		invoke(page, "StorageService", "setItem", "{\"key\":\"dept\",\"successCallback\":\"saved\"}");
		assertEquals("", bridge.invokeAndReturn("StorageService", "getItem", "{\"key\":\"dept\"}"));
	}
}
