/*
 * Native plugin that routes calls by method name from executeAndReturn to a session lookup,
 * closing the window, an invalid-context dialog or a file download. The "key" argument is stored
 * in a field before dispatch and serves as the session key or the download URL. The gloSession
 * field is returned, and only the session branch and the fallback branch write it.
 */
package com.caldanor.gsp.imp.framework.plugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.ui.InvalidContextActivity;
import com.caldanor.gsp.imp.frameworkhd.utils.FileDownload;
import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;
import com.caldanor.imp.plugin.ImpPlugin;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GloSessionService extends ImpPlugin {
	private static final String TAG = "GloSessionService";
	private String key;
	private String gloSession;
	private String tempSession;

	/**
	 * Each branch matches when methodName is a suffix of the literal, so both "getGloSession" and
	 * "Session" pick the first branch. When args has no "key" or it is JSON null, key keeps the
	 * previous call's value; a JSONException is only logged.
	 */
	public String executeAndReturn(String methodName, JSONObject args) {
		if (!args.isNull("key")) {
			try {
				key = args.getString("key");
			} catch (JSONException e) {
				LogConfig.exceptionDebug(TAG, e.toString());
			}
		}
			
		if ("getGloSession".endsWith(methodName)) {
			gloSession = getGloSession(key);
		} else if ("getClose".endsWith(methodName)) {
			getClose();
		} else if ("showInvalidContextDlg".endsWith(methodName)) {
			showInvalidContextDlg();
		} else if ("downloadFile".endsWith(methodName)) {
			downloadFile(key);
		} else {
			// Any name that matches no branch returns "error".
			gloSession = "error";
		}
		
		// For getClose, showInvalidContextDlg and downloadFile this is whatever gloSession held
		// before, or null if it was never set.
		return gloSession;
	}

	public void execute(String action, JSONObject paramsObject) {
	}

	@Override
	/**
	 * called when the webview in the onDestroy ()
	 */
	public void onDestroy() {
	}

	@Override
	/**
	 * obtain current activity
	 */
	public Activity getActivity() {
		return super.getActivity();
	}

	/**
	 * Reads the application-wide GSP state and caches it in tempSession.
	 */
	public String getGloSession(String key) {
		tempSession = MyApplication.getInstance().getGSPState();
		return tempSession;
	}
	
	/**
	 * Sends a Back key-up with a null KeyEvent to the activity that hosts the plugin's web view
	 * window, and relies on that activity's onKeyUp to handle it.
	 */
	public void getClose() {
		((Activity)(webview.getImpWindow().getContext())).onKeyUp(KeyEvent.KEYCODE_BACK, null);
	}
	
	/**
	 * Opens the dialog only when the plugin's activity exists and is the top activity.
	 */
	public void showInvalidContextDlg() {
		Activity activity = getActivity();
		if (activity != null && isTopApp(activity)) {
			Intent intent = new Intent();
			intent.setClass(activity, InvalidContextActivity.class);
			activity.startActivity(intent);
		}
	}
	
	public void downloadFile(String url) {
		Activity activity = getActivity();
		FileDownload fileDownload = new FileDownload(activity, url);
		fileDownload.showDownloadDialog();
	}
	
		
	/**
	 * Reads the saved "skinColor" int with a default of 1 and returns it as text, so nothing saved
	 * gives "1".
	 */
	public String getSkinConfig() {
		int id = MySharedPreference.getIntInfo(context, "skinColor", 1);
		return Integer.toString(id);
	}
	
	/**
	 * Returns true only when the most recent task's top activity has the same component name as
	 * the given activity; a null task list gives false.
	 */
	private boolean isTopApp(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		if (runningTaskInfos != null) {
			String activityName = runningTaskInfos.get(0).topActivity.toString();
			if (activityName.equals(((Activity) context).getComponentName().toString())) {
				return true;
			}
		}
		return false;
	}
}
