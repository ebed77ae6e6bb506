/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a relative label in seconds, minutes, hours or
 * days. A gap of four days or more, or any failure, shows the input string unchanged.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class NotifyTimeFomat {
	public static String getShowTime(String time) {
		String showTime;
		try {
			// 首先取得格式化之后的创建日期
			long ctimelong = formatDate(time);
			// 现在时间long类型
			long nowtimelong = System.currentTimeMillis();
			// 从创建时间到现在时间的时间间隔
			long result = Math.abs(nowtimelong-ctimelong);
			// Each band uses integer division; for example, a 90,000 ms gap falls in the minute
			// band and shows 1 分钟前.
			if (result < (60 * 1000)) {
				result = result / 1000;
				showTime = result + "秒钟前";
			} else if (60 * 1000 <= result && result < 60 * 60 * 1000) {
				result = result / (1000 * 60);
				showTime = result + "分钟前";
			} else if (60 * 60 * 1000 <= result && result < 24 * 60 * 60 * 1000) {
				result = result / (1000 * 60 * 60);
				showTime = result + "小时前";
			} else if (24 * 60 * 60 * 1000 <= result && result < 4 * 24 * 60 * 60 * 1000) {
				result = result / (1000 * 60 * 60 * 24);
				showTime = result + "天前";
			} else {
				showTime = time;
			}
		} catch (Exception e) {
			showTime=time;
		}
		return showTime;
	}
	
	 /**
	  * Wraps a java.util.Date as a java.sql.Date; the method shares the type's name.
	  */
	 private static Date Date(java.util.Date date){
		  return new Date(date.getTime());
	 }
	 /**
	  * 此方法用来将传进入的时间字符串转换成毫秒数
	  * @param dateStr
	  * @return
	  */
   public static long formatDate(String dateStr) {
    Date d = null;
    try {
     // A new formatter is made on each call and parses in the default time zone.
     SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
     d = Date(sf.parse(dateStr));
    } catch (Exception e) {
    }
    // When parsing fails, d stays null and this call throws; getShowTime catches that and shows
    // the raw string.
    return d.getTime();
   }

}
