package com.caldanor.gsp.imp.frameworkhd.widget;

import android.webkit.WebChromeClient;

/**
 * GspWebView 使用的 WebChromeClient，页面（如首页）按需覆写其中的回调（加载进度等）。
 */
public class GspWebChromeClient extends WebChromeClient {
}
