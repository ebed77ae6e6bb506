package com.caldanor.gsp.imp.frameworkhd.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.api.APIInterfaceInstance;
import com.caldanor.gsp.imp.frameworkhd.api.APIService;
import com.caldanor.gsp.imp.frameworkhd.bean.GetCheckIfMsgValidResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetPushMsgResult;
import com.caldanor.gsp.imp.frameworkhd.bean.PushMsg;
import com.caldanor.gsp.imp.frameworkhd.database.DbDao;
import com.caldanor.gsp.imp.frameworkhd.push.BaiduPush;
import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;
import com.caldanor.gsp.imp.frameworkhd.utils.SaveNotificationInfo;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息服务：绑定百度推送，定时获取推送消息，按消息接收设置（系统设置中保存于DbDao）发出通知并保存
 */
public class NotificationService extends Service {
	private static final String TAG = "NotificationService";
	// 获取推送消息的间隔
	private static final long PERIOD = 60 * 1000L;
	// 接收时段的默认值（分钟），与IndexActivity一致
	private static final int DEFAULT_START_TIME = 420;
	private static final int DEFAULT_END_TIME = 1380;
	private Handler handler = new Handler();
	private APIService apiService;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		new BaiduPush(this).bindPushService();
		// 定时检查本服务是否在运行（AlarmReceiver）
		((MyApplication) getApplicationContext()).setAlarm();
		apiService = new APIService(this);
		apiService.setAPIInterface(new WebService());
		handler.post(getPushMsgRunnable);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(getPushMsgRunnable);
		super.onDestroy();
	}

	private Runnable getPushMsgRunnable = new Runnable() {
		@Override
		public void run() {
			// 未登录时不获取
			if (!TextUtils.isEmpty(((MyApplication) getApplicationContext()).getGSPState())) {
				apiService.getPushMsg();
			}
			handler.postDelayed(this, PERIOD);
		}
	};

	private class WebService extends APIInterfaceInstance {

		@Override
		public void returnPushMessageSuccess(GetPushMsgResult getPushMsgResult) {
			for (String msgContent : getPushMsgResult.getMsgContentList()) {
				try {
					checkIfMsgValid(new PushMsg(new JSONObject(msgContent)));
				} catch (JSONException e) {
					LogConfig.exceptionDebug(TAG, e.toString());
				}
			}
		}

		@Override
		public void returnPushMessageFail(String error) {
			LogConfig.debug(TAG, error);
		}
	}

	/**
	 * 消息仍为未读时才发出通知
	 */
	private void checkIfMsgValid(final PushMsg pushMsg) {
		APIService checkService = new APIService(this);
		checkService.setAPIInterface(new APIInterfaceInstance() {
			@Override
			public void returnCheckIfMsgValidSuccess(GetCheckIfMsgValidResult getCheckIfMsgValidResult) {
				if (getCheckIfMsgValidResult.getIsValid()) {
					showNotification(pushMsg);
				}
			}

			@Override
			public void returnCheckIfMsgValidFail(String error) {
				LogConfig.debug(TAG, error);
			}
		});
		checkService.checkIfMsgValid(pushMsg.getID());
	}

	/**
	 * 按接收设置发出通知：是否接收消息、全天接收或接收时段、声音、振动
	 */
	private void showNotification(PushMsg pushMsg) {
		DbDao dao = new DbDao(this);
		if (!Boolean.parseBoolean(dao.find("isMsgReceive", "true"))) {
			return;
		}
		if (!Boolean.parseBoolean(dao.find("isReceiveAllTime", "true"))) {
			Calendar now = Calendar.getInstance();
			int nowNum = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
			int startNum = Integer.parseInt(dao.find("startTime", DEFAULT_START_TIME + ""));
			int endNum = Integer.parseInt(dao.find("endTime", DEFAULT_END_TIME + ""));
			if (nowNum < startNum || nowNum > endNum) {
				return;
			}
		}
		boolean isVoiceOpen = Boolean.parseBoolean(dao.find("isVoiceOpen", "true"));
		boolean isShokeOpen = Boolean.parseBoolean(dao.find("isShokeOpen", "true"));

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		if (Build.VERSION.SDK_INT >= 26) {
			// 8.0起声音和振动由通知渠道决定，每种设置组合一个渠道
			String channelId = "push" + (isVoiceOpen ? "_voice" : "") + (isShokeOpen ? "_shake" : "");
			NotificationChannel channel = new NotificationChannel(channelId,
					getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
			if (!isVoiceOpen) {
				channel.setSound(null, null);
			}
			channel.enableVibration(isShokeOpen);
			manager.createNotificationChannel(channel);
			builder.setChannelId(channelId);
		} else {
			int defaults = 0;
			if (isVoiceOpen) {
				defaults |= Notification.DEFAULT_SOUND;
			}
			if (isShokeOpen) {
				defaults |= Notification.DEFAULT_VIBRATE;
			}
			builder.setDefaults(defaults);
		}

		// http地址的消息打开该页面（未登录时BlankActivity先登录），其他消息打开应用
		Intent intent;
		if (pushMsg.getUri().startsWith("http")) {
			intent = new Intent();
			intent.setClassName(this, "com.caldanor.gsp.imp.frameworkhd.ui.BlankActivity");
			intent.putExtra("indexPage", pushMsg.getUri());
		} else {
			intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int notifyId = pushMsg.getID().hashCode();
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId, intent, flags);

		String title = TextUtils.isEmpty(pushMsg.getTitle()) ? getString(R.string.app_name) : pushMsg.getTitle();
		builder.setSmallIcon(R.drawable.icon_notification)
				.setTicker(getString(R.string.notification_ticker))
				.setContentTitle(title)
				.setContentText(pushMsg.getContent())
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		manager.notify(notifyId, builder.build());
		new SaveNotificationInfo(this).setNotifyInfo(pushMsg.getContent());
	}
}
