/*
 * Collects the absolute paths of files whose names end in a given suffix. It walks one directory
 * and, when asked, its subdirectories depth-first, adding to one shared result list.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 查找文件
 */
public class GetFile {

	/**
	 * 目录中指定后缀的文件
	 * 
	 * @param path
	 *            目录
	 * @param extension
	 *            后缀，如".pfx"，不分大小写
	 * @param isIterative
	 *            是否查找子目录
	 * @return 文件的绝对路径
	 */
	public static List<String> getFiles(String path, String extension, boolean isIterative) {
		List<String> result = new ArrayList<String>();
		addFiles(new File(path), extension.toLowerCase(), isIterative, result);
		return result;
	}

	private static void addFiles(File dir, String extension, boolean isIterative, List<String> result) {
		File[] files = dir.listFiles();
		// listFiles returns null when dir is not a directory or cannot be read, so such a path
		// adds nothing and the caller gets an empty list instead of an error.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				// Both the name and the suffix are lowercased, so ".pfx" matches "Cert.PFX".
				if (file.getName().toLowerCase().endsWith(extension)) {
					result.add(file.getAbsolutePath());
				}
			} else if (isIterative && file.isDirectory()) {
				addFiles(file, extension, isIterative, result);
			}
		}
	}
}
