/*
 * Reports connectivity as one of two strings. It asks the system ConnectivityManager for the
 * active network and reduces that network's state to "connected" or "none".
 */
package com.caldanor.imp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

	/**
	 * Reassigned on every getConnInfo call.
	 */
	private static ConnectivityManager sockMan;
	public static final String TYPE_NONE = "none";
	public static final String TYPE_CONNECT = "connected";

	/**
	 * 获取当前网络状态
	 * @param context
	 * @return
	 */
	public static  String getConnInfo(Context context) {
		String connInfo;
		sockMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = sockMan.getActiveNetworkInfo();
		connInfo = getConnectionInfo(networkInfo);
		return connInfo;
	}

	
	private  static String getConnectionInfo(NetworkInfo info){
		// No active network (null) and a known but disconnected network both yield TYPE_NONE.
		String type = TYPE_NONE;
		if (info!=null) {
			if (!info.isConnected()) {
				type = TYPE_NONE;
			} else {
				type = TYPE_CONNECT;
			}
		}
		return type;
	}
}
