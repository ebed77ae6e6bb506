package com.caldanor.gsp.imp.frameworkhd.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreference {
	private static final String SP_NAME = "shareInfo";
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
		if (value instanceof String) {
			edit.putString(key, value.toString());
		} else if (value instanceof Integer) {
			edit.putInt(key, ((Integer) value));
		} else if (value instanceof Boolean) {
			edit.putBoolean(key, ((Boolean) value));
		}
		edit.commit();
	}

	// String型
	public static String getStringInfo(Context context, String key,
			String defValue) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		String value = preferences.getString(key, defValue);
		return value;
	}

	// Int型
	public static int getIntInfo(Context context, String key, int defValue) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		int value = preferences.getInt(key, defValue);
		return value;
	}

	// Boolean型
	public static Boolean getBooleanInfo(Context context, String key,
			Boolean defValue) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		Boolean value = preferences.getBoolean(key, defValue);
		return value;
	}
}
