/*
 * On a broadcast it starts the service registered for the NotificationService action string,
 * addressing it within this app's own package.
 */
package com.caldanor.gsp.imp.frameworkhd.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mIntent = new Intent(
                "com.caldanor.gsp.imp.framework.service.NotificationService");
        // 5.0起启动服务的隐式Intent须指定包名
        mIntent.setPackage(context.getPackageName());
        // The intent carries no extras; the service is chosen only by its action and package.
        context.startService(mIntent);
    }
}
