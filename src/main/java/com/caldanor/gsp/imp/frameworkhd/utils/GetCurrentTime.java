/*
 * Formats the current moment in the device's default locale, either as a short hour-minute string
 * or as a full date-time string.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 当前时间
 */
public class GetCurrentTime {

	/**
	 * 时分，用于列表的刷新时间
	 */
	public static String getTime() {
		// This uses a 24-hour clock, so 2:05 PM gives "14:05".
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
	}

	/**
	 * 日期和时间，格式同服务器的消息时间
	 */
	public static String getDayTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}
}
