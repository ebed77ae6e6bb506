package com.caldanor.gsp.imp.frameworkhd.push;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.caldanor.gsp.imp.frameworkhd.api.WebServiceImpl;
import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;

/**
 * 接收百度推送的绑定结果：保存channelId、userId（注销时使用），并在服务器绑定推送通道
 */
public class BaiduPushReceiver extends PushMessageReceiver {
	private static final String TAG = "BaiduPushReceiver";

	@Override
	public void onBind(Context context, int errorCode, String appid, final String userId,
			final String channelId, String requestId) {
		if (errorCode != 0) {
			LogConfig.debug(TAG, "bind errorCode=" + errorCode);
			return;
		}
		final Context appContext = context.getApplicationContext();
		MySharedPreference.saveInfo(appContext, "channelId", channelId);
		MySharedPreference.saveInfo(appContext, "userId", userId);
		new Thread(new Runnable() {
			@Override
			public void run() {
				new WebServiceImpl(appContext).bindPushChannel(channelId, userId);
			}
		}).start();
	}
}
