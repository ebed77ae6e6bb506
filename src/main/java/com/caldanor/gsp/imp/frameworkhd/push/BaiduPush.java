package com.caldanor.gsp.imp.frameworkhd.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

/**
 * 百度推送：绑定推送服务，绑定结果（channelId、userId）由BaiduPushReceiver.onBind返回
 */
public class BaiduPush {
	private static final String TAG = "BaiduPush";
	private Context context;

	public BaiduPush(Context context) {
		this.context = context;
	}

	/**
	 * 绑定推送服务，api_key取自AndroidManifest.xml的meta-data
	 */
	public void bindPushService() {
		PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY, getApiKey());
	}

	private String getApiKey() {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				return info.metaData.getString("api_key", "");
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
		return "";
	}
}
