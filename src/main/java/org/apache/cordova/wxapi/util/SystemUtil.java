/*
 * Uses a held Activity to check whether a package is installed and to launch the gallery picker or
 * the camera. The results come back to that activity's onActivityResult.
 */
package org.apache.cordova.wxapi.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.caldanor.gsp.imp.frameworkhd.utils.CheckIfInstalled;

/**
 * 系统相关：判断应用是否安装，打开相册、相机
 */
public class SystemUtil {
	private Activity activity;

	public SystemUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 判断微信(包名pkg)是否安装
	 */
	public boolean isInstallWx(String pkg) {
		return CheckIfInstalled.isAvilible(activity, pkg);
	}

	/**
	 * 打开相册，结果以requestCode 0返回
	 */
	public void openLocalPic() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		// Request code 0 lets the activity's result handler tell a gallery pick from a camera
		// shot, which uses code 1.
		activity.startActivityForResult(intent, 0);
	}

	/**
	 * 打开相机，结果以requestCode 1返回
	 */
	public void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With no output URI given, the camera returns only a small bitmap in the data extra.
		activity.startActivityForResult(intent, 1);
	}
}
