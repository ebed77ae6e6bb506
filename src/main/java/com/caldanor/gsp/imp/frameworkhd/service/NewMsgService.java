package com.caldanor.gsp.imp.frameworkhd.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.caldanor.gsp.imp.frameworkhd.api.WebServiceImpl;
import com.caldanor.gsp.imp.frameworkhd.bean.IntResult;
import com.caldanor.gsp.imp.frameworkhd.utils.CheckNetStatus;

/**
 * 未读消息服务：定时获取未读消息数，以广播"NewMsgService"（int型"count"）通知IndexActivity
 */
public class NewMsgService extends Service {
	// 获取未读消息数的间隔
	private static final long PERIOD = 30 * 1000L;
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler.post(getMsgCountRunnable);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(getMsgCountRunnable);
		super.onDestroy();
	}

	private Runnable getMsgCountRunnable = new Runnable() {
		@Override
		public void run() {
			// 无网络时不提示（CheckNetStatus对本服务不弹toast）
			if (CheckNetStatus.isNetworkConnected(NewMsgService.this)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						IntResult intResult = new WebServiceImpl(NewMsgService.this).getMsgNotRead();
						// 请求失败时不改变红点
						if (intResult.getstatusCode() == 200) {
							Intent intent = new Intent("NewMsgService");
							intent.setPackage(getPackageName());
							intent.putExtra("count", intResult.getResult());
							sendBroadcast(intent);
						}
					}
				}).start();
			}
			handler.postDelayed(this, PERIOD);
		}
	};
}
