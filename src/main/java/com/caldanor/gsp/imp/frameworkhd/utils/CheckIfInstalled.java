package com.caldanor.gsp.imp.frameworkhd.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查应用是否已安装
 */
public class CheckIfInstalled {

	/**
	 * @param packageName
	 *            应用包名
	 */
	public static boolean isAvilible(Context context, String packageName) {
		if (packageName == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
