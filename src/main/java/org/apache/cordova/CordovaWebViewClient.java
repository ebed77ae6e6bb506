package org.apache.cordova;

import android.webkit.WebViewClient;

/**
 * CordovaWebView 的 WebViewClient 基类
 */
public class CordovaWebViewClient extends WebViewClient {

    protected CordovaInterface cordova;
    protected CordovaWebView appView;

    public CordovaWebViewClient(CordovaInterface cordova) {
        this.cordova = cordova;
    }

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }

    public void setWebView(CordovaWebView view) {
        this.appView = view;
    }
}
