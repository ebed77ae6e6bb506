package com.caldanor.gsp.imp.frameworkhd.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.caldanor.gsp.imp.frameworkhd.ui.IndexActivity;

/**
 * 设备和应用信息
 */
public class AppUtil {
	private static final String TAG = "AppUtil";

	/**
	 * 设备唯一标识，同GetUUID.getMyUUID
	 */
	public static String getMyUUID(Context context) {
		return GetUUID.getMyUUID(context);
	}

	/**
	 * 服务是否在运行
	 * 
	 * @param className
	 *            服务的完整类名
	 */
	public static boolean isServiceWork(Context context, String className) {
		return IndexActivity.isServiceRunning(context, className);
	}

	/**
	 * 屏幕对角线不小于6英寸的算平板
	 */
	public static boolean isTablet(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi) >= 6.0;
	}

	/**
	 * 分辨率，如"1280*800"
	 */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/**
	 * 当前客户端版本(versionName)
	 */
	public static String getVersionCode(Context context) {
		return VersionUpdate.getVersionCode(context);
	}

	/**
	 * 本机号码，取不到时为空
	 */
	public static String getPhoneNum(Context context) {
		String phoneNum = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			phoneNum = tm.getLine1Number();
		} catch (Exception e) {// 没有READ_PHONE_STATE权限
			LogConfig.exceptionDebug(TAG, e.toString());
		}
		return phoneNum == null ? "" : phoneNum;
	}
}
