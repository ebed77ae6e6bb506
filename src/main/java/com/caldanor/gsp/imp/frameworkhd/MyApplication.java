/*
 * Sets up crash handling, the image loader and xUtils when the process starts, and keeps the
 * server address and GSP state in static fields loaded from shared preferences, so other code can
 * read them through getInstance(). It also schedules a one-shot broadcast alarm five minutes
 * ahead. It either starts NotificationService or, when that service already runs, rebinds Baidu
 * push. It also keeps a list of open activities that exit() finishes together. Until onCreate has
 * run, the static getters return empty strings.
 */
package com.caldanor.gsp.imp.frameworkhd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.baidu.android.pushservice.PushManager;
import com.caldanor.gsp.imp.frameworkhd.push.BaiduPush;
import com.caldanor.gsp.imp.frameworkhd.service.NotificationService;
import com.caldanor.gsp.imp.frameworkhd.utils.AppUtil;
import com.caldanor.gsp.imp.frameworkhd.utils.CrashHandler;
import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;
import com.caldanor.imp.ImpApplication;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.xutils.x;

public class MyApplication extends ImpApplication { 

	private static final String TAG = "MyApplication";
	private static MyApplication instance = null;
	private static String serverIP = "";
	private static String gspState = "";
	/**
	 * Registered activities in the order they were added; exit() finishes them but does not remove
	 * them.
	 */
	private List<Activity> mList = new LinkedList<Activity>();
	private String CACHE_PATH = Environment.getExternalStorageDirectory()+"/GSPAppCenter/cache/";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		initImageLoader();
		// These locals shadow the static fields and are copied in through the setters; a missing
		// preference gives "", so the statics stay non-null.
		String serverIP = MySharedPreference.getStringInfo(getApplicationContext(), "serverIP", "");
		String gspState = MySharedPreference.getStringInfo(getApplicationContext(), "GSPState", "");
		MyApplication.getInstance().setServerIP(serverIP);
		MyApplication.getInstance().setGSPState(gspState);
		// Starts xUtils with debug output turned off.
		x.Ext.init(this);
		x.Ext.setDebug(false);
	}
	public void setServerIP(String serverIP){
		MyApplication.serverIP = serverIP;
	}
	public String getServerIP(){
		return MyApplication.serverIP;
	}
	public void clearServerIP(){
		MyApplication.serverIP = "";
	}
	public String getGSPState(){
		return MyApplication.gspState;
	}
	public void setGSPState(String gspState){
		MyApplication.gspState = gspState;
	}
	public void clearGSPState(){
		MyApplication.gspState = "";
	}
	@SuppressLint("NewApi")
	public void setAlarm() {
		// The action string and request code 0 must match cancelAlam's PendingIntent, because
		// AlarmManager.cancel matches on an equal intent.
		Intent alarmIntent = new Intent("android.alarm.action");
		PendingIntent recurringAlarm = PendingIntent.getBroadcast(getApplicationContext().getApplicationContext(), 0,
				alarmIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
		AlarmManager alarms = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Calendar updateTime = Calendar.getInstance();
		// Clears any pending alarm first, so repeated calls leave one alarm, always due 300000 ms
		// (five minutes) from now.
		alarms.cancel(recurringAlarm);
		// From KitKat on, set() may be deferred and batched, so setExact keeps the five-minute
		// delay.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarms.setExact(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis() + 300000L, recurringAlarm);
		}else{
			alarms.set(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis() + 300000L, recurringAlarm);
		}
	}
	public void cancelAlam(){
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);  
        Intent intent = new Intent("android.alarm.action"); 
        PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);  
        alarm.cancel(sender);
	}

	public void alarmStartNotifyService(){
		// gspState starts as "" and onCreate stores the preference default "", so this check
		// passes unless setGSPState(null) was called.
		if(gspState != null){
			// If the service is not running it is started; if it is running, push is rebound only
			// when it is disabled.
			if(!AppUtil.isServiceWork(getApplicationContext(), "com.caldanor.gsp.imp.frameworkhd.service.NotificationService")){
				Intent intent = new Intent();  
				intent.setClass(getApplicationContext(), NotificationService.class);
				getApplicationContext().startService(intent);
			}else{
				if(!PushManager.isPushEnabled(getApplicationContext())){
					new BaiduPush(getApplicationContext()).bindPushService();
				}
			}
		}
	}


	private void initImageLoader() {
		ImageLoaderConfiguration config = null;
		// Without mounted external storage, no disk cache is configured and 5 loader threads are
		// used. Otherwise the CACHE_PATH directory is created if needed and used as an unlimited
		// disk cache, with 3 threads. Both keep a 2 MiB (2*1024*1024) frequency-limited memory
		// cache and decode memory-cached bitmaps to at most 480x800.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCacheExtraOptions(480, 800).threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 1)  
					.denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();
		}else{
			File cacheDir = new File(CACHE_PATH);
			if(!cacheDir.exists()){
				cacheDir.mkdirs();
			}
			config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCacheExtraOptions(480, 800).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 1)  
					.denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).discCache(new UnlimitedDiskCache(cacheDir)).discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();
		}
		ImageLoader.getInstance().init(config);
	}
	public synchronized static MyApplication getInstance() {
		// Before onCreate has run, this builds a bare instance; afterwards it returns the one
		// stored in onCreate.
		if (null == instance) {
			instance = new MyApplication();
		}
		return instance;
	}
	// add Activity; screens destroyed since the last add are dropped, so the list does not keep them
	public void addActivity(Activity activity) {  
		for (Iterator<Activity> it = mList.iterator(); it.hasNext();) {
			if (it.next().isDestroyed()) {
				it.remove();
			}
		}
		mList.add(activity);  
	}  
	
	public void exit() {  
		try {  
			// Finished activities stay in the list until addActivity prunes them once they are
			// destroyed; an exception stops the loop and is only logged.
			for (Activity activity : mList) {  
				if (activity != null)  
					activity.finish();  
			}  
		} catch (Exception e) {  
			LogConfig.exceptionDebug(TAG, e.toString());
		}  
	}  

	@Override  
	public void onLowMemory() {  
		super.onLowMemory();      
		// This is only a hint to the VM, given after the framework callback has run.
		System.gc();  
	}  

}
