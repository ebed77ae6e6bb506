/*
 * Shows one app's details and lets the user add that app to their set. onCreate reads the App from
 * the launching intent and creates the main-thread handler before anything can post to it.
 * initData then starts a background fetch of the description and screenshots, whose result comes
 * back through the handler. A button click either calls the add-app service, opens an already
 * downloaded APK, or starts a download. Once REGISTER_BROADCAST arrives, a package-install
 * receiver passes each new package to the handler, which calls the service for this app's package.
 * The appid_config.xml value for the app ID is "1" once the app is added, and it decides whether
 * the button opens or installs.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.adapter.ListViewAdapter;
import com.caldanor.gsp.imp.frameworkhd.api.WebService;
import com.caldanor.gsp.imp.frameworkhd.api.WebServiceImpl;
import com.caldanor.gsp.imp.frameworkhd.bean.App;
import com.caldanor.gsp.imp.frameworkhd.bean.BoolenResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetAppInfoResult;
import com.caldanor.gsp.imp.frameworkhd.utils.CheckIfFileExist;
import com.caldanor.gsp.imp.frameworkhd.utils.CheckIfInstalled;
import com.caldanor.gsp.imp.frameworkhd.utils.CheckNetStatus;
import com.caldanor.gsp.imp.frameworkhd.utils.DownloadApkThread;
import com.caldanor.gsp.imp.frameworkhd.utils.HandWebServiceData;
import com.caldanor.gsp.imp.frameworkhd.utils.HandleUri;
import com.caldanor.gsp.imp.frameworkhd.utils.OpenFunc;
import com.caldanor.gsp.imp.frameworkhd.utils.PropertiesConfig;
import com.caldanor.gsp.imp.frameworkhd.widget.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AppDetailsActivity extends Activity{
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Result of the latest addApp call. Worker threads write it, and the handler reads it on
	 * HANDLE_ADD_APP.
	 */
	private BoolenResult boolenResult;
	/**
	 * The info worker writes this before it posts HANDLE_GET_APPINFO, so the handler reads it only
	 * after it is set.
	 */
	private GetAppInfoResult getAppInfoResult;
	/**
	 * ADD_APP_SUCCESS and ADD_APP_FAIL arrive in two ways: through HandWebServiceData after
	 * HANDLE_ADD_APP, or directly from the install-confirm worker.
	 */
	protected static final int ADD_APP_SUCCESS = 1, ADD_APP_FAIL = 0,
			HANDLE_ADD_APP = 30;
	protected static final int REGISTER_BROADCAST = 100;
	protected static final int GET_APPINFO_SUCCESS = 4, GET_APPINFO_FAIL = 5,
			HANDLE_GET_APPINFO = 31;
	/**
	 * APKs are stored here as the app ID, then the version, then ".apk".
	 */
	protected static final String DOWNLOAD_PATH = Environment
			.getExternalStorageDirectory() + "/GSPAppCenter/download/";
	/**
	 * The handler is set to null in onDestroy, and worker threads check it before posting.
	 */
	private Handler handler;
	private TextView nameText, noteText, introText;;
	protected static final int CHANGE_MY_FUNCTION = 3;
	private App app;
	protected static final int NOTIFY_CHANGE_LIST = 9;
	private Button statusBt;
	protected static final int APP_STATE_CHANGE = 15;
	protected static final int POINTSIZE = 15;
	private WebService webService;
	protected static final int CONFIRM_IF_RIGHT = 20;
	private static final String ConfigAppID = "appid_config.xml";
	/**
	 * Per-app flags keyed by app ID. "1" means added; a missing value reads as "0", meaning not
	 * added.
	 */
	private PropertiesConfig appIDConfig;

	private com.nostra13.universalimageloader.core.DisplayImageOptions options;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private ImageView iconImg;

	private DownloadApkThread downloadApkThread;

	private HorizontalListView demoListView; // 水平的ListView
	private LayoutInflater layoutInflater;
	public List<String> picList = new ArrayList<String>();
	/**
	 * Resolved screenshot URLs that back the adapter; setPicList appends to this list.
	 */
	private List<String> listItems = new ArrayList<String>();
	private ListViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_details);
		MyApplication.getInstance().addActivity(this);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_default)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_default) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.build();

		// The handler must exist before DownloadApkThread is built, because the thread receives it
		// below. It must also exist before initData starts the worker that posts to it.
		handMessage();
		Intent intent = getIntent();
		// The caller must put a Serializable App under "appData"; without any extras, getExtras()
		// returns null and this line throws.
		app = (App) intent.getExtras().getSerializable("appData");
		iconImg = (ImageView) findViewById(R.id.image);

		nameText = (TextView) findViewById(R.id.title);
		noteText = (TextView) findViewById(R.id.note_text);
		statusBt = (Button) findViewById(R.id.downstate);
		introText = (TextView) findViewById(R.id.intro_text);

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		demoListView = (HorizontalListView) findViewById(R.id.horzontal_list);

		downloadApkThread = new DownloadApkThread(this, app, handler);
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		appIDConfig = PropertiesConfig.getInstance(ConfigAppID, this);
		// The flag is re-read on each resume, so an add recorded while the screen was in the
		// background shows up in the label.
		if (appIDConfig.getProperty(app.getAppID(), "0").equals("1")) {
			statusBt.setText(getString(R.string.open));
		} else {
			statusBt.setText(getString(R.string.install));
		}
	}

	private void handMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REGISTER_BROADCAST:
					registerAppInstalledReciever();
					break;
				case GET_APPINFO_SUCCESS:
					// An empty or null description falls back to the has_no text.
					String description = getAppInfoResult.getDescription();
					if (!TextUtils.isEmpty(description)) {
						introText.setText(description);
					} else {
						introText.setText(getString(R.string.has_no));
					}
					picList = getAppInfoResult.getPicList();
					setPicList();
					break;
				case HANDLE_GET_APPINFO:
					// The result map is passed to HandWebServiceData together with this handler
					// and the success code. This is the only shown route by which
					// GET_APPINFO_SUCCESS reaches this switch.
					HandWebServiceData.hand(AppDetailsActivity.this,
							getAppInfoResult.getResultMap(), handler,
							GET_APPINFO_SUCCESS);
					break;
				case HANDLE_ADD_APP:
					HandWebServiceData.hand(AppDetailsActivity.this,
							boolenResult.getResultMap(), handler,
							ADD_APP_SUCCESS, ADD_APP_FAIL, null, null, null);
					break;
				case ADD_APP_SUCCESS:
					// Only one of MyAppFragment and IndexActivity is told about the new app, with
					// MyAppFragment checked first. AppCenterFragment receives APP_STATE_CHANGE
					// separately.
					Message notifyMsg = new Message();
					notifyMsg.what = NOTIFY_CHANGE_LIST;
					notifyMsg.obj = app;
					if (MyAppFragment.handler != null) {
						MyAppFragment.handler.sendMessage(notifyMsg);
					} else if (IndexActivity.handler != null) {
						IndexActivity.handler.sendMessage(notifyMsg);
					}
					if (AppCenterFragment.handler != null) {
						AppCenterFragment.handler
								.sendEmptyMessage(APP_STATE_CHANGE);
					}

					statusBt.setText(getString(R.string.open));

					// Storing "1" makes later clicks and onResume treat the app as added.
					appIDConfig.setProperty(app.getAppID(), "1");
					break;
				case ADD_APP_FAIL:
					statusBt.setText(getString(R.string.download));
					break;
				case CONFIRM_IF_RIGHT:
					// Package broadcasts report every install on the device, so only this app's
					// package triggers the server-side add.
					String packagename = msg.obj.toString();
					if (packagename.equals(app.getPackageName())) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// addApp runs on a worker thread. Unlike the click path, this
								// posts success or failure directly instead of going through
								// HANDLE_ADD_APP.
								boolenResult = webService.addApp(
										app.getAppID(), app.getVersion());

								if (handler != null) {

									if (!boolenResult.getIsResultNull()) {
										Message mesg = new Message();
										mesg.what = ADD_APP_SUCCESS;
										mesg.obj = app;
										handler.sendMessage(mesg);
									} else {
										Message mesg = new Message();
										mesg.what = ADD_APP_FAIL;
										mesg.obj = app;
										handler.sendMessage(mesg);
									}
									// The receiver is removed after the first matching package, so
									// later installs trigger no further add.
									if (broadcastReceiver != null) {
										unregisterReceiver(broadcastReceiver);
										broadcastReceiver = null;
									}

								}
							}
						}).start();
					}
					break;
				}
			}
		};
	}

	private void setPicList() {
		// Each picture path is resolved by HandleUri and appended to listItems, and a new adapter
		// is then built over the whole list.
		for (int i = 0; i < picList.size(); i++) {
			String imgUrl = picList.get(i);
			imgUrl = HandleUri.getUri(AppDetailsActivity.this, imgUrl);
			listItems.add(imgUrl);
		}
		adapter = new ListViewAdapter(AppDetailsActivity.this, listItems);
		demoListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void initData() {
		// webService must be set before getAppExtendedInfo, because that method's worker thread
		// uses it.
		webService = new WebServiceImpl(AppDetailsActivity.this);
		getAppExtendedInfo();
		appIDConfig = PropertiesConfig.getInstance(ConfigAppID, this);
		// Only the open label is set here; onResume runs after onCreate and sets either label.
		if (appIDConfig.getProperty(app.getAppID(), "0").equals("1")) {
			statusBt.setText(getString(R.string.open));
		}
		statusBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Boolean isInstalled = false;
				// The flag is read at click time, so an add that completed after the screen opened
				// sends the click to OpenFunc.
				isInstalled = appIDConfig.getProperty(app.getAppID(), "0")
						.equals("1");
				if (!isInstalled) {
					// When offline, the click does nothing and the label stays as it was.
					if (CheckNetStatus
							.isNetworkConnected(AppDetailsActivity.this)) {
						statusBt.setText(getString(R.string.installing));
						// Type "1" needs only the server-side add; type "2" also needs the package
						// on the device. Any other type gets the installing label and no further
						// step.
						if (app.getAppType().equals("1")) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									boolenResult = webService.addApp(
											app.getAppID(), app.getVersion());
									if (handler != null) {
										handler.sendEmptyMessage(HANDLE_ADD_APP);
									}
								}
							}).start();
						} else if (app.getAppType().equals("2")) { // app类型
							// When the package is already on the device, no download is needed and
							// only the add request is made.
							if (CheckIfInstalled.isAvilible(AppDetailsActivity.this,
									app.getPackageName())) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										boolenResult = webService.addApp(
												app.getAppID(),
												app.getVersion());
										if (handler != null) {
											handler.sendEmptyMessage(HANDLE_ADD_APP);
										}
									}
								}).start();
							} else {

								// Example: app ID "12" and version "1.0" give DOWNLOAD_PATH +
								// "121.0.apk".
								String path = DOWNLOAD_PATH + app.getAppID()
										+ app.getVersion() + ".apk";
								// A previously downloaded APK goes to openFile; otherwise
								// showDownloadDialog receives the target path.
								if (CheckIfFileExist.ifHadDownload(app)) {

									downloadApkThread.openFile(path);

								} else {
									downloadApkThread.showDownloadDialog(path);
								}
							}
						}
					}
				} else {
					OpenFunc.open(AppDetailsActivity.this, app,
							getString(R.string.app_detail));
				}

			}
		});

		String iconUrl = app.getIcon();
		iconUrl = HandleUri.getUri(AppDetailsActivity.this, iconUrl);
		imageLoader.displayImage(iconUrl, iconImg, options);
		nameText.setText(app.getName());
		noteText.setText(app.getNote());

	}

	private void registerAppInstalledReciever() {
		// The null check means repeated REGISTER_BROADCAST messages never register a second
		// receiver.
		if (broadcastReceiver == null) {
			broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(
							"android.intent.action.PACKAGE_ADDED")) {
						// strip the "package:" scheme prefix
						String packageName = intent.getDataString().substring(
								8);
						Message msg = new Message();
						msg.what = CONFIRM_IF_RIGHT;
						msg.obj = packageName;
						// The package name is sent to the handler, so the comparison with this app
						// and the add request both happen in CONFIRM_IF_RIGHT on the main thread.
						handler.sendMessage(msg);

					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.PACKAGE_ADDED");
			filter.addDataScheme("package");
			registerReceiver(broadcastReceiver, filter);
		}

	}

	private void getAppExtendedInfo() {
		// When offline, no request is made, and the intro text and picture list keep their layout
		// defaults.
		if (CheckNetStatus.isNetworkConnected(getApplicationContext())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					getAppInfoResult = webService.getAppExtendedInfo(app
							.getAppID());
					// An empty result posts nothing, which also leaves the intro at its default
					// text.
					if (!getAppInfoResult.getIsResultNull() && handler != null) {
						handler.sendEmptyMessage(HANDLE_GET_APPINFO);
					}
				}
			}).start();
		}
	}

	public void backClick(View v) {
		// Finishing triggers onDestroy, which detaches the handler and any pending receiver.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing handler makes the worker threads' null checks skip posting after the screen is
		// gone; an install receiver still waiting is unregistered, as it posts to handler.
		if (handler != null) {
			handler = null;
		}
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}

}
