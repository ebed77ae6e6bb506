/*
 * Reacts to a broadcast only while this app's activity is on top of the task stack. It checks the
 * mobile state first, then Wi-Fi, and shows a toast naming the active network type before asking
 * the application to start the notification service. When neither network is up, it shows a
 * network-error toast instead. isTopApp gates onReceive, and any exception while reading network
 * state is logged and swallowed.
 */
package com.caldanor.gsp.imp.frameworkhd.broadcastreceiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;
import com.caldanor.gsp.imp.frameworkhd.utils.MyToast;

import java.util.List;

public class NetworkChangeReceiver extends BroadcastReceiver {
    protected static final String TAG = "NetworkChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the app is not in front the broadcast is ignored entirely: no toast is shown and
        // the service is not started here.
        if (isTopApp(context)) {
            ConnectivityManager conMan = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                // getNetworkInfo returns null for a network the device lacks (e.g. no mobile radio);
                // that network then counts as not connected.
                NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
                NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();

                // Mobile is checked first, so when both mobile and Wi-Fi are up only the mobile
                // toast is shown. CONNECTING counts the same as CONNECTED.
                if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                    MyToast.showToast(context, R.string.Network_Mobile);
                    ((MyApplication) (context.getApplicationContext())).alarmStartNotifyService();

                } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                    MyToast.showToast(context, R.string.Network_WIFI);
                    ((MyApplication) (context.getApplicationContext())).alarmStartNotifyService();
                } else {
                    // Reached when both states are null or neither is CONNECTED or CONNECTING, for
                    // example both DISCONNECTED; the service is not started in this case.
                    MyToast.showToast(context, R.string.network_exception);
                }
            } catch (Exception e) {
                LogConfig.debug(TAG, e.toString());
            }
        }
    }

    /**
     * 判断程序是否处于前台
     */
    private boolean isTopApp(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the topmost task is requested; the list is empty when the app has no task.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        String packageName = context.getPackageName();
        // Compares the package of the top task's top activity with this app's package; a null or
        // empty list gives false.
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty() && runningTaskInfos.get(0).topActivity.getPackageName().equals(packageName)) {
            return true;
        }
        return false;
    }
}
