/*
 * Bridges JavaScript calls from the web view to a PluginMgr built in the constructor for the same
 * view. The invoke methods post work to the handler and return at once, while invokeAndReturn runs
 * on the calling thread so it can return a string. A null manager turns calls into no-ops or null
 * results.
 */
package com.caldanor.imp.plugin;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.caldanor.imp.engine.webview.ImpWebView;

import org.apache.cordova.CordovaWebView;

public class JsInterface {
	private PluginMgr pluginMgr;
	private Handler handler;
	private ImpWebView webview;
	
	public JsInterface(Context context,CordovaWebView impWebView) {

		// The Handler binds to the looper of the constructing thread, where posted invokes then
		// run.
		this.handler = new Handler();
        // The cast throws ClassCastException unless the view is an ImpWebView.
        this.webview = (ImpWebView) impWebView;
		this.pluginMgr = new PluginMgr(context, this.webview);
	}
	
	@JavascriptInterface
	public void invoke(final String serviceName,final String action,final String params) {

		this.handler.post(new Runnable() {
			public void run() {
				// The field is read when the runnable runs, so a manager swapped in after posting
				// is the one used.
				if (pluginMgr != null)
					pluginMgr.execute(serviceName, action, params);
			}
		});
	}

	@JavascriptInterface
	public void invoke(final String serviceName,final String action) {
		this.handler.post(new Runnable() {
			public void run() {
				if (pluginMgr != null){
					pluginMgr.execute(serviceName, action, null);
				}
			}
		});
	}
	
	@JavascriptInterface
	public String invokeAndReturn(String serviceName, String action, String params) {
		// Returns null rather than failing when no manager is set.
		if (this.pluginMgr == null){
			return null;
		}
		return this.pluginMgr.executeAndReturn(serviceName, action, params);
	}

	@JavascriptInterface
	public String invokeAndReturn(String serviceName, String action) {
		if (this.pluginMgr != null){
			return this.pluginMgr.executeAndReturn(serviceName, action,null);
		}else{
			return null;
		}
	}

	public PluginMgr getPluginMgr() {
		return pluginMgr;
	}

	/**
	 * Replacing the manager affects later calls and already posted invokes that have not yet run.
	 */
	public void setPluginMgr(PluginMgr pluginMgr) {
		this.pluginMgr = pluginMgr;
	}
}
