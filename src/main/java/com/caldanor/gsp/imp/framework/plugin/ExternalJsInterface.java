/*
 * Bridges page JavaScript to native actions through @JavascriptInterface methods: opening screens,
 * reading the application-wide GSP state, closing the window and downloading files. Most methods
 * work through the Context given at construction, and the no-argument constructor leaves that
 * Context null.
 */
package com.caldanor.gsp.imp.framework.plugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.ui.FeatureActivity;
import com.caldanor.gsp.imp.frameworkhd.ui.InvalidContextActivity;
import com.caldanor.gsp.imp.frameworkhd.utils.FileDownload;
import com.caldanor.gsp.imp.frameworkhd.utils.HandleUri;
import com.caldanor.imp.ImpActivity;

import java.util.List;

/*
 *  本插件暴露给外部js接口 
 * 
 */
public class ExternalJsInterface {
	/**
	 * Used to start activities; closeCurrentWindow, downloadFile and isTopApp cast it to Activity,
	 * so those calls need an Activity here.
	 */
	private Context context;
	/**
	 * Holds the last value returned by getGSPState.
	 */
	private String tempSession;

	public ExternalJsInterface() {
	}

	public ExternalJsInterface(Context context) {
		this.context = context;
	}
	
	/**
	 * Starts FeatureActivity from the stored context, with no extras.
	 */
	@JavascriptInterface
	public void jump() {
		Intent intent = new Intent();
		intent.setClass(context, FeatureActivity.class);
		context.startActivity(intent);
	}
	
	@JavascriptInterface
	public String getGSPState() { 
		tempSession = MyApplication.getInstance().getGSPState();
		return tempSession;
	}
	
	/**
	 * Launches ImpActivity with the page from HandleUri.getUri under the "indexPage" extra and
	 * "splash" under "splashImg".
	 */
	@JavascriptInterface
	public void openWindow(String uri) {
		Intent intent = new Intent();
		String newUri = HandleUri.getUri(context, uri);
		intent.putExtra("splashImg", "splash");
		intent.putExtra("indexPage", newUri);
		intent.setClass(context, ImpActivity.class);
		context.startActivity(intent);
	}
	
	@JavascriptInterface
	public void closeCurrentWindow() {
		((Activity) context).finish();
	}
	
	/**
	 * The dialog opens only when a context exists and its activity is in the foreground, so a page
	 * running in the background does not raise it over another screen.
	 */
	@JavascriptInterface
	public void showInvalidContextDlg() {
		if (context != null && isTopApp(context)) {
			Intent intent = new Intent();
			intent.setClass(context, InvalidContextActivity.class);
			context.startActivity(intent);
		}
	}
	
	@JavascriptInterface
	public void downloadFile(String url) {
		FileDownload fileDownload = new FileDownload((Activity)context, url);
		fileDownload.showDownloadDialog();
	}	
	
	/**
	 * Reads the top activity of the most recent running task and returns true only when its
	 * component name matches this context's component; a null task list gives false.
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
