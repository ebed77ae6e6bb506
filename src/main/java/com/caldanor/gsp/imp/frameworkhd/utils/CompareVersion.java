package com.caldanor.gsp.imp.frameworkhd.utils;

public class CompareVersion {
	private static final String TAG = "CompareVersion";

	public static boolean isHasUpdate(String serverVersion,String currentVersion) {
		boolean isHasUpdate=false;
		if ((serverVersion == null) || (currentVersion == null)) {
			return isHasUpdate;
		} else {
			String[] serverVersionArray = serverVersion.split("\\."); // 格式的符号.要转义
			String[] currentVersionArray = currentVersion.split("\\.");
			if (serverVersionArray.length != 3
					|| currentVersionArray.length != 3) {
				return isHasUpdate;
			}
			if (Integer.parseInt(serverVersionArray[0]) == Integer
					.parseInt(currentVersionArray[0])
					&& Integer.parseInt(serverVersionArray[1]) == Integer
							.parseInt(currentVersionArray[1])
					&& Integer.parseInt(serverVersionArray[2]) < Integer
							.parseInt(currentVersionArray[2])) {
				return true;
			}
		}
		return isHasUpdate;
	}
}
