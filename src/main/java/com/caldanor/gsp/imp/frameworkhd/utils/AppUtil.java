package com.caldanor.gsp.imp.frameworkhd.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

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
	@SuppressWarnings("deprecation")
	public static boolean isServiceWork(Context context, String className) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 屏幕对角线不小于6英寸的算平板
	 */
	@SuppressWarnings("deprecation")
	public static boolean isTablet(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		// 屏幕尺寸
		double screenInches = Math.sqrt(x + y);
		return screenInches >= 6.0;
	}

	/**
	 * 分辨率，如"1280*800"
	 */
	@SuppressWarnings("deprecation")
	public static String getResolution(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/**
	 * 当前客户端版本(versionName)
	 */
	public static String getVersionCode(Context context) {
		String version = null;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
		return version;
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
