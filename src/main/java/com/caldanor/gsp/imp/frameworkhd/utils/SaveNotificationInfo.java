/*
 * Keeps at most the five newest notification texts in notify_info.xml through PropertiesConfig,
 * keyed by the time each was saved in milliseconds. Saving a sixth text evicts the entry with the
 * smallest key.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.content.Context;

import java.io.File;

public class SaveNotificationInfo {
	private Context context;
	private PropertiesConfig notifyConfig;
	private static final String savedNotifyFile = "notify_info.xml";

	public SaveNotificationInfo(Context context) {
		this.context = context;
		notifyConfig = PropertiesConfig.getInstance(savedNotifyFile, context);
	}

	/**
	 * 清除所有消息记录
	 */
	public void clearInfo() {
		File sysFile = new File(context.getFilesDir(), savedNotifyFile);
		if (sysFile.exists()) {
			sysFile.delete();
		}

	}

	/**
	 * 保存通知信息
	 * 
	 * @param value
	 *            通知内容
	 */
	public void setNotifyInfo(String value) {
		// Two saves in the same millisecond get the same key, so the second overwrites the first.
		String key = System.currentTimeMillis() + "";
		notifyConfig.setProperty(key, value);
		Object[] objs = notifyConfig.keySet().toArray();
		// 判断键个数是否大于5个
		if (objs.length > 5) {
			String minKey = getOldNotifyKey(objs);
			notifyConfig.remove(minKey);
		}

	}

	/**
	 * 查找个数大于5时最早的那个通知key
	 * 
	 * @param objs
	 *            键数组
	 * @return 此键的字符串形式
	 */
	private String getOldNotifyKey(Object[] objs) {
		// Every key must parse as a long, which holds for keys written by setNotifyInfo.
		long[] keyArray = new long[objs.length];// 新建一个数组用以保存键
		for (int i = 0; i < objs.length; i++) {
			keyArray[i] = Long.parseLong((String) objs[i]);
		}
		// 查找键最小的那个键
		int min = 0;
		// Linear search for the oldest key; keys 300, 100, 200 give index 1 and the result "100".
		for (int i = 1; i < keyArray.length; i++) {
			if (keyArray[i] < keyArray[min]) {
				min = i;
			}
		}
		return keyArray[min] + "";
	}

	/**
	 * 获取通知信息
	 * 
	 * @param key
	 *            通知的键
	 * @return 该键对应的通知内容，没有时为""
	 */
	public String getNotifyInfo(String key) {
		return notifyConfig.getProperty(key, "");
	}

	/**
	 * 获取所有通知消息
	 * 
	 * @return 本地存储的所有通知消息
	 */
	public String[] getAllNotifyInfo() {
		Object[] objs = notifyConfig.keySet().toArray();
		// Returns null rather than an empty array, and the order follows keySet rather than time.
		if (objs.length > 0) {
			String[] ss = new String[objs.length];
			for (int i = 0; i < objs.length; i++) {
				ss[i] = notifyConfig.get(objs[i]).toString();
			}
			return ss;
		} else {
			return null;
		}
	}
}
