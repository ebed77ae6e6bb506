/*
 * Backs a grid of the user's apps, where the last cell shows an add icon instead of an app, and
 * lets the user remove apps that are not must-have. Tapping an app's delete mark opens a confirm
 * dialog. On confirm, a worker thread either launches the system uninstaller for an installed type
 * "2" app and waits for its removal broadcast, or asks the server to remove the app at once. Both
 * routes post HAND_DELETE_APP to the handler, which passes the server result on with
 * DELETE_APP_SUCCESS as the code whose message drops the app from the shared list and refreshes
 * the grid. Drag code calls exchange and setMovingState to reorder items and hide one cell.
 */
package com.caldanor.gsp.imp.frameworkhd.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.api.WebServiceImpl;
import com.caldanor.gsp.imp.frameworkhd.bean.App;
import com.caldanor.gsp.imp.frameworkhd.bean.BoolenResult;
import com.caldanor.gsp.imp.frameworkhd.utils.CheckIfInstalled;
import com.caldanor.gsp.imp.frameworkhd.utils.CheckNetStatus;
import com.caldanor.gsp.imp.frameworkhd.utils.HandWebServiceData;
import com.caldanor.gsp.imp.frameworkhd.utils.HandleUri;
import com.caldanor.gsp.imp.frameworkhd.utils.PropertiesConfig;
import com.caldanor.gsp.imp.frameworkhd.widget.LoadingDialog;
import com.caldanor.gsp.imp.frameworkhd.widget.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyAppGridAdapter extends BaseAdapter {
	/**
	 * Values of Message.what that the handler built in handMessage switches on.
	 */
	protected static final int DELETE_APP_FAIL      = 0;
	protected static final int DELETE_APP_SUCCESS   = 1;
	protected static final int HAND_DELETE_APP      = 2;

	private  static final String  ConfigAppID  = "appid_config.xml";
	private  WebServiceImpl webService;
	private  PropertiesConfig appIDConfig;
	/**
	 * True while delete marks are shown. After a delete, the loop recomputes it as whether any app
	 * it checks is not must-have.
	 */
	private  Boolean isShowDelete = false;
	private  Handler handler;
	private  String[] nameArray = new String[15];
	private  List<App> myAppList = new ArrayList<App>();
	private  ImageLoader imageLoader = ImageLoader.getInstance();
	private  LoadingDialog loadingDlg;
	private  BroadcastReceiver broadcastReceiver;
	private  String serverIP;
	private  BoolenResult boolenResult;
	private  Activity context;
	private  Button cancelBt;
	private  boolean isMoving;
	/**
	 * Index of the cell hidden while isMoving is set; exchange writes it.
	 */
	public   int gonePosition;
	private DisplayImageOptions options;

	public MyAppGridAdapter(Activity context, List<App> AppList) {
		this.context = context;
		// The caller's list is held by reference, so removals and reorders made here change the
		// caller's list too.
		myAppList  =  AppList;

		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_default) 
		.showImageForEmptyUri(R.drawable.icon_default)
		.showImageOnFail(R.drawable.icon_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();

		webService =  new  WebServiceImpl(context);
		appIDConfig = PropertiesConfig.getInstance(ConfigAppID, context);
		// The handler binds to the Looper of the constructing thread, so the adapter must be built
		// on a thread with a Looper, normally the UI thread, since handleMessage updates views.
		handMessage();
		serverIP = MyApplication.getInstance().getServerIP();
		loadingDlg = new LoadingDialog(context);

	}

	/**
	 * Same setup as the other constructor, plus a cancel button that is hidden once no deletable
	 * app is found after a delete.
	 */
	public  MyAppGridAdapter(Activity mContext,List<App> myAppList,Button cancelBt) {
		this.context = mContext;
		this.myAppList = myAppList;
		this.cancelBt = cancelBt;

		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_default) 
		.showImageForEmptyUri(R.drawable.icon_default)
		.showImageOnFail(R.drawable.icon_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();

		webService = new  WebServiceImpl(mContext);
		appIDConfig = PropertiesConfig.getInstance(ConfigAppID, context);
		handMessage();
		serverIP = MyApplication.getInstance().getServerIP();
		loadingDlg = new LoadingDialog(mContext);
	}

	private  void handMessage(){
		handler =  new  Handler(){		
			public void handleMessage(android.os.Message msg) {
				// Any reply ends the wait, so the loading dialog shown on confirm is closed before
				// the message is handled.
				if(loadingDlg!=null&&loadingDlg.isShowing()){
					loadingDlg.dismiss();
				}
				switch(msg.what){
				case DELETE_APP_SUCCESS:
					String ID = (String)msg.obj;
					// The app's entry in the appid config is set to "0", then the matching list
					// entry is removed.
					appIDConfig.setProperty(ID, "0");
					isShowDelete = false;
					for (int i=0;i<myAppList.size();i++) {
						if (myAppList.get(i).getAppID().equals(ID)) {
							myAppList.remove(i);
						}
						if (!myAppList.get(i).getIsMustHave()) {
							isShowDelete = true;
						}
					}
					if (!isShowDelete&&(cancelBt!=null)) {
						cancelBt.setVisibility(View.INVISIBLE);
					}
					notifyDataSetChanged();
					break;
				case HAND_DELETE_APP:
					// The server result that the worker thread stored in boolenResult is passed on
					// together with the handler and DELETE_APP_SUCCESS. arg1 and obj carry the
					// position and the app ID.
					HandWebServiceData.hand(context, boolenResult.getResultMap(), handler, DELETE_APP_SUCCESS,null,msg.arg1,msg.obj,null);
					// The uninstall receiver is one-shot. It is dropped after the result for its
					// package's removal, so a later uninstall can register a fresh one.
					if (broadcastReceiver!=null) {
						context.unregisterReceiver(broadcastReceiver);
						broadcastReceiver = null;	
					}
					break;
				}
			}
		};
	}


	public int getCount() {
		return myAppList.size();
	}

	public Object getItem(int position) {
		return myAppList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}


	/**
	 * Moves the item at startPosition to endPosition by inserting a copy and then removing the
	 * original. Example: with start 1 and end 3, the item is added at index 4 and index 1 is
	 * removed, so it ends at 3. With start 3 and end 1, it is added at 1, the original shifts to
	 * 4, and index 4 is removed.
	 */
	public void exchange(int startPosition, int endPosition,int gonePosition) {
		this.gonePosition = gonePosition;
		App startApp = (App) getItem(startPosition);
		if(startPosition < endPosition){
			myAppList.add(endPosition + 1, startApp);
			myAppList.remove(startPosition);
		}else{
			myAppList.add(endPosition, startApp);
			myAppList.remove(startPosition + 1);
		}
	}

	public void setMovingState(boolean isMoving){
		this.isMoving  = isMoving;
	}


	public void setIsShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
		notifyDataSetChanged();
	}


	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is not reused, so no state from an
		// earlier cell carries over.
		convertView  =  LayoutInflater.from(context).inflate(R.layout.myapp_item_view, null);
		final TextView appName   = (TextView)convertView.findViewById(R.id.name_text);
		ImageView appIcon  = (ImageView)convertView.findViewById(R.id.icon_image);
		final ImageView deleteImage = (ImageView)convertView.findViewById(R.id.delete_markView);

		// The last position is the add cell. It gets only the add icon, with no name, delete mark
		// or click handler.
		if (position!=myAppList.size()-1) {
			String iconUrl = myAppList.get(position).getIcon();
			iconUrl = HandleUri.getUri(context, serverIP, iconUrl);
			String name = myAppList.get(position).getName();

			// An empty icon path shows the default icon without a load. Otherwise the loader uses
			// options, which also fall back to the default icon.
			if (!TextUtils.isEmpty(myAppList.get(position).getIcon())) {
				imageLoader.displayImage(iconUrl, appIcon,options);
			}else{
				appIcon.setImageResource(R.drawable.icon_default);
			}

			appName.setText(name);

			// Only non-must-have apps have the mark's visibility set here; must-have apps keep
			// whatever the layout gives them.
			if (!myAppList.get(position).getIsMustHave()) {
				deleteImage.setVisibility(isShowDelete ? View.VISIBLE : View.INVISIBLE);
			}

			// While dragging, the cell at gonePosition is hidden, leaving an empty slot in the
			// grid.
			if(isMoving&&position==gonePosition){
				convertView.setVisibility(View.INVISIBLE);
			}

			deleteImage.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					final MyDialog dialog = new MyDialog(context, R.layout.dialog_two_buttons, MyDialog.KIND_ALERT);
					dialog.setCancelable(false);
					Button okBt = (Button) dialog.findViewById(R.id.ok_bt);

					TextView text = (TextView) dialog.findViewById(R.id.text);
					text.setText(appName.getText()+" 即将被卸载");

					okBt.setOnClickListener(new OnClickListener() {		
						public void onClick(View v) {
							dialog.dismiss();
							// Without a network, the dialog just closes and nothing is removed.
							if (CheckNetStatus.isNetworkConnected(context)) {
								loadingDlg.show();
								new Thread(new Runnable(){
									public void run() {
										// position is the cell's index at bind time; the list is
										// read again at that index on this worker thread.
										String ID = myAppList.get(position).getAppID();
										if (handler!=null) {
											// A type "2" app still installed on the device goes
											// through the system uninstaller, and the server
											// delete waits for the removal broadcast. Any other
											// app is removed on the server straight away.
											if (myAppList.get(position).getAppType().equals("2")
													&&CheckIfInstalled.isAvilible(context, myAppList.get(position).getPackageName())) {
												Uri packageURI = Uri.parse("package:" + myAppList.get(position).getPackageName());
												Intent intent = new Intent(Intent.ACTION_DELETE,packageURI);
												context.startActivity(intent);
												registerAppUninstalledReciever(handler, context,ID, myAppList.get(position).getPackageName());
												// The loading dialog is closed here because the
												// uninstaller screen takes over and the broadcast
												// does not come if the user cancels.
												if (loadingDlg!=null&&loadingDlg.isShowing()) {
													loadingDlg.dismiss();
												}
											}else{
												// The result is kept in the field so the handler can
												// read it when HAND_DELETE_APP arrives.
												boolenResult = webService.removeApp(ID);
												Message msg = new Message();
												msg.what = HAND_DELETE_APP;
												msg.arg1 = position;
												msg.obj = ID;
												handler.sendMessage(msg);
											}

										}
									}
								}).start();
							}
						}
					});

					Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
					cancelBt.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}

			});	

		}else{
			appIcon.setImageResource(R.drawable.icon_add_app);
		}
		return convertView;
	}


	/**
	 * Registers at most one receiver at a time. One still pending (its uninstall was cancelled) is
	 * replaced, so the appID kept is that of the latest uninstall; only the removal of packageName
	 * sends the server delete.
	 */
	private void registerAppUninstalledReciever(final Handler handler,final Activity activity,final String appID,final String packageName){
		if(broadcastReceiver!=null){
			activity.unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		if(broadcastReceiver==null){
			broadcastReceiver = new  BroadcastReceiver(){ 
				public void onReceive(Context context, Intent intent)
				{
					if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
						String packageHead = "package:";
						// getDataString is "package:" followed by the name. The prefix is cut off
						// so only the removal of this receiver's own package goes on.
						if (!intent.getDataString().substring(packageHead.length()).equals(packageName)) {
							return;
						}
						// onReceive runs on the main thread, so the server call is moved to a new
						// thread.
						new Thread(new Runnable(){
							public void run() {
								boolenResult = webService.removeApp(appID);
								if (handler!=null) {
									Message msg = new Message();
									msg.what = HAND_DELETE_APP;
									msg.obj = appID;
									msg.arg1 = 2;
									handler.sendMessage(msg);
								}	
							}	  
						}).start();
					}
				}
			};

			IntentFilter filter =  new IntentFilter(); 
			filter.addAction("android.intent.action.PACKAGE_REMOVED"); 
			// PACKAGE_REMOVED carries a package URI as its data, so the filter needs the package
			// scheme to match it.
			filter.addDataScheme("package"); 
			activity.registerReceiver(broadcastReceiver, filter);
		}
	}


}
