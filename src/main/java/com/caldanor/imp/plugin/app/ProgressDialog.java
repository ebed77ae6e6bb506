package com.caldanor.imp.plugin.app;

import android.content.Context;

/**
 * 下载/解压进度框：带进度条的ProgressDialog
 */
public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context) {
		super(context);
		setProgressStyle(STYLE_HORIZONTAL);
	}
}
