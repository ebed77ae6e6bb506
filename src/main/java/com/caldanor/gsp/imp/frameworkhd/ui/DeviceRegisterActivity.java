/*
 * Runs device registration at startup. If the launching intent has a "showDlg" extra, it first
 * shows the approval-details dialog, whose register button leads to the registration form;
 * otherwise it opens the form directly. The form is pre-filled and its required fields are marked
 * from the nested "bundle" extra. On submit the input is checked and sent through APIService, with
 * the inner WebService as the callback. That callback passes the result to DeviceManageUtil or
 * HandWebErrorData, which receive the activity's handler; its messages either show a success
 * dialog leading to IndexActivity, or close all dialogs and return to LoginActivity.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.api.APIInterfaceInstance;
import com.caldanor.gsp.imp.frameworkhd.api.APIService;
import com.caldanor.gsp.imp.frameworkhd.bean.GetDeviceCheckResult;
import com.caldanor.gsp.imp.frameworkhd.utils.AppUtil;
import com.caldanor.gsp.imp.frameworkhd.utils.CheckFormat;
import com.caldanor.gsp.imp.frameworkhd.utils.CheckNetStatus;
import com.caldanor.gsp.imp.frameworkhd.utils.DeviceManageUtil;
import com.caldanor.gsp.imp.frameworkhd.utils.EditTextUtils;
import com.caldanor.gsp.imp.frameworkhd.utils.HandWebErrorData;
import com.caldanor.gsp.imp.frameworkhd.utils.MyToast;
import com.caldanor.gsp.imp.frameworkhd.widget.LoadingDialog;
import com.caldanor.gsp.imp.frameworkhd.widget.MyDialog;

public class DeviceRegisterActivity extends Activity {

	/**
	 * 设备状态
	 */
	private static final int DEVICE_STATUS_NORMAL = 0x1B; // 正常
	/**
	 * The handler compares msg.what against these codes; only the normal code has a case there, so
	 * any other status code falls to the default branch and does nothing.
	 */
	private static final int DEVICE_STATUS_WARNING = 0x1C; // 警告状态

	/**
	 * 注册失败对话框退出
	 */
	private static final int DEVICE_REGISTER_FAIL_DLG_DIMISS = 5;

	/**
	 * 设备审批未通过对话框
	 */
	private MyDialog deviceApprovalDetailsDlg;
	
	/**
	 * 设备注册对话框
	 */
	private MyDialog deviceRegisterDlg;

	/**
	 * Looked up in initDeviceRegisterView and read in the register click, so they always refer to
	 * the form dialog that was built most recently.
	 */
	private EditText deviceNameEdit;
	private EditText phoneNumEdit;
	private EditText mailEdit;
	private EditText remarkEdit;

	/**
	 * Only ever set to true, from the "requireFields" array; left false, a field may be submitted
	 * empty but is still format-checked if filled.
	 */
	private boolean isDeviceNameNeed;
	private boolean isPhoneNumNeed;
	private boolean isEmailNeed;
	private boolean isRemarkNeed;

	/**
	 * Nested Bundle taken from the intent extras under "bundle"; it supplies userName,
	 * requireFields, message, MDMUserAuthType, MDMUserToken and impCloudID to the dialogs and to
	 * the request.
	 */
	private Bundle bundle;

	private Handler handler;

	/**
	 * 加载进度框
	 */
	private LoadingDialog loadingDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_register);
		((MyApplication) getApplicationContext()).addActivity(this);

		loadingDlg = new LoadingDialog(DeviceRegisterActivity.this);

		// getExtras() is dereferenced directly, so this activity has to be started with extras
		// that contain the "bundle" entry.
		bundle = getIntent().getExtras().getBundle("bundle");
		// 判断是否需要直接显示设备审核详情对话框
		if (getIntent().hasExtra("showDlg")) {
			showDeviceApprovalDetailsDlg();
		} else {
			showDeviceRegisterDlg();
		}

		// The handler is only read in the WebService callbacks, which run after a register click,
		// so creating it after the first dialog is shown still leaves it set in time.
		handMessage(); // 初始化handler，处理消息

	}

	/**
	 * 显示设备注册对话
	 */
	private void showDeviceRegisterDlg() {
		// A new dialog is built on every call and replaces the field, so the dialog that
		// dimissAllDlg closes later is the latest form.
		deviceRegisterDlg = new MyDialog(DeviceRegisterActivity.this,
				R.layout.dialog_device_register, MyDialog.KIND_INFO);
		initDeviceRegisterView(); // 初始化设备注册对话框的View，并为各控件设置监听
		deviceRegisterDlg.show();
	}

	/**
	 * 初始化注册对话框
	 */
	private void initDeviceRegisterView() {

		deviceNameEdit = (EditText) deviceRegisterDlg
				.findViewById(R.id.device_name_edit);
		phoneNumEdit = (EditText) deviceRegisterDlg
				.findViewById(R.id.phone_num_edit);
		mailEdit = (EditText) deviceRegisterDlg.findViewById(R.id.mail_edit);
		remarkEdit = (EditText) deviceRegisterDlg.findViewById(R.id.remark_edit);
		
		// The phone field is pre-filled from AppUtil but stays editable, and it is validated like
		// typed input on submit.
		phoneNumEdit.setText(AppUtil.getPhoneNum(getApplicationContext()));

		ImageView deviceNameImg = (ImageView) deviceRegisterDlg
				.findViewById(R.id.device_name_img);
		ImageView phoneNumImg = (ImageView) deviceRegisterDlg
				.findViewById(R.id.phone_num_img);
		ImageView mailImg = (ImageView) deviceRegisterDlg
				.findViewById(R.id.mail_img);
		ImageView remarkImg = (ImageView) deviceRegisterDlg
				.findViewById(R.id.remark_img);

		RelativeLayout backLayout = (RelativeLayout) deviceRegisterDlg
				.findViewById(R.id.back_layout);
		// The back area, the register button and the detail icon share one listener that
		// dispatches on the view id.
		backLayout.setOnClickListener(deviceRegisterOnClickListener);

		Button registerBtn = (Button) deviceRegisterDlg
				.findViewById(R.id.regesiter_btn);
		registerBtn.setOnClickListener(deviceRegisterOnClickListener);
		
		ImageView device_detail_img = (ImageView)deviceRegisterDlg.findViewById(R.id.device_detail_img);
		device_detail_img.setOnClickListener(deviceRegisterOnClickListener);

		// 若从bundle中取得userName不为空，则设备名称框中设置预置信息：用户名+设备类型。平板电脑用"_pad"，否则用"_mobile"。
		String userName = bundle.getString("userName");
		if (userName != null) {
			// Names of 17 or more characters are cut to their first 16. For example, a
			// 20-character name gives 16 characters plus the device-type suffix.
			if (userName.length() > 16) {
				userName = userName.substring(0, 16);
			}
			
			String deviceType;
			// For example, userName "alice" on a tablet gives "alice" followed by the
			// R.string._pad text; on a phone the R.string._mobile text is used instead.
			if(AppUtil.isTablet(getApplicationContext())){  //如果是平板，则设备类型为"_pad"
				deviceType = getResources().getString(R.string._pad);
			} else{  //否则设备类型为"_mobile"
				deviceType = getResources().getString(R.string._mobile);
			}
			
			EditTextUtils.setText(deviceNameEdit,
					(new StringBuilder(userName)).append(deviceType).toString());
		}

		// 若从bundle中取得requireFields不为空，则根据该信息判断哪些注册项必填，并根据判断结果设置相应的图标
		if (bundle.containsKey("requireFields")) {
			String[] requireFields = bundle.getStringArray("requireFields");
			if(requireFields.length != 0){
				// Each entry is compared with four fixed keys; unknown keys are ignored, and
				// repeating a key just sets the same flag again.
				for (int index = 0; index < requireFields.length; index++) {
					if (requireFields[index].equals("device_name")) {
						isDeviceNameNeed = true;
						deviceNameImg.setVisibility(View.VISIBLE);
					}
					if (requireFields[index].equals("phone_number")) {
						isPhoneNumNeed = true;
						phoneNumImg.setVisibility(View.VISIBLE);
					}
					if (requireFields[index].equals("email")) {
						isEmailNeed = true;
						mailImg.setVisibility(View.VISIBLE);
					}
					if (requireFields[index].equals("remark")) {
						isRemarkNeed = true;
						remarkImg.setVisibility(View.VISIBLE);
					}
				}//end for (int index = 0; index < requireFields.length; index++)
			}//end if(requireFields.length != 0)
		}
	}

	private View.OnClickListener deviceRegisterOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_layout:
				// Backing out of the form closes the whole application through MyApplication.exit
				// rather than returning to a previous screen.
				deviceRegisterDlg.dismiss();
				((MyApplication) getApplicationContext()).exit();
				break;
			case R.id.regesiter_btn:
				String phoneNum = phoneNumEdit.getText().toString();
				String mail = mailEdit.getText().toString();
				String remark = remarkEdit.getText().toString();
				String deviceName = deviceNameEdit.getText().toString();

				// 检测必填项是否为空
				if (isDeviceNameNeed && TextUtils.isEmpty(deviceName)) {
					MyToast.showToast(getApplicationContext(),
							getString(R.string.device_name_cannot_null));
					break;
				}
				if (isPhoneNumNeed && TextUtils.isEmpty(phoneNum)) {
					MyToast.showToast(getApplicationContext(),
							getString(R.string.phone_num_cannot_null));
					break;
				}
				if (isEmailNeed && TextUtils.isEmpty(mail)) {
					MyToast.showToast(getApplicationContext(),
							getString(R.string.mail_cannot_null));
					break;
				}
				if (isRemarkNeed && TextUtils.isEmpty(remark)) {
					MyToast.showToast(getApplicationContext(),
							getString(R.string.remark_cannot_null));
					break;
				}
				// 如果号码不为空并且不是合法号码，返回
				if (!TextUtils.isEmpty(phoneNum) && !CheckFormat.isMobileNum(phoneNum)) {
					MyToast.showToast(getApplicationContext(),
							getString(R.string.telephone_input_illegal));
					break;
				}
				// 如果邮箱不为空并且不是合法邮箱，返回
				if (!TextUtils.isEmpty(mail) && !CheckFormat.isEmail(mail)) {
					MyToast.showToast(getApplicationContext(),
							getString(R.string.email_input_illegal));
					break;
				}
				// The credentials come from the bundle unchanged; a missing key yields null, which
				// is passed on as is.
				String MDMUserAuthType = bundle.getString("MDMUserAuthType");
				String MDMUserToken = bundle.getString("MDMUserToken");
				String impCloudID = bundle.getString("impCloudID");
				deviceRegister(MDMUserAuthType, MDMUserToken, phoneNum, mail, remark, deviceName, impCloudID);

				break;
			case R.id.device_detail_img:
				showMyUUIDDlg();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 设备审批未通过对话框
	 */
	private void showDeviceApprovalDetailsDlg() {
		deviceApprovalDetailsDlg = new MyDialog(DeviceRegisterActivity.this,
				R.layout.dialog_device_approval_details, MyDialog.KIND_INFO);

		// The rejection reason shown to the user is the bundle's "message" string.
		String message = bundle.getString("message");
		TextView reasonText = (TextView) deviceApprovalDetailsDlg
				.findViewById(R.id.reason_text);
		reasonText.setText(message);

		RelativeLayout backLayout = (RelativeLayout) deviceApprovalDetailsDlg
				.findViewById(R.id.back_layout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving the details dialog returns to LoginActivity and finishes this activity,
				// unlike the form's back button, which exits the app.
				deviceApprovalDetailsDlg.dismiss();
				Intent intent = new Intent();
				intent.setClass(
						DeviceRegisterActivity.this.getApplicationContext(),
						LoginActivity.class);
				startActivity(intent);
				DeviceRegisterActivity.this.finish();
			}
		});

		Button registerBtn = (Button) deviceApprovalDetailsDlg
				.findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches from the rejection details to a fresh registration form.
				deviceApprovalDetailsDlg.dismiss();
				showDeviceRegisterDlg();
			}
		});

		deviceApprovalDetailsDlg.show();
	}

	/**
	 * 设备注册
	 * @param MDMUserAuthType MDM 用户认证类型
	 * @param MDMUserToken MDM userToken
	 * @param phoneNum 电话号
	 * @param mail 邮箱
	 * @param remark 备注
	 * @param deviceName 设备名
	 * @param impCloudID impCloudID
	 */
	private void deviceRegister(String MDMUserAuthType, String MDMUserToken,
			String phoneNum, String mail, String remark, String deviceName, String impCloudID) {
		// Without a network connection the request is not sent and no loading dialog or message
		// appears.
		if (CheckNetStatus.isNetworkConnected(getApplicationContext())) {
			loadingDlg.show();
	    	APIService apiService = new APIService(this);
	    	apiService.setAPIInterface(new WebService());
	    	// The device identifier comes from AppUtil.getMyUUID, the same value showMyUUIDDlg
	    	// displays and copies; note that the auth type is passed last here.
	    	apiService.deviceRegister(AppUtil.getMyUUID(DeviceRegisterActivity.this), MDMUserToken,
	    			phoneNum, mail, remark, deviceName, impCloudID, MDMUserAuthType);
	    }
	}

	/**
	 * 初始化Handler，处理消息
	 */
	private void handMessage() {
		// Created in onCreate on the main thread, so the messages that DeviceManageUtil and
		// HandWebErrorData post are handled on the UI thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				Intent intent = new Intent();
				switch (msg.what) {
				// HandWebErrorData.hand receives this code in returnDeviceRegisterFail and posts
				// it back here.
				case DEVICE_REGISTER_FAIL_DLG_DIMISS: // 退出所有存在的对话框，跳转到登录界面
					dimissAllDlg();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					DeviceRegisterActivity.this.finish();
					break;
				case DEVICE_STATUS_NORMAL: // 正常通过审核状态
					showRegisterSuccessDlg(); // 显示注册成功对话框
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 显示注册成功对话框
	 */
	private void showRegisterSuccessDlg() {
		// Not cancelable, so the OK button is the only way out, and it leads to IndexActivity.
		final MyDialog myDialog = new MyDialog(this, R.layout.dialog_one_button,
				MyDialog.KIND_ALERT);
		myDialog.setCancelable(false);
		
		TextView showText = (TextView) myDialog.findViewById(R.id.show_text);
		showText.setText("注册成功");
		
		Button ok_bt = (Button) myDialog.findViewById(R.id.ok_bt);
		ok_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				dimissAllDlg(); // 退出所有存在的对话框
				Intent intent = new Intent();
				intent.setClass(
						DeviceRegisterActivity.this.getApplicationContext(),
						IndexActivity.class);
				startActivity(intent);
				DeviceRegisterActivity.this.finish();
			}
		});
		
		myDialog.show();
	}

	/**
	 * 显示本机的唯一标识对话框
	 */
	private void showMyUUIDDlg() {
		final MyDialog myDialog = new MyDialog(DeviceRegisterActivity.this, R.layout.dialog_two_buttons, MyDialog.KIND_ALERT);
		TextView text = (TextView) myDialog.findViewById(R.id.text);
		Button okBtn = (Button) myDialog.findViewById(R.id.ok_bt);
		Button cancelBtn = (Button) myDialog.findViewById(R.id.cancel_bt);
		
		text.setText("设备唯一标识："+AppUtil.getMyUUID(this));
		okBtn.setText("复制");
		cancelBtn.setText("取消");
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// Copies the same identifier the dialog shows, as plain text labelled "clip".
				ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				c.setPrimaryClip(ClipData.newPlainText("clip",AppUtil.getMyUUID(DeviceRegisterActivity.this)));
				MyToast.showToast(getApplicationContext(), "已复制到粘贴板。");
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				
			}
		});
		myDialog.show();
	}
	
	/**
	 * 退出所有存在的对话框
	 */
	private void dimissAllDlg() {
		// Each dialog exists only if its path was taken (the details dialog only when "showDlg"
		// was present), hence the null checks before dismissing.
		if (deviceRegisterDlg != null) {
			if (deviceRegisterDlg.isShowing()) {
				deviceRegisterDlg.dismiss();
			}
		}

		if (deviceApprovalDetailsDlg != null) {
			if (deviceApprovalDetailsDlg.isShowing()) {
				deviceApprovalDetailsDlg.dismiss();
			}
		}
	}
	
	/**
	 * Receives the registration response; a new instance is attached to each APIService request.
	 */
	private class WebService extends APIInterfaceInstance {
		
		@Override
		public void returnDeviceRegisterSuccess(GetDeviceCheckResult getDeviceCheckResult) {
			// The loading dialog is closed before either outcome is handled, so a failure dialog
			// is never covered by the spinner.
			if (loadingDlg != null && loadingDlg.isShowing()) {
				loadingDlg.dismiss();
			}
			
			// DeviceManageUtil gets the activity's handler, through which it can post
			// DEVICE_STATUS_NORMAL to trigger the success dialog.
			DeviceManageUtil deviceManageUtil = new DeviceManageUtil(
					DeviceRegisterActivity.this, handler, null, null, null,
					getDeviceCheckResult);
			String error = getDeviceCheckResult.getError();
			
			// 若返回的error信息不为空，则显示注册失败对话框
			if (!TextUtils.isEmpty(error)) {
				// A non-empty error string takes priority over the returned state, which is then
				// not examined.
				deviceManageUtil.showRegisterFailDlg(error);
			} else {
				// 处理设备注册返回信息
				deviceManageUtil.handCheckResult(getDeviceCheckResult.getState());
			}
		}
		
		@Override
		public void returnDeviceRegisterFail(String errorMessage) {
			if (loadingDlg != null && loadingDlg.isShowing()) {
				loadingDlg.dismiss();
			}
			// Passes DEVICE_REGISTER_FAIL_DLG_DIMISS as the code to post back, which closes the
			// dialogs and returns to login.
			HandWebErrorData.hand(DeviceRegisterActivity.this, errorMessage,
					handler, null, null, null, null, DEVICE_REGISTER_FAIL_DLG_DIMISS);
		}
	
	}

}
