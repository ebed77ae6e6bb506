/*
 * Runs a login against the web service on a worker thread and reports the outcome to the caller's
 * Handler. login() reads the saved mode and credentials from preferences, while the eight-argument
 * login() takes them from the caller. Both hand off to toLogin, which builds the request for
 * certificate, domain or password mode, stores the reply in getLoginResult and posts
 * HAND_LOGIN_RESULT to methodHandler on the main looper. That handler passes the result map to
 * HandWebServiceData.hand with its own LOGIN_SUCCESS and LOGIN_FAIL codes, then forwards to the
 * caller or shows the modify-password or already-logged-in dialogs. In certificate mode,
 * getcertData must fill randomMsg, signedMsg, certBase64String and serialNumber before toLogin
 * reads them.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.api.WebService;
import com.caldanor.gsp.imp.frameworkhd.api.WebServiceImpl;
import com.caldanor.gsp.imp.frameworkhd.bean.BoolenResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetLoginResult;
import com.caldanor.gsp.imp.frameworkhd.ui.LoginActivity;
import com.caldanor.gsp.imp.frameworkhd.widget.MyDialog;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.UUID;

public class LoginMethod {
	/**
	 * Message codes shared by two handlers: LOGIN_SUCCESS and LOGIN_FAIL are handled by
	 * methodHandler and then re-sent to the caller's handler, which also receives GO_LOGIN,
	 * NEED_CONFIG_LOGIN, LOGIN_DEMO_FAIL, CERT_ERROR, SHOW_MODIFYPW_FOR_INSPIRE,
	 * RECOVER_LOGIN_FAIL and the literal 100.
	 */
	protected static final int LOGIN_SUCCESS = 1;
	protected static final int LOGIN_FAIL = 2;
	protected static final int HAND_LOGIN_RESULT = 7;
	protected static final int RECOVER_LOGIN_FAIL = 17;
	protected static final int NOERROR = 200;
	protected static final int GO_LOGIN = 3;
	protected static final int LOGIN_DEMO_FAIL = 21;
	protected static final int CERT_ERROR = 22;
	protected static final int SHOW_MODIFYPW_FOR_INSPIRE = 42;// 显示修改口令
	protected static final int HAND_RECOVER_LOGIN = 25;
	protected static final int NEED_CONFIG_LOGIN = 26;
	/**
	 * Must be an Activity, because dialogs are shown on it and finish() is called when switching
	 * to LoginActivity.
	 */
	private Activity context;
	private Handler handler;
	/**
	 * Bound to the main looper, so worker threads can post to it and its switch can safely show
	 * dialogs and toasts.
	 */
	private Handler methodHandler;
	private WebService webService;// 新的接口实现对象
	private String uuid;
	private String date;
	private String randomMsg;// 每次证书登录新生成，签名后放到入参（random）里面
	private String certBase64String;
	private String signedMsg;
	private String serialNumber;
	private String exception;
	/**
	 * Written by toLogin on a worker thread and read by methodHandler only after HAND_LOGIN_RESULT
	 * is posted, so the write always comes before the read.
	 */
	private GetLoginResult getLoginResult;
	private String appCode;
	private String typeCode;
	private String domainName;
	private String userName;
	private String password;
	private String certPath;
	private String certPassword;
	private boolean rememberStatus;
	private MyDialog repeatLoginDlg;
	private BoolenResult boolenResult;

	public LoginMethod(Activity context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.webService = new WebServiceImpl(context);// 新的接口实现对象
		uuid = GetUUID.getMyUUID(context);
		date = getDate();
		// The handler is created in the constructor so it exists before any login call; toLogin
		// and repeatLogin skip posting when it is null.
		handMessage();
	}

	// Handle处理消息
	private void handMessage() {
		methodHandler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 登录成功
				case LOGIN_SUCCESS:
					if (handler == null) {
						break;
					}
					// A null result string is treated as a network failure: the caller gets
					// LOGIN_FAIL and the user sees a toast.
					if (getLoginResult.getLoginResult() == null) {
						handler.sendEmptyMessage(LOGIN_FAIL);					
						MyToast.showToast(context, "登录失败，请检查网络！");
						break;
					} else if (getLoginResult.getLoginResult().equals(
							"NeedModifyPassword")) {
						// The caller receives 100 before the modify-password dialog; the same code
						// is sent when a repeat login is cancelled on the login screen.
						handler.sendEmptyMessage(100);
						showNeedModifyPWDlog();
						break;
					} else if (getLoginResult.getLoginResult().equals(
							"UserLogined")) {
						// 提示用户已登录是否继续登录
						showRepeatLoginDlg();
					} else {
						Message loginSuccessMsg = new Message();
						loginSuccessMsg.what = LOGIN_SUCCESS;
						loginSuccessMsg.obj = getLoginResult;
						handler.sendMessage(loginSuccessMsg);
					}
					// Reached only for "UserLogined" and for plain success; the null and
					// NeedModifyPassword branches break before saving state.
					MySharedPreference.saveInfo(context, "GSPState",
							getLoginResult.getGspState());// 用户登录状态
					MyApplication.getInstance().setGSPState(
							getLoginResult.getGspState());
					MySharedPreference.saveInfo(context, "tempUser", userName);// 上一个用户登录的用户名

					break;
				case LOGIN_FAIL:
					if (handler == null) {
						break;
					}
					String serverIP = MyApplication.getInstance()
							.getServerIP();
					if (serverIP.equals(MySharedPreference.getDemoHost(context))) {// 若登录时serverIP不为sp中存的ip，则是demo登录失败，显示请求服务器
						// Switches back to the saved server address, or an empty string if none is
						// saved, so the next attempt goes to the configured server.
						MyApplication.getInstance().setServerIP(
								MySharedPreference.getStringInfo(context,
										"serverIP", ""));
						
						handler.sendEmptyMessage(LOGIN_DEMO_FAIL);
					} else {
						Message loginFailMsg = new Message();
						loginFailMsg.what = LOGIN_FAIL;
						handler.sendMessage(loginFailMsg);
					}
					break;
				case HAND_LOGIN_RESULT:
					// Passing this handler makes the outcome of hand come back to this switch as
					// LOGIN_SUCCESS or LOGIN_FAIL, not straight to the caller.
					HandWebServiceData.hand(context,
							getLoginResult.getResultMap(), this, LOGIN_SUCCESS,
							LOGIN_FAIL, null, null, null);
					break;
				case HAND_RECOVER_LOGIN:
					BoolenResult boolenResult = (BoolenResult) msg.obj;

					// The recover-login outcome goes straight to the caller, with
					// RECOVER_LOGIN_FAIL as its failure code and the earlier login result
					// attached.
					HandWebServiceData.hand(context,boolenResult.getResultMap(),
							handler, LOGIN_SUCCESS, RECOVER_LOGIN_FAIL, null,
							getLoginResult, null);
					break;
				default:
					break;
				}
			};
		};
	}

	// 使用已保存信息登录
	public void login() {
		rememberStatus = MySharedPreference.getBooleanInfo(context,
				"isRememberStatus", false);// 记住用户名状态
		domainName = MySharedPreference.getStringInfo(context,
				"domainNameLyStr", "");// 域名
		userName = MySharedPreference.getStringInfo(context, "userName", "");// 用户名
		password = MySharedPreference.getStringInfo(context, "password", "");// 口令
		appCode = MySharedPreference.getStringInfo(context, "appCode", "");// appCode
		typeCode = MySharedPreference.getStringInfo(context, "typeCode", "");// 验证模式
		certPath = MySharedPreference.getStringInfo(context, "certPath", "");
		certPassword = MySharedPreference.getStringInfo(context,
				"certPassword", "");
		// Both an app code and a validation mode must be saved; otherwise the caller is asked to
		// configure login first.
		if ((TextUtils.isEmpty(appCode) || TextUtils.isEmpty(typeCode))
				&& handler != null) {// 参数错误
			handler.sendEmptyMessage(NEED_CONFIG_LOGIN);
			return;
		}
		// Each mode needs its own fields. For example, typeCode "Windows" with an empty domainName
		// makes all three flags false, so the caller gets GO_LOGIN.
		Boolean isFitCALogin = typeCode.equals("Certificate")
				&& !TextUtils.isEmpty(certPath)
				&& !TextUtils.isEmpty(certPassword);
		Boolean isFitDomainLogin = typeCode.equals("Windows")
				&& !TextUtils.isEmpty(domainName)
				&& !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password);
		Boolean isFitUserPwLogin = typeCode.equals("UserPassword")
				&& !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password);
		// Automatic login needs the remember flag and a complete set of fields for the saved mode.
		if (rememberStatus
				&& (isFitCALogin || isFitDomainLogin || isFitUserPwLogin)) {
			if (CheckNetStatus.isNetworkConnected(context)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// An empty date makes toLogin use today's date.
						toLogin("", appCode, typeCode, domainName, userName,
								password, certPath, certPassword);
					}
				}).start();

			} else {
				// Going through methodHandler rather than the caller applies the same demo-server
				// fallback as a network failure.
				methodHandler.sendEmptyMessage(LOGIN_FAIL);
			}
		} else {
			if (handler != null)
				handler.sendEmptyMessage(GO_LOGIN);
		}
	}

	/**
	 * Credentials come from the caller; date may be empty. The request runs on a new thread
	 * because it does network I/O.
	 */
	public void login(final String date, final String appCode,
			final String typeCode, final String domainName,
			final String userName, final String password,
			final String certPath, final String certPassword) {
		new Thread(new Runnable() {
			public void run() {
				toLogin(date, appCode, typeCode, domainName, userName, password,
						certPath, certPassword);
			}
		}).start();
	}

	// 登录
	public void toLogin(String date, String appCode, String typeCode,
			String domainName, String userName, String password,
			String certPath, String certPassword) {
		// The parameter shadows the field, so an empty argument is replaced by a freshly formatted
		// yyyy-MM-dd date.
		if (TextUtils.isEmpty(date)) {
			date = getDate();
		}
		// 判断验证模式
		if (typeCode.equals("Certificate")) {
			// On any failure signedMsg stays null and exception holds the error text, so the check
			// below stops the login.
			getcertData(certPath, certPassword);
			if (TextUtils.isEmpty(signedMsg)
					|| TextUtils.isEmpty(certBase64String)
					|| TextUtils.isEmpty(serialNumber)) {
				Message msg = new Message();
				msg.obj = exception;
				msg.what = CERT_ERROR;
				// The error text goes to the caller as the message object.
				handler.sendMessage(msg);
				return;
			}
			// Certificate mode sends empty domain, user and password, plus the device UUID, the
			// random text, its signature, the encoded certificate and its serial.
			getLoginResult = webService.login(date, appCode, typeCode, "", "",
					"", uuid, randomMsg, signedMsg, certBase64String,
					serialNumber);

		} // 域验证
		else if (typeCode.equals("Windows")) {
			getLoginResult = webService.login(date, appCode, typeCode,
					domainName, userName, password, uuid, "", "", "", "");
		} // 口令登陆
		else {
			// Every typeCode other than "Certificate" and "Windows", including "UserPassword",
			// takes this branch.
			getLoginResult = webService.login(date, appCode, typeCode, "",
					userName, password, uuid, "", "", "", "");

		}
		MyApplication.getInstance().getServerIP();
		if (methodHandler != null) {
			// Processing moves back to the main thread.
			methodHandler.sendEmptyMessage(HAND_LOGIN_RESULT);
		}
	}

	/**
	 * Asks the user whether to take over a session that is already logged in; it cannot be
	 * dismissed by touching outside.
	 */
	private void showRepeatLoginDlg() {
		repeatLoginDlg = new MyDialog(context, R.layout.dialog_two_buttons, MyDialog.KIND_ALERT);
		repeatLoginDlg.setCancelable(false);// 设置不能点击其他任意区域取消Dialog
		Button okBt = (Button) repeatLoginDlg.findViewById(R.id.ok_bt);
		TextView text = (TextView) repeatLoginDlg.findViewById(R.id.text);
		text.setText(context.getString(R.string.is_hedge_account));
		okBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// repeatLogin closes the dialog only when the network is connected; without a
				// network the dialog stays open.
				repeatLogin();
			}
		});
		Button cancelBt = (Button) repeatLoginDlg.findViewById(R.id.cancel_bt);
		cancelBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancelling clears both the saved and the in-memory GSP state.
				repeatLoginDlg.dismiss();
				// 清空状态保存，弹出登录框
				MySharedPreference.saveInfo(context, "GSPState", "");
				MyApplication.getInstance().clearGSPState();
				// Away from the login screen, opens LoginActivity and finishes the current
				// activity; on it, the caller gets 100 and carries on with its own login.
				if (!(context instanceof LoginActivity)) {
					goLogin();
				} else {
					handler.sendEmptyMessage(100);// 取消自动恢复登录，如果在登录界面，继续登录
				}
			}
		});
		repeatLoginDlg.show();
	}

	// 修改口令
	private void showNeedModifyPWDlog() {
		final MyDialog dialog = new MyDialog(context, R.layout.dialog_two_buttons, MyDialog.KIND_ALERT);
		dialog.setCancelable(false);
		Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(context.getString(R.string.your_password_expiration));
		okBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

				if (context instanceof LoginActivity) {// 当在登录界面自动恢复登录时，此方法需要处理修改口令问题
					handler.sendEmptyMessage(SHOW_MODIFYPW_FOR_INSPIRE);
				} else {// 跳转到登录界面修改口令
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					intent.putExtra("isNeedModifyPW", true);
					context.startActivity(intent);
					context.finish();
				}

			}
		});
		Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
		cancelBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// 弹出登录框
				if (!(context instanceof LoginActivity)) {
					goLogin();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Opens the login screen and finishes the current activity so it does not stay on the back
	 * stack.
	 */
	private void goLogin() {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		context.startActivity(intent);
		context.finish();
	}

	// 恢复登录
	private void repeatLogin() {
		if (CheckNetStatus.isNetworkConnected(context)) {
			repeatLoginDlg.dismiss();// 关闭"账号已登录"的Dialog
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The recover call runs on a worker thread because it is a network request;
					// its result is handled on the main thread.
					BoolenResult repeatResult = webService.recoverLogin();
					if (methodHandler != null) {
						Message msg = new Message();
						msg.what = HAND_RECOVER_LOGIN;
						msg.obj = repeatResult;
						methodHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	/**
	 * Loads a PKCS12 file at a path relative to external storage and unlocks both the store and
	 * the key with certPassword. It uses the first alias that is a key entry with a non-null key,
	 * then signs the random text with that certificate's own signature algorithm. Results go into
	 * fields, not a return value.
	 */
	protected void getcertData(String certPath, String certPassword) {
		String keyStoreAlias = "";
		PrivateKey priKey = null;
		FileInputStream input = null;
		// Reset so that an error from an earlier call is not reported again.
		exception = "";
		// A new random value on every call, so each login signs different text.
		randomMsg = UUID.randomUUID().toString();
		signedMsg = null;// 上次的签名对不上新的随机数
		try {
			String filePath = Environment.getExternalStorageDirectory() + "/"
					+ certPath;
			input = new FileInputStream(filePath);

			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(input, certPassword.toCharArray());
			input.close();
			Enumeration<String> aliases = keyStore.aliases();
			while (aliases.hasMoreElements()) {
				// The loop leaves keyStoreAlias on the matching entry, or on the last alias
				// enumerated if none has a key.
				keyStoreAlias = aliases.nextElement();
				if (!keyStore.isKeyEntry(keyStoreAlias)) {
					continue;
				}
				priKey = (PrivateKey) keyStore.getKey(keyStoreAlias,
						certPassword.toCharArray());
				if (null != priKey) {
					break;
				}
			}
			X509Certificate cert = (X509Certificate) keyStore
					.getCertificate(keyStoreAlias);
			// Hexadecimal serial; for example, serial 255 becomes "ff".
			serialNumber = cert.getSerialNumber().toString(16);
			// 证书编码
			certBase64String = Base64.encodeToString(cert.getEncoded(),
					Base64.NO_WRAP);
			// 消息签名
			Signature signature = Signature.getInstance(cert.getSigAlgName());
			signature.initSign(priKey);
			signature.update(randomMsg.getBytes());

			signedMsg = Base64.encodeToString(signature.sign(),
					Base64.NO_WRAP);

		} catch (Exception e) {
			e.printStackTrace();
			// Fields set before the failure keep their values, but signedMsg is still null, so
			// toLogin reports CERT_ERROR.
			exception = e.toString();
			return;
		} finally {
			// This covers the case where load throws before the explicit close; closing a
			// FileInputStream a second time has no effect.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Today's date in the device's default time zone, in yyyy-MM-dd form.
	 */
	private String getDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
		return formatter.format(curDate);
	}
}
