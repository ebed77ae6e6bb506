/*
 * Tells whether a downloaded APK for an app already exists in the download folder on external
 * storage.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.os.Environment;

import com.caldanor.gsp.imp.frameworkhd.bean.App;

import java.io.File;

public class CheckIfFileExist {
	
	protected static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory()+"/GSPAppCenter/download/";

	public static boolean ifHadDownload(App app){
		boolean isExist=false;
		try {
			// The name is appID directly followed by version, e.g. "a1" and "2.0" give a12.0.apk;
			// any exception, a null app included, yields false.
			File f = new File(DOWNLOAD_PATH+app.getAppID()+app.getVersion()+".apk");
			if(f.exists())
				isExist = true;
		} catch (Exception e) {
		}
		return isExist;
	}	
	
}
