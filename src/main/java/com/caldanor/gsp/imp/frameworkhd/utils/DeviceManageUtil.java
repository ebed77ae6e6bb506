/*
 * Runs a device registration check against the server and turns the reported state into messages
 * to the caller's handler, warning dialogs, or a jump to the registration screen. deviceCheck
 * sends the request with this object registered as the API callback. returnDeviceCheckSuccess
 * stores the result and then does one of two things: it shows a failure dialog when an error text
 * is present, or it keeps the required fields and dispatches on the state in handCheckResult. Each
 * known state other than normal sends a warning code to the caller before acting. On request
 * failure a fail code is sent, and the dismissal of the error dialog is relayed back through an
 * internal handler. The navigation paths start the next activity and then finish the current one.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.api.APIInterfaceInstance;
import com.caldanor.gsp.imp.frameworkhd.api.APIService;
import com.caldanor.gsp.imp.frameworkhd.bean.GetDeviceCheckResult;
import com.caldanor.gsp.imp.frameworkhd.ui.DeviceRegisterActivity;
import com.caldanor.gsp.imp.frameworkhd.ui.LoginActivity;
import com.caldanor.gsp.imp.frameworkhd.widget.MyDialog;

/**
 * <p>
 *   设备管理流程
 * </p>
 */
public class DeviceManageUtil extends APIInterfaceInstance{

    // MDM设备状态
    private static final int STATUS_NOT_REGISTERED = 0;// 没有登记
    /**
     * These values are compared against the state of the check result in handCheckResult; any
     * other value falls into the default branch and nothing happens.
     */
    private static final int STATUS_NORMAL = 1;// 正常
    private static final int STATUS_DISABLE = 2;// 被停用
    private static final int STATUS_WAITING_VERIFY = 3;// 登记待审核
    private static final int STATUS_REVIEW_REJECT = 4;// 审核被驳回
    private static final int STATUS_IN_BLACKLIST = 5;// 黑名单

    /**
     * Codes 27 to 31 are message what values sent to the caller's handler, so the caller must
     * switch on these same numbers; they are separate from the state values above.
     */
    private static final int DEVICE_STATUS_NORMAL = 27;// 设备登记信息正常

    private static final int DEVICE_STATUS_WARNING = 28;// 设备登记信息异常

    private static final int DEVICE_CHECK_FAIL = 29;// 设备检查失败
    /**
     * Used as the dismissal code handed to HandWebErrorData and also as the code forwarded to the
     * caller, so 31 passes through unchanged.
     */
    private static final int DEVICE_CHECK_FAIL_DLG_DISMISS = 31;// 设备检查失败提示框关闭

    /**
     * Set by the six-argument constructor or by returnDeviceCheckSuccess; goDeviceApprovalDetails
     * reads its message, so it must be set before a review-rejected state is handled.
     */
    private GetDeviceCheckResult getDeviceCheckResult;
    /**
     * Filled only by returnDeviceCheckSuccess and null until then; the navigation methods add it
     * to the bundle only when it is non-null and non-empty.
     */
    private String[] requireFields = null;// 需要用户填写的字段在MDM中定义，客户端需要根据具体字段显示对应区域
    private Activity context;
    private LogoutUtil logoutUtil;

    private Handler deviceManageHandler;
    private Handler handler;
    private String impCloudID;
    private String MDMUserAuthType;//认证类型：IAM、MDM
    private String MDMUserToken;//令牌串

    /**
     * handMessage must run before LogoutUtil is built, because LogoutUtil receives
     * deviceManageHandler, which stays null until handMessage assigns it.
     */
    public DeviceManageUtil(Activity context, Handler handler, String impCloudID, String MDMUserAuthType, String MDMUserToken) {
        this.handler = handler;
        this.context = context;
        this.impCloudID = impCloudID;
        this.MDMUserAuthType = MDMUserAuthType;
        this.MDMUserToken = MDMUserToken;
        handMessage();
        logoutUtil = new LogoutUtil(context, deviceManageHandler);

    }

    /**
     * Same setup as the five-argument form, but it pre-loads a check result so a review-rejected
     * state can read its message without a new request.
     */
    public DeviceManageUtil(Activity context, Handler handler, String impCloudID, String MDMUserAuthType, String MDMUserToken, GetDeviceCheckResult getDeviceCheckResult) {
        this.handler = handler;
        this.context = context;
        this.impCloudID = impCloudID;
        this.MDMUserAuthType = MDMUserAuthType;
        this.MDMUserToken = MDMUserToken;
        handMessage();
        logoutUtil = new LogoutUtil(context, deviceManageHandler);
        this.getDeviceCheckResult = getDeviceCheckResult;
    }

    /**
     * The no-argument Handler binds to the current thread's Looper, so construction must happen on
     * a Looper thread. It reacts only to the dismiss code, forwards that same code to the caller,
     * and drops any other message.
     */
    private void handMessage() {
        deviceManageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DEVICE_CHECK_FAIL_DLG_DISMISS:
                        handler.sendEmptyMessage(DEVICE_CHECK_FAIL_DLG_DISMISS);
                        break;
                }
            }
        };
    }

    /**
     * The caller's handler is told first, with 27 for normal and 28 for the other listed states,
     * before any dialog opens or the screen is left. For example, state 4 sends 28, reads UserName
     * from the app state map, and opens the registration screen in approval-details mode.
     */
    public void handCheckResult(int state) {
        switch (state) {
            case STATUS_NORMAL:
                // 设备信息正常
                // 直接登录
                handler.sendEmptyMessage(DEVICE_STATUS_NORMAL);
                break;
            case STATUS_DISABLE:
                // 设备被停用,不能登录
                handler.sendEmptyMessage(DEVICE_STATUS_WARNING);
                // 显示设备被停用，不能登录
                showWraningDlg(STATUS_DISABLE);
                break;
            case STATUS_NOT_REGISTERED:
                // 设备未登记
                // 获取用户名
                String registerUserName = GSPStateToMap.getGSPStateMap(context).get("UserName");
                handler.sendEmptyMessage(DEVICE_STATUS_WARNING);
                // 提示未登记，并进入登记页面
			    MyToast.showToast(context, R.string.device_not_register);
			    // The registration activity is started and the current activity is finished, so
			    // the user does not return here with the back button.
			    goDeviceRegister(registerUserName);
			    break;
            case STATUS_REVIEW_REJECT:
                // 登记被驳回
                // 获取用户名
                String rejectedUserName = GSPStateToMap.getGSPStateMap(context).get("UserName");
                handler.sendEmptyMessage(DEVICE_STATUS_WARNING);
                // 进入登记提交界面
                goDeviceApprovalDetails(rejectedUserName);
                break;
            case STATUS_IN_BLACKLIST: 
                // 设备已进入黑名单，不能登录
                handler.sendEmptyMessage(DEVICE_STATUS_WARNING);
                // 显示设备已被锁定，不能登录
                showWraningDlg(STATUS_IN_BLACKLIST);
                break;
            case STATUS_WAITING_VERIFY:
                // 登记信息待审核，不能登录
                handler.sendEmptyMessage(DEVICE_STATUS_WARNING);
                // 显示审核提示
                showWraningDlg(STATUS_WAITING_VERIFY);
                break;
            default:
                break;
        }
    }

    /**
     * The auth type, token, cloud id and user name travel in a nested Bundle stored under the
     * extra key "bundle", so the receiver must read them from that bundle and not from the intent
     * directly.
     */
    private void goDeviceRegister(String userName) {
        Intent intent = new Intent();
        intent.setClass(context, DeviceRegisterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("MDMUserAuthType", MDMUserAuthType);
        bundle.putString("MDMUserToken", MDMUserToken);
        bundle.putString("impCloudID", impCloudID);
        bundle.putString("userName", userName);
        // The array is omitted when it is null or empty, so in that case the receiver finds no
        // requireFields entry at all.
        if (requireFields != null && requireFields.length > 0) {
            bundle.putStringArray("requireFields", requireFields);
        }
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
        context.finish();
    }

    /**
     * Uses the same extras as goDeviceRegister plus the server message and a showDlg extra set to
     * DeviceApprovalDetails, which lets the same registration activity tell this path apart.
     */
    private void goDeviceApprovalDetails(String userName) {
        Intent intent = new Intent();
        intent.setClass(context, DeviceRegisterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("MDMUserAuthType", MDMUserAuthType);
        bundle.putString("MDMUserToken", MDMUserToken);
        bundle.putString("impCloudID", impCloudID);
        bundle.putString("userName", userName);
        bundle.putString("message", getDeviceCheckResult.getMessage());
        if (requireFields != null && requireFields.length > 0) {
            bundle.putStringArray("requireFields", requireFields);
        }
        intent.putExtra("bundle", bundle);
        intent.putExtra("showDlg", "DeviceApprovalDetails");
        context.startActivity(intent);
        context.finish();
    }

    /**
     * Shows a non-cancelable one-button alert whose text depends on the state; for an unlisted
     * state the text view keeps whatever the layout defines.
     */
    private void showWraningDlg(int state) {
        final MyDialog myDialog = new MyDialog(context, R.layout.dialog_one_button, MyDialog.KIND_ALERT);
        myDialog.setCancelable(false);
        TextView showText = (TextView) myDialog.findViewById(R.id.show_text);
        switch (state) {
            case STATUS_DISABLE:
                showText.setText(context.getString(R.string.device_disabled_cannot_login));
                break;
            case STATUS_WAITING_VERIFY:
                // On the registration screen itself a different waiting-for-review string is shown
                // than on any other screen.
                if (context instanceof DeviceRegisterActivity) {
                    showText.setText(context.getString(R.string.register_submit_waitting_verify));
                } else {
                    showText.setText(context.getString(R.string.device_waitting_verify));
                }
                break;
            case STATUS_IN_BLACKLIST:
                showText.setText(context.getString(R.string.device_in_blacklist));
                break;
            default:
                break;
        }
        Button okBtn = (Button) myDialog.findViewById(R.id.ok_bt);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                // Going to login only when not already on it avoids stacking a second login
                // screen; on LoginActivity the button just closes the dialog.
                if (!(context instanceof LoginActivity)) {
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    context.startActivity(intent);
                    context.finish();
                }
            }
        });

        myDialog.show();
    }

    /**
     * Two-button alert: confirm opens registration with the same extras as goDeviceRegister, and
     * cancel returns to login unless login is already showing.
     */
    private void showNeedRegisterDlg(final String userName) {
        final MyDialog myDialog = new MyDialog(context, R.layout.dialog_two_buttons, MyDialog.KIND_ALERT);
        myDialog.setCancelable(false);
        TextView showText = (TextView) myDialog.findViewById(R.id.text);
        showText.setText(context.getString(R.string.device_not_register));
        Button okBtn = (Button) myDialog.findViewById(R.id.ok_bt);
        okBtn.setText(context.getString(R.string.go_registe));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(context, DeviceRegisterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("MDMUserAuthType", MDMUserAuthType);
                bundle.putString("MDMUserToken", MDMUserToken);
                bundle.putString("impCloudID", impCloudID);
                bundle.putString("userName", userName);
                if (requireFields != null && requireFields.length > 0) {
                    bundle.putStringArray("requireFields", requireFields);
                }
                intent.putExtra("bundle", bundle);
                context.startActivity(intent);
                context.finish();
            }
        });
        Button cancelBtn = (Button) myDialog.findViewById(R.id.cancel_bt);
        cancelBtn.setText(context.getString(R.string.no_thanks));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                if (!(context instanceof LoginActivity)) {
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    context.startActivity(intent);
                    context.finish();
                }
            }
        });

        myDialog.show();
    }

    /**
     * The server error is appended directly to the failure prefix. Retry opens registration with
     * the stored user name, except on the registration screen itself, where it only closes the
     * dialog; OK returns to login unless already there.
     */
    public void showRegisterFailDlg(String error) {
        final MyDialog myDialog = new MyDialog(context, R.layout.dialog_two_buttons, MyDialog.KIND_ALERT);
        myDialog.setCancelable(false);
        TextView showText = (TextView) myDialog.findViewById(R.id.text);
        showText.setText(context.getString(R.string.registe_fail)  + error);
        Button okBtn = (Button) myDialog.findViewById(R.id.ok_bt);
        okBtn.setText(context.getString(R.string.registe_again));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                if (!(context instanceof DeviceRegisterActivity)) {
                    goDeviceRegister(GSPStateToMap.getGSPStateMap(context).get("UserName"));
                }
            }
        });
        Button cancelBtn = (Button) myDialog.findViewById(R.id.cancel_bt);
        cancelBtn.setText(context.getString(R.string.ok));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                if (!(context instanceof LoginActivity)) {
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    context.startActivity(intent);
                    context.finish();
                }
            }
        });

        myDialog.show();
    }

    /**
     * 产生http请求
     */
    public void deviceCheck() {

        // The result arrives later through returnDeviceCheckSuccess or returnDeviceCheckFail,
        // since this object is the API callback; the device id comes from AppUtil.getMyUUID.
        APIService apiServices = new APIService(context);
        apiServices.setAPIInterface(this);
        apiServices.deviceCheck(AppUtil.getMyUUID(context), impCloudID, MDMUserAuthType, MDMUserToken);

    }

    @Override
    public void returnDeviceCheckSuccess(GetDeviceCheckResult getDeviceCheckResult) {

        // Stored before branching so a later review-rejected path can read its message.
        this.getDeviceCheckResult = getDeviceCheckResult;
        // A non-empty error text takes priority over the state; in that case requireFields is not
        // updated and no state is dispatched.
        if (!TextUtils.isEmpty(getDeviceCheckResult.getError())) {
            showRegisterFailDlg(getDeviceCheckResult.getError());
        } else {
            requireFields = getDeviceCheckResult.getRequiredFields();
            handCheckResult(getDeviceCheckResult.getState());
        }
    }

    @Override
    public void returnDeviceCheckFail(String error) {
        // The caller receives 29 at once; HandWebErrorData is given deviceManageHandler and code
        // 31, which handMessage forwards to the caller when it arrives.
        handler.sendEmptyMessage(DEVICE_CHECK_FAIL);
        HandWebErrorData.hand(context, error, deviceManageHandler,
                null, null, null, null, DEVICE_CHECK_FAIL_DLG_DISMISS);
    }
}
