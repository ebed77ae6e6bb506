/*
 * Startup screen that decides where the app goes first: the guide, server setup, login or the
 * index. onCreate exits at once when an existing task is brought forward; otherwise an offline
 * start waits on a network dialog and an online start runs initEnvironment. That routine creates
 * the Timer and the main-thread Handler, then picks a path: upgrade check, missing server address,
 * offline, or a background update check. The worker thread posts its result as a message code, and
 * the same Handler is passed to LoginConfig, LoginMethod, VersionUpdate and DeviceManageUtil. One
 * switch maps each code to a next step, mostly a TimerTask that starts the next activity and
 * finishes this one.
 */
package com.caldanor.gsp.imp.frameworkhd;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.api.WebService;
import com.caldanor.gsp.imp.frameworkhd.api.WebServiceImpl;
import com.caldanor.gsp.imp.frameworkhd.bean.CheckUpdateInfo;
import com.caldanor.gsp.imp.frameworkhd.bean.GetLoginResult;
import com.caldanor.gsp.imp.frameworkhd.ui.GuideActivity;
import com.caldanor.gsp.imp.frameworkhd.ui.IndexActivity;
import com.caldanor.gsp.imp.frameworkhd.ui.LoginActivity;
import com.caldanor.gsp.imp.frameworkhd.utils.CheckNetStatus;
import com.caldanor.gsp.imp.frameworkhd.utils.CompareVersion;
import com.caldanor.gsp.imp.frameworkhd.utils.DeviceManageUtil;
import com.caldanor.gsp.imp.frameworkhd.utils.GetUUID;
import com.caldanor.gsp.imp.frameworkhd.utils.HandWebServiceData;
import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;
import com.caldanor.gsp.imp.frameworkhd.utils.LoginConfig;
import com.caldanor.gsp.imp.frameworkhd.utils.LoginMethod;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;
import com.caldanor.gsp.imp.frameworkhd.utils.MyToast;
import com.caldanor.gsp.imp.frameworkhd.utils.VersionUpdate;
import com.caldanor.gsp.imp.frameworkhd.widget.LoadingDialog;
import com.caldanor.gsp.imp.frameworkhd.widget.MyDialog;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
	private static final String TAG = "MainActivity";
	/**
	 * Codes dispatched by the single switch in handMessage, so each must stay distinct from every
	 * other code the handler receives.
	 */
	protected static final int LOGIN_SUCCESS = 1;	// 登录成功
	protected static final int LOGIN_FAIL = 2;	// 登录失败
	protected static final int GO_LOGIN = 3;	// 尝试登录
	protected static final int SETTING_NET = 4;	// 设置网络
	protected static final int GET_UPDATEINFO_SUCCESS = 5;	// 获取版本更新信息成功
	protected static final int GET_UPDATEINFO_FAIL = 6;	// 获取版本更新信息失败
	//服务器错误信息
	protected static final int NOERROR = 200;	// 无异常
	protected static final int CERT_ERROR = 22; // 证书异常
	protected static final int RECOVER_LOGIN_FAIL = 17;	// 恢复登录状态失败
	protected static final int LOGIN_DEMO_FAIL = 21;	// 免登录失败
	protected static final int OPTIONAL_UPDATE_CANCEL = 20;	// 可选版本取消升级
	// 更新指令
	protected static final int COMMAND_DONOTNEED = 0;	// 不用升级
	protected static final int COMMAND_OPTIONAL = 1;	// 可选升级
	protected static final int COMMAND_MUST = 2;	// 强制升级
	protected static final int COMMAND_APPNOTMATCH = 3;	// App与云不匹配
	// 主线程
	protected static final int HAND_GET_UPDATEINFO = 23;
	protected static final int DEVICE_STATUS_NORMAL = 27;
	protected static final int NEED_CONFIG_LOGIN = 26;
	
	private GetLoginResult loginResult;
	private LoginConfig loginConfig;
	private LoadingDialog loadingDlg;
	private WebService webService;	// webservice接口
	private Handler handler;
	private VersionUpdate versionUpdate;
	private CheckUpdateInfo checkUpdateInfo;
	/**
	 * Created in initEnvironment; handler cases and dialog buttons schedule on it, so they depend
	 * on initEnvironment having run.
	 */
	private Timer timer; // 描述定时器任务，用作主页面页面跳转计时用
	
	//跳转引导页
	TimerTask goGuideTask = new TimerTask() {
		// Runs on the Timer's background thread. A TimerTask instance can be scheduled only once,
		// so scheduling the same task field a second time throws IllegalStateException.
		@Override
		public void run() {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, GuideActivity.class);
			startActivity(intent);
			finish();
		}
	};
	
	//跳转首次输入IP登录页
	TimerTask goConfigServerTask = new TimerTask() {
		@Override
		public void run() {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, LoginActivity.class);
			// Makes LoginActivity ask for the server address; this task is scheduled when the
			// update check reports failure.
			intent.putExtra("isNeedConfigIP", true);
			startActivity(intent);
			finish();
		}
	};
	
	//跳转登录页面
	TimerTask goLoginTask = new TimerTask() {
		@Override
		public void run() {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	};
	
	// 跳转主页面
	TimerTask goIndexTask = new TimerTask() {
		@Override
		public void run() {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, IndexActivity.class);
			startActivity(intent);
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);	
		int flags = getIntent().getFlags();
        // This flag means an existing task was brought forward, so the new instance finishes
        // without repeating the startup checks.
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
    		// 将Activity加入到集合中，方便管理
    		MyApplication.getInstance().addActivity(this);
    		// After an offline start, initEnvironment runs only from the dialog's Retry button.
    		if (!CheckNetStatus.isNetworkConnected(this)) {
    			showNetExceptionDlg();
    		} else {
    			initEnvironment();
    		}
       
        }
		
	}

	/**
	 * 用户处于未联网状态点击进入推送app后弹出提示框
	 */
	private void showNetExceptionDlg() {
		final MyDialog dialog = new MyDialog(this, R.layout.dialog_net_exception, MyDialog.KIND_ALERT);
		// Not cancelable, so Back cannot dismiss it and the user must pick Settings, Retry or
		// Exit.
		dialog.setCancelable(false);
		
		// 设置
		Button okBt = (Button)dialog.findViewById(R.id.ok_bt);
		// 重试
		Button retryBt = (Button)dialog.findViewById(R.id.retry_bt);
		// 退出
		Button cancelBt = (Button)dialog.findViewById(R.id.cancel_bt);
		
		okBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				// Opens the system settings while the dialog stays open, so Retry can be pressed
				// on return.
				startActivityForResult(intent, SETTING_NET);
			}
		});
		
		retryBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While still offline, Retry does nothing and the dialog stays up.
				if (CheckNetStatus.isNetworkConnected(MainActivity.this)) {
					dialog.dismiss();
					initEnvironment();
				}				
				}
		});
		cancelBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dialog.show();
	}
	
	/**
	 * 启动app，先判断是否已经升级，再判断有无新版本
	 * */
	private void initEnvironment() {
		// The empty default means no server is configured, which sends the flow to setNoIpPageJump
		// below.
		String serverIP = MySharedPreference.getStringInfo(getApplicationContext(), "serverIP", "");
		loadingDlg = new LoadingDialog(MainActivity.this);
		timer = new Timer();
		
		// The handler must exist before LoginConfig and VersionUpdate receive it and before any
		// background result is posted.
		handMessage();
		loginConfig = new LoginConfig(MainActivity.this, handler);
		
		// Checked first, so an upgraded app always goes to the guide after 800 ms, even with no
		// saved server address.
		if (checkIfUpgraded()) { 
			timer.schedule(goGuideTask, 800);
			
		} else if (TextUtils.isEmpty(serverIP)) {
			//前往设置页面逻辑提取
			setNoIpPageJump();
		} else {
			// The network is checked again because it may have dropped since onCreate; when
			// offline, the login page follows after 1 s.
			if (!CheckNetStatus.isNetworkConnected(MainActivity.this)) {				
					timer.schedule(goLoginTask, 1000);			
			} else {
				checkUpdate(serverIP);
			}					
		}
	}
	
	//登录页面跳转逻辑提取：目前用于登录是否设置过IP地址
	private void setNoIpPageJump(){
		Log.e("alex", "setNoIpPageJump----------");
		// Defaults to true, so an install with no stored flag takes the first-run branch.
		Boolean isFirst = MySharedPreference.getBooleanInfo(this, "isFirst", true);
		if (!isFirst) {
			// On a later run with no server address, LoginConfig shows its dialog.
			loginConfig.showDlg();
		} else {
			// First run: record the splash version, upload the device id, then offer a shortcut
			// unless one is found. The guide follows after 1 s on either path.
			MySharedPreference.saveInfo(MainActivity.this, "currentSplashVersionCode", "1.0.0");
			// 上传设备编号
			uploadDeviceInfo();
			if (!isAddShortCut()) {
				addShortCut();
			} else {
				timer.schedule(goGuideTask,1000);
			}
  	}
	}
	
	/**
	 * 获取最新版本信息
	 * */
	private void checkUpdate(final String serverIP) {
		// When offline at this point, nothing is posted and the screen stays as it is.
		if (CheckNetStatus.isNetworkConnected(getApplicationContext())) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Runs off the main thread; checkUpdateInfo is written here and read by the
					// handler only after HAND_GET_UPDATEINFO arrives.
					webService = new WebServiceImpl(MainActivity.this);
					checkUpdateInfo = webService.checkUpdate(serverIP);
					// onDestroy nulls the handler, so a result that arrives after destruction is
					// dropped.
					if (handler != null) {
						handler.sendEmptyMessage(HAND_GET_UPDATEINFO);
					}
				}
			}).start();
		}
	}
	
	private void handMessage() {
		// The no-argument Handler binds to the looper of the creating thread, the main thread
		// here, so handleMessage may touch views and dialogs.
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				// Every message first dismisses the loading dialog, so a spinner shown for one
				// step ends when the next result arrives.
				if (loadingDlg != null) {
					if (loadingDlg.isShowing()) {
						loadingDlg.dismiss();
					}
				}				
				switch (msg.what) {
				case LOGIN_SUCCESS:    					
					GetLoginResult loginResult = (GetLoginResult)msg.obj;
					String serverIp = ((MyApplication)getApplicationContext()).getServerIP();
					// When the current server is the demo host, LoginConfig's dialog is dismissed
					// first.
					if (serverIp.equals(MySharedPreference.getDemoHost(MainActivity.this))) {
						loginConfig.dimissDlg();
					}
					// Without MDM the index opens at once; with MDM, DeviceManageUtil checks the
					// device with the cloud id and MDM auth values and is given this handler.
					if (!loginResult.getIsEnableMDM()) {
						timer.schedule(goIndexTask,0);
					} else {
						DeviceManageUtil deviceManageUtil = new DeviceManageUtil(MainActivity.this, handler, loginResult.getImpCloudID(), loginResult.getMDMUserAuthType(), loginResult.getMDMUserToken());
						deviceManageUtil.deviceCheck();
					}
					break;
				// A failed login, a login request and a certificate error all lead to the login
				// page after 800 ms.
				case LOGIN_FAIL:
					timer.schedule(goLoginTask, 800);
					break;
				case GO_LOGIN:	
					timer.schedule(goLoginTask, 800);
					break;
				case CERT_ERROR:					
					timer.schedule(goLoginTask, 800);
					break;
				
					
				case GET_UPDATEINFO_SUCCESS:
					// Runs the update command taken from the parsed server response.
					int command = checkUpdateInfo.getUpdateOpinion();
					executeCommand(command);
					break;
				case GET_UPDATEINFO_FAIL:
					timer.schedule(goConfigServerTask, 800);
					break;
				case HAND_GET_UPDATEINFO:					
					// Hands the raw result map to HandWebServiceData together with the success and
					// fail codes that this switch handles.
					HandWebServiceData.hand(MainActivity.this, checkUpdateInfo.getResultMap(), 
							handler, GET_UPDATEINFO_SUCCESS, GET_UPDATEINFO_FAIL, null, null, null);
					break;
				case LOGIN_DEMO_FAIL:
					loginConfig.dimissLoadingDlg();
					MyToast.showToast(getApplicationContext(), getString(R.string.link_demo_fail));
					break;
				case OPTIONAL_UPDATE_CANCEL:
					// When an optional update is declined, the spinner is shown and login runs, as
					// for COMMAND_DONOTNEED; the spinner closes on the next message.
					loadingDlg.show();
					LoginMethod loginMethod = new LoginMethod(MainActivity.this, handler);
					loginMethod.login();
					break;
				case NEED_CONFIG_LOGIN:
					// Same result as goConfigServerTask, but it runs immediately on the main
					// thread.
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, LoginActivity.class);
					intent.putExtra("isNeedConfigIP", true);
					startActivity(intent);
					finish();
					break;
				case DEVICE_STATUS_NORMAL:
					// The device check passed, so the index opens immediately.
					timer.schedule(goIndexTask,0);
					break;
				}		
			}
		};
	}
	
	/**
	 * 获取版本更新信息，执行升级程序命令
	 * */
	private void executeCommand(int command) {		
		VersionUpdate versionUpdate = new VersionUpdate(MainActivity.this, handler);
		// Every update dialog gets the URL and description from the same check result.
		String url = checkUpdateInfo.getUpdateUrl();
		String description = checkUpdateInfo.getUpdateDescription();

		// For example, opinion 1 shows the optional-update dialog and 2 forces the update; any
		// value outside 0 to 3 does nothing and leaves this screen open.
		switch (command) {
		case COMMAND_DONOTNEED:
			LoginMethod loginMethod = new LoginMethod(MainActivity.this, handler);
			loginMethod.login();
			break;
		case COMMAND_OPTIONAL:
			versionUpdate.showSelectUpdateDlg(url, description);
			break;
		case COMMAND_MUST:
			versionUpdate.showForceUpdateDlg(url, description);
			break;
		case COMMAND_APPNOTMATCH:
			versionUpdate.showAppNotMatchDlg(url, description);
			break;
		default:
			break;
		}
	}

	/**
	 * 添加IMP快捷方式到桌面上
	 * */
	private void addShortCut() {
		final MyDialog shortCutDlg = new MyDialog(MainActivity.this, R.layout.dialog_two_buttons, MyDialog.KIND_ALERT);
		shortCutDlg.setCancelable(false);
		
		// 确认按钮
		Button okBt = (Button)shortCutDlg.findViewById(R.id.ok_bt);
		okBt.setText(R.string.yes);
		TextView text = (TextView)shortCutDlg.findViewById(R.id.text);
		text.setText(getString(R.string.is_shortcut));
		okBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shortCutDlg.dismiss();
				// 需要的权限：com.android.launcher.permission.INSTALL_SHORTCUT
				Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				// 是否允许重复添加
				shortcutIntent.putExtra("duplicate", false);
				// 快捷方式的名称
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
				// 快捷方式的图标
				Parcelable icon = Intent.ShortcutIconResource.fromContext(MainActivity.this, R.drawable.ic_launcher);
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
				// The shortcut relaunches this activity as MAIN/LAUNCHER, so it goes through the
				// same startup sequence.
				Intent intent = new Intent(MainActivity.this, MainActivity.class);
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
				// Broadcast to the launcher without checking the outcome; the guide then follows
				// after 1 s.
				sendBroadcast(shortcutIntent);
				// 跳转至引导页
				timer.schedule(goGuideTask, 1000);
			}
		});
		Button cancelBt = (Button)shortCutDlg.findViewById(R.id.cancel_bt);
		cancelBt.setText(R.string.no);
		cancelBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Declining the shortcut still leads to the guide.
				shortCutDlg.dismiss();
				// 跳转至引导页
				timer.schedule(goGuideTask, 1000);
			}
		});
		shortCutDlg.show();
	}
	/**
	 * 判断IMP快捷方式是否已创建
	 * */
	private boolean isAddShortCut() {
		// Stays false on any exception or when the cursor is null or empty, so on a launcher
		// without this provider the shortcut dialog is offered.
		boolean isInstallShortcut = false;
		try {
			ContentResolver cr = getContentResolver();
			int SDK_INT = Build.VERSION.SDK_INT;
			String AUTHORITY = "com.android.launcher2.settings";
			Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
			// Looks in the launcher2 favorites provider for an entry titled with the app name.
			Cursor c = cr.query(CONTENT_URI, new String[] {"title", "iconResource"}, "title=?",
					new String[] {getString(R.string.app_name)}, null);
			if (c != null && c.getCount()>0) {
				isInstallShortcut = true;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInstallShortcut;
	}

	/**
	 * 判断app是否已升级
	 * */
	private boolean checkIfUpgraded() {
		// Also sets the versionUpdate field; this runs after handMessage, so the handler passed in
		// is non-null.
		versionUpdate = new VersionUpdate(MainActivity.this, handler);
		String savedVersionCode = MySharedPreference.getStringInfo(MainActivity.this, "previousVersionCode", "");
		String currentVersionCode = versionUpdate.getVersionCode();
		LogConfig.exceptionDebug(TAG, "savedVersionCode=" + savedVersionCode + "\n" + "currentVersionCode="+currentVersionCode);
		
		boolean ifUpgraded;
		// No stored previous version, as on a fresh install, counts as not upgraded.
		if (TextUtils.isEmpty(savedVersionCode)) {
	      	ifUpgraded = false;
	    	} else {
	      	// Otherwise the result is CompareVersion.isHasUpdate applied to the stored version
	      	// code and the running one.
	      	ifUpgraded = CompareVersion.isHasUpdate(savedVersionCode, currentVersionCode);
	     	}
		return ifUpgraded;
	}
	
	/**
	 * 上传设备编号
	 * */
	private void uploadDeviceInfo() {
		// Skipped when offline; the upload runs on its own thread and its result is ignored.
		if (CheckNetStatus.isNetworkConnected(MainActivity.this)) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					webService = new WebServiceImpl(MainActivity.this);
					webService.uploadDeviceInfo(GetUUID.getMyUUID(MainActivity.this));
				}
			}).start();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the handler makes the worker-thread check in checkUpdate skip posting to a
		// destroyed activity.
		if (handler != null) {
			handler = null;
		}
		super.onDestroy();
	}
}
