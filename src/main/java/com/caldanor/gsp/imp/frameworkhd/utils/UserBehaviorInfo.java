/*
 * Counts clicks on system apps and on catalog apps in two separate property files, held through
 * PropertiesConfig. Counts are written as strings and read back as ints, with 0 for a missing key,
 * so callers increment by reading, adding one and writing.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

/**
 * 保存系统和应用各自点击次数
 * 
 */
public class UserBehaviorInfo {
	private Context context;
	// 系统应用默认文件和应用默认文件
	private PropertiesConfig sysConfig;
	private PropertiesConfig appConfig;
	/**
	 * Both files are located in getFilesDir(), which is where clearInfo looks for them.
	 */
	private static final String sysClickNumFile = "sys_click.xml";
	private static final String appClickNumFile = "app_click.xml";

	public UserBehaviorInfo(Context context) {
		this.context = context;
		sysConfig = PropertiesConfig.getInstance(sysClickNumFile, context);
		appConfig = PropertiesConfig.getInstance(appClickNumFile, context);
	}

	/**
	 * 设置系统应用的点击次数
	 * 
	 * @param key
	 *            系统应用的uri
	 * @param times
	 *            点击次数
	 */
	public void setSysConfigInfo(String key, String times) {
		sysConfig.setProperty(key, times);
	}

	/**
	 * 设置应用点击次数
	 * 
	 * @param key
	 *            应用AppID
	 * @param times
	 *            点击次数
	 */
	public void setAppConfigInfo(String key, String times) {
		appConfig.setProperty(key, times);
	}

	/**
	 * 清除所有点击次数记录
	 */
	public void clearInfo() {
		// Deletes both count files if they exist, and neither deletion depends on the other.
		File sysFile = new File(context.getFilesDir(), sysClickNumFile);
		File appFile = new File(context.getFilesDir(), appClickNumFile);
		if (sysFile.exists()) {
			sysFile.delete();
		}
		if (appFile.exists()) {
			appFile.delete();
		}
	}

	/**
	 * 读取系统应用默认点击次数
	 * 
	 * @param key
	 *            系统应用的uri
	 * @return 本地存储的点击数
	 */
	public int getsysConfigInfo(String key) {
		// A missing key reads as "0", giving 0; a stored value that is not an integer makes
		// parseInt throw NumberFormatException.
		return Integer.parseInt(sysConfig.getProperty(key, "0"));
	}

	/**
	 * 读取应用默认点击次数
	 * 
	 * @param key
	 *            应用id号
	 * @return 本地存储的点击数
	 */
	public int getappConfigInfo(String key) {
		return Integer.parseInt(appConfig.getProperty(key, "0"));
	}

	/**
	 * 获取系统应用所有点击次数
	 * 
	 * @return 本地存储的系统点击次数表
	 */
	public HashMap<String, Object> getAllSysConfigInfo() {
		// The result is always a new map, empty when no counts are stored.
		HashMap<String, Object> map = new HashMap<String, Object>();
		Object[] objs = sysConfig.keySet().toArray();
		for (int i = 0; i < objs.length; i++) {
			// Each stored string is parsed into an Integer, so a single non-numeric value throws
			// and no map is returned.
			map.put((String) objs[i],
					Integer.parseInt(sysConfig.get(objs[i]).toString()));
		}
		return map;
	}

	/**
	 * 获取所有应用的默认点击次数
	 * 
	 * @return 本地存储的应用点击次数表
	 */

	public HashMap<String, Object> getAllAppConfigInfo() {
		// Same as getAllSysConfigInfo but over the app count file, keyed by app ID.
		HashMap<String, Object> map = new HashMap<String, Object>();
		Object[] objs = appConfig.keySet().toArray();
		for (int i = 0; i < objs.length; i++) {
			map.put((String) objs[i],
					Integer.parseInt(appConfig.get(objs[i]).toString()));
		}
		return map;
	}
}
