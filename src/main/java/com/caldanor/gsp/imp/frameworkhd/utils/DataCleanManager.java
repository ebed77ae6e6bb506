package com.caldanor.gsp.imp.frameworkhd.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存：只删缓存目录，不动数据库、配置和登录信息
 */
public class DataCleanManager {

	/**
	 * 清除应用的内部、外部缓存目录，以及给出的自定义缓存目录
	 */
	public static void cleanApplicationData(Context context, String filePath) {
		deleteContents(context.getCacheDir());
		deleteContents(context.getExternalCacheDir());
		cleanCustomCache(filePath);
	}

	/**
	 * 清空目录中的内容，目录本身保留
	 */
	public static void cleanCustomCache(String filePath) {
		deleteContents(new File(filePath));
	}

	private static void deleteContents(File directory) {
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			file.delete();
		}
	}
}
