/*
 * Compares two dotted three-part version strings number by number.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

public class CompareVersion {
	private static final String TAG = "CompareVersion";

	public static boolean isHasUpdate(String serverVersion,String currentVersion) {
		boolean isHasUpdate=false;
		// Null input, or a string not splitting into exactly three parts, returns false.
		if ((serverVersion == null) || (currentVersion == null)) {
			return isHasUpdate;
		} else {
			String[] serverVersionArray = serverVersion.split("\\."); // 格式的符号.要转义
			String[] currentVersionArray = currentVersion.split("\\.");
			if (serverVersionArray.length != 3
					|| currentVersionArray.length != 3) {
				return isHasUpdate;
			}
			// 从主版本号起逐位比较，第一个不同的位决定：serverVersion 较旧时为 true
			// （MainActivity 传入上次保存的版本和当前版本）
			for (int i = 0; i < 3; i++) {
				// Integer.parseInt throws NumberFormatException on a non-numeric part. Example:
				// 1.2.3 against 1.3.0 first differs at index 1, 2 < 3, so true; equal versions
				// return false.
				int server = Integer.parseInt(serverVersionArray[i]);
				int current = Integer.parseInt(currentVersionArray[i]);
				if (server != current) {
					return server < current;
				}
			}
		}
		return isHasUpdate;
	}
}
