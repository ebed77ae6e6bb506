/*
 * Declares the contract a plugin implements: it is set up with a Context and an ImpWebView, runs
 * named actions with JSON parameters either without or with a string result, and receives activity
 * results and destroy notices.
 */
package com.caldanor.imp.plugin;

import android.content.Context;
import android.content.Intent;

import com.caldanor.imp.engine.webview.ImpWebView;

import org.json.JSONObject;

public interface IPlugin {
	
	public abstract void init(Context paramContext, ImpWebView webView);

	public abstract void jsCallback(String paramString);

	public abstract void jsCallback(String callbackId, String result);

	public abstract void jsCallback(String callbackId, String[] result);

	public abstract void execute(String action, JSONObject params);

	public abstract String executeAndReturn(String action, JSONObject params);
	
	public abstract void onActivityResult(int requestCode, int resultCode,Intent data);
	
	public abstract void onDestroy();
}
