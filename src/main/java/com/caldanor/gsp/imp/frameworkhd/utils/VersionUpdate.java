/*
 * Runs the in-app upgrade flow and fetches the splash image. Each show…Dlg method stores the
 * download URL, description and (for forced and app-mismatch cases) the update type in fields,
 * then shows a non-cancelable dialog whose confirm button opens the progress dialog and starts an
 * xUtils download of the APK to DOWNLOAD_PATH/update.apk. Download callbacks post DOWNLOAD,
 * DOWNLOAD_FINISH or DOWNLOAD_FAIL to mHandler, which refreshes the ratio text, launches the
 * installer, or re-shows the dialog chosen by the stored type. Declining exits the application for
 * forced and mismatch updates, or sends OPTIONAL_UPDATE_CANCEL to the caller's handler. downSplash
 * separately downloads a bitmap on its own thread, writes it as PNG and records the outcome in
 * shared preferences.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.MainActivity;
import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.widget.MyDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.ProgressCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 从服务器获取最新版本信息，下载并安装
 */
public class VersionUpdate {
	/**
	 * Activity used to build dialogs, read strings, start the installer and, when it is
	 * MainActivity, finish after a completed download.
	 */
	private Activity context;
	private String serverIP;
	private static final String TAG = "GetUpdateInfo";
	/**
	 * 显示对话框
	 */
	protected static final int FORCE_UPDATE = 5;
	protected static final int OPTIONAL_UPDATE = 4;
	protected static final int APPNOTMATCH = 6;
	protected static final int DOWNLOAD_DIALOG_DIMISS = 10;
	protected static final int OPTIONAL_UPDATE_CANCEL = 20;
	private MyDialog dialog;
	private MyDialog mDownloadDialog;
	private Cancelable cancelable;
	private TextView ratioText;
	
	/**
	 * Caller's handler; it receives OPTIONAL_UPDATE_CANCEL, and the download callbacks post
	 * nothing to mHandler while it is null.
	 */
	private Handler handler;

	/**
	 * Remembered by the dialog methods so a failed download can re-show the same prompt.
	 */
	private String clientUrl;
	private int updateType;
	private String updateDescription;
	/**
	 * 下载对话框
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 0;

	private Boolean cancelUpdate = false;
	/**
	 * Written by onLoading on the download callback and read by mHandler when it handles DOWNLOAD.
	 */
	private int progress;
	private long totalSize;
	private long downloadSize;
	private Handler mHandler;

	private DecimalFormat format;
	/**
	 * Divisors for setFormat; kept as double so the division keeps a fraction.
	 */
	protected static double MBDATA = 1024*1024;// MB和字节数的换算
	protected static double KBDATA = 1024;// KB和字节数的换算

	private String downloadPercent;

	// 启动图下载地址
	private String splashUrl;
	// 最新启动图版本号
	private String latestSplashVersionCode;
	private static final String DOWNLOAD_PATH = Environment
			.getExternalStorageDirectory().toString() + "/GSPAppCenter/";

	/**
	 * mHandler is built with the no-argument Handler constructor, so it binds to the calling
	 * thread's Looper; construct on a thread that has one, normally the UI thread.
	 */
	public VersionUpdate(Activity context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.serverIP = MyApplication.getInstance().getServerIP();
		this.format = new DecimalFormat("####0.00");// 保留两位小数
		handMessage();
	}

	// 处理下载文件时的progress
	@SuppressLint("HandlerLeak")
	private void handMessage() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// All dialog and text updates happen here on mHandler's thread rather than in the
				// download callbacks.
				switch (msg.what) {
				case DOWNLOAD_FINISH:
					installApk();

					// The installer is started first; only a MainActivity host is then closed,
					// other activities stay open.
					if (context instanceof MainActivity) {
						context.finish();
					}
					break;
				case DOWNLOAD:
					downloadPercent = getPercent(progress);
					// For example, progress 42, 1572864 of 3743416 bytes gives "42%,
					// 1.50MB/3.57MB".
					String text = downloadPercent + "," + "  "
							+ setFormat(downloadSize) + "/"
							+ setFormat(totalSize);
					ratioText.setText(text);
					break;
				case DOWNLOAD_FAIL:
					mDownloadDialog.dismiss();
					MyToast.showToast(context,
							context.getString(R.string.update_fail));
					// 下载失败再次进行升级
					if (updateType == FORCE_UPDATE) {
						showForceUpdateDlg(clientUrl, updateDescription);
					} else if (updateType == APPNOTMATCH) {
						showAppNotMatchDlg(clientUrl, updateDescription);
					} else {
						showSelectUpdateDlg(clientUrl, updateDescription);
					}
					break;
				default:
					break;
				}

			}

		};
	}
	
	/**
	 * 配置进度百分比
	 */
	private String getPercent(int progresss) {
		// Appends a percent sign to the integer, e.g. 42 becomes "42%".
		return progresss + "%";
	}

	/**
	 * Picks the unit by size: 500 gives "500B", 1536 gives "1.50KB", 1048576 gives "1.00MB"; the
	 * pattern keeps two decimals.
	 */
	private String setFormat(long data) {
		String loadedData = "";
		if (data < 1024) {
			loadedData = data + "B";
		} else if (data < 1048576) {
			loadedData = format.format(data / KBDATA) + "KB";
		} else {
			loadedData = format.format(data / MBDATA) + "MB";
		}

		return loadedData;
	}

	/**
	 * 获取当前客户端版本信息
	 */
	public static String getVersionCode(Context context) {
		String version = null;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			version = info.versionName;
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
		return version;
	}

	/**
	 * Same lookup as the static overload, using the stored activity.
	 */
	public String getVersionCode() {
		String version = null;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			version = info.versionName;
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
		return version;
	}

	/**
	 * 显示APP版本不匹配对话框
	 */
	public void showAppNotMatchDlg(String url, String description) {
		clientUrl = url;
		updateDescription = description;
		// Declining this prompt exits the application; the type also makes the progress dialog's
		// cancel button exit.
		updateType = APPNOTMATCH;
		dialog = new MyDialog(context, R.layout.dialog_two_buttons,
				MyDialog.KIND_ALERT);
		final TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(description);
		dialog.setCancelable(false);
		dialog.show();
		Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
		Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
		okBt.setText(context.getString(R.string.download_new_app));
		cancelBt.setText(context.getString(R.string.exit));

		okBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});

		cancelBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				MyApplication.getInstance().exit();
			}
		});

		dialog.show();
	}

	/**
	 * 显示可选升级对话框
	 */
	public void showSelectUpdateDlg(String url, String description) {
		// updateType is not written here, so the cancel and failure paths use whatever type a
		// previous call left.
		clientUrl = url;
		updateDescription = description;
		dialog = new MyDialog(context, R.layout.dialog_two_buttons,
				MyDialog.KIND_ALERT);
		dialog.setCancelable(false);

		Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
		okBt.setText(R.string.update);
		final TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(description);
		okBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
		cancelBt.setText(R.string.do_not_update);
		cancelBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Lets the caller carry on without upgrading.
				if (handler != null) {
					handler.sendEmptyMessage(OPTIONAL_UPDATE_CANCEL);
				}
			}
		});

		dialog.show();
	}

	/**
	 * 显示强制升级对话框
	 */
	public void showForceUpdateDlg(String url, String description) {
		clientUrl = url;
		updateDescription = description;
		updateType = FORCE_UPDATE;
		dialog = new MyDialog(context, R.layout.dialog_two_buttons,
				MyDialog.KIND_ALERT);
		dialog.setCancelable(false);

		Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
		okBt.setText(R.string.update);
		final TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(description);
		okBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});

		Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
		cancelBt.setText(R.string.exit);
		cancelBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				MyApplication.getInstance().exit();
			}
		});

		dialog.show();
	}

	/**
	 * 显示下载进度对话框
	 */
	private void showDownloadDialog() {
		// The dialog is only built here; it becomes visible in onStarted once the request begins.
		cancelUpdate = false;
		mDownloadDialog = new MyDialog(context,
				R.layout.dialog_app_update_progress, MyDialog.KIND_ALERT);
		mDownloadDialog.setCancelable(false);

		ratioText = (TextView) mDownloadDialog.findViewById(R.id.ratio_text);

		Button cancelBt = (Button) mDownloadDialog
				.findViewById(R.id.cancel_bt);
		cancelBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDownloadDialog.dismiss();
				cancelUpdate = true;
				// Aborts the running xUtils request; cancelable is null until downloadApk has run
				// once.
				if (cancelable != null) {
					cancelable.cancel();
				}
				if (updateType == FORCE_UPDATE || updateType == APPNOTMATCH) {
					MyApplication.getInstance().exit();
				} else {
					if (handler != null) {
						handler.sendEmptyMessage(OPTIONAL_UPDATE_CANCEL);
					}
				}
			}
		});

		downloadApk();
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		// Without mounted external storage only a toast appears and the progress dialog is never
		// shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			
			String downloadUrl = HandleUri.getUri(context, clientUrl);
			
			RequestParams params = new RequestParams(downloadUrl);
			// Every download overwrites the same file, which installApk later reads.
			params.setSaveFilePath(DOWNLOAD_PATH + "update.apk");
			cancelable = org.xutils.x.http().get(params,
					new ProgressCallback<File>() {

						@Override
						public void onCancelled(CancelledException cex) {

						}

						@Override
						public void onError(Throwable throwable,
								boolean bool) {
							if (handler != null) {
								mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
							}
						}

						@Override
						public void onFinished() {

						}

						@Override
						public void onSuccess(File file) {
							if (handler != null) {
								mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							}
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							totalSize = total;
							downloadSize = current;
							// Float division keeps the fraction before scaling; current 1536 of
							// total 3072 gives 50.
							progress = (int) (((float) current / total) * 100);
							Log.d("jason","progress====="+progress);
							// Skips UI updates once the dialog has been dismissed, e.g. after the
							// user cancelled.
							if (mDownloadDialog != null
									&& mDownloadDialog.isShowing() && handler != null) {
								mHandler.sendEmptyMessage(DOWNLOAD);
							}

						}

						@Override
						public void onStarted() {
							mDownloadDialog.show();
						}

						@Override
						public void onWaiting() {

						}
					});
		} else {
			MyToast.showToast(context, R.string.no_sdcard);
		}

	}

	/**
	 * 下载启动图
	 */
	public void downSplash(String url,String latestVersion) {
		// Stored in fields so the background thread reads the values set by this call.
		latestSplashVersionCode = latestVersion;

		url = HandleUri.getUri(context, url);
		splashUrl = url;

		// Network and file work run off the caller's thread; preferences are written from this
		// thread too.
		new Thread(new Runnable() {
			public void run() {
				try {

					URL downUrl = new URL(splashUrl);
					URLConnection urlConn = downUrl.openConnection();
					urlConn.connect();
					InputStream is = urlConn.getInputStream();
					// decodeStream returns null for undecodable data, which makes saveFile throw
					// and sends control to the catch that records failure.
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();

					// With storage unmounted nothing is saved and neither preference is written.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						saveFile(bitmap, "splash.png");
						MySharedPreference.saveInfo(context, "SplashVersion",
								latestSplashVersionCode);
						MySharedPreference.saveInfo(context,
								"ifDownloadSplashSuccess", true);
					}
				}
				catch (Exception e) {
					LogConfig.exceptionDebug(TAG, e.toString());
					MySharedPreference.saveInfo(context,
							"ifDownloadSplashSuccess", false);
				}
			}
		}).start();

	}

	/**
	 * 保存文件至SD卡
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {

		// mkdir creates only the last directory level, so the parent of DOWNLOAD_PATH must already
		// exist.
		File dirFile = new File(DOWNLOAD_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(DOWNLOAD_PATH + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		// PNG is lossless, so the quality argument of 100 does not affect the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
		bos.flush();
		bos.close();
	}

	/**
	 * 安装应用程序
	 */
	public void installApk() {
		File apkfile = new File(DOWNLOAD_PATH, "update.apk");
		// Guards against a finish message arriving when the saved file is missing.
		if (!apkfile.exists()) {
			MyToast.showToast(context, R.string.update_fail);
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Needed because the installer is started as a separate task from this activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}
}
