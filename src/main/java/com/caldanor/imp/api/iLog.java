package com.caldanor.imp.api;

import android.util.Log;

/**
 * 引擎的调试日志
 */
public class iLog {

	public static boolean DEBUG = true;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}
}
