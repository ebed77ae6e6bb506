package com.caldanor.gsp.imp.frameworkhd.utils;

import android.content.Context;
import android.text.TextUtils;

public class ToastErrorMsg {
	/**
	 * 打印错误信息
	 * 
	 * @param context
	 *            上下文环境
	 * @param errorMsg
	 *            错误码对应错误信息
	 * @param Msg
	 *            默认信息
	 */
	public static void print(Context context, String errorMsg, String Msg) {
		// Falls back to the default text when errorMsg is null or empty.
		if (!TextUtils.isEmpty(errorMsg)) {
			MyToast.showToast(context, errorMsg);
		} else {
			MyToast.showToast(context, Msg);
		}
	}
}
