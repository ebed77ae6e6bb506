/*
 * Backs a list of catalog apps, where each row shows a name, a note, an icon and a button whose
 * label comes from appid_config.xml, in which the value "1" under an app's ID marks it as added.
 * Clicking an added app opens it. Otherwise, type "1" apps and already-installed type "2" apps get
 * a web-service add on a background thread. Uninstalled type "2" apps go through
 * DownloadApkThread. Each result returns to that row's own Handler, which on success marks the ID,
 * tells other screens through their static handlers and re-enables the button. One PACKAGE_ADDED
 * receiver per adapter links a finished install back to the add call and then unregisters itself.
 */
package com.caldanor.gsp.imp.frameworkhd.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.api.WebService;
import com.caldanor.gsp.imp.frameworkhd.api.WebServiceImpl;
import com.caldanor.gsp.imp.frameworkhd.bean.App;
import com.caldanor.gsp.imp.frameworkhd.bean.BoolenResult;
import com.caldanor.gsp.imp.frameworkhd.ui.AppCenterFragment;
import com.caldanor.gsp.imp.frameworkhd.ui.IndexActivity;
import com.caldanor.gsp.imp.frameworkhd.ui.MyAppFragment;
import com.caldanor.gsp.imp.frameworkhd.utils.AddAppNotifyInterface;
import com.caldanor.gsp.imp.frameworkhd.utils.CheckIfFileExist;
import com.caldanor.gsp.imp.frameworkhd.utils.CheckIfInstalled;
import com.caldanor.gsp.imp.frameworkhd.utils.CheckNetStatus;
import com.caldanor.gsp.imp.frameworkhd.utils.DownloadApkThread;
import com.caldanor.gsp.imp.frameworkhd.utils.HandWebServiceData;
import com.caldanor.gsp.imp.frameworkhd.utils.HandleUri;
import com.caldanor.gsp.imp.frameworkhd.utils.OpenFunc;
import com.caldanor.gsp.imp.frameworkhd.utils.PropertiesConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AppCenterAdapter extends BaseAdapter{

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private Activity context;
	private List<App> appList;
	private DownloadApkThread downloadApkThread;
	/**
	 * appIDConfig maps an appID to "1" once the app is added; appIconConfig maps an appID to its
	 * icon path, written as rows are shown.
	 */
	private PropertiesConfig appIDConfig,appIconConfig;
	private WebService webService;
	/**
	 * Written by every addNewApp thread, so the threads share this one field.
	 */
	private BoolenResult boolenResult;
	private String serverIP;
	private BroadcastReceiver broadcastReceiver;
	private String activityTitle;
	private static final String ConfigAppID = "appid_config.xml";
	private static final String ConfigAppIcon = "appicon_config.xml";
	protected static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory()+"/GSPAppCenter/download/";
	/**
	 * Message codes for the per-row Handler. ADD_APP_SUCCESS and ADD_APP_FAIL are also passed to
	 * HandWebServiceData.hand as its success and failure codes. NOTIFY_CHANGE_LIST goes to
	 * MyAppFragment or IndexActivity, and APP_STATE_CHANGE goes to AppCenterFragment.
	 */
	protected static final int ADD_APP_FAIL = 0;
	protected static final int ADD_APP_SUCCESS = 1;
	protected static final int HAND_ADD_APP = 2;
	protected static final int CHANGE_MY_FUNCTION = 3;
	protected static final int CONFIRM_IF_RIGHT = 10;
	protected static final int REGISTER_BROADCAST = 100;
	protected static final int NOTIFY_CHANGE_LIST = 9;
	protected static final int APP_STATE_CHANGE = 15;
	/**
	 * 通知改变界面状态接口
	 */
	private AddAppNotifyInterface transferInterface;
	
	/**
	 * Leaves appList null, so getCount returns 0 and no rows are built.
	 */
	public AppCenterAdapter(Activity context) {
		super();
		this.context = context;
	}

	public AppCenterAdapter(Activity context, List<App> appList, String activityTitle) {
		super();
		this.context = context;
		this.appList = appList;
		this.activityTitle = activityTitle;
		//获取远程图片配置
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_default) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.icon_default) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.icon_default) // 设置图片加载或解码过程中发生错误显示的图片               
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中              
		.build(); // 创建配置过得DisplayImageOption对象
		
		appIDConfig = PropertiesConfig.getInstance(ConfigAppID, context);
		appIconConfig = PropertiesConfig.getInstance(ConfigAppIcon, context);

		webService = new WebServiceImpl(context);
		// Read once here, so a later change of the server address is not seen by this adapter.
		serverIP = MyApplication.getInstance().getServerIP();
		//初始接口引用
		if(context instanceof AddAppNotifyInterface){
			transferInterface = (AddAppNotifyInterface) context;
		}
	}

	@Override
	public int getCount() {
		return appList == null ? 0 : appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call instead of reusing convertView, so each row gets its
		// own Handler and listener bound to its position.
		View view = LayoutInflater.from(context).inflate(R.layout.recommend_app_item_view, null);
		TextView appName = (TextView) view.findViewById(R.id.app_name_text);
		TextView note = (TextView) view.findViewById(R.id.app_content_text);
		ImageView icon = (ImageView) view.findViewById(R.id.icon_image);
		final Button downloadStateBt = (Button) view.findViewById(R.id.download_button);
		App app = appList.get(position);
		final String apptype = app.getAppType();
		final String packagename = app.getPackageName();
		// Built on the thread calling getView, so its messages run there; the worker threads and
		// DownloadApkThread post their results back to it.
		final Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// After a failed add, restores the install label and makes the button clickable
				// again.
				case ADD_APP_FAIL:
					downloadStateBt.setText(context.getString(R.string.install));
					downloadStateBt.setClickable(true);
					break;
				case ADD_APP_SUCCESS:
					Message notifyMsg = new Message();
					notifyMsg.what = NOTIFY_CHANGE_LIST;
					// An add after an install carries its app (the receiver may be another row's).
					App added = msg.obj != null ? (App) msg.obj : appList.get(position);
					notifyMsg.obj = added;
					// Only one screen is told: MyAppFragment if its handler exists, otherwise
					// IndexActivity.
					if (MyAppFragment.handler != null) {
						MyAppFragment.handler.sendMessage(notifyMsg);
					}else if (IndexActivity.handler != null) {
						IndexActivity.handler.sendMessage(notifyMsg);
					}
					// Fetched again right before the write, so the "1" mark goes into the current
					// config.
					appIDConfig = PropertiesConfig.getInstance(ConfigAppID, context);
					appIDConfig.setProperty(added.getAppID(), "1");
					if(AppCenterFragment.handler!=null){
						AppCenterFragment.handler.sendEmptyMessage(APP_STATE_CHANGE);						
					}
					if(transferInterface!=null){
						transferInterface
								.transfermsg(true);
					}
					downloadStateBt.setClickable(true);
					break;
				case HAND_ADD_APP:
					// Each row's thread sends its own result; a null one (login expired) gives the button back.
					HandWebServiceData.hand(context, ((BoolenResult) msg.obj).getResultMap(), this, ADD_APP_SUCCESS, ADD_APP_FAIL, null, null, ADD_APP_FAIL);
					break;
				case REGISTER_BROADCAST:
					// Skipped while a receiver is already held, so a later row's request keeps the
					// first row's handler.
					registerAppInstalledReciever(this, context);
					break;
				case CONFIRM_IF_RIGHT:
					// The package name comes from the receiver, and the match is searched across
					// the whole list, not just this row.
					String packagename = msg.obj.toString();
					App app = checkIfInApps(appList, packagename);
					if(app != null){
			    		if(packagename.endsWith(app.getPackageName())){
			    			addNewApp(this, app);
			    		}
					}
	    			// The receiver is dropped after the first install event, whether or not an app
	    			// matched.
	    			if(broadcastReceiver != null){
	    				context.unregisterReceiver(broadcastReceiver);
		    			broadcastReceiver = null;
	    			}
					break;
				}
			}
		};

		if(appList.get(position) != null){
			appName.setText(appList.get(position).getName());
			note.setText(appList.get(position).getNote());
			String imgUrl = appList.get(position).getIcon();
			// The icon path is resolved against the server address; an empty raw icon shows the
			// default drawable instead.
			imgUrl = HandleUri.getUri(context, serverIP, imgUrl);
			if(!TextUtils.isEmpty(appList.get(position).getIcon())){
				imageLoader.displayImage(imgUrl, icon, options);
			}else{
				icon.setImageResource(R.drawable.icon_default);
			}
			appIDConfig = PropertiesConfig.getInstance(ConfigAppID, context);
			// The default "0" means an unknown ID keeps the layout's own button label.
			if(appIDConfig.getProperty(appList.get(position).getAppID(), "0").equals("1")){
				downloadStateBt.setText(context.getString(R.string.open));
			}
			appIconConfig.setProperty(appList.get(position).getAppID(),appList.get(position).getIcon());
			downloadStateBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read again on each click, so a mark written by another row after this row
					// was built still counts.
					Boolean isInstalled = appIDConfig.getProperty(appList.get(position).getAppID(), "0").equals("1") ? true : false;
					if(!isInstalled){
						// Without a network connection the click does nothing.
						if(CheckNetStatus.isNetworkConnected(context)){
							downloadStateBt.setText(context.getString(R.string.installing));
							// The button stays disabled until a result message re-enables it.
							downloadStateBt.setClickable(false);
							if(apptype.equals("1")){
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										BoolenResult result = webService.addApp(appList.get(position).getAppID(), appList.get(position).getVersion());
										if(handler != null){
											// The result, which may be empty, is passed to
											// HandWebServiceData.hand as HAND_ADD_APP.
											handler.sendMessage(handler.obtainMessage(HAND_ADD_APP, result));
										}									
									}
								}).start();
							}else if(apptype.equals("2")){
								if(CheckIfInstalled.isAvilible(context, packagename)){
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											BoolenResult result = webService.addApp(appList.get(position).getAppID(), appList.get(position).getVersion());
											if(handler != null){
												handler.sendMessage(handler.obtainMessage(HAND_ADD_APP, result));
											}
										}
									}).start();
								}else{
									// This handler goes to the download thread so that later
									// messages reach this row.
									downloadApkThread = new DownloadApkThread(context, appList.get(position), handler); 
									App tempapp = appList.get(position);
									// For example, appID "12" and version "3" give
									// ".../download/123.apk".
									String path = DOWNLOAD_PATH+tempapp.getAppID()+tempapp.getVersion()+".apk";
									// An APK already downloaded is opened directly; otherwise the
									// download dialog is shown.
									if(CheckIfFileExist.ifHadDownload(appList.get(position))){
										downloadApkThread.openFile(path);
									}else{
										downloadApkThread.showDownloadDialog(path);
									}
								}
							}
						}
					}else if(isInstalled){
						OpenFunc.open(context, appList.get(position),activityTitle);
					}
				}
			});
		}
		return view;
	}
	private void registerAppInstalledReciever(final Handler handler, final Activity activity){
		if(broadcastReceiver == null){
			broadcastReceiver = new BroadcastReceiver(){
		    	
		    	@Override
		    	public void onReceive(Context context, Intent intent) {
		    		if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED")){
		    			// Strips the 8-character "package:" prefix, so "package:com.example.app"
		    			// becomes "com.example.app".
		    			String packageName = intent.getDataString().substring(8); 
		    			Message msg = new Message();
		    			msg.what = CONFIRM_IF_RIGHT;
		    			msg.obj = packageName;
		    			handler.sendMessage(msg);
		    		}
		    	}
		    };
		    IntentFilter filter = new IntentFilter();
		    filter.addAction("android.intent.action.PACKAGE_ADDED");
		    filter.addDataScheme("package");
		    activity.registerReceiver(broadcastReceiver, filter);
		}
	}
	/**
	 * Calls addApp off the UI thread. Success needs a non-null result whose value is true, and
	 * then sends ADD_APP_SUCCESS carrying this app, so the handler marks this app rather than the
	 * row's own. Any other outcome sends ADD_APP_FAIL.
	 */
	private void addNewApp(final Handler handler, final App app){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolenResult = webService.addApp(app.getAppID(), app.getVersion());
				Log.d("AppCenterAdapter", "addApp returned");
				if(handler != null){
					if(!boolenResult.getIsResultNull() && boolenResult.getResult()){
						Message mesg = new Message();
						mesg.what = ADD_APP_SUCCESS;
						mesg.obj = app;
						handler.sendMessage(mesg);
					}else{
						Message mesg = new Message();
						mesg.what = ADD_APP_FAIL;
						handler.sendMessage(mesg);
					}
				}
			}
		}).start();
	}
	/**
	 * Scans every entry and returns the last one whose package name equals packagename, or null if
	 * none does; packagename must not be null.
	 */
	private App checkIfInApps(List<App> appList, String packagename){
		App tempApp = null;
		for(int i=0; i<appList.size(); i++){
			App app = appList.get(i);
	    	String packageName = app.getPackageName();
	    	if(packagename.equals(packageName)){
	    		tempApp = app;
	    	}
		}
		return tempApp;
	}
}
