package com.caldanor.gsp.imp.frameworkhd.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.widget.MyDialog;

import java.io.File;
import java.text.DecimalFormat;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 网页中的文件下载：显示下载进度对话框，下载完成后打开文件
 */
public class FileDownload {

	protected static double MBDATA = 1024 * 1024;
	protected static double KBDATA = 1024;

	// 存储路径
	protected static final String SAVE_PATH = Environment.getExternalStorageDirectory() + "/GSPAppCenter/file/";

	private Activity context;
	private String url;
	private String filePath;
	private MyDialog mDownloadDialog;
	private TextView ratioText;
	private ProgressBar progressBar;
	private Callback.Cancelable cancelable;

	public FileDownload(Activity context, String url) {
		this.context = context;
		this.url = HandleUri.getUri(context, url);
		filePath = SAVE_PATH + URLUtil.guessFileName(this.url, null, null);
	}

	/**
	 * 显示下载进度对话框并开始下载（可由网页的JS线程调用）
	 */
	public void showDownloadDialog() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDownloadDialog = new MyDialog(context, R.layout.dialog_file_download_progress, MyDialog.KIND_ALERT);
				mDownloadDialog.setCancelable(false);
				ratioText = (TextView) mDownloadDialog.findViewById(R.id.ratio_text);
				progressBar = (ProgressBar) mDownloadDialog.findViewById(R.id.update_progress);
				Button cancelBt = (Button) mDownloadDialog.findViewById(R.id.cancel_bt);
				cancelBt.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mDownloadDialog.dismiss();
						if (cancelable != null) {
							cancelable.cancel();
						}
						// 取消下载时删除已下载的部分
						new File(filePath).delete();
					}
				});
				downloadFile();
			}
		});
	}

	private void downloadFile() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			MyToast.showToast(context, R.string.no_sdcard);
			return;
		}
		RequestParams params = new RequestParams(url);
		params.setSaveFilePath(filePath);
		cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {

			@Override
			public void onStarted() {
				mDownloadDialog.show();
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				int progress = (int) ((float) current / total * 100);
				progressBar.setProgress(progress);
				ratioText.setText(progress + "%," + "  " + setFormat(current) + "/" + setFormat(total));
			}

			@Override
			public void onSuccess(File file) {
				mDownloadDialog.dismiss();
				openFile(file);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				mDownloadDialog.dismiss();
				MyToast.showToast(context, R.string.download_fail);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onWaiting() {
			}
		});
	}

	private String setFormat(long data) {
		DecimalFormat df = new DecimalFormat("####0.00");
		if (data < 1024) {
			return data + "B";
		} else if (data < 1024 * 1024) {
			return df.format(data / KBDATA) + "KB";
		} else {
			return df.format(data / MBDATA) + "MB";
		}
	}

	private void openFile(File file) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(file.getName()));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MyToast.showToast(context, context.getString(R.string.file_open_no_app, file.getPath()));
		}
	}
}
