package com.caldanor.imp.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.caldanor.imp.engine.webview.ImpWebView;

import org.json.JSONObject;

/**
 * 插件基类：PluginMgr 创建后调用 init 交给它调用方的 context 和 webview，
 * 结果通过 jsCallback 以 javascript: 调用页面中的回调函数（插件都在主线程上运行）。
 */
public abstract class ImpPlugin implements IPlugin {

	protected Context context;
	protected ImpWebView webview;

	@Override
	public void init(Context context, ImpWebView webView) {
		this.context = context;
		this.webview = webView;
	}

	public Activity getActivity() {
		return (Activity) context;
	}

	@Override
	public void jsCallback(String callbackId) {
		webview.loadUrl("javascript:" + callbackId + "()");
	}

	@Override
	public void jsCallback(String callbackId, String result) {
		webview.loadUrl("javascript:" + callbackId + "('" + result + "')");
	}

	@Override
	public void jsCallback(String callbackId, String[] result) {
		StringBuilder args = new StringBuilder();
		for (int i = 0; i < result.length; i++) {
			if (i > 0) {
				args.append(",");
			}
			args.append("'").append(result[i]).append("'");
		}
		webview.loadUrl("javascript:" + callbackId + "(" + args + ")");
	}

	@Override
	public abstract void execute(String action, JSONObject params);

	@Override
	public String executeAndReturn(String action, JSONObject params) {
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public abstract void onDestroy();
}
