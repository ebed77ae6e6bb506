/*
 * On each broadcast it asks the application to start the notification service and then calls
 * setAlarm on it, in that order.
 */
package com.caldanor.gsp.imp.frameworkhd.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ((MyApplication) (context.getApplicationContext())).alarmStartNotifyService();
        ((MyApplication) (context.getApplicationContext())).setAlarm();
    }
}
