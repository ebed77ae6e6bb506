/*
 * On every broadcast it receives, it asks the application object to start the notification
 * service; the application context must be a MyApplication or the cast throws.
 */
package com.caldanor.gsp.imp.frameworkhd.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;

/**
 * 描述：action广播接收者
 */
public class ActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ((MyApplication) (context.getApplicationContext())).alarmStartNotifyService();
    }
}
