/*
 * Downloads an app package to external storage under a progress dialog and then hands the file to
 * the system package installer. showDownloadDialog builds the dialog and calls downloadFile, which
 * starts an xUtils GET request that saves to a path named from the app id plus version. The
 * library callbacks store sizes and progress in fields and post codes to mHandler, which then
 * updates the bar and text, opens the installer on finish, or shows a toast on failure. Cancel
 * informs the caller's handler, stops the request and deletes the given file. The class starts no
 * thread of its own.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.bean.App;
import com.caldanor.gsp.imp.frameworkhd.widget.MyDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownloadApkThread {

    private App app;

    /**
     * Codes 0 and 100 go to the caller's handler, while 5, 6 and 7 go to the internal mHandler.
     */
    protected static final int ADD_APP_FAIL = 0;
    protected static final int DOWNLOAD = 5;
    protected static final int DOWNLOAD_FINISH = 6;
    protected static final int DOWNLOAD_FAIL = 7;
    protected static final int REGISTER_BROADCAST = 100;

    /**
     * Divisors used by setFormat; they are doubles so the division keeps fractions.
     */
    protected static double MBDATA = 1024 * 1024;
    protected static double KBDATA = 1024;

    // 存储路径
    protected static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory()+ "/GSPAppCenter/download/";

    /**
     * Reset to false by each showDownloadDialog call and set to true when the user cancels.
     */
    private Boolean cancelUpdate = false;

    private String fileName;

    /**
     * Handle returned by x.http().get; it is null until a download starts, which is why cancel
     * checks it first.
     */
    private org.xutils.common.Callback.Cancelable cancelable;

    private TextView ratioText;
    private ProgressBar progressBar;
    private String url;
    /**
     * progress, downloadSize and totalSize are written in onLoading and read when mHandler handles
     * DOWNLOAD, so the display shows the values current at that moment.
     */
    private int progress;
    private long downloadSize;
    private long totalSize;

    private Activity context;

    private MyDialog openFileDlg;

    private MyDialog mDownloadDialog;

    private Handler handler;
    private Handler mHandler;

    public DownloadApkThread(Activity context, App app, Handler handler) {
        this.context = context;
        this.app = app;
        this.handler = handler;
        // The leading empty string forces text concatenation; for example, id 12 and version 3
        // give the name 123, saved as 123.apk.
        fileName = "" + app.getAppID() + app.getVersion();
        url = app.getUri();
        handMessage();
    }

    private void handMessage() {
        // Uses the Looper of the constructing thread. ratioText and progressBar are assigned in
        // showDownloadDialog, so DOWNLOAD must not be handled before that call.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 下载中
                    case DOWNLOAD:
                        progressBar.setProgress(progress);
                        String percent = getPercent(progress);
                        // Example: progress 50 with 524288 of 1048576 bytes gives "50%,
                        // 512.00KB/1.00MB".
                        String text = percent + "," + "  " + setFormat(downloadSize) + "/" + setFormat(totalSize);
                        ratioText.setText(text);
                        break;

                    case DOWNLOAD_FINISH:

                        // 安装文件
                        openFile(DOWNLOAD_PATH + fileName + ".apk");
                        break;

                    case DOWNLOAD_FAIL:
                        Toast.makeText(context, R.string.download_fail, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    public void showDownloadDialog(final String path) {
        // Does nothing unless this activity is the top activity of the most recent task, for
        // example after the user has left the screen.
        if(context==null ||!isTopApp(context)){
            return;
        }

        // Cleared before each new download so that a previous cancel does not carry over.
        cancelUpdate = false;// 设置可以下载更新
        mDownloadDialog = new MyDialog(context, R.layout.dialog_file_download_progress, MyDialog.KIND_ALERT);
        mDownloadDialog.setCancelable(false);
        ratioText = (TextView)mDownloadDialog.findViewById(R.id.ratio_text);
        progressBar = (ProgressBar)mDownloadDialog.findViewById(R.id.update_progress);
        Button cancelBt = (Button)mDownloadDialog.findViewById(R.id.cancel_bt);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (handler != null) {
                    handler.sendEmptyMessage(ADD_APP_FAIL);
                }

                // The caller receives ADD_APP_FAIL first; then the dialog closes, the request is
                // cancelled, and the file at the given path is removed.
                mDownloadDialog.dismiss();
                cancelUpdate = true;
                if(cancelable!=null){
                    cancelable.cancel();
                }
                //取消下载应该把已经下载的文件删除
                deleteFile(path);
            }
        });
        // 开始下载
        downloadFile();
    }

    private String getPercent(int p) {
        return   p + "%";
    }

    /**
     * Bytes under 1024 print as B, under 1048576 as KB, and otherwise as MB with two decimals; for
     * example, 1536 gives 1.50KB.
     */
    private String setFormat(long data) {
        DecimalFormat df = new DecimalFormat("####0.00");
        if (data < 1024) {
            return   data + "B";
        } else if (data < 1024 * 1024) {
            return   df.format(data / KBDATA) + "KB";
        } else {
            return   df.format(data / MBDATA) + "MB";
        }
    }

    /**
     * Offers to open an already downloaded file; the same top-activity check applies, and cancel
     * only closes the dialog.
     */
    public void showOpenDialog(final String path) {
        if(context==null ||!isTopApp(context)){
            return;
        }

        openFileDlg = new MyDialog(context, R.layout.dialog_two_buttons);
        openFileDlg.setCancelable(false);
        TextView text = (TextView)openFileDlg.findViewById(R.id.text);
        Button okBt = (Button)openFileDlg.findViewById(R.id.ok_bt);
        Button cancelBt = (Button)openFileDlg.findViewById(R.id.cancel_bt);

        text.setText("应用已下载成功，是否打开？");
        okBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openFileDlg.dismiss();
                openFile(path);
            }
        });

        cancelBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                openFileDlg.dismiss();
            }
        });

        openFileDlg.show();

    }

    /**
     * REGISTER_BROADCAST is sent to the caller before the installer intent starts. The new-task
     * flag and the package-archive MIME type hand the file to the system installer.
     */
    public void openFile(String path) {
        if (handler != null) {
            handler.sendEmptyMessage(REGISTER_BROADCAST);
        }

        File file = new File(path);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public void downloadFile() {
        String downloadPath = Environment.getExternalStorageDirectory() + "/GSPAppCenter/download/";
        DataCleanManager.cleanCustomCache(downloadPath);
        // Without mounted external storage no request is made and only a toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The stored URL is passed through HandleUri.getUri before the request is built.
            String uri = HandleUri.getUri(context, url);
            RequestParams params = new RequestParams(uri);

            params.setSaveFilePath(DOWNLOAD_PATH + fileName + ".apk");
            cancelable=x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(File file) {
                    // The finish code makes mHandler open the installer; the dialog is dismissed
                    // here only if it is still showing.
                    mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                    if(mDownloadDialog!=null&&mDownloadDialog.isShowing()){
                        mDownloadDialog.dismiss();
                    }
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    // Example: total 2000 and current 500 give 25; the float cast keeps 500/2000
                    // from truncating to 0 before the multiply.
                    totalSize = total;
                    downloadSize = current;
                    // 服务器没给长度（total 不大于 0）时没有百分比可算
                    progress = total > 0 ? (int) ((float) current / total * 100) : 0;
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(DOWNLOAD);
                    }

                }

                @Override
                public void onStarted() {
                    // The progress dialog appears only once the library reports the start, not
                    // inside showDownloadDialog.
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

    // 判断当前Activity是否位于前台
    private boolean isTopApp(Context context) {
        // Compares the top activity of the most recent running task with this activity's component
        // name; the cast below requires the Context to be an Activity.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos != null) {
            String cmpNameTemp = (runningTaskInfos.get(0).topActivity).toString();
            if (cmpNameTemp.equals(((Activity) context).getComponentName().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 删除文件
     */
    public void deleteFile(String filepath) {
        // Only a regular file is deleted; a missing path is just logged, and a directory is left
        // alone.
        File file = new File(filepath);
        if (!file.exists()) {
            Log.d("DownloadApkThread", "文件不存在！" + "\n");
        } else {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
