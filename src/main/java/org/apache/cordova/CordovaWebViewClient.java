/*
 * Base WebViewClient whose constructors accept the host and the view but keep neither.
 */
package org.apache.cordova;

import android.webkit.WebViewClient;

/**
 * CordovaWebView 的 WebViewClient 基类
 */
public class CordovaWebViewClient extends WebViewClient {

    public CordovaWebViewClient(CordovaInterface cordova) {
    }

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
    }
}
