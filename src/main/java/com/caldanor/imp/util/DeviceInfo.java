/*
 * Holds one shared device value, the bounce height, which stays 60 until init scales it by screen
 * density.
 */
package com.caldanor.imp.util;

import android.content.Context;

/**
 * 设备参数。defaultBounceHeight 为回弹区高度（px），由 ImpApplication 启动时按屏幕密度设置。
 */
public class DeviceInfo {

	private static DeviceInfo instance = new DeviceInfo();

	public int defaultBounceHeight = 60;

	public static DeviceInfo getInstance() {
		return instance;
	}

	public void init(Context context) {
		// For example, density 2.0 gives 120, and since the cast truncates, 1.33 gives 79.
		defaultBounceHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
	}
}
