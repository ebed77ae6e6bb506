package com.caldanor.imp.api;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

/**
 * 引擎的调试日志
 */
public class iLog {

	public static void d(String tag, String msg) {
		LogConfig.debug(tag, msg);
	}
}
