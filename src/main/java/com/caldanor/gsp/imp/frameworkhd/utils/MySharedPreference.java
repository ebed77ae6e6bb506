/*
 * Static helpers over one private SharedPreferences file named "shareInfo". The first call caches
 * the preferences object in a static field, and later calls ignore their context. It also defines
 * the keys under which external host addresses are stored, with getDemoHost supplying a default.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreference {
	private static final String SP_NAME = "shareInfo";
	// 代码所用外部主机的设置项（默认即代码给出的主机；测试与启动时指向本地替身服务器）
	public static final String DEMO_HOST = "demoHost"; // 演示服务器，默认 uservoices.example
	public static final String TELEMETRY_HOST = "telemetryHost"; // 用户行为与意见反馈，默认 telemetry.example
	public static final String DEVICE_INFO_HOST = "deviceInfoHost"; // 设备信息收集，默认 telemetry.example:8080
	public static final String MDM_URL = "mdmURL"; // MDM接口地址，默认 https://emm.example/api?
	/**
	 * Shared by all methods once set; any class can replace or read it directly.
	 */
	public static SharedPreferences preferences;

	// 存储数据
	public static void saveInfo(Context context, String key, Object value) {
		SharedPreferences.Editor edit = null;
		if (preferences != null) {
			edit = preferences.edit();
		} else {
			preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
			edit = preferences.edit();
		}
		// Only String, Integer and Boolean values are written; any other value, including null,
		// writes nothing, but the commit still runs.
		if (value instanceof String) {
			edit.putString(key, value.toString());
		} else if (value instanceof Integer) {
			edit.putInt(key, ((Integer) value));
		} else if (value instanceof Boolean) {
			edit.putBoolean(key, ((Boolean) value));
		}
		// commit writes to storage synchronously before returning.
		edit.commit();
	}

	// 演示服务器地址
	public static String getDemoHost(Context context) {
		// Returns the stored demo host, or the built-in default when none is saved.
		return getStringInfo(context, DEMO_HOST, "uservoices.example");
	}

	// String型
	public static String getStringInfo(Context context, String key,
			String defValue) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return preferences.getString(key, defValue);
	}

	// Int型
	public static int getIntInfo(Context context, String key, int defValue) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return preferences.getInt(key, defValue);
	}

	// Boolean型
	public static Boolean getBooleanInfo(Context context, String key,
			Boolean defValue) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return preferences.getBoolean(key, defValue);
	}
}
