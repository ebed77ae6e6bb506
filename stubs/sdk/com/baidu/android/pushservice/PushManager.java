/* Stand-in for the Baidu Cloud Push Android SDK (pushservice jar, com.baidu.android.pushservice),
 * which no registry serves. Only the members this app calls. There is no Baidu push server here:
 * startWork binds at once on the device, giving this device a channel id and this app a user id
 * (made once and kept), and answers through the app's PushMessageReceiver.onBind, as the service
 * does. */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;
import java.util.UUID;

public class PushManager {
	private static final String SP_NAME = "baidu_push";

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		String channelId = sp.getString("channel_id", null);
		String userId = sp.getString("user_id", null);
		if (channelId == null) {
			Random random = new Random();
			channelId = String.valueOf((random.nextLong() >>> 1) % 9000000000000000000L + 1000000000000000000L);
			userId = String.valueOf((random.nextLong() >>> 1) % 900000000000000000L + 100000000000000000L);
		}
		sp.edit().putString("channel_id", channelId).putString("user_id", userId)
				.putBoolean("enabled", true).commit();

		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		intent.putExtra("error_msg", 0);
		intent.putExtra("appid", apiKey);
		intent.putExtra("user_id", userId);
		intent.putExtra("channel_id", channelId);
		intent.putExtra("request_id", UUID.randomUUID().toString());
		context.sendBroadcast(intent);
	}

	public static boolean isPushEnabled(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean("enabled", false);
	}
}
