/*
 * Wraps Android logging so debug and error messages are written only when BuildConfig.DEBUG is
 * true and are dropped in release builds.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.util.Log;

import com.caldanor.gsp.imp.frameworkhd.BuildConfig;

/**
 * 日志开关：只在调试版本中输出日志
 */
public class LogConfig {

	/**
	 * 调试信息
	 */
	public static void debug(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf turns a null message into the text "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	/**
	 * 异常信息
	 */
	public static void exceptionDebug(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
