/* Stand-in for the Baidu Cloud Push Android SDK (pushservice jar, com.baidu.android.pushservice),
 * which no registry serves. Only the members this app calls: the receiver the app extends and
 * declares with action PushConstants.ACTION_RECEIVE; the bind result comes to onBind. */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (PushConstants.METHOD_BIND.equals(intent.getStringExtra(PushConstants.EXTRA_METHOD))) {
			onBind(context, intent.getIntExtra("error_msg", 0), intent.getStringExtra("appid"),
					intent.getStringExtra("user_id"), intent.getStringExtra("channel_id"),
					intent.getStringExtra("request_id"));
		}
	}

	/** errorCode 0: bound; userId and channelId identify this app on this device. */
	public abstract void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId);
}
