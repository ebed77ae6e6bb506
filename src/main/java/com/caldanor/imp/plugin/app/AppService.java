/*
 * Bridges page-side JavaScript requests to Android app operations: exiting, uninstalling and
 * installing packages, clearing caches, and downloading and extracting a zip. execute picks the
 * operation by action name, and each operation reports back by calling a JavaScript function whose
 * name arrives in the request JSON. Install and uninstall start a system activity, then register a
 * static receiver that calls the JavaScript back through static webview and callback fields and
 * unregisters itself after the first matching broadcast. downloadZip runs on a worker thread and
 * posts result codes to handler, which moves the JavaScript call onto the activity's UI thread.
 * filepath and filename are instance fields shared by install and downloadZip.
 */
package com.caldanor.imp.plugin.app;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.caldanor.imp.api.Res;
import com.caldanor.imp.engine.webview.ImpWebView;
import com.caldanor.imp.plugin.ImpPlugin;
import com.caldanor.imp.util.Constant;
import com.caldanor.imp.util.StrUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipException;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.json.JSONException;
import org.json.JSONObject;

public class AppService extends ImpPlugin {
	/**
	 * Ends with "/" so that relative names can be appended directly; for example,
	 * createDir("logs") gives "<external root>/logs".
	 */
	String sdcard = Environment.getExternalStorageDirectory() + "/";

	private ProgressDialog PD; // 下载进度条对话框

	private int fileSize; // 文件大小

	private InputStream is; // 数据流
	private OutputStream os;

	private String loadUrl = ""; // 下载文件的URL
	private String filepath = ""; // 下载文件的存放路径
	private String filename = ""; // 下载文件的的名称

	private String downloadSucCB;// 下载文件后的success回调函数
	private String downloadFailCB;// 下载文件后的error回调函数

	private String unzipSucCB;// 解压后的success回调函数
	private String unzipFailCB;// 解压后的error回调函数

	/**
	 * Static because the static BootReceiver has no AppService instance; install writes it and
	 * BootReceiver reads it.
	 */
	private static String successCB;

	private File file;
	// 下载后文件信息
	private String fileInfo;
	/**
	 * uninstallWebview and webview are static for the same reason: the static receivers use them
	 * to reach the page that made the request.
	 */
	private static String sucCb = "";
	private static ImpWebView uninstallWebview;
	private static ImpWebView webview;

	/**
	 * Unknown actions are ignored. Only downloadZip leaves the calling thread, because it does
	 * blocking network and disk I/O.
	 */
	@Override
	public void execute(String action, final JSONObject paramsObject) {
		if ("exit".equals(action)) {
			exit();
		} else if ("uninstall".equals(action)) {
			uninstall(paramsObject);
		} else if ("install".equals(action)) {
			install(paramsObject);
		} else if ("clearCache".equals(action)) {
			clearCache(paramsObject);
		} else if ("downloadZip".equals(action)) {
			// Each request gets a new thread, but downloadZip is synchronized, so downloads on one
			// instance run one after another over the shared fields.
			new Thread() {
				@Override
				public void run() {
					downloadZip(paramsObject);
				}
			}.start();
		}
	}

	/**
	 * Instance fields, so a request that omits a callback key keeps the name from the previous
	 * call.
	 */
	String successCallback = "";
	String failCallback = "";

	// 清空缓存方法

	private void clearCache(JSONObject paramsObject) {
		webview = super.webview;
		try {
			if (!paramsObject.isNull("successCallback")) {
				successCallback = paramsObject.getString("successCallback");
			}
			if (!paramsObject.isNull("failCallback")) {
				failCallback = paramsObject.getString("failCallback");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Passing the current time as the cutoff makes every entry modified before now eligible.
		// For example, a file with lastModified 1000 when now is 5000 is deleted, so the cache
		// directory's contents are removed but not the directory itself.
		clearCacheFolder(context.getCacheDir(), System.currentTimeMillis());
		webview.clearCache(true);
		context.deleteDatabase("webview.db");
		jsCallback(successCallback);
	}

	/**
	 * numDays is compared directly with File.lastModified(), so it acts as an epoch-millisecond
	 * cutoff. Returns the number of entries deleted, including those in subdirectories; a null or
	 * non-directory argument returns 0.
	 */
	private int clearCacheFolder(File dir, long numDays) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					// first delete subdirectories recursively
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}
					// then delete the files and subdirectories in this dir
					// only empty directories can be deleted, so subdirs have
					// been done first
					if (child.lastModified() < numDays) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				jsCallback(failCallback);
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

	// 退出程序方法
	private void exit() {
		// Only sends the custom "ExitApp" broadcast; the app's receiver for that action does the
		// shutdown.
		Intent intent = new Intent();
		intent.setAction("ExitApp");
		context.sendBroadcast(intent);
	}

	// 下载zip包并解压的方法；两次下载共用这些字段，一次下完解完再下另一次
	public synchronized void downloadZip(JSONObject jsonObject) {
		// The target is the app's internal files directory, which replaces any filepath an earlier
		// install call left in the field.
		filepath = context.getFilesDir().getAbsolutePath();
		try {
			if (!jsonObject.isNull("url")) {
				loadUrl = jsonObject.getString("url");
			}

			if (!jsonObject.isNull("fileName")) {
				filename = jsonObject.getString("fileName");
			}
			if (!jsonObject.isNull("errorCallback")) {
				unzipFailCB = jsonObject.getString("errorCallback");
			}
			if (!jsonObject.isNull("successCallback")) {
				unzipSucCB = jsonObject.getString("successCallback");
			}
		} catch (JSONException e4) {
			e4.printStackTrace();
		}

		// 下载部分
		URL url;
		try {
			url = new URL(loadUrl);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn.connect();
			// getContentLength() returns -1 when the server sends no length; ProgressHandler uses
			// this value as the dialog maximum.
			fileSize = urlConn.getContentLength();
			is = urlConn.getInputStream();

			os = null;
			File dir = new File(filepath);
			if (!dir.exists()) {
				dir.mkdir();
			}
			File file = new File(filepath + "/" + filename);
			os = new FileOutputStream(file);
			// 初始化缓存大小
			byte[] bs = new byte[1024 * 4];
			// 读取到的数据长度
			int len;
			// 开始读取
			while ((len = is.read(bs, 0, bs.length)) != -1) {
				os.write(bs, 0, len);
				// overSize counts bytes written and keeps growing during extraction below.
				overSize += len;
			}
			os.flush();
		} catch (MalformedURLException e2) {
			handler.sendEmptyMessage(5);
			e2.printStackTrace();
			return; // 下载失败，不解压旧文件
		} catch (IOException e3) {
			handler.sendEmptyMessage(5);
			e3.printStackTrace();
			return;
		} finally {
			try {
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 解压部分
		ZipFile zf = null;
		try {
			// If the archive cannot be opened, zf stays null and the extraction block is skipped.
			zf = new ZipFile(filepath + "/" + filename);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (zf != null) {
			boolean unzipFailed = false;// 有条目解压失败时不再报成功
			Enumeration e = zf.getEntries();
			while (e.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) e.nextElement();
				String entryName = zipEntry.getName();
				String path = filepath + "/" + entryName;
				// An entry such as "../x" resolves outside the files directory. It is skipped and
				// reported with message 5, and extraction continues with the remaining entries.
				if (!isWithinDir(filepath, new File(path))) {
					handler.sendEmptyMessage(5);
					unzipFailed = true;
					continue;
				}
				if (zipEntry.isDirectory()) {
					File decompressDirFile = new File(path);
					if (!decompressDirFile.exists()) {
						decompressDirFile.mkdirs();
					}
				} else {
					// The parent directory comes from the last "/"; for example,
					// ".../files/a/b.txt" gives ".../files/a". For a top-level entry this is the
					// files directory itself, which already exists.
					String fileDir = path.substring(0, path.lastIndexOf("/"));
					File fileDirFile = new File(fileDir);
					if (!fileDirFile.exists()) {
						fileDirFile.mkdirs();
						try {
							fileDirFile.createNewFile();
						} catch (IOException e1) {
							handler.sendEmptyMessage(5);
							unzipFailed = true;
							e1.printStackTrace();
						}
					}

					try {
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(filepath + "/" + entryName));
						BufferedInputStream bis = new BufferedInputStream(
								zf.getInputStream(zipEntry));
						byte[] readContent = new byte[3 * 1024];
						int readsize;
						while ((readsize = bis.read(readContent)) != -1) {
							bos.write(readContent, 0, readsize);
							overSize += readsize;
						}
						bos.close();
					} catch (FileNotFoundException e1) {
						handler.sendEmptyMessage(5);
						unzipFailed = true;
						e1.printStackTrace();
					} catch (ZipException e1) {
						handler.sendEmptyMessage(5);
						unzipFailed = true;
						e1.printStackTrace();
					} catch (IOException e1) {
						handler.sendEmptyMessage(5);
						unzipFailed = true;
						e1.printStackTrace();
					}

				}
			}
			try {
				zf.close();
				// Message 4 is sent once, after closing, and only when no entry failed; message 5
				// may have been sent once for each failing entry.
				if (!unzipFailed) {
					handler.sendEmptyMessage(4);
				}
			} catch (IOException e1) {
				handler.sendEmptyMessage(5);
				e1.printStackTrace();
			}
		}
		// 解压部分结束

	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. Adding the
	 * separator stops a sibling such as "/d/files2" from matching base "/d/files". If
	 * canonicalisation fails, the target is treated as outside.
	 */
	private static boolean isWithinDir(String baseDir, File target) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String dest = target.getCanonicalPath();
			return dest.equals(base) || dest.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private String downloadFileName = "";

	/**
	 * Messages come from the download thread. Every case still hops to the activity's UI thread
	 * before calling jsCallback. downloadZip itself sends only codes 4 and 5.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:// 下载失败
				AppService.this.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						jsCallback(downloadFailCB,
								downloadFileName);
					}
				});

				break;
			case 3:// 下载成功
				fileInfo = (String) msg.obj;
				AppService.this.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						jsCallback(downloadSucCB, fileInfo);
					}
				});

				break;
			case 4:// 解压成功
				// Records "<files dir>/assets/" as the global file path through Constant before
				// notifying the page.
				Constant.setFILE_PATH(context.getFilesDir().getAbsolutePath()
						+ "/" + "assets/");
				AppService.this.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						jsCallback(unzipSucCB, filename);
					}
				});

				break;
			case 5:// 解压失败
				AppService.this.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						jsCallback(unzipFailCB, filename);
					}
				});

				break;
			default:
				break;
			}

		}
	};

	/**
	 * Fires for any ACTION_PACKAGE_REMOVED broadcast, whichever package it names, calls sucCb with
	 * no arguments, and unregisters itself so it answers a single uninstall request.
	 */
	private static class UninstallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			uninstallWebview.loadUrl("javascript: " + sucCb + "()"); // JS中的回调函数
			context.unregisterReceiver(this);
		}
	}

	/**
	 * Single static instances, so the object that install and uninstall register is the same one
	 * each receiver unregisters through this.
	 */
	private static UninstallReceiver mUninstallReceiver = new UninstallReceiver();
	private static BootReceiver installReceiver = new BootReceiver();

	public static class BootReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {// 监听广播
				PackageInfo packageInfo = null;
				// For example, "package:com.example.app" has ":" at index 7, and substring(8)
				// leaves "com.example.app".
				String installPack = intent.getDataString();// getDataString获取到的形如package:包名
				int index = installPack.indexOf(":");
				installPack = installPack.substring(index + 1);// substring(index+1)即没有:及其之前的字符

				try {
					if (StrUtil.strIsNotNull(installPack)) // 这种判断方式：判断是否为null或者""
						packageInfo = context.getPackageManager()
								.getPackageInfo(installPack, 0);
				} catch (PackageManager.NameNotFoundException e) {
					packageInfo = null;
					e.printStackTrace();
				}
				// The lookup succeeds only when the package is actually installed; the callback
				// then receives the package name as a quoted string argument.
				if (packageInfo != null)// 判断是否安装成功
					webview.loadUrl("javascript: " + successCB + "('" + installPack
							+ "')"); // JS中的回调函数

				// Unregisters after any PACKAGE_ADDED broadcast, even one whose lookup failed, so
				// each install request gets at most one callback.
				context.unregisterReceiver(this);
			}
		}
	}

	/**
	 * Posts a bare code to ProgressHandler, where the values -1 to 5 select the dialog states.
	 */
	private void sendMsg(int flag) {
		Message msg = ProgressHandler.obtainMessage();
		msg.what = flag;
		msg.sendToTarget();
	}

	private int overSize = 0;

	/**
	 * 获取应用入口Activity的包名和类名
	 */
	private ComponentName getMainActivity() {

		String packageName = context.getPackageName();
		ComponentName cn = null;

		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageInfo.packageName);

		List<ResolveInfo> apps = packageManager.queryIntentActivities(
				resolveIntent, 0);

		ResolveInfo ri = apps.iterator().next();
		if (ri != null) {
			String className = ri.activityInfo.name;
			cn = new ComponentName(packageName, className);
		}
		return cn;
	}

	/**
	 * Code 0 opens the dialog, 1 and 4 show overSize as progress, 2 resets the dialog for
	 * unpacking, 3 updates the text and maximum, and 5 finishes the run. Messages are ignored if
	 * the handling thread is interrupted.
	 */
	Handler ProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {

				case -1:
					PD.dismiss();
					jsCallback(unzipFailCB);
					// 继续执行 case 0，重新创建进度框
				case 0:
					PD = new ProgressDialog(context);
					PD.setCancelable(false);
					PD.setMessage(Res.getString("app_beDownloading"));
					PD.setProgress(0);
					PD.show();
					// The maximum is the HTTP content length stored by downloadZip, set after the
					// dialog is shown.
					PD.setMax(fileSize);
					break;
				case 1:
					PD.setProgress(overSize);
					break;
				case 2:
					PD.setMessage(Res.getString("beginUnpacked"));
					overSize = 0;
					PD.setProgress(0);
					break;
				case 3:
					PD.setMessage(Res.getString("being_unpacked"));
					PD.setMax(fileSize);
					break;
				case 4:
					PD.setProgress(overSize);
					break;
				case 5:
					PD.setMessage(Res.getString("complete_update"));
					PD.dismiss();
					// Deletes the downloaded archive before reporting success, since its contents
					// have already been extracted.
					File zip = new File(filepath + "/" + filename);
					if (zip.exists()) {
						zip.delete();
					}
					AppService.this.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							jsCallback(unzipSucCB);
						}
					});
					break;
				}
			}
		}
	};

	private String packageName = "";

	/**
	 * Resolves relative to external storage. mkdir() creates only the last level, so the parent
	 * must already exist; the File is returned whether or not creation succeeded.
	 */
	public File createDir(String fileName) throws IOException {
		File dir = new File(sdcard + fileName);
		dir.mkdir();
		return dir;
	}

	/**
	 * If the package is not installed, the callback runs immediately. Otherwise the system
	 * uninstall screen opens and a PACKAGE_REMOVED receiver waits for the result. An empty
	 * packageName skips the check and sends "package:" with no name.
	 */
	private void uninstall(JSONObject jsonObject) {

		uninstallWebview = super.webview;

		try {
			if (!jsonObject.isNull("packageName")) {
				packageName = jsonObject.getString("packageName");
			}
			if (!jsonObject.isNull("successCallback")) {
				sucCb = jsonObject.getString("successCallback");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			if (StrUtil.strIsNotNull(packageName)) {
				context.getPackageManager().getPackageInfo(packageName, 0);
			}
		} catch (PackageManager.NameNotFoundException e) {
			uninstallWebview.loadUrl("javascript:" + sucCb + "()"); // 未安装时直接回调
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DELETE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse("package:" + packageName));// 跟安装apk的intent设置Data有所不同，这里是包名(注意要加上package:这个Scheme)
		context.startActivity(intent);
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package"); // 监听卸载广播需要设置package这个Scheme
		// Registered after starting the activity; the receiver removes itself when the first
		// removal broadcast arrives.
		context.registerReceiver(mUninstallReceiver, filter);
	}

	@Override
	public void onDestroy() {
	}

	/**
	 * filePath is relative to external storage. For example, filePath "dl" and fileName "a.apk"
	 * become "<external root>/dl/a.apk". A missing file returns without any callback.
	 */
	private void install(JSONObject jsonObject) {
		webview = super.webview;
		try {
			if (!jsonObject.isNull("filePath")) {
				filepath = jsonObject.getString("filePath");
			}
			if (!jsonObject.isNull("fileName")) {
				filename = jsonObject.getString("fileName");
			}
			if (!jsonObject.isNull("packageName")) {
				installPack = jsonObject.getString("packageName");
			}
			if (!jsonObject.isNull("successCallback")) {
				successCB = jsonObject.getString("successCallback");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (filepath != null && !filepath.endsWith("/")) {
			filepath += "/";
		}
		file = new File(sdcard + filepath + filename);
		// installPack persists between calls: if a previous request set it, a request without
		// packageName reuses it instead of reading the archive.
		if (!StrUtil.strIsNotNull(installPack)) {
			installPack = getPackage(file.getAbsolutePath());// 不需要设置packageName也能获取到，防止服务端不传包名
		}
		try {
			if (!file.exists()) {
				return;
			}
		} catch (Exception e) {
			return;
		}
		openFile(); // 安装apk

	}

	private String installPack;

	/**
	 * Reads the package name from an uninstalled archive; returns "" if the file cannot be parsed
	 * as a package.
	 */
	public String getPackage(String archiveFilePath) {
		String packageName = "";
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,
				PackageManager.GET_ACTIVITIES);// 这种方式可以根据路径获取到未安装的apk的一些信息，比如包名、图标等
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			packageName = appInfo.packageName; // 得到安装包的包名
		}
		return packageName;
	}

	private void openFile() {

		Intent intent = new Intent();

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 对于从非Activity的Context启动Activity，需要给intent设置FLAG_ACTIVITY_NEW_TASK.否则可能会crash
		intent.setAction(Intent.ACTION_VIEW);
		// These extras go to the activity that handles the install; BootReceiver reads the static
		// fields instead, not these extras.
		intent.putExtra("installPack", installPack);
		intent.putExtra("filename", filename);
		intent.putExtra("successCB", successCB);

		// Setting the data and the package-archive MIME type together selects the system package
		// installer for this file URI.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");

		context.startActivity(intent);

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addDataScheme("package");
		// Registered after the installer is launched; BootReceiver unregisters itself after the
		// first PACKAGE_ADDED broadcast.
		context.registerReceiver(installReceiver, filter);

	}

	/**
	 * Resolves relative to external storage. createNewFile() returns false for an existing file,
	 * and since that result is ignored, the existing file is returned unchanged. It throws
	 * IOException if the parent directory is missing.
	 */
	public File createFile(String fileName) throws IOException {
		File file = new File(sdcard + fileName);
		file.createNewFile();
		return file;
	}
}
