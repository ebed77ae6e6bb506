/*
 * Builds the rows of the app search list, each showing an app's name, note and icon plus one
 * button that either adds and installs the app or opens it. Whether an app is added is kept in a
 * local properties file, where the value "1" under the app ID means added; the button reads this
 * both when the row is drawn and when it is clicked. A click on an app that is not added goes to a
 * background thread for type "1" apps, or to DownloadApkThread for type "2" apps, and each row's
 * own Handler gets the outcome as a message. On success that handler tells other screens through
 * their static handlers, writes "1" to the file and makes the button clickable again. An install
 * broadcast receiver, held in one field shared by all rows, matches the installed package to a
 * listed app, asks the server to add it, and is unregistered after use.
 */
package com.caldanor.gsp.imp.frameworkhd.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.caldanor.gsp.imp.frameworkhd.utils.CheckNetStatus;
import com.caldanor.gsp.imp.frameworkhd.utils.DownloadApkThread;
import com.caldanor.gsp.imp.frameworkhd.utils.HandleUri;
import com.caldanor.gsp.imp.frameworkhd.utils.MyToast;
import com.caldanor.gsp.imp.frameworkhd.utils.OpenFunc;
import com.caldanor.gsp.imp.frameworkhd.utils.PropertiesConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** 
 * <p><p> 支持首页面搜索适配器
 *     
 */
@SuppressWarnings("deprecation")
public class AppSearchAdapter  extends BaseAdapter{
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Activity activity;
	private List<App> appList;
	/**
	 * Reloaded from the same file before each read or write elsewhere in this class, so the
	 * adapter sees state written by other screens.
	 */
	private PropertiesConfig appIDConfig;
	private WebService webService;
	private DisplayImageOptions options; // DisplayImageOption是用于设置图片显示的类  
	/**
	 * One receiver for the whole adapter: registration is skipped while this is non-null, so at
	 * most one is registered at a time, and whichever row registered it gets its messages.
	 */
	private BroadcastReceiver broadcastReceiver;// 安装应用广播
	/**
	 * Written by the background threads in the click handler and in addNewApp, then read at once
	 * on the same thread.
	 */
	private BoolenResult boolenResult;
	private DownloadApkThread downloadApkThread;
	private String serverIP;//服务器路径
	/**
	 * Folder under external storage where type "2" apk files are saved and looked up, named by app
	 * ID followed by version.
	 */
	protected static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/GSPAppCenter/download/";
	protected static final int ADD_APP_FAIL = 0;//添加失败
	protected static final int ADD_APP_SUCCESS = 1;//添加成功
	protected static final int CHANGE_MY_FUNCTION = 3;//软件变化刷新我的应用
	protected static final int NOTIFY_CHANGE_LIST = 9;//软件变化刷新列表
	protected static final int CONFIRM_IF_RIGHT = 10;//确定是否是正确的softId
	protected static final int APP_STATE_CHANGE = 15;//应用状态发生变化
	private static final String ConfigAppID = "appid_config.xml";// 本地记录应用应用状态的配置文件
	protected static final int REGISTER_BROADCAST = 100;
	/**
	 * Set only when the hosting activity implements AddAppNotifyInterface; it stays null
	 * otherwise, and the success path then skips the notification.
	 */
	private AddAppNotifyInterface transferInterface;//接口，用于与fragment通信

	public AppSearchAdapter(Activity activity, List<App> appList , String activityTitle) {
		this.appList = appList;
		this.activity = activity;
		this.activityTitle = activityTitle;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default)// 占位图片
				.showImageForEmptyUri(R.drawable.icon_default)  // 空链接的默认icon
				.showImageOnFail(R.drawable.icon_default)  // icon  加载失败显示的默认icon
				.cacheInMemory(true).cacheOnDisc(true).build();  
		appIDConfig = PropertiesConfig.getInstance(ConfigAppID, activity);
		webService = new WebServiceImpl(activity);
		serverIP = MyApplication.getInstance().getServerIP();
		
		if (activity instanceof AddAppNotifyInterface) {  
			transferInterface = (AddAppNotifyInterface) activity;  
		}  
	}

	@SuppressLint("HandlerLeak")
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		
		LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row view is inflated on every call, so the click listener and handler built below
		// always belong to the row at this position.
		View v = vi.inflate(R.layout.search_app_item_view, null);
		
		final TextView appName = (TextView) v.findViewById(R.id.app_name_text); // 应用名称
		final TextView note = (TextView) v.findViewById(R.id.app_content_text); // 应用简介
		final ImageView icon = (ImageView) v.findViewById(R.id.icon_image); // 缩略图
		final Button downloadStateBt = (Button) v.findViewById(R.id.download_button); // 安装按钮
		final TextView speedText = (TextView)v.findViewById(R.id.speed_text);//下载速度提示
		final App app = appList.get(position);
		final String apptype = app.getAppType();
		final String packageName = app.getPackageName();
		
		// getView runs on the UI thread, so this Handler is bound to the main looper and can touch
		// the row's views directly, even when messages are sent from worker threads.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REGISTER_BROADCAST:
					registerAppInstalledReciever(this,activity);
					break;
				case CONFIRM_IF_RIGHT:                        
					// The package name comes from the install receiver, with its "package:" prefix
					// already removed.
					String packagename = msg.obj.toString();
					App app = checkIfInApps(appList, packagename);
					if (app != null) {
						if(packagename.endsWith(app.getPackageName())){//如果安装的软件包名在列表中
							addNewApp(this,app);
						}
					}
					// The receiver is released after any install broadcast, whether or not the
					// package belonged to a listed app.
					if (broadcastReceiver != null) {
						activity.unregisterReceiver(broadcastReceiver);
						broadcastReceiver = null;
					}	
					break;
				case ADD_APP_SUCCESS:
					Message notifyMsg = new Message();
					notifyMsg.what = NOTIFY_CHANGE_LIST;
					// The app added after an install comes in obj (the install receiver may be
					// another row's); a direct add sends none and is this row's app.
					App added = msg.obj != null ? (App) msg.obj : appList.get(position);
					notifyMsg.obj = added;
					
					// At most one of these two screens gets the list-change message; MyAppFragment
					// comes first when both handlers exist.
					if(MyAppFragment.handler !=null){
						MyAppFragment.handler.sendMessage(notifyMsg);
					} else if (IndexActivity.handler !=null){
						IndexActivity.handler.sendMessage(notifyMsg);
					}
					
					//设置本地的配置文件
					appIDConfig = PropertiesConfig.getInstance(ConfigAppID, activity);
					// Marks the app as added, so the next draw or click of its row shows the open
					// action instead of installing.
					appIDConfig.setProperty(added.getAppID(),"1");

					// The list is redrawn only when AppCenterFragment's handler exists; otherwise
					// rows keep their old button text until they are drawn again.
					if (AppCenterFragment.handler !=null) {
						AppCenterFragment.handler.sendEmptyMessage(APP_STATE_CHANGE);
						notifyDataSetChanged();
					}
					// 进行数据传递
					if(transferInterface!=null){
						transferInterface.transfermsg(true);
					}
					
					downloadStateBt.setClickable(true);
					break;
				// Restores the install text and makes the button clickable again, so the user can
				// retry.
				case ADD_APP_FAIL:
					MyToast.showToast(activity,activity.getString(R.string.install_fail));//"安装失败"
					downloadStateBt.setText(activity.getString(R.string.install));
					downloadStateBt.setClickable(true);
					break;
				}//switch
			}
		};
		if (appList.get(position) != null) {
			appName.setText(appList.get(position).getName());//应用名
			note.setText(appList.get(position).getNote());//备注
			
			String imgUrl = appList.get(position).getIcon();
			imgUrl = HandleUri.getUri(activity, serverIP, imgUrl);
    		// The check uses the raw icon name rather than the resolved URL, so an app with no
    		// icon gets the default drawable and no load is started.
    		if(!TextUtils.isEmpty(appList.get(position).getIcon())){
    			imageLoader.displayImage(imgUrl, icon,options);//图标
    		}else{
    			icon.setImageResource(R.drawable.icon_default);//图标
    		}
			
			appIDConfig = PropertiesConfig.getInstance(ConfigAppID, activity);
			// A missing ID defaults to "0", which leaves the button with its layout text; only "1"
			// switches it to the open label.
			if(appIDConfig.getProperty(appList.get(position).getAppID(), "0").equals("1")){
				downloadStateBt.setText(activity.getString(R.string.open));
			}
			//点击下载和按钮
				downloadStateBt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Read again at click time, so the action follows state written after the
						// row was drawn.
						Boolean isInstalled = appIDConfig.getProperty(appList.get(position).getAppID(), "0").equals("1");						
						 if(!isInstalled){
							 //未下载
							 if (CheckNetStatus.isNetworkConnected(activity)) {// 判断网络是否连接
									downloadStateBt.setText(activity.getString(R.string.installing));
									
									
									// The button stays unclickable until ADD_APP_SUCCESS or
									// ADD_APP_FAIL arrives; a null result counts as a failure.
									downloadStateBt.setClickable(false);
									
									// Type "1" apps need only a server-side add, while type "2"
									// apps need an apk to be downloaded and installed; any other
									// type only disables the button and changes its text.
									if(apptype.equals("1")){
										// 直接向服务器添加应用
										new Thread(new Runnable() {
											public void run() {
												// Runs off the UI thread because this is a blocking
												// network call; the result goes back to the row's
												// handler as ADD_APP_SUCCESS or ADD_APP_FAIL.
												boolenResult = webService.addApp(appList.get(position).getAppID(), appList.get(position).getVersion());
												if(handler != null){
													if(!boolenResult.getIsResultNull() && boolenResult.getResult()){
														handler.sendEmptyMessage(ADD_APP_SUCCESS);
													}else{
														handler.sendEmptyMessage(ADD_APP_FAIL);
													}
												}
											}
										}).start();
									}else if (apptype.equals("2")){
										// 下载并安装apk
										downloadApkThread = new DownloadApkThread(activity, appList.get(position), handler);
										App tempapp = appList.get(position);
										// For app ID "42" and version "1.0" the path ends in
										// "421.0.apk" inside DOWNLOAD_PATH.
										String path = DOWNLOAD_PATH
												+ tempapp.getAppID()
												+ tempapp.getVersion()
												+ ".apk";
										
										// When a matching apk is already saved it is opened
										// directly; otherwise the download dialog starts a fresh
										// download to the same path.
										if (CheckIfFileExist.ifHadDownload(appList.get(position))) {
											downloadApkThread.openFile(path);//本地已经存在再直接打开
										}else {
											downloadApkThread.showDownloadDialog(path);
										}
									}
									
								}
						 }else {
							//已下载已安装
							if(isInstalled){
								
								// activityTitle is passed along with the app so that OpenFunc can
								// launch it.
								OpenFunc.open(activity,appList.get(position),activityTitle);
							}
						}
					}

				});
		}
		return v;
		
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows and does not throw.
		return (appList == null) ? 0:appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * Set once in the constructor and only read when an added app is opened.
	 */
	private String activityTitle;

	
	
	/* 关于应用安装的广播  */
	// 正确的安装应用之后，才调接口将该应用添加至“我的应用”中并刷新列表
	private void registerAppInstalledReciever(final Handler handler,Activity activity) {
		// 接收不同广播的跳转
		if(broadcastReceiver == null){
			broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// 应用安装
					if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
						// The data string has the form "package:<name>"; dropping its first 8
						// characters leaves the bare package name.
						String packageName = intent.getDataString().substring(8);
						Message msg = new Message();
						msg.what = CONFIRM_IF_RIGHT;
						msg.obj = packageName;
						handler.sendMessage(msg);
						
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			// The package-added broadcast carries a "package:" data URI, so without this scheme
			// the filter would match nothing.
			filter.addDataScheme("package");
			activity.registerReceiver(broadcastReceiver, filter);
		}
	}
	/***
	 * 向服务器请求添加新应用
	 * @param handler 用于处理安装结果
	 * @param app 添加新的App
	 */
	private void addNewApp(final Handler handler,final App app) {
		new Thread(new Runnable() {
			public void run() {
				// Only a result the server gives as true is a success; a null or refused add fails.
				boolenResult =webService.addApp(app.getAppID(), app.getVersion());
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
					// The receiver is released here as well, after the server call, whether the
					// add succeeded or failed.
					if (broadcastReceiver != null) {
						activity.unregisterReceiver(broadcastReceiver);
						broadcastReceiver = null;
					}
				}
			}
		}).start();
		
	}
	// 检测安装的应用是否在列表中存在
	private App checkIfInApps(List<App> appList, String packagename) {
		App tempApp = null;
		// Scans the whole list, so if several apps share a package name the last one wins; null
		// means no listed app has that package.
		for (int i = 0; i < appList.size(); i++) {
			App app = appList.get(i);
			String packageName = app.getPackageName();
			if (packagename.equals(packageName)) {
				tempApp = app;
			} 
		}
		return tempApp;
	}

}
