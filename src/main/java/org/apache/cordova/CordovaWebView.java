/*
 * WebView for the engine's pages. Every constructor runs setup, which enables scripts, DOM and
 * database storage and file access, installs an ImpWebViewClient and exposes a JsInterface under
 * JS_NAME. The view also carries its window, relative address, view name and a structure flag for
 * other code to set and read. handleDestroy blanks the page and tells the interface's plugin
 * manager to end.
 */
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.caldanor.imp.engine.webview.ImpWebViewClient;
import com.caldanor.imp.engine.window.ImpWindow;
import com.caldanor.imp.plugin.JsInterface;

/**
 * 引擎的 WebView：所属窗口、相对地址、视图名；每个实例装上 ImpWebViewClient，
 * 并以 JS_NAME 注册 JsInterface，页面通过它调用插件。
 */
public class CordovaWebView extends WebView {

    /** 页面中访问插件桥的对象名：window.imp.invoke(service, action, params) */
    public static final String JS_NAME = "imp";

    /**
     * Set to true by handleDestroy; nothing in this class sets it back.
     */
    public boolean destroyed = false;
    // 为 true 时返回键交给页面处理（页面收到 backbutton 事件）
    public boolean bound = false;

    private JsInterface jsInterface;
    private ImpWindow window;
    private String relativeUrl;
    private String viewname;
    private boolean structureWindow = false;

    public CordovaWebView(Context context) {
        super(context);
        setup();
    }

    /**
     * The window is stored before setup runs, so it is in place from creation.
     */
    public CordovaWebView(Context context, ImpWindow window) {
        super(context);
        this.window = window;
        setup();
    }

    /**
     * Builds the same view as the one-argument constructor, and the window stays null until
     * setWindow is called.
     */
    public CordovaWebView(Context context, RelativeLayout progressLayout) {
        super(context);
        setup();
    }

    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    private void setup() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        // The client gets the hosting context as a CordovaInterface only when the context
        // implements it; otherwise it gets null.
        CordovaInterface cordova = getContext() instanceof CordovaInterface ? (CordovaInterface) getContext() : null;
        setWebViewClient(new ImpWebViewClient(cordova, this));
        // Kept in a field so that handleDestroy can reach its plugin manager later.
        jsInterface = new JsInterface(getContext(), this);
        addJavascriptInterface(jsInterface, JS_NAME);
    }

    /**
     * 释放：加载空白页并结束本视图的插件
     */
    public void handleDestroy() {
        destroyed = true;
        // Loading about:blank drops the current page before the view's plugins are ended.
        loadUrl("about:blank");
        jsInterface.getPluginMgr().onDestroy();
    }

    public void setWindow(ImpWindow window) {
        this.window = window;
    }

    public ImpWindow getImpWindow() {
        return window;
    }

    public void setRelativeUrl(String relativeUrl) {
        this.relativeUrl = relativeUrl;
    }

    public String getRelativeUrl() {
        return relativeUrl;
    }

    public void setViewname(String viewname) {
        this.viewname = viewname;
    }

    public String getViewname() {
        return viewname;
    }

    public void setStructureWindow(boolean structureWindow) {
        this.structureWindow = structureWindow;
    }

    public boolean isStructureWindow() {
        return structureWindow;
    }
}
