/*
 * Properties that are loaded from and stored as XML, created only through the two factories. The
 * file-backed instance keeps a File reference, and every change made through setProperty, remove
 * or clearProperty rewrites the whole file at once. The asset-backed instance leaves file null, so
 * save() does nothing and its changes stay in memory.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * XML格式的配置文件。getInstance读写应用私有目录(getFilesDir)下的文件，
 * 每次修改立即写回文件，其他地方新建的实例能读到；getAssetsInstance只读assets中的文件。
 */
public class PropertiesConfig extends Properties {
	private static final String TAG = "PropertiesConfig";
	private File file; // 为null时只读

	private PropertiesConfig() {
	}

	public static PropertiesConfig getInstance(String fileName, Context context) {
		PropertiesConfig config = new PropertiesConfig();
		// The name is resolved under getFilesDir. A missing file gives an empty config, and the
		// first change creates the file.
		File file = new File(context.getFilesDir(), fileName);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				config.loadFromXML(in);
			} catch (IOException e) {
				// A read or parse error is only logged. The instance is still returned, and its
				// next change overwrites the file with whatever is in memory.
				LogConfig.exceptionDebug(TAG, e.toString());
			}
		}
		// 读完再设定文件，读取时不写回
		config.file = file;
		return config;
	}

	public static PropertiesConfig getAssetsInstance(String assetName, Context context) {
		PropertiesConfig config = new PropertiesConfig();
		try (InputStream in = context.getAssets().open(assetName)) {
			config.loadFromXML(in);
		} catch (IOException e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
		// file stays null here, so this instance never writes anything.
		return config;
	}

	@Override
	public synchronized Object setProperty(String key, String value) {
		// Saving inside the synchronized method keeps the file in step with each change, at the
		// cost of one full rewrite per call.
		Object old = super.setProperty(key, value);
		save();
		return old;
	}

	@Override
	public synchronized Object remove(Object key) {
		Object old = super.remove(key);
		save();
		return old;
	}

	/**
	 * 清空所有配置
	 */
	public synchronized void clearProperty() {
		// clear() does not go through setProperty or remove, so save is called explicitly.
		super.clear();
		save();
	}

	private void save() {
		if (file == null) {
			return;
		}
		// FileOutputStream truncates the file, so it always holds the full current set rather than
		// appended entries.
		try (OutputStream out = new FileOutputStream(file)) {
			storeToXML(out, null);
		} catch (IOException e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
	}
}
