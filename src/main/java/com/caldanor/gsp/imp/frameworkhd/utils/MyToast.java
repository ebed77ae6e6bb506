/*
 * Shows short toasts through one static Toast instance, cancelling the previous one before each
 * new message appears.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框：新的提示替换还在显示的上一个，不排队
 */
public class MyToast {
	private static Toast toast;

	public static void showToast(Context context, String msg) {
		if (toast != null) {
			toast.cancel();
		}
		// The application context is used, so the static field never holds an activity.
		toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}
}
