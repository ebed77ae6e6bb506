/*
 * Tells the user that the session context is no longer valid, using a two-button dialog that
 * cannot be cancelled and is shown as soon as the screen starts. OK hides the dialog, shows the
 * loading dialog and logs in again, with the results posted to the handler built in handMessage.
 * Exit finishes this screen and calls MyApplication's exit. The handler sends success to a device
 * check or to the index screen and failures to the login screen; both start a new task that clears
 * the old one. onDestroy clears the handler and closes the loading dialog.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.bean.BoolenResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetLoginResult;
import com.caldanor.gsp.imp.frameworkhd.utils.DeviceManageUtil;
import com.caldanor.gsp.imp.frameworkhd.utils.LoginMethod;
import com.caldanor.gsp.imp.frameworkhd.utils.MyToast;
import com.caldanor.gsp.imp.frameworkhd.widget.LoadingDialog;
import com.caldanor.gsp.imp.frameworkhd.widget.MyDialog;

public class InvalidContextActivity extends Activity {

	/**
	 * Values of Message.what that the handler switches on; LoginMethod and DeviceManageUtil are
	 * given this handler, so the numbers they post must agree with these.
	 */
	protected static final int LOGIN_SUCCESS = 1;
	protected static final int LOGIN_FAIL = 2;
	protected static final int GO_LOGIN = 3;
	protected static final int CERT_ERROR = 22;
	protected static final int DEVICE_STATUS_NORMAL = 27;
	/**
	 * 重新登陆（恢复登陆状态）失败
	 */
	protected static final int RECOVER_LOGIN_FAIL = 17;
	/**
	 * 恢复登陆状态
	 */
	protected static final int HANDLE_RECOVER_LOGIN = 30;

	private Handler handler;
	private LoadingDialog loadingDialog;
	private BoolenResult boolenResult;
	private MyDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_invalid_context);
		MyApplication.getInstance().addActivity(this);
		handMessage();
		loadingDialog = new LoadingDialog(this);

		dialog = new MyDialog(InvalidContextActivity.this,
				R.layout.dialog_two_buttons, MyDialog.KIND_ALERT);

		// Back and outside taps cannot close the dialog, so the user has to pick either login or
		// exit.
		dialog.setCancelable(false);

		Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(getString(R.string.invalid_context));

		okBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				loadingDialog.show();
				LoginMethod loginMethod = new LoginMethod(
						InvalidContextActivity.this, handler);
				loginMethod.login();

			}
		});

		Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
		// The cancel button is relabelled as exit and quits the app instead of just closing the
		// dialog.
		cancelBt.setText(R.string.exit);

		cancelBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
				MyApplication.getInstance().exit();
			}
		});

		dialog.show();
	}

	private void handMessage() {

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A result that arrives after this screen was destroyed (handler cleared) is
				// dropped.
				if (handler == null) {
					return;
				}
				// LOGIN_SUCCESS is excluded because with device management enabled the dialog must
				// stay visible through the device check.
				if ((loadingDialog != null) && loadingDialog.isShowing()
						&& msg.what != LOGIN_SUCCESS) {
					loadingDialog.dismiss();
				}
				switch (msg.what) {
				case LOGIN_SUCCESS:
					GetLoginResult tempLoginResult = (GetLoginResult) msg.obj;

					// With device management enabled, the device check reports through this same
					// handler, for example with DEVICE_STATUS_NORMAL, which leads to the index
					// screen.
					if (tempLoginResult.getIsEnableMDM()) {
						DeviceManageUtil deviceManageUtil = new DeviceManageUtil(
								InvalidContextActivity.this, handler,
								tempLoginResult.getImpCloudID(),
								tempLoginResult.getMDMUserAuthType(),
								tempLoginResult.getMDMUserToken());
						deviceManageUtil.deviceCheck();
					} else {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						goIndex();
					}
					break;

				case LOGIN_FAIL:
					goLoginPage();
					break;

				case GO_LOGIN:
					goLoginPage();
					break;

				case DEVICE_STATUS_NORMAL:
					goIndex();
					break;

				case CERT_ERROR:
					MyToast.showToast(getApplicationContext(),
							R.string.cert_error);
					goLoginPage();
					break;

				// RECOVER_LOGIN_FAIL and HANDLE_RECOVER_LOGIN have no case here, so they only
				// dismiss the loading dialog.
				default:
					break;
				}
			}
		};
	}

	private void goLoginPage() {
		Intent intent = new Intent();
		// FLAG_ACTIVITY_CLEAR_TASK works only together with FLAG_ACTIVITY_NEW_TASK; together they
		// clear every activity of the old task, so back cannot return to a screen from the invalid
		// session.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(InvalidContextActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	private void goIndex() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(InvalidContextActivity.this, IndexActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// With the handler null, handleMessage returns at its first check, so login results
		// arriving after destruction are dropped.
		if (handler != null) {
			handler = null;
		}
		// The loading dialog is closed before the activity goes away so its window does not stay
		// attached to a destroyed activity.
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		super.onDestroy();
	}
}
