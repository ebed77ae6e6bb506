/*
 * Ends a server session on a worker thread and resets local state. logout() reads the user and
 * channel IDs from preferences, calls logOut with them and then sends LOGOUT to the caller's
 * handler. logoutAndExit() calls the no-argument logOut only when the network is up, then clears
 * notifications, restores the server address if the demo server was active, and exits through
 * MyApplication. clearGspState wipes the saved and in-memory GSP state.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.api.WebService;
import com.caldanor.gsp.imp.frameworkhd.api.WebServiceImpl;

public class LogoutUtil {
	/**
	 * The caller's handler must check for this value, 8.
	 */
	private static final int LOGOUT = 8;
	private Context context;
	private Handler handler;

	public LogoutUtil(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	// 退出登陆
	public void logout() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String userId = MySharedPreference.getStringInfo(context,
						"userId", "");// 用户唯一性标识
				String channelId = MySharedPreference.getStringInfo(context,
						"channelId", "");// 推送ID

				WebServiceImpl webService = new WebServiceImpl(context);
				webService.logOut(channelId, userId);// 请求退出登陆接口

				// Sent once the logOut call returns, with no result attached.
				if (handler != null) {
					handler.sendEmptyMessage(LOGOUT);
				}
			}

		}).start();
	}
	
	// 退出登陆并退出程序
	public void logoutAndExit() {
		if (CheckNetStatus.isNetworkConnected(context)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					WebService webService = new WebServiceImpl(context);
					webService.logOut();// 请求退出登陆接口

					// Runs on the worker thread after the server call, so the app exits only once
					// logout has been requested.
					setLogoutAndExitData();
				}
			}).start();
		} else {
			// With no network, the server call is skipped, but local cleanup and exit still run on
			// the calling thread.
			setLogoutAndExitData();
		}
	}
	
	// 设置退出登陆相关数据
	public void setLogoutData() {
		// 清空推送
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll(); // 取消所有推送
		// If the demo server is active, switch back to the saved address, or an empty string if
		// none is saved.
		if (MyApplication.getInstance().getServerIP()
				.equals(MySharedPreference.getDemoHost(context))) {
			MyApplication.getInstance().setServerIP(
					MySharedPreference.getStringInfo(context, "serverIP", ""));
		}
	}
	
	// 设置退出登陆数据并退出程序
	public void setLogoutAndExitData() {
		// Local cleanup must happen before exit, because exit ends the application.
		setLogoutData();
		((MyApplication)context.getApplicationContext()).exit();
	}
	
	// 清空GSPState
	public void clearGspState() {
		MySharedPreference.saveInfo(context, "GSPState", "");
		((MyApplication)context.getApplicationContext()).clearGSPState();
	}
}
