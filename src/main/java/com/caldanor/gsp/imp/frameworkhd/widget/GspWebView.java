/*
 * A WebView with JavaScript and DOM storage turned on and a plain WebViewClient, so followed links
 * load inside the view. setFlag adds or removes a single bridge object under the fixed name
 * JS_INTERFACE_NAME.
 */
package com.caldanor.gsp.imp.frameworkhd.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldanor.gsp.imp.framework.plugin.ExternalJsInterface;

/**
 * 壳程序中显示网页的 WebView（首页）：打开 JS，链接在本控件内打开；
 * setFlag(true) 时向页面暴露 ExternalJsInterface（页面中为 window.ExternalJsInterface），
 * 页面可借此打开功能介绍、打开新窗口、取会话、下载文件等。
 */
public class GspWebView extends WebView {

	/** 页面中访问 ExternalJsInterface 用的名字 */
	public static final String JS_INTERFACE_NAME = "ExternalJsInterface";

	@SuppressLint("SetJavaScriptEnabled")
	public GspWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings settings = getSettings();
		// The bridge added by setFlag is reachable only from script, so it depends on JavaScript
		// being on.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// 页面内的跳转留在本控件中，不交给系统浏览器
		setWebViewClient(new WebViewClient());
	}

	/**
	 * @param flag true：向页面暴露 ExternalJsInterface；false：收回
	 */
	@SuppressLint("JavascriptInterface")
	public void setFlag(boolean flag) {
		if (flag) {
			// A fresh bridge is created on each true call and replaces any earlier one under the
			// same name. Adding or removing takes effect in the page only after it next loads.
			addJavascriptInterface(new ExternalJsInterface(getContext()), JS_INTERFACE_NAME);
		} else {
			removeJavascriptInterface(JS_INTERFACE_NAME);
		}
	}
}
