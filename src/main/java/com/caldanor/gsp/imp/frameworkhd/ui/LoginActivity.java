/*
 * Runs the login screen. It restores saved credentials and connection settings from
 * MySharedPreference, and it shows certificate, Windows-domain or plain username fields according
 * to the saved auth type code. Every network call runs on a new thread that stores its raw result
 * in a field and posts a handling code to the static handler. On the UI thread, the handler passes
 * that result's map to HandWebServiceData.hand together with a success code, then reacts when the
 * success message arrives. Server setup chains checkUpdate, getServerInfo and initServerData. The
 * forgotten-password path chains getMode, getCaptcha with a 60-second countdown, verifyCaptcha,
 * which keeps a token, and resetPassword.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.api.WebService;
import com.caldanor.gsp.imp.frameworkhd.api.WebServiceImpl;
import com.caldanor.gsp.imp.frameworkhd.bean.BoolenResult;
import com.caldanor.gsp.imp.frameworkhd.bean.CheckUpdateInfo;
import com.caldanor.gsp.imp.frameworkhd.bean.GetCaptchaResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetLoginResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetModeResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetPwPolicyResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetServerInfoResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetStringResult;
import com.caldanor.gsp.imp.frameworkhd.utils.CheckFormat;
import com.caldanor.gsp.imp.frameworkhd.utils.CheckNetStatus;
import com.caldanor.gsp.imp.frameworkhd.utils.DeviceManageUtil;
import com.caldanor.gsp.imp.frameworkhd.utils.GetFile;
import com.caldanor.gsp.imp.frameworkhd.utils.HandWebServiceData;
import com.caldanor.gsp.imp.frameworkhd.utils.LoginConfig;
import com.caldanor.gsp.imp.frameworkhd.utils.LoginMethod;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;
import com.caldanor.gsp.imp.frameworkhd.utils.MyToast;
import com.caldanor.gsp.imp.frameworkhd.utils.ServerNotSupportDlg;
import com.caldanor.gsp.imp.frameworkhd.utils.VersionUpdate;
import com.caldanor.gsp.imp.frameworkhd.utils.showDlg;
import com.caldanor.gsp.imp.frameworkhd.widget.LoadingDialog;
import com.caldanor.gsp.imp.frameworkhd.widget.MyDialog;
import com.caldanor.imp.ImpActivity;
import com.caldanor.imp.plugin.barcode.scan.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The int constants below are Message.what codes for the handler, except the COMMAND_ values,
 * which are compared against CheckUpdateInfo.getUpdateOpinion. Those two sets overlap:
 * COMMAND_OPTIONAL, COMMAND_MUST and COMMAND_APPNOTMATCH equal LOGIN_SUCCESS, LOGIN_FAIL and
 * GET_UPDATEINFO_SUCCESS, so an update command must never be posted as a message. Several codes,
 * such as LOGIN_SUCCESS, DEVICE_STATUS_NORMAL, OPTIONAL_UPDATE_CANCEL and JUMP_TO_SCAN, are not
 * sent anywhere in this class. They arrive through the handler given to LoginConfig, LoginMethod,
 * VersionUpdate and DeviceManageUtil, or through the public static field.
 */
public class LoginActivity extends Activity
{
    /**
     * 登录成功
     */
    protected static final int LOGIN_SUCCESS = 1;
    
    /**
     * 登陆失败
     */
    protected static final int LOGIN_FAIL = 2;
    
    /**
     * 获取更新信息成功
     */
    protected static final int GET_UPDATEINFO_SUCCESS = 3;
    
    /**
     * 获取更新信息失败
     */
    protected static final int GET_UPDATEINFO_FAIL = 4;
    
    /**
     * 重连登陆失败
     */
    protected static final int RECOVER_LOGIN_FAIL = 6;
    
    /**
     * 获取serverinfo成功
     */
    protected static final int GET_SERVERINFO_SUCCESS = 7;
    
    /**
     * 获取serverinfo失败
     */
    protected static final int GET_SERVERINFO_FAIL = 8;
    
    /**
     * 获取验证码成功
     */
    protected static final int GET_CAPTCHA_SUCCESS = 9;
    
    /**
     * 获取验证码失败
     */
    protected static final int GET_CAPTCHA_FAIL = 10;
    
    /**
     * 更新获取验证码按钮的信息
     */
    protected static final int UPDATE_COUNT = 11;
    
    /**
     * 倒计时结束
     */
    protected static final int COUNT_TO_ZERO = 12;
    
    /**
     * 获取token成功
     */
    protected static final int GET_TOKEN_SUCCESS = 13;
    
    /**
     * 获取token失败
     */
    protected static final int GET_TOKEN_FAIL = 14;
    
    /**
     * 获取模式成功
     */
    protected static final int GET_MODE_SUCCESS = 15;
    
    /**
     * 重置密码失败
     */
    protected static final int RESET_PW_FAIL = 17;
    
    /**
     * 重置密码成功
     */
    protected static final int RESET_PW_SUCCESS = 18;
    
    /**
     * DEMO登录失败
     */
    protected static final int LOGIN_DEMO_FAIL = 21;
    
    /**
     * 证书异常
     */
    protected static final int CERT_ERROR = 22;
    
    /**
     * 启动扫描
     */
    protected static final int JUMP_TO_SCAN = 25;
    
    /**
     * 设备状态正常
     */
    protected static final int DEVICE_STATUS_NORMAL = 27;
    
    /**
     * 选择可更新
     */
    protected static final int OPTIONAL_UPDATE_CANCEL = 20;
    
    /** 处理更新的banben。 */
    protected static final int HANDLE_GET_UPDATEINFO = 30;
    
    /** 处理恢复登陆的msg。 */
    protected static final int HANDLER_RECOVER_LOGIN = 31;
    
    /** 处理模式返回消息。 */
    protected static final int HANDLE_GET_MODE = 32;
    
    /** 处理serverinfo消息。 */
    protected static final int HANDLE_GET_SERVERINFO = 33;
    
    /** 处理获取验证码消息。 */
    protected static final int HANDLER_GET_CAPTCHA = 34;
    
    /** 处理获取token消息。 */
    protected static final int HANDLE_GET_TOKEN = 35;
    
    /** 处理重置密码消息。 */
    protected static final int HANDLE_RESET_PW = 36;
    
    /** 处理获取密码策略消息 */
    protected static final int HAND_GET_PW_POLICY = 37;
    
    /** 处理获取密码策略成功消息 */
    protected static final int GET_PW_POLICY_SUCCESS = 38;
    
    /** 处理重置密码成功消息 */
    protected static final int HAND_RESET_PW = 39;
    
    /** 重置密码成功消息 */
    protected static final int RESET_PW_INSPIRE_SUCCESS = 40;
    
    /** 重置密码处理消息 */
    protected static final int HAND_RESET_PW_FOR_INSPIRE = 41;
    
    /** 根据采集器的情况显示修改密码框 **/
    protected static final int SHOW_MODIFYPW_FOR_INSPIRE = 42;
    
    /**
     * 服务器不支持
     */
    protected static final int SERVER_NOT_SUPPORT = 60;
    
    /**
     * 指令：不需要更新
     */
    protected static final int COMMAND_DONOTNEED = 0;
    
    /**
     * 指令：可选
     */
    protected static final int COMMAND_OPTIONAL = 1;
    
    /**
     * 指令：强制
     */
    protected static final int COMMAND_MUST = 2;
    
    /**
     * 指令:客户端版本不匹配
     */
    protected static final int COMMAND_APPNOTMATCH = 3;
    
    /** IP设置 */
    private EditText serverIPEdit;
    
    /** 显示ip的edit */
    private TextView ipText;
    
    /** 实例名称 */
    private TextView instanceEdit;
    
    /** 验证方式的编辑框属性值 */
    private TextView authTypeEdit;
    
    /** 用户名称输入框 */
    private EditText userNameEdit;
    
    /**
     * Username field inside the forgotten-password dialog. It is bound in showForgetpwDlg, so it
     * stays null until that dialog has been shown once.
     */
    private EditText userNameDlgEdit;
    
    /** 密码输入框 */
    private EditText passwordEdit;
    
    /** 验证码输入框 */
    private EditText captchaEdit;
    
    /** 域名输入框 */
    private EditText dominNameEdit;
    
    /** 登录bt */
    private Button loginBt = null;
    
    /** 页面跳转获取验证码 */
    private Button getCaptchaBt;
    
    /** 选择日期的edit */
    private EditText dateEdit;
    
    /** 域名的布局 */
    private RelativeLayout domainNameLayout;
    
    /** 时间选择布局 */
    private RelativeLayout datePickerLayout;
    
    /** 证书选择布局 */
    private RelativeLayout certLayout;
    
    /**
     * Row that holds the main username field. initLayout hides it for certificate login, and login
     * skips the empty-username check while it is hidden.
     */
    private RelativeLayout userNameLayout;
    
    /** 保存状态的check box */
    private CheckBox statusCBox;
    
    /** 忘记密码的布局 */
    private LinearLayout forgetPwLayout;
    
    /** 服务器设置按钮 */
    private LinearLayout serverSettingBt;
    
    /**
     * Progress dialog shared by every network method. Each method shows it before starting its
     * thread, and the handler dismisses it on any message except LOGIN_SUCCESS.
     */
    private LoadingDialog loadingDlg;
    
    /** dialog */
    private MyDialog fillIPDlg;
    
    /**
     * Built once in init and reused on every showForgetpwDlg call, whereas the other MyDialog
     * fields are rebuilt each time they are shown.
     */
    private MyDialog forgetPwDlg;
    
    /**
     * Overlay inside the forgotten-password dialog. It is made visible on SERVER_NOT_SUPPORT, and
     * tapping it shows the not-supported notice again.
     */
    private RelativeLayout forgetPwCoverLayout;
    
    /**
     * Rebuilt on every showConfigLoginDlg call; its views feed ipText, instanceEdit, authTypeEdit
     * and useSSLCheckbox.
     */
    private MyDialog configLoginDlg;
    
    /**
     * Rebuilt by showResetDlg once a token arrives, and dismissed on RESET_PW_SUCCESS or from its
     * back row.
     */
    private MyDialog resetPwDlg;
    
    /**
     * One-button alert rebuilt on each showCaptchaInputErrorDlg call, showing
     * captchaInputErrorText.
     */
    private MyDialog captchaInputErrorDlg;
    
    private String captchaInputErrorText;
    
    /**
     * Dialog for changing an expired password. It is rebuilt on every show and dismissed on
     * RESET_PW_INSPIRE_SUCCESS.
     */
    private MyDialog modifyPwForExpiredDlg;
    
    /** 是否显示业务日期的checkbox */
    private CheckBox showDateCheckbox;
    
    /** 是否使用ssl的checkbox */
    private CheckBox useSSLCheckbox, useIpSSLCheckbox;
    
    /**
     * 替代Handler
     */
    public static Handler handler;
    
    /**
     * Auth type code read from preferences in init. initServerData and initLayout read it again
     * into locals of the same name.
     */
    private String savedTypeCode;
    
    /** 选择证书的edit */
    private EditText certEdit;
    
    /**
     * Seconds left in the captcha countdown. startCount sets it on the UI thread, while the Timer
     * thread decrements it and sends it as msg.obj.
     */
    private int count;
    
    /**
     * Certificate paths with the external storage prefix removed. They share indexes with
     * certFiles and certSelectPositon.
     */
    private String[] certFileArray;
    
    /**
     * Set from the password field only when the certificate row is visible. Otherwise it keeps its
     * earlier value, which is null before the first certificate login.
     */
    private String certPassword;
    
    /**
     * List of .pfx files found under the external storage root, filled by ifHasCertFile and
     * getCertFiles. The cert_edit click reads its size, so one of them must have run first.
     */
    private List<String> certFiles;
    
    /**
     * Created in init. getCaptcha and verifyCaptcha replace it from their worker threads, while
     * getServerInfo, checkUpdate, getPwPolicy and the three-argument resetPassword use whichever
     * instance is current.
     */
    private WebService webService;
    
    /**
     * Replaced as a whole by initServerData. instanceSelPosition indexes into it, and
     * saveConfigIPInfo reads the selected entry's code.
     */
    private List<GetServerInfoResult.AppInstances> appInstancesList = new ArrayList<GetServerInfoResult.AppInstances>();
    
    /**
     * Replaced as a whole by initServerData. authTypeSelPosition indexes into it, and its op
     * values decide between certificate, Windows and plain layouts.
     */
    private List<GetServerInfoResult.ClientAuthTypes> clientAuthTypesList = new ArrayList<GetServerInfoResult.ClientAuthTypes>();
    
    /**
     * Index of the chosen auth type in clientAuthTypesList and authTypeArray. It is set by
     * initServerData or by the picker.
     */
    private int authTypeSelPosition;
    
    /**
     * Index of the chosen instance in appInstancesList and instancesArray. It is set by
     * initServerData or by the picker.
     */
    private int instanceSelPosition;
    
    /**
     * 证书选择的position。
     */
    private int certSelectPositon;
    
    /**
     * Display texts of the auth types, index-aligned with clientAuthTypesList.
     */
    private String[] authTypeArray;
    
    /**
     * Display names of the instances, index-aligned with appInstancesList.
     */
    private String[] instancesArray;
    
    /**
     * Written by the checkUpdate thread before it posts HANDLE_GET_UPDATEINFO. The handler and
     * executeCommand then read it on the UI thread.
     */
    private CheckUpdateInfo checkUpdateInfo;
    
    /**
     * Address typed into the fill-IP dialog. It is set when the complete text is tapped and handed
     * to MyApplication on GET_UPDATEINFO_SUCCESS. Several methods declare a local with the same
     * name that shadows it.
     */
    private String serverIP;
    
    /** 是否是返回键返回 */
    private boolean isBackClick = false;
    
    /**
     * Becomes true only after initServerData finds at least one instance and one auth type. Until
     * then, taps on the instance and auth type rows do nothing, so the pickers never open on
     * arrays that have not been built.
     */
    private boolean isCanClick = false;
    
    /**
     * Like the other result fields below, this is filled on a worker thread and read by the
     * handler after the matching handling message. A newer request overwrites the older result.
     */
    private GetCaptchaResult getCaptchaResult;
    
    /**
     * Holds the recovery mode result. GET_MODE_SUCCESS turns its mode number into text.
     */
    private GetModeResult getModeResult;
    
    /**
     * Captcha verification result. Its map decides whether GET_TOKEN_SUCCESS follows.
     */
    private GetStringResult stringResult;
    
    /**
     * Password policy result. Its description is shown in policyText.
     */
    private GetPwPolicyResult getPwPolicyResult;
    
    /**
     * Shared by both reset paths: HANDLE_RESET_PW and HAND_RESET_PW_FOR_INSPIRE read it.
     */
    private BoolenResult boolenResult;
    
    /**
     * Dialog theme passed to the date, instance, auth type and certificate pickers.
     */
    private int theme = android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
    
    /**
     * Mirrors the remember checkbox. When false, saveLoginInfo stores an empty password or
     * certificate password, and the restore steps leave passwordEdit untouched.
     */
    private boolean isRememberStatus;
    
    /**
     * Kept in step with the isSSLused preference. Both SSL checkboxes write that preference on
     * every change.
     */
    private boolean isSSLused;
    
    /**
     * Whether the business date row is shown. It is saved only through saveConfigIPInfo.
     */
    private boolean isShowBizDate;
    
    /**
     * Starts empty so that the length calls in init are safe. Later it is overwritten from
     * preferences, from the login field or from the forgotten-password dialog, so the reset calls
     * send whichever value was read last.
     */
    private String userName = "";
    
    private String password;
    
    private String date;
    
    private String certPath;
    
    private String dominName;
    
    /**
     * Auth type code loaded from preferences at each login attempt.
     */
    private String typeCode;
    
    /**
     * Written by the getServerInfo thread, then read by HANDLE_GET_SERVERINFO and initServerData.
     */
    private GetServerInfoResult serverInfo;
    
    private String confirmPw;
    
    /**
     * Result of the last successful login, taken from msg.obj.
     */
    private GetLoginResult loginResult;
    
    /**
     * Field of the reset dialog, rebound on each showResetDlg call. showModifyPwForExpiredDlg uses
     * its own locals with the same names instead.
     */
    private EditText newPwEdit;
    
    private EditText confirmPwEdit;
    
    /**
     * Set only when verifyCaptcha gets status code 200. resetPassword(String) sends it, so a
     * failed verification leaves any earlier token in place.
     */
    private String token;
    
    /**
     * Captcha text read from captchaEdit when next step is tapped. verifyCaptcha's thread reads
     * this field.
     */
    private String captcha;
    
    /**
     * Instance code loaded from preferences by showForgetpwDlg, login and getPwPolicy. The captcha
     * and reset calls send it.
     */
    private String appCode;
    
    /**
     * Non-null while a countdown task is scheduled. startCount never schedules a second task, and
     * both GET_TOKEN_SUCCESS and the task's own last run set it back to null.
     */
    private TimerTask timerTask;
    
    /**
     * Created with the activity. startCount makes a new one only if this is null.
     */
    private Timer timer = new Timer();
    
    /**
     * Policy label in the expired-password dialog, bound just before getPwPolicy runs.
     */
    private TextView policyText;
    
    /**
     * Mode label in the forgotten-password dialog, bound in showForgetpwDlg before getMode runs.
     */
    private TextView modeText;
    
    /**
     * Built in init with the handler; runs the demo login and closes its own loading dialog.
     */
    private LoginConfig loginConfig;
    
    /**
     * Holds the chosen business date. It starts at the current day and supplies both the picker's
     * initial date and the text written by updateDate.
     */
    private Calendar cal = Calendar.getInstance();
    
    /**
     * One listener serves both the login screen and the config dialog, dispatching on the view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.datepicker: // 选择日期
                // The picker opens on the date held in cal, and dateLister writes the choice back
                // into cal.
                DatePickerDialog dateDlg = new DatePickerDialog(LoginActivity.this,
                        theme,
                        dateLister,
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                // An empty BitmapDrawable replaces the window background, as it does for the other
                // pickers here.
                dateDlg.getWindow().setBackgroundDrawable(new BitmapDrawable());
                dateDlg.setTitle(getString(R.string.please_check_date));
                dateDlg.show();
                break;
            
            case R.id.cert_edit:
                // The picker only opens when there are two or more certificates; with one or none
                // there is nothing to choose.
                if (certFiles.size() > 1)
                {
                    
                    showSelectCertDlg();
                }
                break;
            
            case R.id.login_bt:
                login();
                break;
            
            case R.id.foget_pwd_layout:
                showForgetpwDlg();
                break;
            
            case R.id.server_config_layout:
                showConfigLoginDlg();
                break;
            
            case R.id.server_ip_layout:
                showFillIPDlg();
                break;
            
            // Blocked until initServerData has built instancesArray and set isCanClick.
            case R.id.instance_layout:
                if (isCanClick)
                    showSelectInstanceDlg();
                break;
            
            // Blocked until initServerData has built authTypeArray and set isCanClick.
            case R.id.authtype_layout:
                if (isCanClick)
                    showSelectAuthTypeDlg();
                break;
            
            default:
                break;
            
            }
            
        }
    };
    
    /**
     * Keeps the flag fields in step with the checkboxes of the login screen, the config dialog and
     * the fill-IP dialog.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            switch (buttonView.getId())
            {
            case R.id.checkBox_two: // 保存状态
                // Held only in memory here; login writes it to preferences on the next attempt.
                isRememberStatus = isChecked;
                break;
            case R.id.is_ssl_used: // 是否使用ssl
                // The SSL choice is saved at once, unlike the remember and business-date boxes,
                // which wait for login or saveConfigIPInfo.
                isSSLused = isChecked;
                MySharedPreference.saveInfo(getApplicationContext(),
                        "isSSLused",
                        isSSLused);
                break;
            case R.id.isip_ssl_used: // 是否使用ssl
                isSSLused = isChecked;
                // Ticking the fill-IP box also ticks the config dialog's box when it exists. That
                // fires this listener again for is_ssl_used, which saves the same value a second
                // time.
                if (null != useSSLCheckbox)
                    useSSLCheckbox.setChecked(isChecked);
                MySharedPreference.saveInfo(getApplicationContext(),
                        "isSSLused",
                        isSSLused);
                break;
            case R.id.show_date_checkbox: // 是否启用业务时间
                // Saved only when the config dialog's complete row calls saveConfigIPInfo.
                isShowBizDate = isChecked;
                break;
            
            }
            
        }
    };
    
    /**
     * Attached to the server address, username and certificate fields. Any edit to them empties
     * passwordEdit, so changing the account, certificate or server address clears the password
     * field.
     */
    private TextWatcher ediTextWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            
        }
        
        @Override
        public void afterTextChanged(Editable s)
        {
            // Only a field that has visible characters is cleared; a field holding only spaces is
            // left as it is.
            String realPasswrod = passwordEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(realPasswrod))
            {
                passwordEdit.setText("");
            }
            
        }
    };
    
    private DatePickerDialog.OnDateSetListener dateLister = new DatePickerDialog.OnDateSetListener()
    {
        
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            // Writes the picked date into cal, so the picker's next opening starts there too.
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDate();
            
        }
    };
    
    /**
     * Handles the buttons of both the forgotten-password dialog and the reset dialog, dispatching
     * on the view id.
     */
    private View.OnClickListener onForgetClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.back_layout:
                forgetPwDlg.dismiss();
                break;
            case R.id.get_captcha_bt:
                // Overwrites the shared userName field, because getCaptcha's thread reads the
                // field rather than a parameter.
                userName = userNameDlgEdit.getText().toString();
                if (!TextUtils.isEmpty(userName.trim()))
                {
                    getCaptcha();
                }
                else
                {
                    MyToast.showToast(getApplicationContext(),
                            getString(R.string.username_cannot_null));
                }
                break;
            
            case R.id.next_step_bt:
                // captcha is stored in the field, because verifyCaptcha's thread reads it from
                // there.
                userName = userNameDlgEdit.getText().toString();
                captcha = captchaEdit.getText().toString();
                if (TextUtils.isEmpty(userName.trim()))
                {
                    MyToast.showToast(getApplicationContext(),
                            getString(R.string.username_cannot_null));
                }
                else if (TextUtils.isEmpty(captcha.trim()))
                {
                    MyToast.showToast(getApplicationContext(),
                            getString(R.string.captcha_cannot_null));
                }
                else
                {
                    // appCode was loaded from preferences when showForgetpwDlg opened the dialog.
                    verifyCaptcha(userName, appCode);
                }
                break;
            
            case R.id.complete_bt:
                // Reads from the reset dialog's fields, which showResetDlg must have bound.
                String newPw = newPwEdit.getText().toString();
                confirmPw = confirmPwEdit.getText().toString();
                if (TextUtils.isEmpty(newPw))
                {
                    
                    MyToast.showToast(getApplicationContext(),
                            getString(R.string.newpw_cannot_null));
                    
                }
                else if (TextUtils.isEmpty(confirmPw))
                {
                    MyToast.showToast(getApplicationContext(),
                            getString(R.string.confirmpw_cannot_null));
                }
                else if (!newPw.equals(confirmPw))
                {
                    MyToast.showToast(getApplicationContext(),
                            getString(R.string.pw_not_match));
                }
                else
                {
                    // Uses the userName, appCode and token fields together with the confirmed
                    // password; there is no length check here, unlike checkInputAndResetPW.
                    resetPassword(confirmPw);
                }
                break;
            
            case R.id.reset_back_layout:
                resetPwDlg.dismiss();
                break;
            
            default:
                break;
            }
            
        }
        
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        MyApplication.getInstance().addActivity(this);
        init();
        
    }
    
    /**
     * The order of steps matters. handMessage must run before LoginConfig is built, because the
     * handler is passed at construction. Preferences must be read before initLayout, which uses
     * userName, password and isRememberStatus.
     */
    private void init()
    {
        // The remember flag decides below whether the saved password is put into the field.
        isRememberStatus = MySharedPreference.getBooleanInfo(getApplicationContext(),
                "isRememberStatus",
                false);
        
        userName = MySharedPreference.getStringInfo(getApplicationContext(),
                "userName",
                "");
        password = MySharedPreference.getStringInfo(getApplicationContext(),
                "password",
                "");
        
        // Shared service instance used by several request methods.
        webService = new WebServiceImpl(LoginActivity.this);
        // 找回密码对话框
        forgetPwDlg = new MyDialog(this, R.layout.dialog_forgot_pw);
        // The cover overlay stays hidden until SERVER_NOT_SUPPORT makes it visible.
        forgetPwCoverLayout = (RelativeLayout) forgetPwDlg.findViewById(R.id.cover_layout);
        loginBt = (Button) findViewById(R.id.login_bt);
        dominNameEdit = (EditText) findViewById(R.id.domainname_edit);
        userNameEdit = (EditText) findViewById(R.id.username);
        passwordEdit = (EditText) findViewById(R.id.password);
        dateEdit = (EditText) findViewById(R.id.datepicker);
        domainNameLayout = (RelativeLayout) findViewById(R.id.rl_domainname);
        
        serverSettingBt = (LinearLayout) findViewById(R.id.server_config_layout);
        loadingDlg = new LoadingDialog(this);
        
        datePickerLayout = (RelativeLayout) findViewById(R.id.datepickerly);
        statusCBox = (CheckBox) findViewById(R.id.checkBox_two);
        
        forgetPwLayout = (LinearLayout) findViewById(R.id.foget_pwd_layout);
        
        // The captcha button lives in the forgotten-password dialog but is bound here, so the
        // countdown messages can update it at any time.
        getCaptchaBt = (Button) forgetPwDlg.findViewById(R.id.get_captcha_bt);
        getCaptchaBt.setText(getResources().getString(R.string.get_captcha));
        
        certLayout = (RelativeLayout) findViewById(R.id.cert_layout);
        certEdit = (EditText) findViewById(R.id.cert_edit);
        
        userNameLayout = (RelativeLayout) findViewById(R.id.username_layout);
        
        certEdit.setOnClickListener(onClickListener);
        savedTypeCode = MySharedPreference.getStringInfo(getApplicationContext(),
                "typeCode",
                "");
        
        // Creates the handler and stores it in the static field before anything that needs it is
        // built.
        handMessage();
        loginConfig = new LoginConfig(LoginActivity.this, handler);
        statusCBox.setChecked(isRememberStatus);
        userNameEdit.setText(userName);
        Editable editable = userNameEdit.getText();
        // Places the cursor after the restored username.
        int position = userName.length();
        
        Selection.setSelection(editable, position);
        
        // The saved password is shown only when remember was on at the last login.
        if (isRememberStatus)
        {
            passwordEdit.setText(password);
        }
        
        // 点击事件
        loginBt.setOnClickListener(onClickListener);
        dateEdit.setOnClickListener(onClickListener);
        forgetPwLayout.setOnClickListener(onClickListener);
        // Fills dateEdit with cal's date, which starts at today.
        updateDate();
        serverSettingBt.setOnClickListener(onClickListener);
        statusCBox.setOnCheckedChangeListener(checkedChangeListener);
        Intent fromIntent = this.getIntent();
        // Chooses the certificate, Windows or plain layout from the saved type code.
        initLayout();
        // Only the presence of these extras is checked, not their values. isNeedConfigIP opens the
        // fill-IP dialog on top of the config dialog, so ipText and useSSLCheckbox exist when the
        // update result arrives.
        if (fromIntent.hasExtra("isNeedConfigIP"))
        {
            showConfigLoginDlg();
            showFillIPDlg();
        }
        if (fromIntent.hasExtra("isNeedModifyPW"))
        {
            showModifyPwForExpiredDlg();
        }
        
    }
    
    /**
     * 服务端响应的操作
     */
    private void handMessage()
    {
        // The Handler is created on the UI thread, so it runs on that thread's looper. It is
        // stored in the static field, which worker threads and helper classes post to.
        handler = new Handler()
        {
            @Override
            public void handleMessage(android.os.Message msg)
            {
                
                // While isBackClick is true, every message is dropped, including the dismissal of
                // the loading dialog.
                if (isBackClick)
                {
                    return;
                }
                // Every message except LOGIN_SUCCESS closes the loading dialog. LOGIN_SUCCESS
                // keeps it open so that it stays up during the MDM device check.
                if (loadingDlg != null && loadingDlg.isShowing()
                        && msg.what != LOGIN_SUCCESS)
                {
                    loadingDlg.dismiss();
                }
                
                switch (msg.what)
                {
                
                case LOGIN_SUCCESS: // 登陆成功
                    // msg.obj must be a GetLoginResult. Credentials are saved before branching, so
                    // both paths keep them.
                    loginResult = (GetLoginResult) msg.obj;
                    saveLoginInfo();
                    if (!loginResult.getIsEnableMDM())
                    {
                        if (loadingDlg != null && loadingDlg.isShowing())
                        {
                            loadingDlg.dismiss();
                        }
                        // Without MDM, the loading dialog closes and the next screen opens at
                        // once.
                        goIndex();
                    }
                    else
                    {
                        // mdm设备检查
                        DeviceManageUtil deviceManageUtil = new DeviceManageUtil(LoginActivity.this,
                                handler,
                                loginResult.getImpCloudID(),
                                loginResult.getMDMUserAuthType(),
                                loginResult.getMDMUserToken());
                        deviceManageUtil.deviceCheck();
                    }
                    break;
                
                case GET_UPDATEINFO_SUCCESS: // 获取更新信息
                    // Reached after HANDLE_GET_UPDATEINFO has checked the update result. The typed
                    // address only becomes current here, and ipText and useSSLCheckbox belong to
                    // the config dialog, which must already exist.
                    MyApplication.getInstance().setServerIP(serverIP);
                    isSSLused = MySharedPreference.getBooleanInfo(getApplicationContext(),
                            "isSSLused",
                            false);
                    ipText.setText(MyApplication.getInstance().getServerIP());
                    useSSLCheckbox.setChecked(isSSLused);
                    
                    // The opinion is one of the COMMAND_ values; executeCommand maps each to an
                    // action.
                    int updateCommand = checkUpdateInfo.getUpdateOpinion();
                    
                    executeCommand(updateCommand);
                    break;
                
                case GET_SERVERINFO_SUCCESS: // 获取serverinfo成功
                    // Closes the fill-IP dialog if it is open, then fills the instance and auth
                    // type pickers from serverInfo.
                    if (fillIPDlg != null && fillIPDlg.isShowing())
                    {
                        fillIPDlg.dismiss();
                    }
                    initServerData();
                    
                    break;
                
                case GET_CAPTCHA_SUCCESS: // 获取验证码成功
                    MyToast.showToast(getApplicationContext(),
                            getString(R.string.get_captcha_success));
                    
                    // Starts the 60-second countdown that keeps the captcha button disabled.
                    startCount();
                    break;
                
                case GET_CAPTCHA_FAIL: // 获取验证码失败
                    // Re-enabled at once, because no countdown starts on failure.
                    getCaptchaBt.setEnabled(true);
                    break;
                
                case UPDATE_COUNT: // 更新获取验证码按钮的信息
                    // msg.obj is the boxed seconds left. For example, 60 makes the button show 60
                    // followed by the time_to_reget text.
                    getCaptchaBt.setText(((Integer) msg.obj).intValue()
                            + getString(R.string.time_to_reget));
                    break;
                
                case COUNT_TO_ZERO: // 倒计时结束
                    // Sent when count reaches 0; the task cancels itself one tick later.
                    getCaptchaBt.setText(getString(R.string.reget));
                    getCaptchaBt.setEnabled(true);
                    break;
                
                case GET_TOKEN_SUCCESS: // 获取token成功
                    // Stops the countdown early, since a token now exists, and restores the button
                    // before the reset dialog opens.
                    if (timerTask != null)
                    {
                        timerTask.cancel();
                        timerTask = null;
                    }
                    getCaptchaBt.setText(getString(R.string.get_captcha));
                    getCaptchaBt.setEnabled(true);
                    showResetDlg();
                    if (forgetPwDlg.isShowing())
                    {
                        forgetPwDlg.dismiss();
                    }
                    
                    break;
                
                case GET_MODE_SUCCESS: // 获取模式成功
                    // Mode 0 picks the short message text and mode 1 the mail box text. Any other
                    // value leaves an empty string between the two halves of the sentence.
                    int mode = getModeResult.getMode();
                    String modeStr = getModeStr(mode);
                    modeText.setText(getString(R.string.find_password_text1)
                            + modeStr
                            + getString(R.string.find_password_text2));
                    break;
                
                case GET_PW_POLICY_SUCCESS: // 获取密码策略成功
                    // The policy text is hidden until the first success shows it.
                    policyText.setVisibility(View.VISIBLE);
                    policyText.setText(getPwPolicyResult.getDescription());
                    
                    break;
                
                case RESET_PW_SUCCESS: // 重置密码成功
                    MyToast.showToast(getApplicationContext(),
                            getString(R.string.reset_pw_success));
                    // This local shadows the captchaEdit field and clears the captcha entered for
                    // this reset.
                    final EditText captchaEdit = (EditText) forgetPwDlg.findViewById(R.id.captcha_edit);
                    captchaEdit.setText("");
                    if (resetPwDlg != null && resetPwDlg.isShowing())
                        resetPwDlg.dismiss();
                    
                    if (forgetPwDlg != null && forgetPwDlg.isShowing())
                        forgetPwDlg.dismiss();
                    break;
                
                case HANDLE_GET_UPDATEINFO:/** 处理检查更新返回 */
                    Log.d("login_debug", "HANDLE_GET_UPDATEINFO");
                    // The eight-argument form is given both a success code and a fail code. The
                    // four-argument form used elsewhere is given only a success code.
                    HandWebServiceData.hand(LoginActivity.this,
                            checkUpdateInfo.getResultMap(),
                            handler,
                            GET_UPDATEINFO_SUCCESS,
                            GET_UPDATEINFO_FAIL,
                            null,
                            null,
                            null);
                    break;
                case HANDLE_GET_SERVERINFO:/** 处理服务器信息查询返回 */
                    // After validation, GET_SERVERINFO_SUCCESS leads on to initServerData.
                    HandWebServiceData.hand(LoginActivity.this,
                            serverInfo.getResultMap(),
                            handler,
                            GET_SERVERINFO_SUCCESS);
                    break;
                case HANDLER_GET_CAPTCHA:/** 处理获取验证码信息 */
                    // A fail code lets GET_CAPTCHA_FAIL re-enable the button.
                    HandWebServiceData.hand(LoginActivity.this,
                            getCaptchaResult.getResultMap(),
                            handler,
                            GET_CAPTCHA_SUCCESS,
                            GET_CAPTCHA_FAIL,
                            null,
                            null,
                            null);
                    break;
                case HANDLE_GET_TOKEN:/** 处理获取token消息 */
                    // The worker thread has already stored the token when the status was 200. Here
                    // the result map decides whether GET_TOKEN_SUCCESS follows.
                    HandWebServiceData.hand(LoginActivity.this,
                            stringResult.getResultMap(),
                            handler,
                            GET_TOKEN_SUCCESS);
                    break;
                case HANDLE_RESET_PW:/** 处理重置密码消息 */
                    // Result of the forgotten-password reset, which used the captcha token.
                    HandWebServiceData.hand(LoginActivity.this,
                            boolenResult.getResultMap(),
                            handler,
                            RESET_PW_SUCCESS);
                    break;
                case HAND_GET_PW_POLICY:/** 处理密码策略查询返回 */
                    // On success, policyText shows the description.
                    HandWebServiceData.hand(LoginActivity.this,
                            getPwPolicyResult.getResultMap(),
                            handler,
                            GET_PW_POLICY_SUCCESS);
                    break;
                case HANDLE_GET_MODE:/** 处理找回方式 */
                    // On success, modeText shows the recovery method.
                    HandWebServiceData.hand(LoginActivity.this,
                            getModeResult.getResultMap(),
                            handler,
                            GET_MODE_SUCCESS);
                    break;
                case HAND_RESET_PW_FOR_INSPIRE:/** 密码过期修改 **/
                    // Passes this, the handler itself, rather than the static field; the two are
                    // the same object while the activity is alive.
                    HandWebServiceData.hand(LoginActivity.this,
                            boolenResult.getResultMap(),
                            this,
                            RESET_PW_INSPIRE_SUCCESS);
                    
                    break;
                case RESET_PW_INSPIRE_SUCCESS:
                    // Result of the expired-password change, which used the old password rather
                    // than a token.
                    MyToast.showToast(LoginActivity.this,
                            R.string.reset_pw_success);
                    if (modifyPwForExpiredDlg != null
                            && modifyPwForExpiredDlg.isShowing())
                        modifyPwForExpiredDlg.dismiss();
                    break;
                case SHOW_MODIFYPW_FOR_INSPIRE: /** 采集器的情况 ***/
                    // Opens the expired-password dialog when asked through the handler.
                    showModifyPwForExpiredDlg();
                    break;
                case SERVER_NOT_SUPPORT: // 服务器不支持
                    // When the forgotten-password dialog is open, its overlay is made visible and
                    // shows the notice again on each tap. The notice is shown at once in either
                    // case.
                    if (forgetPwDlg.isShowing())
                    {
                        forgetPwCoverLayout.setVisibility(View.VISIBLE);
                        forgetPwCoverLayout.setOnClickListener(new View.OnClickListener()
                        {
                            
                            @Override
                            public void onClick(View v)
                            {
                                ServerNotSupportDlg.show(LoginActivity.this);
                            }
                        });
                    }
                    ServerNotSupportDlg.show(LoginActivity.this);
                    break;
                case OPTIONAL_UPDATE_CANCEL:
                    // getServerInfo checks the network itself, so this carries on as
                    // COMMAND_DONOTNEED does.
                    getServerInfo();
                    break;
                case 100: // demo登录成功
                    // Both demo outcomes only close LoginConfig's own loading dialog.
                    loginConfig.dimissLoadingDlg();
                    break;
                case LOGIN_DEMO_FAIL: // demo登录失败
                    loginConfig.dimissLoadingDlg();
                    break;
                case CERT_ERROR: // 证书异常
                    // Only shows a toast; the login screen stays as it is.
                    MyToast.showToast(getApplicationContext(), R.string.cert_error);
                    break;
                case JUMP_TO_SCAN:
                    // Opens the barcode scanner, whose result fills serverIPEdit in
                    // onActivityResult.
                    jumpToScan();
                    break;
                case DEVICE_STATUS_NORMAL:
                    // The device check passed, so the next screen opens.
                    goIndex();
                    break;
                
                default:
                    break;
                }
            }
        };
    }
    
    private void showCaptchaInputErrorDlg()
    {
        // Rebuilt on each call and not cancelable, so only the OK button closes it.
        captchaInputErrorDlg = new MyDialog(this,
                R.layout.dialog_one_button,
                MyDialog.KIND_ALERT);
        captchaInputErrorDlg.setCancelable(false);
        Button dlgOkBt = (Button) captchaInputErrorDlg.findViewById(R.id.ok_bt);
        final TextView textView = (TextView) captchaInputErrorDlg.findViewById(R.id.show_text);
        textView.setText(captchaInputErrorText);
        dlgOkBt.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                captchaInputErrorDlg.dismiss();
            }
        });
        captchaInputErrorDlg.show();
        
        
    }
    
    /**
     * 显示重置密码对话框。
     */
    private void showResetDlg()
    {
        // Builds a new reset dialog on each call and rebinds newPwEdit and confirmPwEdit, which
        // complete_bt reads. Back does not close it; only reset_back_layout does.
        resetPwDlg = new MyDialog(this, R.layout.dialog_reset_pw);
        resetPwDlg.setCancelable(false);
        newPwEdit = (EditText) resetPwDlg.findViewById(R.id.new_pw_edit);
        confirmPwEdit = (EditText) resetPwDlg.findViewById(R.id.confirm_pw_edit);
        TextView pwPolicyText = (TextView) resetPwDlg.findViewById(R.id.pw_policy_text);
        pwPolicyText.setText(R.string.pw_complex);
        RelativeLayout backLayout = (RelativeLayout) resetPwDlg.findViewById(R.id.reset_back_layout);
        backLayout.setOnClickListener(onForgetClickListener);
        Button completeBt = (Button) resetPwDlg.findViewById(R.id.complete_bt);
        completeBt.setOnClickListener(onForgetClickListener);
        resetPwDlg.show();
    }
    
    /**
     * 显示登陆配置对话框
     */
    private void showConfigLoginDlg()
    {
        // Rebuilds the config dialog and rebinds ipText, instanceEdit, authTypeEdit and
        // useSSLCheckbox. The handler and checkIfNull read these later, and they stay null until
        // this method has run once.
        configLoginDlg = new MyDialog(this, R.layout.dialog_login_config);
        ipText = (TextView) configLoginDlg.findViewById(R.id.ip_text);
        RelativeLayout serverIPLayout = (RelativeLayout) configLoginDlg.findViewById(R.id.server_ip_layout);
        RelativeLayout instanceLayout = (RelativeLayout) configLoginDlg.findViewById(R.id.instance_layout);
        RelativeLayout authTypeLayout = (RelativeLayout) configLoginDlg.findViewById(R.id.authtype_layout);
        instanceEdit = (TextView) configLoginDlg.findViewById(R.id.instance_edit);
        authTypeEdit = (TextView) configLoginDlg.findViewById(R.id.authtype_edit);
        serverIPLayout.setOnClickListener(onClickListener);
        instanceLayout.setOnClickListener(onClickListener);
        authTypeLayout.setOnClickListener(onClickListener);
        showDateCheckbox = (CheckBox) configLoginDlg.findViewById(R.id.show_date_checkbox);
        useSSLCheckbox = (CheckBox) configLoginDlg.findViewById(R.id.is_ssl_used);
        // Both flags are reloaded from preferences, so the checkboxes show the saved state rather
        // than unsaved edits.
        isShowBizDate = MySharedPreference.getBooleanInfo(getApplicationContext(),
                "isShowBizDate",
                false);
        isSSLused = MySharedPreference.getBooleanInfo(getApplicationContext(),
                "isSSLused",
                false);
        showDateCheckbox.setChecked(isShowBizDate);
        showDateCheckbox.setOnCheckedChangeListener(checkedChangeListener);
        useSSLCheckbox.setChecked(isSSLused);
        useSSLCheckbox.setOnCheckedChangeListener(checkedChangeListener);
        RelativeLayout completeLayout = (RelativeLayout) configLoginDlg.findViewById(R.id.complete_layout);
        completeLayout.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // This local reads the address MyApplication holds now, which can differ from the
                // serverIP field.
                String serverIP = MyApplication.getInstance().getServerIP();
                // When any field is blank, the user is told to configure an address if none is set
                // yet; otherwise a modify-failed dialog appears over the config dialog.
                if (checkIfNull())
                {
                    if (TextUtils.isEmpty(serverIP))
                    {
                        showDlg.showNeedConfigIPDlg(LoginActivity.this);
                    }
                    else
                    {
                        showDlg.showModifyFailDlg(LoginActivity.this,
                                configLoginDlg);
                    }
                    
                }
                else if (clientAuthTypesList.get(authTypeSelPosition)
                        .getOpValue()
                        .equals("Certificate")
                        && !ifHasCertFile().booleanValue())
                {
                    // Certificate auth was chosen but ifHasCertFile found no .pfx file;
                    // ifHasCertFile also refreshed certFiles.
                    MyToast.showToast(LoginActivity.this,
                            R.string.cannot_find_cert_file);
                    
                }
                else
                {
                    // Saving has to come first, because initLayout reads typeCode and
                    // isShowBizDate back from preferences.
                    saveConfigIPInfo();
                    configLoginDlg.dismiss();
                    initLayout();
                }
                
            }
        });
        // 登陆demo
        TextView linkDemoText;
        linkDemoText = (TextView) configLoginDlg.findViewById(R.id.link_demo_text);
        linkDemoText.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The demo login runs in LoginConfig, which shares the handler; its outcome
                // arrives as message 100 or LOGIN_DEMO_FAIL.
                loginConfig.loginDemo();
                
            }
        });
        // Not cancelable, so it closes only through complete or through the exit path of the
        // fill-IP dialog.
        configLoginDlg.setCancelable(false);
        configLoginDlg.show();
        
        // 默认服务器连接地址
        String serverIP = MySharedPreference.getStringInfo(this,
                "serverIP",
                "");
        // With a saved address, the dialog shows it, makes it current and fetches server info,
        // which fills the pickers. With none, the fields stay empty until an address is entered.
        if (!TextUtils.isEmpty(serverIP))
        {
            ipText.setText(serverIP);
            MyApplication.getInstance().setServerIP(serverIP);
            getServerInfo();
        }
    }
    
    /**
     * 显示填写IP对话框。
     */
    private void showFillIPDlg()
    {
        // Rebuilt on each call and not cancelable. Its views are bound fresh, and serverIPEdit is
        // what onActivityResult writes into.
        fillIPDlg = new MyDialog(this, R.layout.dialog_fill_serverip);
        fillIPDlg.setCancelable(false);
        serverIPEdit = (EditText) fillIPDlg.findViewById(R.id.ip_edit);
        useIpSSLCheckbox = (CheckBox) fillIPDlg.findViewById(R.id.isip_ssl_used);
        String savedServerIP = MySharedPreference.getStringInfo(this,
                "serverIP",
                "");
        // The SSL checkbox starts from the saved preference, not from the config dialog's box.
        isSSLused = MySharedPreference.getBooleanInfo(getApplicationContext(),
                "isSSLused",
                false);
        // Fills the edit with the saved address and puts the cursor at the end.
        setIPShow(savedServerIP);
        final TextView backText = (TextView) fillIPDlg.findViewById(R.id.fill_ip_back_text);
        // Without a saved address, the back text becomes exit, and tapping it closes both dialogs
        // and calls MyApplication.exit.
        if (TextUtils.isEmpty(savedServerIP))
        {
            backText.setText(R.string.exit);
        }
        useIpSSLCheckbox.setChecked(isSSLused);
        useIpSSLCheckbox.setOnCheckedChangeListener(checkedChangeListener);
        // The watcher is added again on every call, so each edit to the address clears
        // passwordEdit.
        serverIPEdit.addTextChangedListener(ediTextWatcher);
        backText.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                String text = backText.getText().toString();
                // The label text decides the action, so it must match the exit string set above.
                if (text.equals(getString(R.string.exit)))
                {
                    fillIPDlg.dismiss();
                    if (configLoginDlg != null && configLoginDlg.isShowing())
                    {
                        configLoginDlg.dismiss();
                    }
                    MyApplication.getInstance().exit();
                }
                else
                {
                    fillIPDlg.dismiss();
                }
                
            }
        });
        TextView completeText = (TextView) fillIPDlg.findViewById(R.id.fill_ip_complete_text);
        completeText.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Stored in the field, because GET_UPDATEINFO_SUCCESS later gives this value to
                // MyApplication.
                serverIP = serverIPEdit.getText().toString();
                if (TextUtils.isEmpty(serverIP.trim()))
                {
                    MyToast.showToast(getApplicationContext(),
                            getString(R.string.serverip_cannot_null));
                }
                else if (!CheckFormat.isIPAddress(serverIP))
                {
                    // CheckFormat.isIPAddress rejected the text; nothing is saved.
                    MyToast.showToast(getApplicationContext(),
                            getString(R.string.input_ip_illegal));
                }
                else
                {
                    // The address and SSL choice are saved before the update check, but
                    // MyApplication only receives the address when GET_UPDATEINFO_SUCCESS arrives.
                    MySharedPreference.saveInfo(getApplicationContext(),
                            "serverIP",
                            serverIP);
                    MySharedPreference.saveInfo(getApplicationContext(),
                            "isSSLused",
                            isSSLused);
                    checkUpdate(serverIP);
                }
                
            }
        });
        // Keeps the soft keyboard hidden when the dialog opens.
        fillIPDlg.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        fillIPDlg.show();
    }
    
    /**
     * 显示找回密码对话框。
     */
    private void showForgetpwDlg()
    {
        // Reuses the dialog built in init and refreshes its fields on each call. modeText is bound
        // before getMode, whose result fills it.
        forgetPwDlg.setCancelable(false);
        // appCode is loaded here and used by both getCaptcha and verifyCaptcha.
        appCode = MySharedPreference.getStringInfo(this, "appCode", "");
        userNameDlgEdit = (EditText) forgetPwDlg.findViewById(R.id.username_edit);
        // Copies the login screen's username into the dialog and into the shared field.
        userName = userNameEdit.getText().toString();
        userNameDlgEdit.setText(userName);
        if (!TextUtils.isEmpty(userName))
        {
            Editable editable = userNameDlgEdit.getText();
            int position = userName.length();
            
            Selection.setSelection(editable, position);
        }
        
        captchaEdit = (EditText) forgetPwDlg.findViewById(R.id.captcha_edit);
        // Clears any captcha left from an earlier attempt.
        captchaEdit.setText("");
        forgetPwDlg.findViewById(R.id.back_layout)
                .setOnClickListener(onForgetClickListener);
        getCaptchaBt.setOnClickListener(onForgetClickListener);
        modeText = (TextView) forgetPwDlg.findViewById(R.id.mode_text);
        Button nextStepBt = (Button) forgetPwDlg.findViewById(R.id.next_step_bt);
        nextStepBt.setOnClickListener(onForgetClickListener);
        forgetPwDlg.show();
        getMode();
    }
    
    /**
     * 选择业务实例
     */
    @SuppressLint("NewApi")
    public void showSelectInstanceDlg()
    {
        // instancesArray must already be built by initServerData. The click path relies on
        // isCanClick for this, but this public method does not check it.
        AlertDialog appdialog = new AlertDialog.Builder(this,
                theme).setTitle(getString(R.string.select_instance))
                .setSingleChoiceItems(instancesArray,
                        instanceSelPosition,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                instanceSelPosition = which;
                                instanceEdit.setText(instancesArray[which]);
                                // Saves the display name under userInstance; the instance code
                                // itself is saved only by saveConfigIPInfo.
                                MySharedPreference.saveInfo(getApplicationContext(),
                                        "userInstance",
                                        instancesArray[which]);
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getString(R.string.cancel), null)
                .create();
        appdialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        appdialog.show();
    }
    
    /**
     * 选择验证方式
     */
    @SuppressLint("NewApi")
    public void showSelectAuthTypeDlg()
    {
        // authTypeArray must already be built by initServerData; the same isCanClick rule applies
        // as for instances.
        AlertDialog authdialog = new AlertDialog.Builder(this,
                theme).setTitle(getString(R.string.select_authType))
                .setSingleChoiceItems(authTypeArray,
                        authTypeSelPosition,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                authTypeSelPosition = which;
                                authTypeEdit.setText(authTypeArray[which]);
                                // Saves the display text under typeAuth; the op value used as
                                // typeCode is saved only by saveConfigIPInfo.
                                MySharedPreference.saveInfo(getApplicationContext(),
                                        "typeAuth",
                                        authTypeArray[which]);
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getString(R.string.cancel), null)
                .create();
        authdialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        authdialog.show();
    }
    
    private void showModifyPwForExpiredDlg()
    {
        // Built fresh on each call with the username row shown. Its fields are locals captured by
        // the listeners, kept apart from the reset dialog's fields.
        modifyPwForExpiredDlg = new MyDialog(this, R.layout.dialog_modify_pw);
        RelativeLayout userNameLayout = (RelativeLayout) modifyPwForExpiredDlg.findViewById(R.id.user_name_layout);
        userNameLayout.setVisibility(View.VISIBLE);
        View lineView = modifyPwForExpiredDlg.findViewById(R.id.user_name_line);
        lineView.setVisibility(View.VISIBLE);
        final EditText userNameEdit = (EditText) modifyPwForExpiredDlg.findViewById(R.id.user_name_edit);
        final EditText oldPwEdit = (EditText) modifyPwForExpiredDlg.findViewById(R.id.old_pw_edit);
        final EditText newPwEdit = (EditText) modifyPwForExpiredDlg.findViewById(R.id.new_pw_edit);
        final EditText confirmPwEdit = (EditText) modifyPwForExpiredDlg.findViewById(R.id.confirm_pw_edit);
        // Prefilled with the current userName field, with the cursor at the end.
        userNameEdit.setText(userName);
        Editable editable = userNameEdit.getText();
        int position = userName.length();
        Selection.setSelection(editable, position);
        
        Button completeBt = (Button) modifyPwForExpiredDlg.findViewById(R.id.complete_bt);
        completeBt.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                String userName = userNameEdit.getText().toString();
                String oldPW = oldPwEdit.getText().toString();
                String newPW = newPwEdit.getText().toString();
                String confirmPW = confirmPwEdit.getText().toString();
                checkInputAndResetPW(userName, oldPW, newPW, confirmPW);
            }
        });
        
        RelativeLayout backLayout = (RelativeLayout) modifyPwForExpiredDlg.findViewById(R.id.reset_pw_back_layout);
        backLayout.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                modifyPwForExpiredDlg.dismiss();
                
            }
        });
        // Bound before getPwPolicy, so GET_PW_POLICY_SUCCESS can show the description here.
        policyText = (TextView) modifyPwForExpiredDlg.findViewById(R.id.pw_policy_text);
        modifyPwForExpiredDlg.show();
        getPwPolicy();
        
    }
    
    // 全部匹配之后调用resetPassiword
    private void checkInputAndResetPW(String userName, String oldPW, String newPW, String confirmPW)
    {
        // Checks stop at the first failure, in this order: empty fields, then a length under 6 for
        // each new value, then a mismatch. For example, new abc123 with confirm abc12 fails the
        // confirm length check before the mismatch check is reached. Lengths count characters
        // without trimming.
        if (TextUtils.isEmpty(userName))
        {
            MyToast.showToast(getApplicationContext(),
                    getString(R.string.username_cannot_null));
        }
        else if (TextUtils.isEmpty(oldPW))
        {
            MyToast.showToast(getApplicationContext(),
                    getString(R.string.oldpw_cannot_null));
        }
        else if (TextUtils.isEmpty(newPW))
        {
            MyToast.showToast(getApplicationContext(),
                    getString(R.string.newpw_cannot_null));
        }
        else if (TextUtils.isEmpty(confirmPW))
        {
            MyToast.showToast(getApplicationContext(),
                    getString(R.string.confirmpw_cannot_null));
        }
        else if (newPW.length() < 6)
        {
            MyToast.showToast(getApplicationContext(),
                    getString(R.string.newpw_is_illegal));
        }
        else if (confirmPW.length() < 6)
        {
            MyToast.showToast(getApplicationContext(),
                    getString(R.string.confirmpw_is_illegal));
        }
        else if (!newPW.equals(confirmPW))
        {
            MyToast.showToast(getApplicationContext(),
                    getString(R.string.pw_not_match));
        }
        else
        {
            // Calls the three-argument overload, which uses the old password instead of a token.
            resetPassword(userName, oldPW, newPW);
        }
        
    }
    
    /**
     * 检查是否有空的值
     * @return boolean
     */
    public boolean checkIfNull()
    {
        // Reads the config dialog's text views, so showConfigLoginDlg must have run. Text holding
        // only spaces counts as empty.
        String serverIP = ipText.getText().toString();
        String instanceName = instanceEdit.getText().toString();
        String authTypeName = authTypeEdit.getText().toString();
        if (TextUtils.isEmpty(serverIP.trim())
                || TextUtils.isEmpty(instanceName.trim())
                || TextUtils.isEmpty(authTypeName.trim()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * 保存网络配置的信息 。
     */
    private void saveConfigIPInfo()
    {
        // Indexes both lists with the current selection positions, so the lists must hold entries
        // at those positions.
        String serverIP = ipText.getText().toString();
        String appCode = appInstancesList.get(instanceSelPosition).getCode();
        String typeCode = clientAuthTypesList.get(authTypeSelPosition)
                .getOpValue();
        // initLayout and the next login read these keys back.
        MySharedPreference.saveInfo(getApplicationContext(), "serverIP",
                serverIP);
        MySharedPreference.saveInfo(getApplicationContext(), "appCode", appCode);
        MySharedPreference.saveInfo(getApplicationContext(), "typeCode",
                typeCode);
        MySharedPreference.saveInfo(getApplicationContext(), "isShowBizDate",
                isShowBizDate);
        MySharedPreference.saveInfo(getApplicationContext(), "isSSLused",
                isSSLused);
    }
    
    private void setIPShow(String serverIP)
    {
        // Fills the edit with the address and puts the cursor at the end.
        serverIPEdit.setText(serverIP);
        Editable editable = serverIPEdit.getText();
        int position = serverIP.length();
        Selection.setSelection(editable, position);
    }
    
    private void executeCommand(int updateCommand)
    {
        // VersionUpdate receives the handler. If the user declines an optional update, the
        // OPTIONAL_UPDATE_CANCEL case resumes with getServerInfo.
        String clientUrl = checkUpdateInfo.getUpdateUrl();
        String updateDescription = checkUpdateInfo.getUpdateDescription();
        VersionUpdate versionUpdate = new VersionUpdate(LoginActivity.this,
                handler);
        switch (updateCommand)
        {
        case COMMAND_DONOTNEED: // 不需要更新
            // Without a network connection nothing more happens, and the loading dialog is already
            // closed.
            if (CheckNetStatus.isNetworkConnected(getApplicationContext()))
                getServerInfo();
            break;
        case COMMAND_OPTIONAL: // 可选更新
            versionUpdate.showSelectUpdateDlg(clientUrl, updateDescription);
            break;
        case COMMAND_MUST: // 强制更新
            
            versionUpdate.showForceUpdateDlg(clientUrl, updateDescription);
            break;
        case COMMAND_APPNOTMATCH: // 客户端强制更新
            versionUpdate.showAppNotMatchDlg(clientUrl, updateDescription);
            break;
        // An unknown command is ignored.
        default:
            break;
        }
        
    }
    
    private void login()
    {
        // LoginMethod receives the handler, and toLogin runs on a new thread below. The
        // LOGIN_SUCCESS case expects a GetLoginResult in msg.obj.
        final LoginMethod loginMethod = new LoginMethod(LoginActivity.this,
                handler);
        // Empties the GSPState preference before every attempt.
        MySharedPreference.saveInfo(LoginActivity.this,
                "GSPState",
                "");
        // The app and type codes come from preferences, not from the pickers, so config changes
        // that have not been saved do not apply.
        appCode = MySharedPreference.getStringInfo(this, "appCode", "");
        
        typeCode = MySharedPreference.getStringInfo(this, "typeCode", "");
        userName = userNameEdit.getText().toString();
        password = passwordEdit.getText().toString();
        dominName = dominNameEdit.getText().toString();
        date = dateEdit.getText().toString();
        certPath = certEdit.getText().toString();
        // The remember flag is saved even if a check below fails.
        MySharedPreference.saveInfo(getApplicationContext(),
                "isRememberStatus",
                isRememberStatus);
        
        // 判断是否为证书登录界面
        if (certLayout.getVisibility() == View.VISIBLE)
        {
            // When the certificate row is visible, a path is required, and the password doubles as
            // the certificate password.
            if (TextUtils.isEmpty(certPath.trim()))
            {
                
                MyToast.showToast(getApplicationContext(),
                        R.string.cert_cannot_null);
                return;
            }
            else
            {
                certPassword = password;
            }
        }
        // Only the first failing check shows a toast. Without a network connection, the method
        // returns with nothing shown.
        if (domainNameLayout.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(dominName.trim()))
        {
            MyToast.showToast(getApplicationContext(),
                    getString(R.string.domainname_cannot_null));
        }
        else if (userNameLayout.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(userName.trim()))
            MyToast.showToast(getApplicationContext(),
                    getString(R.string.username_cannot_null));
        else if (TextUtils.isEmpty(password))
        {
            MyToast.showToast(getApplicationContext(),
                    getString(R.string.password_cannot_null));
        }
        else if (CheckNetStatus.isNetworkConnected(getApplicationContext()))
        {
            // The loading dialog stays open on LOGIN_SUCCESS until goIndex, or until a message
            // from the device check arrives.
            loadingDlg.show();
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Runs on the worker thread with the fields captured above.
                    loginMethod.toLogin(date,
                            appCode,
                            typeCode,
                            dominName,
                            userName,
                            password,
                            certPath,
                            certPassword);
                }
            }).start();
        }
        
    }
    
    /**
     * 是否有证书文件。
     * @return boolean
     */
    private Boolean ifHasCertFile()
    {
        // Also refreshes certFiles, which the certificate picker and the cert_edit click use.
        certFiles = GetFile.getFiles(Environment.getExternalStorageDirectory()
                        + "/",
                ".pfx",
                false);
        // An empty list means there is no certificate file.
        if (certFiles.size() < 1)
        {
            
            return false;
        }
        else
        {
            return true;
        }
        
    }
    
    protected void saveLoginInfo()
    {
        // Certificate mode stores the path and, only when remembering, the certificate password.
        // Other modes store the username, the domain when its row is visible, and the password or
        // an empty string.
        if (certLayout.getVisibility() == View.VISIBLE)
        {
            MySharedPreference.saveInfo(getApplicationContext(),
                    "certPath",
                    certEdit.getText().toString());
            MySharedPreference.saveInfo(getApplicationContext(),
                    "certPassword",
                    isRememberStatus ? passwordEdit.getText().toString() : "");
        }
        else
        {
            if (domainNameLayout.getVisibility() == View.VISIBLE)
            {
                MySharedPreference.saveInfo(getApplicationContext(),
                        "domainNameLyStr",
                        dominNameEdit.getText().toString());
            }
            MySharedPreference.saveInfo(getApplicationContext(),
                    "userName",
                    userName);
            MySharedPreference.saveInfo(getApplicationContext(),
                    "password",
                    isRememberStatus ? password : "");
            
        }
    }
    
    private void initServerData()
    {
        // The license org is saved under licenseOrg.
        String licenseOrg = serverInfo.getLicenseOrg();
        serverInfo.getServerVersion();
        
        MySharedPreference.saveInfo(getApplicationContext(),
                "licenseOrg",
                licenseOrg);
        
        String savedAppcode = MySharedPreference.getStringInfo(getApplicationContext(),
                "appCode",
                "");
        // This local shadows the field and reads the type code saved by the last confirmed config.
        String savedTypeCode = MySharedPreference.getStringInfo(getApplicationContext(),
                "typeCode",
                "");
        appInstancesList = serverInfo.getAppInstancesList();
        clientAuthTypesList = serverInfo.getClientAuthTypesList();
        // With an empty list, isCanClick and the picker texts are left as they were and only a
        // toast appears.
        if (appInstancesList.size() == 0 || clientAuthTypesList.size() == 0)
        {
            MyToast.showToast(getApplicationContext(),
                    getString(R.string.get_serverinfo_exception));
        }
        else
        {
            isCanClick = true;
            // The default entry is picked first, then a saved appCode match overrides it. If
            // several entries are marked default, the last one wins. For example, defaults at 0
            // and 1 with the saved code at index 2 give position 2.
            instancesArray = new String[appInstancesList.size()];
            for (int i = 0; i < appInstancesList.size(); i++)
            {
                instancesArray[i] = appInstancesList.get(i).getName();
                if (appInstancesList.get(i).getIsDefault() == true)
                {
                    instanceSelPosition = i;
                }
            }
            if (!TextUtils.isEmpty(savedAppcode))
            {
                for (int i = 0; i < appInstancesList.size(); i++)
                {
                    if (savedAppcode.equals(appInstancesList.get(i).getCode()))
                    {
                        instanceSelPosition = i;
                    }
                }
            }
            // If no entry is default and no code matches, the earlier instanceSelPosition stays in
            // use.
            instanceEdit.setText(instancesArray[instanceSelPosition]);
            MySharedPreference.saveInfo(getApplicationContext(),
                    "userInstance",
                    instancesArray[instanceSelPosition]);
            // Same rule as for instances: the last default entry, overridden by the last entry
            // whose op value equals the saved type code.
            authTypeArray = new String[clientAuthTypesList.size()];
            for (int i = 0; i < clientAuthTypesList.size(); i++)
            {
                authTypeArray[i] = clientAuthTypesList.get(i).opText;
                if (clientAuthTypesList.get(i).getIsDefault() == true)
                {
                    authTypeSelPosition = i;
                }
            }
            if (!TextUtils.isEmpty(savedTypeCode))
            {
                for (int i = 0; i < clientAuthTypesList.size(); i++)
                {
                    if (savedTypeCode.equals(clientAuthTypesList.get(i)
                            .getOpValue()))
                    {
                        authTypeSelPosition = i;
                    }
                }
            }
            // The text shown and saved under typeAuth is the display text, not the op value.
            authTypeEdit.setText(authTypeArray[authTypeSelPosition]);
            MySharedPreference.saveInfo(getApplicationContext(),
                    "typeAuth",
                    authTypeArray[authTypeSelPosition]);
        }
    }
    
    private void initLayout()
    {
        // Reads everything from preferences, so it reflects the last saved config rather than
        // unsaved dialog edits.
        String savedTypeCode = MySharedPreference.getStringInfo(getApplicationContext(),
                "typeCode",
                "");
        isShowBizDate = MySharedPreference.getBooleanInfo(getApplicationContext(),
                "isShowBizDate",
                false);
        // These locals shadow the fields of the same names.
        String certPassword = MySharedPreference.getStringInfo(getApplicationContext(),
                "certPassword",
                "");
        String certPath = MySharedPreference.getStringInfo(getApplicationContext(),
                "certPath",
                "");
        
        // The business date row appears only when isShowBizDate was saved as true.
        if (isShowBizDate)
            // 启用业务时间
            datePickerLayout.setVisibility(View.VISIBLE);
        else
            datePickerLayout.setVisibility(View.GONE);
        
        if (savedTypeCode.equals("Certificate"))
        {
            // Certificate mode hides the username and domain rows; the password field holds the
            // certificate password.
            certLayout.setVisibility(View.VISIBLE);
            userNameLayout.setVisibility(View.GONE);
            domainNameLayout.setVisibility(View.GONE);
            if (isRememberStatus)
            {
                passwordEdit.setText(certPassword);
            }
            
            // Each full path is split on the external storage root plus a slash, and element 1 is
            // kept. For example, a file at the root under certs/a.pfx becomes certs/a.pfx, the
            // same relative form that saveLoginInfo stores as certPath.
            getCertFiles();
            certFileArray = new String[certFiles.size()];
            for (int i = 0; i < certFiles.size(); i++)
            {
                certFileArray[i] = certFiles.get(i)
                        .split(Environment.getExternalStorageDirectory() + "/")[1];
            }
            // 选择最后存的index
            if (!TextUtils.isEmpty(certPath))
            {
                // The first match wins because of the break. With no match, the earlier
                // certSelectPositon is kept.
                for (int i = 0; i < certFileArray.length; i++)
                {
                    if (certPath.equals(certFileArray[i]))
                    {
                        certSelectPositon = i;
                        break;
                    }
                }
            }
            // With zero files, position 0 is not less than length 0, so certEdit keeps its text.
            if (certSelectPositon < certFileArray.length)
            {
                certEdit.setText(certFileArray[certSelectPositon]);
            }
            certEdit.addTextChangedListener(ediTextWatcher);
        }
        else if (savedTypeCode.equals("Windows"))
        {
            // Windows auth shows the username and domain rows, with the domain restored from
            // domainNameLyStr.
            certLayout.setVisibility(View.GONE);
            userNameLayout.setVisibility(View.VISIBLE);
            domainNameLayout.setVisibility(View.VISIBLE);
            String dominNameStr = MySharedPreference.getStringInfo(getApplicationContext(),
                    "domainNameLyStr",
                    "");
            dominNameEdit.setText(dominNameStr);
            // On a later run, the watcher is already attached, so this setText clears
            // passwordEdit. The remembered password is then put back just after.
            userNameEdit.setText(userName);
            Editable editable = userNameEdit.getText();
            int position = userName.length();
            Selection.setSelection(editable, position);
            if (isRememberStatus)
            {
                passwordEdit.setText(password);
            }
            userNameEdit.addTextChangedListener(ediTextWatcher);
        }
        else
        {
            // Any other type code shows the username row alone.
            certLayout.setVisibility(View.GONE);
            userNameLayout.setVisibility(View.VISIBLE);
            domainNameLayout.setVisibility(View.GONE);
            userNameEdit.setText(userName);
            Editable editable = userNameEdit.getText();
            int position = userName.length();
            Selection.setSelection(editable, position);
            if (isRememberStatus)
            {
                passwordEdit.setText(password);
            }
            userNameEdit.addTextChangedListener(ediTextWatcher);
        }
    }
    
    /**
     * 进入首页。
     */
    protected void goIndex()
    {
        // When the starting intent carries indexPage, it is passed on to ImpActivity. Otherwise
        // IndexActivity starts with FLAG_ACTIVITY_CLEAR_TASK. This activity finishes in both
        // cases.
        Intent getIntent = getIntent();
        Intent intent = new Intent();
        if (getIntent.hasExtra("indexPage"))
        {
            String uri = getIntent.getExtras()
                    .getString("indexPage");
            intent.putExtra("indexPage", uri);
            intent.setClass(LoginActivity.this, ImpActivity.class);
            
        }
        else
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClass(LoginActivity.this, IndexActivity.class);
        }
        startActivity(intent);
        finish();
    }
    
    /**
     * 更新时间
     */
    private void updateDate()
    {
        // Formats cal as a four-digit year, a two-digit month and a two-digit day joined by
        // hyphens.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        dateEdit.setText(df.format(cal.getTime()));
        
    }
    
    protected void startCount()
    {
        // Sets count to 60 on every call. The task runs at once and then every 1000 ms on the
        // Timer thread. It posts UPDATE_COUNT for 60 down to 1 and COUNT_TO_ZERO at 0, and cancels
        // itself on the next tick at minus 1, which makes 62 runs in all.
        count = 60;
        // A Timer is made again only if the field is null.
        if (timer == null)
        {
            timer = new Timer();
        }
        // When a task already exists, only count is reset, so a second call restarts the countdown
        // at 60 without scheduling a second task.
        if (timerTask == null)
        {
            timerTask = new TimerTask()
            {
                
                @Override
                public void run()
                {
                    Message msg = new Message();
                    if (count > 0)
                    {
                        msg.what = UPDATE_COUNT;
                    }
                    else if (count == 0)
                    {
                        msg.what = COUNT_TO_ZERO;
                    }
                    else
                    {
                        
                        timerTask.cancel();
                        timerTask = null;
                        return;
                    }
                    if (handler != null)
                    {
                        // count is boxed as an Integer, which matches the cast in UPDATE_COUNT.
                        msg.obj = count;
                        handler.sendMessage(msg);
                    }
                    count--;
                }
            };
            timer.schedule(timerTask, 0, 1000);
        }
    }
    
    private String getModeStr(int mode)
    {
        // Any mode other than 0 or 1 gives an empty string.
        String text = "";
        switch (mode)
        {
        case 0:
            text = getString(R.string.short_message);
            break;
        case 1:
            text = getString(R.string.mail_box);
            break;
        
        default:
            break;
        
        }
        
        return text;
        
    }
    
    /**
     * 获取证书列表。
     */
    private void getCertFiles()
    {
        // Refreshes certFiles from the external storage root, looking for the .pfx suffix.
        certFiles = GetFile.getFiles(Environment.getExternalStorageDirectory()
                        + "/",
                ".pfx",
                false);
    }
    
    @SuppressLint("NewApi")
    private void showSelectCertDlg()
    {
        // Works on the certFileArray built in initLayout and keeps certSelectPositon in step with
        // the choice.
        AlertDialog selectCertDlg = new AlertDialog.Builder(this,
                theme).setTitle("请选择证书文件")
                .setSingleChoiceItems(certFileArray,
                        certSelectPositon,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                certSelectPositon = which;
                                certEdit.setText(certFileArray[which]);
                            }
                        })
                .setPositiveButton(getString(R.string.cancel), null)
                .create();
        selectCertDlg.getWindow()
                .setBackgroundDrawable(new BitmapDrawable());
        selectCertDlg.show();
    }
    
    /**
     * 获取找回密码页面显示的信息。
     */
    private void getMode()
    {
        // Without a network connection, nothing happens and modeText keeps its earlier text.
        if (CheckNetStatus.isNetworkConnected(this))
        {
            loadingDlg.show();
            new Thread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    String appCode = MySharedPreference.getStringInfo(getApplicationContext(),
                            "appCode",
                            "");
                    // Uses its own service instance and reads appCode from preferences on the
                    // worker thread.
                    WebService webService = new WebServiceImpl(LoginActivity.this);
                    getModeResult = webService.getMode(appCode);
                    if (handler != null)
                    {
                        handler.sendEmptyMessage(HANDLE_GET_MODE);
                    }
                }
            }).start();
            
        }
        
    }
    
    /**
     * 发送serverinfo请求。
     */
    private void getServerInfo()
    {
        // The loading dialog is made non-cancelable while server info loads.
        if (CheckNetStatus.isNetworkConnected(getApplicationContext()))
        {
            loadingDlg.show();
            loadingDlg.setCancelable(false);
            new Thread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    serverInfo = webService.getServerInfo();
                    if (handler != null)
                    {
                        handler.sendEmptyMessage(HANDLE_GET_SERVERINFO);
                    }
                }
            }).start();
        }
    }
    
    /**
     * 发送检查更新请求
     */
    private void checkUpdate(final String serverIP)
    {
        // The address is a parameter because the thread needs the value as it was when complete
        // was tapped.
        if (CheckNetStatus.isNetworkConnected(getApplicationContext()))
        {
            loadingDlg.show();
            new Thread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    checkUpdateInfo = webService.checkUpdate(serverIP);
                    if (handler != null)
                    {
                        handler.sendEmptyMessage(HANDLE_GET_UPDATEINFO);
                    }
                }
            }).start();
        }
    }
    
    /**
     * 获取验证码方法。
     */
    private void getCaptcha()
    {
        if (CheckNetStatus.isNetworkConnected(getApplicationContext()))
        {
            
            // Disabled before the request; it is enabled again on GET_CAPTCHA_FAIL or when the
            // countdown ends.
            getCaptchaBt.setEnabled(false);
            loadingDlg.show();
            new Thread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    // Replaces the shared webService, which later requests also use.
                    webService = new WebServiceImpl(LoginActivity.this);
                    getCaptchaResult = webService.getCaptcha(userName, appCode);
                    if (handler != null)
                    {
                        handler.sendEmptyMessage(HANDLER_GET_CAPTCHA);
                    }
                    
                }
            }).start();
            
        }
        
    }
    
    /**
     * 验证验证码。
     * @param userName 用户名
     * @param appCode 应用标识
     */
    private void verifyCaptcha(final String userName, final String appCode)
    {
        if (CheckNetStatus.isNetworkConnected(getApplicationContext()))
        {
            // userName and appCode are passed in, but captcha is read from the field on the worker
            // thread.
            loadingDlg.show();
            new Thread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    webService = new WebServiceImpl(LoginActivity.this);
                    stringResult = webService.verifyCaptcha(userName,
                            appCode,
                            captcha);
                    if (handler != null)
                    {
                        if (null != stringResult)
                        {
                            // The token is kept only for status 200; the handler message is sent
                            // whatever the outcome.
                            if (stringResult.getstatusCode() == 200)
                                token = stringResult.getresultText();
                        }
                        handler.sendEmptyMessage(HANDLE_GET_TOKEN);
                    }
                    
                }
            }).start();
            
        }
    }
    
    /**
     * 重置密码。
     * @param confirmPw 重置密码
     */
    private void resetPassword(final String confirmPw)
    {
        if (CheckNetStatus.isNetworkConnected(getApplicationContext()))
        {
            loadingDlg.show();
            new Thread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    // Uses its own service instance with the shared userName, appCode and token
                    // fields.
                    WebService webService = new WebServiceImpl(LoginActivity.this);
                    boolenResult = webService.reSetPassword(userName,
                            appCode,
                            confirmPw,
                            token);
                    if (handler != null)
                    {
                        handler.sendEmptyMessage(HANDLE_RESET_PW);
                    }
                    
                }
            }).start();
        }
    }
    
    /**
     * 获取密码复杂度
     */
    private void getPwPolicy()
    {
        if (CheckNetStatus.isNetworkConnected(this))
        {
            // Overwrites the appCode field from preferences on the worker thread, so the
            // three-argument reset sends the same code.
            loadingDlg.show();
            new Thread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    appCode = MySharedPreference.getStringInfo(LoginActivity.this,
                            "appCode",
                            "");
                    getPwPolicyResult = webService.getPassWordComplexity(appCode);
                    if (handler != null)
                    {
                        handler.sendEmptyMessage(HAND_GET_PW_POLICY);
                    }
                    
                }
            }).start();
        }
        
    }
    
    /**
     * 采集器的重置密码方式**
     * @param userName
     * @param oldPW
     * @param newPW
     */
    private void resetPassword(final String userName, final String oldPW, final String newPW)
    {
        if (CheckNetStatus.isNetworkConnected(this))
        {
            // Uses the shared webService and the appCode field left by getPwPolicy or an earlier
            // load.
            loadingDlg.show();
            new Thread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    boolenResult = webService.resetPW(userName,
                            appCode,
                            oldPW,
                            newPW);
                    if (handler != null)
                    {
                        handler.sendEmptyMessage(HAND_RESET_PW_FOR_INSPIRE);
                    }
                    
                }
            }).start();
        }
        
    }
    
    /**
     * 跳转到二维码
     */
    private void jumpToScan()
    {
        // Request code 0; onActivityResult does not check it.
        Intent intent = new Intent(LoginActivity.this,
                CaptureActivity.class);
        startActivityForResult(intent, 0);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Accepts the scan when resultCode is 0 and data is present, putting the result extra into
        // serverIPEdit with the cursor at the end. serverIPEdit exists only after the fill-IP
        // dialog has been shown.
        if (resultCode == 0 && data != null)
        {
            String barCode_ip = data.getExtras()
                    .getString("result");
            serverIPEdit.setText(barCode_ip);
            Editable editable = serverIPEdit.getText();
            int position = barCode_ip.length();
            Selection.setSelection(editable, position);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onDestroy()
    {
        // Clearing the static handler makes the null checks in worker threads and the countdown
        // skip their posts once the activity is gone. The timer reference is dropped as well.
        super.onDestroy();
        
        if (handler != null)
        {
            handler = null;
        }
        if (timer != null)
        {
            timer = null;
        }
    }
    
}
