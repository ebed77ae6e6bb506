package com.caldanor.imp.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.caldanor.imp.engine.webview.ImpWebView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件管理：每个 webview 一个（随 JsInterface 创建）。按页面传入的服务名找到插件类，
 * 每个服务只创建一个实例，并交给它 context 和 webview。
 */
public class PluginMgr {

	private static final String TAG = "PluginMgr";

	// 服务名 -> 插件类
	private static final Map<String, String> SERVICES = new HashMap<String, String>();
	static {
		SERVICES.put("WindowService", "com.caldanor.imp.plugin.window.WindowService");
		SERVICES.put("ScrollService", "com.caldanor.imp.plugin.scroll.ScrollService");
		SERVICES.put("AppService", "com.caldanor.imp.plugin.app.AppService");
		SERVICES.put("StorageService", "com.caldanor.imp.plugin.storage.StorageService");
		SERVICES.put("TimePickerService", "com.caldanor.imp.plugin.datetime.TimePickerService");
		SERVICES.put("BarCodeService", "com.caldanor.imp.plugin.barcode.scan.BarCodeService");
		SERVICES.put("ShareService", "com.caldanor.imp.plugin.share.ShareService");
		SERVICES.put("GloSessionService", "com.caldanor.gsp.imp.framework.plugin.GloSessionService");
	}

	private Context context;
	private ImpWebView webview;
	private Map<String, ImpPlugin> plugins = new HashMap<String, ImpPlugin>();

	public PluginMgr(Context context, ImpWebView webview) {
		this.context = context;
		this.webview = webview;
	}

	public void execute(String serviceName, String action, String params) {
		ImpPlugin plugin = getPlugin(serviceName);
		if (plugin != null) {
			plugin.execute(action, parse(params));
		}
	}

	public String executeAndReturn(final String serviceName, final String action, final String params) {
		// 页面的同步调用来自 JavaBridge 线程；插件一律在主线程上运行，这里等它的结果
		if (Looper.myLooper() != Looper.getMainLooper()) {
			FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
				public String call() {
					return executeAndReturn(serviceName, action, params);
				}
			});
			new Handler(Looper.getMainLooper()).post(task);
			try {
				return task.get();
			} catch (Exception e) {
				Log.e(TAG, "调用失败：" + serviceName + "." + action, e);
				return null;
			}
		}
		ImpPlugin plugin = getPlugin(serviceName);
		if (plugin == null) {
			return null;
		}
		return plugin.executeAndReturn(action, parse(params));
	}

	private synchronized ImpPlugin getPlugin(String serviceName) {
		ImpPlugin plugin = plugins.get(serviceName);
		if (plugin == null) {
			String className = SERVICES.get(serviceName);
			if (className == null) {
				Log.e(TAG, "未知的服务：" + serviceName);
				return null;
			}
			try {
				plugin = (ImpPlugin) Class.forName(className).newInstance();
			} catch (Exception e) {
				Log.e(TAG, "无法创建服务：" + serviceName, e);
				return null;
			}
			plugin.init(context, webview);
			plugins.put(serviceName, plugin);
		}
		return plugin;
	}

	private JSONObject parse(String params) {
		if (params == null) {
			return new JSONObject();
		}
		try {
			return new JSONObject(params);
		} catch (JSONException e) {
			Log.e(TAG, "参数不是JSON：" + params);
			return new JSONObject();
		}
	}

	public void onDestroy() {
		for (ImpPlugin plugin : plugins.values()) {
			plugin.onDestroy();
		}
		plugins.clear();
	}
}
