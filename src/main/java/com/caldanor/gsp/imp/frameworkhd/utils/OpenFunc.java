/*
 * Opens an app or function from the catalog and records the click first. Each open overload reads
 * the app's local click count through UserBehaviorInfo, stores it plus one, and passes the URI
 * through HandleUri before starting an activity. For an App whose type ends in "1", an http URI
 * goes to the ImpActivity web view and any other URI goes to DetailFuncActivity. Other types
 * launch the installed package by name, or else show a dialog offering to install it. That
 * dialog's OK button uses the static downloadApkThread, so the App overload of open must run
 * before showNotInstalledDialog.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.bean.App;
import com.caldanor.gsp.imp.frameworkhd.bean.GetDetailFuncResult;
import com.caldanor.gsp.imp.frameworkhd.ui.DetailFuncActivity;
import com.caldanor.gsp.imp.frameworkhd.widget.MyDialog;
import com.caldanor.imp.ImpActivity;

public class OpenFunc {
	/**
	 * Shared by open and the dialog listeners, and replaced on every call to open(Context, App,
	 * String).
	 */
	private static DownloadApkThread downloadApkThread;
	/**
	 * Downloaded packages are named appID + version + ".apk" under this folder on external
	 * storage.
	 */
	protected static final String DOWNLOAD_PATH = Environment
			.getExternalStorageDirectory() + "/GSPAppCenter/download/";

	/**
	 * open应用
	 * 
	 * @param context
	 *            上下文环境
	 * @param app
	 *            需要打开的应用App类
	 */
	public static void open(final Context context, App app, String activityTitle) {
		String uri = app.getUri();
		String appType = app.getAppType();
		// Built on every call, even when the app is opened as a web page; the cast requires the
		// context to be an Activity.
		downloadApkThread = new DownloadApkThread((Activity) context, app, null);
		String packageName = app.getPackageName();
		final Intent intent = new Intent();
		// 保存应用点击数到本地文件
		String appID = app.getAppID();
		UserBehaviorInfo clickNumInfo = new UserBehaviorInfo(context);
		// An ID with no saved count reads as 0, so the first click stores "1"; a stored "4"
		// becomes "5".
		int clickNum = clickNumInfo.getappConfigInfo(appID);
		clickNumInfo.setAppConfigInfo(appID, (clickNum + 1) + "");
		uri = HandleUri.getUri(context, uri);
		// Any type ending in that character matches, so both "1" and "11" take the web or detail
		// branch.
		if (appType.endsWith("1")) {
			// http地址用H5窗口打开，否则进入功能详情页
			if (uri.startsWith("http")) {
				// ImpActivity reads these two extras; indexPage carries the rewritten URI.
				intent.putExtra("splashImg", "splash");
				intent.putExtra("indexPage", uri);
				intent.setClass(context, ImpActivity.class);
				context.startActivity(intent);
			} else {
				// The detail page receives the ID, display name and caller's title, not the URI.
				intent.putExtra("appId", app.getAppID());
				intent.putExtra("appName", app.getName());
				intent.putExtra("fromClass", activityTitle);
				intent.setClass(context, DetailFuncActivity.class);
				context.startActivity(intent);
			}
		} else {
			// 系统应用和本地应用均按照包名打开
			if (CheckIfInstalled.isAvilible(context, packageName)) {
				// 已安装
				Intent mIntent = new Intent();
				PackageManager pm = context.getPackageManager();
				// Replaces the empty Intent created just above; it is null when the package has no
				// launch activity.
				mIntent = pm.getLaunchIntentForPackage(packageName);
				// The launch intent is switched to VIEW before it starts the installed package; a
				// package without a launcher activity has none and is not opened.
				if (mIntent != null) {
					mIntent.setAction("android.intent.action.VIEW");
					context.startActivity(mIntent);
				}
			} else {
				// 尚未安装
				showNotInstalledDialog((Activity) context, app);
			}
		}
	}

	/**
	 * open应用
	 * 
	 * @param context
	 *            上下文环境
	 * @param app
	 *            需要打开的功能
	 */

	public static void open(final Context context, GetDetailFuncResult.DetailApp app) {
		final Intent intent = new Intent();
		// 保存应用点击数到本地文件
		String appID = app.getAppID();
		UserBehaviorInfo clickNumInfo = new UserBehaviorInfo(context);
		int clickNum = clickNumInfo.getappConfigInfo(appID);
		clickNumInfo.setAppConfigInfo(appID, (clickNum + 1) + "");
		String uri = app.getUrl();
		uri = HandleUri.getUri(context, uri);
		intent.putExtra("splashImg", "splash");
		intent.putExtra("indexPage", uri);
		// The target class is resolved against the application context, but the launch uses the
		// caller's context.
		intent.setClass(context.getApplicationContext(), ImpActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 显示是否安装该应用
	 */
	public static void showNotInstalledDialog(Activity context, final App app) {
		final MyDialog notInstalledDialog = new MyDialog(context,
				R.layout.dialog_two_buttons, MyDialog.KIND_ALERT);
		TextView txttips = (TextView) notInstalledDialog
				.findViewById(R.id.text);
		Button okBt = (Button) notInstalledDialog.findViewById(R.id.ok_bt);
		Button cancelBt = (Button) notInstalledDialog
				.findViewById(R.id.cancel_bt);
		okBt.setText(R.string.yes);
		cancelBt.setText(R.string.no);
		txttips.setText(R.string.app_not_installed);
		okBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, ID "12" and version "3.0" give ".../download/123.0.apk".
				String path = DOWNLOAD_PATH + app.getAppID() + app.getVersion()
						+ ".apk";
				// The existence check works from the App itself, and the path is only used
				// afterwards to open or download.
				if (CheckIfFileExist.ifHadDownload(app)) {
					// 已下载,直接打开
					downloadApkThread.openFile(path);
				} else {
					// 未下载,弹出下载提示
					downloadApkThread.showDownloadDialog(path);
				}
				// Dismissed after either branch, once the open or download has been started.
				notInstalledDialog.dismiss();
			}
		});
		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				notInstalledDialog.dismiss();
			}
		});
		notInstalledDialog.show();
	}
}
