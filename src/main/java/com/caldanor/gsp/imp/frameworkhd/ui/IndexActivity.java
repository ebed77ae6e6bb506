/*
 * Runs the main screen after login: four tab fragments share one centre container, and a set of
 * dialogs covers personal details, notification settings, about, feedback, the message centre and
 * logout. Each network call runs on its own thread, stores its reply in a field, then posts a
 * HANDLE_ code to the static handler. On the UI thread the handler passes the reply's result map
 * to HandWebServiceData.hand together with a success code, and in some calls a failure code, and
 * the message that comes back updates the views. onCreate must build the dialogs and the handler
 * before it starts any fetch, because worker threads skip posting while handler is null. A
 * broadcast carrying an unread count shows or hides the red dot in the title bar, and onDestroy
 * clears the static state and stops the message service.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.caldanor.gsp.imp.frameworkhd.MainActivity;
import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.api.WebService;
import com.caldanor.gsp.imp.frameworkhd.api.WebServiceImpl;
import com.caldanor.gsp.imp.frameworkhd.bean.App;
import com.caldanor.gsp.imp.frameworkhd.bean.BoolenResult;
import com.caldanor.gsp.imp.frameworkhd.bean.CheckUpdateInfo;
import com.caldanor.gsp.imp.frameworkhd.bean.GetInitInformationResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetPwPolicyResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetUserInfoResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetUserPushMsgResult;
import com.caldanor.gsp.imp.frameworkhd.database.DbDao;
import com.caldanor.gsp.imp.frameworkhd.service.NewMsgService;
import com.caldanor.gsp.imp.frameworkhd.service.NotificationService;
import com.caldanor.gsp.imp.frameworkhd.utils.ActivityFragInterface;
import com.caldanor.gsp.imp.frameworkhd.utils.AppUtil;
import com.caldanor.gsp.imp.frameworkhd.utils.CheckFormat;
import com.caldanor.gsp.imp.frameworkhd.utils.CheckNetStatus;
import com.caldanor.gsp.imp.frameworkhd.utils.DataCleanManager;
import com.caldanor.gsp.imp.frameworkhd.utils.DensityUtil;
import com.caldanor.gsp.imp.frameworkhd.utils.GSPStateToMap;
import com.caldanor.gsp.imp.frameworkhd.utils.GetCurrentTime;
import com.caldanor.gsp.imp.frameworkhd.utils.GetRoundImage;
import com.caldanor.gsp.imp.frameworkhd.utils.HandWebServiceData;
import com.caldanor.gsp.imp.frameworkhd.utils.HandleUri;
import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;
import com.caldanor.gsp.imp.frameworkhd.utils.MyToast;
import com.caldanor.gsp.imp.frameworkhd.utils.NotifyTimeFomat;
import com.caldanor.gsp.imp.frameworkhd.utils.PropertiesConfig;
import com.caldanor.gsp.imp.frameworkhd.utils.ServerNotSupportDlg;
import com.caldanor.gsp.imp.frameworkhd.utils.UserBehaviorInfo;
import com.caldanor.gsp.imp.frameworkhd.utils.VersionUpdate;
import com.caldanor.gsp.imp.frameworkhd.widget.LoadingDialog;
import com.caldanor.gsp.imp.frameworkhd.widget.MyDialog;
import com.caldanor.gsp.imp.frameworkhd.widget.MyListView;
import com.caldanor.gsp.imp.frameworkhd.widget.MyListView.IXListViewListener;
import com.caldanor.gsp.imp.frameworkhd.widget.NoScrollListView;
import com.caldanor.gsp.imp.frameworkhd.widget.SlideView;
import com.caldanor.gsp.imp.frameworkhd.widget.SlideView.OnSlideListener;
import com.caldanor.imp.ImpActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 前端集成平台首页，包含了六项功能：首页|我的功能|应用中心|消息中心|设置|更多。
 * 
 * @see FragmentActivity
 * @see ActivityFragInterface
 */
@SuppressLint("NewApi")
public class IndexActivity extends FragmentActivity implements
		ActivityFragInterface, OnSlideListener, IXListViewListener {
	private static final String TAG = "IndexActivity";
	/**
	 * The camera writes its photo to this name at the root of external storage, and
	 * onActivityResult reads the same path back for cropping, so both places must use one name.
	 */
	private static final String IMAGE_FILE_NAME = "photoImage.jpg";// 头像文件名称
	/**
	 * Codes from 0 up to 20 and from 39 up to 49 are Message.what values for handler. Most success
	 * and failure codes reach handler only after HandWebServiceData.hand has checked a reply sent
	 * under a HANDLE_ code.
	 */
	protected static final int GET_PHOTO_FAIL = 0;// 获取头像失败
	protected static final int GET_PHOTO_SUCCESS = 1;// 获取头像成功
	protected static final int GET_INITINFO_FAIL = 3;// 初始化信息获取失败
	protected static final int GET_INITINFO_SUCCESS = 4;// 初始化信息获取成功
	protected static final int LOGOUT = 5;// 登出
	protected static final int GET_USERINFO_SUCCESS = 6;// 获取用户基本信息成功
	protected static final int GET_USERINFO_FAIL = 7;// 获取用户基本信息失败
	protected static final int GET_UPDATEINFO_SUCCESS = 8;// 获取更新信息成功
	protected static final int NOTIFY_CHANGE_LIST = 9;// 通知列表数据发生改变
	protected static final int GET_UPDATEINFO_FAIL = 10;// 获取更新信息失败
	protected static final int MODIFY_MAIL_SUCCESS = 11;// 修改邮箱成功
	protected static final int MODIFY_MAIL_FAIL = 12;// 修改邮箱失败
	protected static final int SET_USERHEAD_SUCCESS = 13;// 设置用户头像成功
	protected static final int SET_USERHEAD_FAIL = 14;// 设置用户头像失败
	protected static final int MODIFY_TELEPHTONE_NUM_SUCCESS = 15;// 修改电话号码成功
	protected static final int MODIFY_TELEPHTONE_NUM_FAIL = 16;// 修改电话号码失败
	protected static final int RESET_PW_FAIL = 17;// 修改密码失败
	protected static final int RESET_PW_SUCCESS = 18;// 修改密码成功
	protected static final int GET_PWPOLICY_SUCCESS = 19;// 获取密码策略成功
	protected static final int GET_PWPOLICY_FAIL = 20;// 获取密码策略失败
	protected static final int GET_USER_PUSHMESSAGE_SUCCESS = 39;// 获取用户推送消息成功
	protected static final int DELETE_MSG_SUCCESS = 41;// 删除单个消息成功
	protected static final int CLEAR_MSG_SUCCESS = 43;// 清空消息成功
	private static final int GET_USER_PUSHMESSAGE_FRESH_SUCCESS = 45;// 刷新列表成功
	private static final int GET_USER_PUSHMESSAGE_FRESH_FAIL = 46;// 刷新列表失败
	protected static final int GET_USER_PUSHMESSAGE_MORE_SUCCESS = 48;// 加载更多成功
	protected static final int GET_USER_PUSHMESSAGE_MORE_FAIL = 49;// 加载更多失败
	// 设置未读消息标题栏右上角红点显示
	protected static final int SET_MARK_SEEN = 0X32;
	// 取消未读消息标题栏右上角红点显示
	protected static final int SET_MARK_UNSEEN = 0X33;
	/**
	 * Properties file that is cleared and refilled with appID -> "1" on every successful init
	 * reply.
	 */
	private static final String ConfigAppID = "appid_config.xml";
	/**
	 * Static, so broadcasts and worker threads reach the live instance. It is created in
	 * handMessage and set to null in finish, onDestroy and logOutAndExit; most senders check for
	 * null first.
	 */
	public static Handler handler;
	/**
	 * Read from the "testDevice" preference with true as default; testDevice stores false, so the
	 * device prompt logic runs only on the first launch.
	 */
	private boolean isFirst;
	/**
	 * The reply fields are written on worker threads and read by the handler once the matching
	 * HANDLE_ code arrives.
	 */
	private GetInitInformationResult getInitInfoResult;
	private GetUserInfoResult getUserInfoResult;
	private GetUserPushMsgResult getUserPushMsgResult;
	private GetPwPolicyResult getPwPolicyResult;
	private VersionUpdate versionUpdate;
	/**
	 * boolenResult carries the reply for the mail, phone, password and head-upload requests; each
	 * handler case reads it when its own HANDLE_ code comes in.
	 */
	private BoolenResult boolenResult, clearResult, delResult;
	private CheckUpdateInfo checkUpdateInfo;
	private Fragment[] fragment;
	private Fragment homePageFragment, myAppFragment, appCenterFragment,
			msgCenterFragment;
	private LinearLayout moreLayout, settingLayout;
	private ImageView photoImg;
	private ImageView indexphoto;
	private DbDao dao;
	/**
	 * Scratch value for the usage counters: read, then written back plus one.
	 */
	private int clickNum;
	/**
	 * Per-feature click counters keyed by names such as "HomePage" and "More", each bumped by one
	 * per click.
	 */
	private UserBehaviorInfo clickNumInfo;
	private LoadingDialog loadingDialog;
	private MyDialog personSettingDlg, systemSettingDlg, modifyPortraitDlg,
			aboutDlg, modifyMailDlg, modifyMobileNumDlg, modifyPwDlg,
			recieveSettingDlg, loginInfoDlg, agreementDlg;
	private Bitmap userHeadBitmap, photoBitmap;
	private TextView nameText;
	private TextView mailText;
	private TextView phoneText;
	private ImageView homepage, myapp, appcenter, message, setting, moreImg;
	/**
	 * Raw image bytes from getUserHead; GET_PHOTO_SUCCESS is sent only when this is non-null and
	 * non-empty.
	 */
	private byte[] imgData;
	private TextView indexname;
	private PopupWindow morePop, coverView;
	/**
	 * Makes onWindowFocusChanged adjust the "more" layout only once.
	 */
	private boolean isFirstLocation = true;
	private ImageView msgImg;// 标题栏右上角的红点
	/**
	 * ID of the message whose delete button was pressed last; DELETE_MSG_SUCCESS removes every
	 * list entry with this ID.
	 */
	private String delMsgID;
	/**
	 * Next page to request: reset to 1 when the message centre opens, set to 2 after the first
	 * page or a refresh, and raised by one when load-more returns items.
	 */
	private int notifyMsgPage = 1;
	/**
	 * Static list of the user's apps: set from the init reply, replaced by an empty list on
	 * failure, extended by NOTIFY_CHANGE_LIST and set to null in onDestroy.
	 */
	public static List<App> myAppList;
	/**
	 * Static home page address from the init reply; it is "" after an init failure and after
	 * onDestroy.
	 */
	public static String homePageUri;
	/**
	 * Last attached fragment that implements ActivityFragInterface; it is told whether init
	 * succeeded.
	 */
	private ActivityFragInterface msgInterface;
	/**
	 * Crop output width and height in pixels, so the uploaded head is 100x100.
	 */
	protected static final int PHOTO_SIZE = 100;
	/**
	 * Checked once in onCreate; it decides whether the camera writes to a file and whether its
	 * result can be cropped.
	 */
	private Boolean isHasSdcard;
	/**
	 * Holds the email text between the click and the worker thread in modifyEmail, which reads
	 * this field.
	 */
	private String content;
	private String startTime, endTime, time;
	private TextView startTimeText, endTimeText, pwPolicyText;
	private Dialog startTimeDialog, endTimeDialog;
	/**
	 * Start and end of the receive window in minutes since midnight, e.g. 7:05 is 425.
	 */
	private int startNum, endNum;
	private LinearLayout startTimeLayout;
	private RelativeLayout messageSettingLayout, endTimeLayout, passwordLayout;
	private String oldPsw, newPsw, confirmPsw;
	private EditText feedbackEdit, contactEdit;
	private RelativeLayout notifyCoverLayout;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them.
	 */
	protected static final int CAMERA_REQUEST_CODE = 0;
	protected static final int IMAGE_REQUEST_CODE = 1;
	protected static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Default window in minutes: 420 formats as "7:00" and 1380 as "23:00" in initStartTime and
	 * initEndTine.
	 */
	private static int defaltStartTime = 420;
	private static int defaltEndTime = 1380;
	private CheckBox allTimeCheck, shakeCheck, voiceCheck, anonymouscheck,
			showviewCheck;
	private EditText mobileModifyEdit, emailModifyEdit, newPwEdit, oldPwEdit,
			confirmPwEdit;
	private Boolean isReceiveAllTimeFlag, isVoiceOpen, isShokeOpen,
			isMsgReceiveFlag;
	/**
	 * HANDLE_ and HAND_ codes are posted by worker threads once a reply is stored; the handler
	 * turns them into success or failure codes.
	 */
	private static final int HAND_GET_USER_PUSHMESSAGE_FRESH = 44;
	protected static final int HAND_GET_USER_PUSHMESSAGE_MORE = 47;
	protected final static int HANDLER_RESET_PW = 34;
	private List<GetUserPushMsgResult.UserPushMsg> userPushMsgList = new ArrayList<GetUserPushMsgResult.UserPushMsg>();
	private List<GetUserPushMsgResult.UserPushMsg> tempUserPushMsgList = new ArrayList<GetUserPushMsgResult.UserPushMsg>();
	protected static final int HAND_DELETE_MSG = 40;
	protected static final int HANDLE_GET_PWPOLICY = 30;
	protected static final int HANDLE_MODIFY_MAIL = 31;
	protected static final int HANDLE_MODIFY_TELEPHTONE_NUM = 32;
	protected static final int HANDLE_GET_USERINFO = 35;
	protected static final int HANDLE_GET_INITINFO = 36;
	protected static final int HANDLE_SET_USERHEAD = 37;
	protected static final int HAND_CLEAR_MSG = 42;
	protected static final int HAND_GET_USER_PUSHMESSAGE = 38;
	protected static final int HANDLE_GET_UPDATEINFO = 33;
	protected static final int SERVER_NOT_SUPPORT = 0X3C;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Values of CheckUpdateInfo.getUpdateOpinion, mapped in GET_UPDATEINFO_SUCCESS to a toast or
	 * one of three update dialogs.
	 */
	protected static final int COMMAND_DONOTNEED = 0;
	protected static final int COMMAND_OPTIONAL = 1;
	protected static final int COMMAND_MUST = 2;
	protected static final int COMMAND_APPNOTMATCH = 3;
	private int theme = android.R.style.Theme_Holo_Light_Dialog_NoActionBar;// 设置显示时间计时样式
	private MyListView notifyList;
	private NoScrollListView tabList;
	private Button clearBt;
	private Button confirmBt;
	private NotificationAdapter adapter;
	private DisplayImageOptions options;
	private List<ListSlideItem> listSlideItems;
	/**
	 * The row currently slid open; onSlide closes it when another row opens, so only one row shows
	 * its delete button.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	/**
	 * Time of the last back press, used for the two-second double-press exit.
	 */
	private long lastBackTime;

	/**
	 * One listener serves the main screen, every settings dialog and the "more" popup; it
	 * dispatches on the clicked view's id.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.person_photo_layout:// 个人信息
				// Each counted feature bumps its counter by one before it acts, e.g. a stored 4
				// becomes "5".
				clickNum = clickNumInfo.getsysConfigInfo("PersonalSetting");
				clickNumInfo.setSysConfigInfo("PersonalSetting", (clickNum + 1)
						+ "");
				personSettingDlg.show();
				break;
			case R.id.homepage_layout:// 首页
				setTabSelection(0);
				break;
			case R.id.myapp_layout:// 我的应用
				setTabSelection(1);
				break;
			case R.id.appcenter_layout:// 应用中心
				setTabSelection(2);
				break;
			case R.id.msg_layout:// 消息中心
				setTabSelection(3);
				break;
			case R.id.setting_layout:// 设置
				clickNum = clickNumInfo.getsysConfigInfo("SystemSetting");
				clickNumInfo.setSysConfigInfo("SystemSetting", (clickNum + 1)
						+ "");
				systemSettingDlg.show();
				break;
			case R.id.more_layout:// 更多
				clickNum = clickNumInfo.getsysConfigInfo("More");
				clickNumInfo.setSysConfigInfo("More", (clickNum + 1) + "");
				// Only shown when it is closed, so repeated taps neither stack popups nor move an
				// open one.
				if (!morePop.isShowing()) {
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					int height = getWindowManager().getDefaultDisplay()
							.getHeight();
					// 设置位置变灰
					if (!coverView.isShowing() && !morePop.isShowing()) {
						coverView.showAtLocation(
								(View) findViewById(R.id.parent),
								Gravity.LEFT + Gravity.TOP, 0, 0);
					}
					// The popup sits just right of the tapped item at y = top + half its height -
					// 130dp. Example: top 600, height 80, 130dp = 260 px gives 600 + 40 - 260 =
					// 380.
					morePop.showAtLocation((View) findViewById(R.id.parent),
							Gravity.LEFT + Gravity.TOP,
							v.getWidth(),
							(int) (location[1] + 5 * 0.1 * v.getHeight() - (DensityUtil
									.dip2px(getApplicationContext(), 130))));

					Log.e("jason", "location[1]=" + location[1]);
					Log.e("jason", "px="
							+ DensityUtil.dip2px(getApplicationContext(), 130));
					Log.e("jason", "popheighty=" + (5 * morePop.getHeight())
							/ 6);
					Log.e("jason", "width" + v.getWidth());
					Log.e("jason", "height" + v.getHeight());
				}
				break;
			case R.id.about_back_layout:// 关闭关于对话框
				aboutDlg.dismiss();
				break;
			case R.id.feature_layout:// 功能介绍
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this.getApplicationContext(),
						FeatureActivity.class);
				IndexActivity.this.startActivity(intent);
				break;
			case R.id.version_update_layout:// 版本更新
				checkUpdate();
				break;
			case R.id.login_info_layout:// 登录信息
				showLoginInfo();
				break;
			case R.id.user_protocol:// 用户协议信息
				showAgreement();
				break;
			case R.id.user_uuid_layout:// 我的uuid
				showMyUUIDDlg();
				break;
			case R.id.submit_bt: {// 提交反馈信息
				// This local shadows the content field; feedback text goes through initContentMap,
				// not the field.
				String content = feedbackEdit.getText().toString();
				// Trimming first means text of only spaces counts as empty and is refused.
				if (TextUtils.isEmpty(content.trim())) {
					MyToast.showToast(getApplicationContext(),
							getResources().getString(R.string.content_cannot_null));
					return;
				}
				// Session values from GSPStateToMap supply the system, user name and organisation
				// for the feedback JSON.
				Map<String, String> map = GSPStateToMap
						.getGSPStateMap(IndexActivity.this);
				Map<String, String> contentMap = initContentMap(map, content);
				JSONObject jsObject = new JSONObject(contentMap);
				String json = jsObject.toString();
				submitFeedback(json);
				break;
			}
			case R.id.modify_info_back_text:// 关闭修改信息框
				modifyMailDlg.dismiss();
				break;
			case R.id.email_submit_bt:// 提交修改邮箱信息
				// Stored in the field because modifyEmail's thread reads content, not a parameter.
				content = emailModifyEdit.getText().toString();
				if (TextUtils.isEmpty(content.trim())) {
					MyToast.showToast(getApplicationContext(),
							getResources().getString(R.string.email_input_null));
					return;
				} else if (CheckFormat.isEmail(content)) {
					modifyEmail();
				} else {
					MyToast.showToast(
							getApplicationContext(),
							getResources().getString(
									R.string.email_input_illegal));
				}
				break;
			case R.id.mobile_back_layout:// 关闭修改手机号信息框
				modifyMobileNumDlg.dismiss();
				break;
			case R.id.mobile_submit_bt:// 提交修改手机号信息
				// The phone number is also stored in the field, but modifyPhoneNumber gets it as
				// an argument.
				content = mobileModifyEdit.getText().toString();
				if (TextUtils.isEmpty(content.trim())) {
					MyToast.showToast(
							getApplicationContext(),
							getResources().getString(
									R.string.telephone_input_null));
					return;
				} else if (CheckFormat.isMobileNum(content)) {
					modifyPhoneNumber(content);
				} else {
					MyToast.showToast(
							getApplicationContext(),
							getResources().getString(
									R.string.telephone_input_illegal));
				}
				break;
			case R.id.take_camera:// 从拍照选择头像
				// 打开照相机
				goTakePhoto();
				modifyPortraitDlg.dismiss();
				break;
			case R.id.mobile_album:// 从相册选择头像
				// 打开相册
				goGallery();
				modifyPortraitDlg.dismiss();
				break;
			case R.id.reset_pw_back_layout:// 关闭修改密码信息框
				modifyPwDlg.dismiss();
				break;
			case R.id.complete_bt:// 修改密码
				// Checks run in order and stop at the first failure: each field non-empty, new and
				// confirm at least 6 chars, then equal. Example: new "abc12" (5 chars) fails the
				// length check before any match check.
				oldPsw = oldPwEdit.getText().toString();
				newPsw = newPwEdit.getText().toString();
				confirmPsw = confirmPwEdit.getText().toString();
				if (TextUtils.isEmpty(oldPsw)) {
					MyToast.showToast(getApplicationContext(),
							getString(R.string.oldpw_cannot_null));
					return;
				}
				if (TextUtils.isEmpty(newPsw)) {
					MyToast.showToast(getApplicationContext(),
							getString(R.string.newpw_cannot_null));
					return;
				}
				if (TextUtils.isEmpty(confirmPsw)) {
					MyToast.showToast(getApplicationContext(),
							getString(R.string.confirmpw_cannot_null));
					return;
				}
				if (newPsw.length() < 6) {
					MyToast.showToast(getApplicationContext(),
							getString(R.string.newpw_is_illegal));
					return;
				}
				if (confirmPsw.length() < 6) {
					MyToast.showToast(getApplicationContext(),
							getString(R.string.confirmpw_is_illegal));
					return;
				}
				if (!newPsw.equals(confirmPsw)) {
					showPwNotMatchDlog();
					return;
				}
				modifyPassword(oldPsw, newPsw);
				break;
			case R.id.recsetting_back_layout:// 关闭提醒设置信息框
				recieveSettingDlg.dismiss();
				break;
			case R.id.start_time_layout:// 开始时间
				startTimeDialog.show();
				break;
			case R.id.end_time_layout:// 截止时间
				endTimeDialog.show();
				break;
			case R.id.personal_back_img:// 关闭收起个人设置信息框
				personSettingDlg.dismiss();
				break;
			case R.id.photo_layout:// 修改头像
				modifyPortraitDlg.show();
				break;
			case R.id.email_layout:// 打开修改邮箱信息框
				modifyMailDlg.show();
				// Pre-fills the editor with the shown address and puts the cursor at its end, e.g.
				// 15 chars puts it at 15.
				emailModifyEdit.setText(mailText.getText());
				Editable etext = emailModifyEdit.getText();
				int position = mailText.getText().toString().length();
				Selection.setSelection(etext, position);
				break;
			case R.id.mobile_layout:// 打开修改手机号信息框
				modifyMobileNumDlg.show();
				mobileModifyEdit.setText(phoneText.getText());
				Editable phoneEditable = mobileModifyEdit.getText();
				int phonePosition = phoneText.getText().toString().length();
				Selection.setSelection(phoneEditable, phonePosition);
				break;
			case R.id.password_layout:// 打开修改密码信息框
				// Fields are cleared before the dialog shows, then the password policy is fetched;
				// its text appears only if the server sends a non-empty one.
				oldPwEdit.setText("");
				newPwEdit.setText("");
				confirmPwEdit.setText("");
				modifyPwDlg.show();
				getPwPolicy();
				break;
			case R.id.system_back_img:// 关闭系统设置信息框
				systemSettingDlg.dismiss();
				break;
			case R.id.recieve_setting_layout:// 通知设置
				showRecieveSettingDlg();
				break;
			case R.id.clearcache_layout:// 清空缓存
				// Deletes application data and the GSPAppCenter/cache folder on external storage,
				// then reports success.
				DataCleanManager.cleanApplicationData(IndexActivity.this,
						Environment.getExternalStorageDirectory()
								+ "/GSPAppCenter/cache");
				MyToast.showToast(
						getApplicationContext(),
						getResources().getString(
								R.string.clean_cache_success));
				break;
			case R.id.notification_center_text:// 消息中心
				showNotifyCenterDlg();
				break;
			case R.id.about_text:// 关于
				clickNum = clickNumInfo.getsysConfigInfo("About");
				clickNumInfo.setSysConfigInfo("About", (clickNum + 1) + "");
				showAboutDlg();
				break;
			case R.id.feedback_text:// 意见反馈
				showFeedBackDlg();
				break;
			case R.id.logout_text:// 登出
				showLogoutDlg();
				break;
			default:
				break;
			}
		}
	};
	private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Every toggle is stored in dao as "true" or "false"; readers parse it back with
			// Boolean.parseBoolean and default "true".
			switch (buttonView.getId()) {
			case R.id.alltime_check:
				isReceiveAllTimeFlag = isChecked;
				dao.add("isReceiveAllTime", isChecked + "");

				// 是否全天接收信息
				initTimeLayoutStatus(isChecked);
				break;
			case R.id.voice_check:
				isVoiceOpen = isChecked;
				dao.add("isVoiceOpen", isChecked + "");
				break;
			case R.id.shake_check:
				isShokeOpen = isChecked;
				dao.add("isShokeOpen", isChecked + "");
				break;
			case R.id.showrec_checkbox:
				isMsgReceiveFlag = isChecked;
				dao.add("isMsgReceive", isChecked + "");
				// 是否接收消息
				initLayoutStatus(isChecked);
				break;
			default:
				break;
			}
		}
	};

	private WebService webService;

	private Intent msgServiceIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);

		// Registers the activity with the application so MyApplication.exit can close it with the
		// rest.
		MyApplication.getInstance().addActivity(this);

		// External storage state is checked once here; later camera and crop steps use this flag.
		isHasSdcard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		settingLayout = (LinearLayout) findViewById(R.id.setting_layout);
		moreLayout = (LinearLayout) findViewById(R.id.more_layout);
		LinearLayout personSettingLayout = (LinearLayout) findViewById(R.id.person_photo_layout);
		LinearLayout navLayout1 = (LinearLayout) findViewById(R.id.homepage_layout);
		LinearLayout navLayout2 = (LinearLayout) findViewById(R.id.myapp_layout);
		LinearLayout navLayout3 = (LinearLayout) findViewById(R.id.appcenter_layout);
		LinearLayout navLayout4 = (LinearLayout) findViewById(R.id.msg_layout);
		LinearLayout navLayout5 = (LinearLayout) findViewById(R.id.setting_layout);
		personSettingLayout.setOnClickListener(clickListener);
		navLayout1.setOnClickListener(clickListener);
		navLayout2.setOnClickListener(clickListener);
		navLayout3.setOnClickListener(clickListener);
		navLayout4.setOnClickListener(clickListener);
		navLayout5.setOnClickListener(clickListener);
		moreLayout.setOnClickListener(clickListener);
		// Must exist before any click, since the click cases and setTabSelection bump its
		// counters.
		clickNumInfo = new UserBehaviorInfo(IndexActivity.this);

		msgImg = (ImageView) findViewById(R.id.msg_not_read);

		indexphoto = (ImageView) findViewById(R.id.person_photo_img);
		indexname = (TextView) findViewById(R.id.person_name_text);

		homepage = (ImageView) findViewById(R.id.homepage_img);
		myapp = (ImageView) findViewById(R.id.myapp_img);
		appcenter = (ImageView) findViewById(R.id.appcenter_img);
		message = (ImageView) findViewById(R.id.msg_img);
		setting = (ImageView) findViewById(R.id.setting_img);
		// 初始化網絡服務
		webService = new WebServiceImpl(this);


		// True only until testDevice has run once and stored false.
		isFirst = MySharedPreference.getBooleanInfo(getApplicationContext(), "testDevice", true);

		//初始化对话框
		initDlg();

		//开启服务
		startService();

		// Keeps the intent so onDestroy can stop the same service.
		startMsgService();

		//设备是否舒适
		if (isFirst) {
			testDevice();
		}
		
		// 初始化Handler
		handMessage();

		// 初始化用户头像信息
		getPhoto();

		// 初始化首页等初始信息
		getInitInfo();

		// 初始化用户基本信息
		getUserBaseInfo();

		// 初始化点击更多弹出PopupWindow
		initPopupWindow();

		// 注册广播接收器
		registerBoradcastReceiver();
	}

	/**
	 * 开启服务
	 */
	private void startService() {
		// Starts NotificationService; it is not stopped by this class.
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), NotificationService.class);
		startService(intent);
	}


	private void startMsgService() {
		msgServiceIntent = new Intent();
		msgServiceIntent.setClass(getApplicationContext(),
				NewMsgService.class);
		startService(msgServiceIntent);
	}

	/**
	 * 设备测试
	 */
	private void testDevice() {
		//设备是否舒适提示框
		final MyDialog notComfDlg = new MyDialog(IndexActivity.this,
				R.layout.dialog_one_button, MyDialog.KIND_ALERT);
		TextView showText = (TextView) notComfDlg
				.findViewById(R.id.show_text);
		showText.setText(R.string.device_not_comfortable);// 提示信息

		Button dlgOkBt = (Button) notComfDlg.findViewById(R.id.ok_bt);
		dlgOkBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				notComfDlg.dismiss();
			}
		});

		// 平板不提醒
		if (!isTabletDevice()) {
			notComfDlg.show();
		}

		MySharedPreference.saveInfo(getApplicationContext(), "testDevice",
				false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {// 主要为了修正更多弹出层的位置
		super.onWindowFocusChanged(hasFocus);
		// Done on the first focus change because view positions are known only after layout.
		// Example: screen 1280, status bar 50, settings top 900, width 100: 1230 > 1100, so the
		// top margin is 130; otherwise it is -5.
		if (isFirstLocation) {
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int[] location = new int[2];
			settingLayout.getLocationOnScreen(location);
			int height = display.getHeight();
			int statusBarHeight = MyDialog.getStatusBarHeight();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if ((height - statusBarHeight) > (location[1] + settingLayout
					.getWidth() * 2)) {
				params.setMargins(
						0,
						(height - statusBarHeight - location[1] - settingLayout
								.getWidth() * 2), 0, 0);
			} else {
				params.setMargins(0, -5, 0, 0);
			}
			moreLayout.setLayoutParams(params);
			isFirstLocation = false;
		}
	}

	private byte[] getBitmapByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 100. Closing a ByteArrayOutputStream has no effect, so toByteArray still
		// returns the data.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			LogConfig.exceptionDebug("IndexActivity", e.toString());
		}
		return out.toByteArray();
	}

	/**
	 * 打开相册
	 */
	private void goGallery() {
		// Picks from the external image store; the chosen uri comes back as data.getData() under
		// IMAGE_REQUEST_CODE.
		Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
		pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(pickIntent, IMAGE_REQUEST_CODE);
	}

	/**
	 * 打开照相机
	 */
	private void goTakePhoto() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定调用相机拍照后照片的存储路径
		if (isHasSdcard) {
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
		}
		startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
	}

	/**
	 * 隐藏所有已创建的fragment
	 * 
	 * @param transaction
	 */
	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		// Only fragments already created are hidden; setTabSelection then adds the chosen one or
		// shows it again.
		if (homePageFragment != null) {
			transaction.hide(homePageFragment);
		}
		if (myAppFragment != null) {
			transaction.hide(myAppFragment);
		}
		if (appCenterFragment != null) {
			transaction.hide(appCenterFragment);
		}
		if (msgCenterFragment != null) {
			transaction.hide(msgCenterFragment);
		}
	}

	/**
	 * 初始化各对话框
	 */
	private void initDlg() {
		loadingDialog = new LoadingDialog(this);
		// dao must exist before the "isMsgReceive" value is read below.
		dao = new DbDao(this);
		// 个人设置对话框
		personSettingDlg = new MyDialog(this,
				R.layout.dialog_personal_setting);
		RelativeLayout backText = (RelativeLayout) personSettingDlg
				.findViewById(R.id.personal_back_img);// 关闭个人设置信息框
		backText.setOnClickListener(clickListener);
		RelativeLayout photoLayout = (RelativeLayout) personSettingDlg
				.findViewById(R.id.photo_layout);// 修改头像
		photoLayout.setOnClickListener(clickListener);
		RelativeLayout nameLayout = (RelativeLayout) personSettingDlg
				.findViewById(R.id.name_layout);// 姓名
		nameLayout.setOnClickListener(clickListener);
		photoImg = (ImageView) personSettingDlg.findViewById(R.id.photo);
		RelativeLayout emailLayout = (RelativeLayout) personSettingDlg
				.findViewById(R.id.email_layout);// 打开邮箱对话框
		emailLayout.setOnClickListener(clickListener);
		RelativeLayout mobileLayout = (RelativeLayout) personSettingDlg
				.findViewById(R.id.mobile_layout);// 打开手机号对话框
		mobileLayout.setOnClickListener(clickListener);
		passwordLayout = (RelativeLayout) personSettingDlg
				.findViewById(R.id.password_layout);// 打开密码对话框
		passwordLayout.setOnClickListener(clickListener);
		// typeCode and the server IP decide whether the password row is shown.
		String typeCode = MySharedPreference.getStringInfo(this, "typeCode", "");
		String ipString = MyApplication.getInstance().getServerIP();
		// Password change is hidden for Windows or certificate logins and for the
		// demo server.
		if (typeCode.equals("Windows")||typeCode.equals("Certificate") ||ipString.endsWith(MySharedPreference.getDemoHost(IndexActivity.this))) {
			passwordLayout.setVisibility(View.GONE);
		}
		nameText = (TextView) personSettingDlg.findViewById(R.id.name_text);
		mailText = (TextView) personSettingDlg.findViewById(R.id.mail_text);
		phoneText = (TextView) personSettingDlg
				.findViewById(R.id.telephone_text);

		// 系统设置对话框
		systemSettingDlg = new MyDialog(this, R.layout.dialog_system_setting);
		RelativeLayout systemSettingImg = (RelativeLayout) systemSettingDlg
				.findViewById(R.id.system_back_img);// 关闭收起系统设置信息框
		systemSettingImg.setOnClickListener(clickListener);
		showviewCheck = (CheckBox) systemSettingDlg
				.findViewById(R.id.showrec_checkbox);// 是否接收消息
		showviewCheck.setOnCheckedChangeListener(checkedChangeListener);
		// Defaults to "true", so a new install receives messages.
		isMsgReceiveFlag = Boolean
				.parseBoolean(dao.find("isMsgReceive", "true"));
		// messageSettingLayout is found before setChecked, because setChecked may fire the
		// listener, which calls initLayoutStatus on this layout.
		messageSettingLayout = (RelativeLayout) systemSettingDlg
				.findViewById(R.id.recieve_setting_layout);// 消息提醒设置
		messageSettingLayout.setOnClickListener(clickListener);
		showviewCheck.setChecked(isMsgReceiveFlag);
		initLayoutStatus(isMsgReceiveFlag);
		RelativeLayout clearLayout = (RelativeLayout) systemSettingDlg
				.findViewById(R.id.clearcache_layout);// 清空缓存
		clearLayout.setOnClickListener(clickListener);

		// 选择头像方式对话框
		modifyPortraitDlg = new MyDialog(this,
				R.layout.dialog_modify_portrait, MyDialog.KIND_MENU);
		TextView takeCameraText = (TextView) modifyPortraitDlg
				.findViewById(R.id.take_camera);// 从拍照选择头像
		takeCameraText.setOnClickListener(clickListener);
		TextView mobileAlbumText = (TextView) modifyPortraitDlg
				.findViewById(R.id.mobile_album);// 从相册选择头像
		mobileAlbumText.setOnClickListener(clickListener);

		// 修改邮箱对话框
		modifyMailDlg = new MyDialog(this,
				R.layout.dialog_modify_personal_info);
		ImageView modifyMailBacktext = (ImageView) modifyMailDlg
				.findViewById(R.id.modify_info_back_text);// 关闭修改邮箱信息框
		modifyMailBacktext.setOnClickListener(clickListener);
		Button emailSubmitBt = (Button) modifyMailDlg
				.findViewById(R.id.email_submit_bt);// 提交修改邮箱请求
		emailSubmitBt.setOnClickListener(clickListener);
		emailModifyEdit = (EditText) modifyMailDlg
				.findViewById(R.id.content_edit);

		// 修改手机号对话框
		modifyMobileNumDlg = new MyDialog(this, R.layout.dialog_modify_phone_num);
		RelativeLayout modifyMobileNumBacktext = (RelativeLayout) modifyMobileNumDlg
				.findViewById(R.id.mobile_back_layout);// 关闭修改手机号信息框
		modifyMobileNumBacktext.setOnClickListener(clickListener);
		Button mobileSubmitBt = (Button) modifyMobileNumDlg
				.findViewById(R.id.mobile_submit_bt);// 提交修改手机号请求
		mobileSubmitBt.setOnClickListener(clickListener);
		mobileModifyEdit = (EditText) modifyMobileNumDlg
				.findViewById(R.id.mobile_content_edit);

		// 修改密码对话框
		modifyPwDlg = new MyDialog(this, R.layout.dialog_modify_pw);
		RelativeLayout modifyPwBackText = (RelativeLayout) modifyPwDlg
				.findViewById(R.id.reset_pw_back_layout);// 关闭修改密码信息框
		modifyPwBackText.setOnClickListener(clickListener);
		oldPwEdit = (EditText) modifyPwDlg.findViewById(R.id.old_pw_edit);
		newPwEdit = (EditText) modifyPwDlg.findViewById(R.id.new_pw_edit);
		confirmPwEdit = (EditText) modifyPwDlg
				.findViewById(R.id.confirm_pw_edit);
		pwPolicyText = (TextView) modifyPwDlg.findViewById(R.id.pw_policy_text);
		Button completeBt = (Button) modifyPwDlg.findViewById(R.id.complete_bt);// 修改密码提交按钮
		completeBt.setOnClickListener(clickListener);
	}

	/**
	 * 用户登录相关信息显示个人定义弹出框
	 */
	private void showLoginInfo() {
		// Built anew on every open; the shown values are read at that moment.
		loginInfoDlg = new MyDialog(this,
				R.layout.dialog_user_info, MyDialog.KIND_INFO);
		RelativeLayout closeLayout = (RelativeLayout) loginInfoDlg
				.findViewById(R.id.userinfo_back_img);

		closeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loginInfoDlg.dismiss();
			}
		});

		String ipString = MyApplication.getInstance().getServerIP();
		String userIp;
		String userExample;
		String userAuth;
		// The demo server shows fixed instance and auth labels; any other server shows the values
		// saved at login.
		if (ipString.endsWith(MySharedPreference.getDemoHost(IndexActivity.this))) {
			userIp = ipString;
			userExample = "IMMS";
			userAuth = "用户名/密码";
		} else {
			userIp = MySharedPreference.getStringInfo(
					getApplicationContext(), "serverIP", "");
			userExample = MySharedPreference.getStringInfo(
					getApplicationContext(), "userInstance", "");
			userAuth = MySharedPreference.getStringInfo(getApplicationContext(), "typeAuth", "");

		}
		((TextView) loginInfoDlg.findViewById(R.id.user_ip)).setText(userIp);
		((TextView) loginInfoDlg.findViewById(R.id.user_example))
				.setText(userExample);
		((TextView) loginInfoDlg.findViewById(R.id.user_auth)).setText(userAuth);

		loginInfoDlg.show();
	}

	/**
	 * 两次密码输入不一致情况下的提示弹出框
	 */
	private void showPwNotMatchDlog() {
		final Dialog pwNotMatchDlg = new MyDialog(IndexActivity.this,
				R.layout.dialog_one_button, MyDialog.KIND_ALERT);
		TextView showText = (TextView) pwNotMatchDlg
				.findViewById(R.id.show_text);
		showText.setText(getString(R.string.newpw_not_match));

		Button dlgOkBt = (Button) pwNotMatchDlg.findViewById(R.id.ok_bt);
		dlgOkBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwNotMatchDlg.dismiss();
			}
		});
		pwNotMatchDlg.show();
	}

	/**
	 * 推送信息展示消息中心对话框显示
	 * @see IXListViewListener
	 */
	protected void showNotifyCenterDlg() {
		// Opening restarts paging, so the first fetch asks for page 1.
		notifyMsgPage = 1;
		final MyDialog dialog = new MyDialog(this,
				R.layout.dialog_notification_center);
		RelativeLayout backLayout = (RelativeLayout) dialog
				.findViewById(R.id.back_layout);// 关闭消息中心对话框
		clearBt = (Button) dialog.findViewById(R.id.clear_bt);// 清空所有消息
		notifyCoverLayout = (RelativeLayout) dialog
				.findViewById(R.id.cover_layout);
		// This cover is made visible on SERVER_NOT_SUPPORT, and tapping it shows the not-supported
		// dialog again.
		notifyCoverLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ServerNotSupportDlg.show(IndexActivity.this);
			}
		});

		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		clearBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showclearNotifyDlg();
			}
		});

		// Image options used by the adapter: a default icon while loading, for an empty uri and on
		// failure, cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default)
				.showImageForEmptyUri(R.drawable.icon_default)
				.showImageOnFail(R.drawable.icon_default).cacheInMemory(true)
				.cacheOnDisc(true).build();

		// The field points to this dialog's list; the handler's message cases work on whichever
		// list was opened last.
		notifyList = (MyListView) dialog.findViewById(R.id.notification_list);
		notifyList.setSlidingDelete(true);
		dialog.show();

		// The first page comes back as HAND_GET_USER_PUSHMESSAGE, whose success case builds the
		// adapter and turns on load-more.
		getUserPushMessage();
	}

	/**
	 * 用户协议展示框显示
	 */
	private void showAgreement() {
		agreementDlg = new MyDialog(this, R.layout.dialog_agreement, MyDialog.KIND_INFO);
		RelativeLayout closeImg = (RelativeLayout) agreementDlg
				.findViewById(R.id.close_img);

		closeImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				agreementDlg.dismiss();
			}
		});

		agreementDlg.show();
	}

	/**
	 * 消息中心对话框中配置时间，并进行展示
	 */
	private void showRecieveSettingDlg() {
		// Rebuilt on every open, so the checkboxes and labels reload from dao each time.
		recieveSettingDlg = new MyDialog(this, R.layout.dialog_msg_notify);
		RelativeLayout backLayout = (RelativeLayout) recieveSettingDlg
				.findViewById(R.id.recsetting_back_layout);// 关闭提醒设置信息框
		backLayout.setOnClickListener(clickListener);
		allTimeCheck = (CheckBox) recieveSettingDlg// 是否是全天接收信息
				.findViewById(R.id.alltime_check);
		voiceCheck = (CheckBox) recieveSettingDlg.findViewById(R.id.voice_check);
		shakeCheck = (CheckBox) recieveSettingDlg.findViewById(R.id.shake_check);
		startTimeLayout = (LinearLayout) recieveSettingDlg// 开始时间
				.findViewById(R.id.start_time_layout);
		endTimeLayout = (RelativeLayout) recieveSettingDlg.findViewById(R.id.end_time_layout);// 截止时间

		// Each flag defaults to "true" when no value is stored.
		isReceiveAllTimeFlag = Boolean.parseBoolean(dao.find("isReceiveAllTime", "true"));
		isVoiceOpen = Boolean.parseBoolean(dao.find("isVoiceOpen", "true"));
		isShokeOpen = Boolean.parseBoolean(dao.find("isShokeOpen", "true"));

		// 起始时间设置对话框
		Calendar calendar = Calendar.getInstance();
		// Both pickers open at the current clock time, not at the saved window; the listeners
		// check the pick against the other end.
		startTimeDialog = new TimePickerDialog(this, theme, startTimeListener,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		// 截止时间设置对话框
		endTimeDialog = new TimePickerDialog(this, theme, endTimeListener,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), true);
		// 时间对话框使用空白背景
		startTimeDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		endTimeDialog.getWindow().setBackgroundDrawable(new BitmapDrawable());

		// Also loads startNum and endNum, which the time listeners compare against.
		startTime = initStartTime();
		endTime = initEndTine();
		startTimeText = (TextView) recieveSettingDlg
				.findViewById(R.id.start_time_text);
		endTimeText = (TextView) recieveSettingDlg
				.findViewById(R.id.end_time_text);
		startTimeText.setText(startTime);
		endTimeText.setText(endTime);

		// 设置接收消息相关状态值
		allTimeCheck.setChecked(isReceiveAllTimeFlag);
		voiceCheck.setChecked(isVoiceOpen);
		shakeCheck.setChecked(isShokeOpen);
		initTimeLayoutStatus(isReceiveAllTimeFlag);

		allTimeCheck.setOnCheckedChangeListener(checkedChangeListener);
		voiceCheck.setOnCheckedChangeListener(checkedChangeListener);
		shakeCheck.setOnCheckedChangeListener(checkedChangeListener);

		startTimeLayout.setOnClickListener(clickListener);
		endTimeLayout.setOnClickListener(clickListener);

		recieveSettingDlg.show();
	}

	/**
	 * 展示关于版本信息对话框
	 */
	private void showAboutDlg() {
		aboutDlg = new MyDialog(this, R.layout.dialog_about, MyDialog.KIND_INFO);
		// Built with the activity's handler to show the version code.
		versionUpdate = new VersionUpdate(this, handler);

		((TextView) aboutDlg.findViewById(R.id.app_name_text))
				.setText(getResources().getString(R.string.app_name));

		((TextView) aboutDlg.findViewById(R.id.version_text)).setText("版本: "
				+ versionUpdate.getVersionCode());
		RelativeLayout backLayout = (RelativeLayout) aboutDlg
				.findViewById(R.id.about_back_layout);// 关闭关于对话框
		backLayout.setOnClickListener(clickListener);
		RelativeLayout featureLayout = (RelativeLayout) aboutDlg
				.findViewById(R.id.feature_layout);// 功能介绍
		featureLayout.setOnClickListener(clickListener);
		RelativeLayout versionUpdateLayout = (RelativeLayout) aboutDlg
				.findViewById(R.id.version_update_layout);// 版本更新
		versionUpdateLayout.setOnClickListener(clickListener);
		RelativeLayout agreementLayout = (RelativeLayout) aboutDlg
				.findViewById(R.id.user_protocol);// 用户协议
		agreementLayout.setOnClickListener(clickListener);
		RelativeLayout loginInfoLayout = (RelativeLayout) aboutDlg
				.findViewById(R.id.login_info_layout);// 登录信息
		loginInfoLayout.setOnClickListener(clickListener);
		RelativeLayout uuidLayout = (RelativeLayout) aboutDlg
				.findViewById(R.id.user_uuid_layout);// 我的uuid
		uuidLayout.setOnClickListener(clickListener);
		aboutDlg.show();
	}

	/**
	 * 显示登出提示框
	 */
	private void showLogoutDlg() {
		final MyDialog notifyDlg = new MyDialog(IndexActivity.this,
				R.layout.dialog_two_buttons, MyDialog.KIND_ALERT);
		TextView showText = (TextView) notifyDlg.findViewById(R.id.text);
		Button okBt = (Button) notifyDlg.findViewById(R.id.ok_bt);
		Button cancelBt = (Button) notifyDlg.findViewById(R.id.cancel_bt);
		showText.setText(getString(R.string.confirm_logout));
		okBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyDlg.dismiss();
				((MyApplication) getApplicationContext()).cancelAlam();
				logout();
			}
		});
		cancelBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyDlg.dismiss();
			}
		});
		notifyDlg.show();
	}

	/**
	 * 显示意见反馈对话框
	 */
	private void showFeedBackDlg() {
		final MyDialog dialog = new MyDialog(this, R.layout.dialog_feedback);
		RelativeLayout feedbackBackText = (RelativeLayout) dialog
				.findViewById(R.id.feedback_back_img);// 关闭意见反馈信息框
		feedbackBackText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// These fields point to the newest feedback dialog; the submit case and initContentMap
		// read them.
		feedbackEdit = (EditText) dialog.findViewById(R.id.feedback_edit);
		contactEdit = (EditText) dialog.findViewById(R.id.contact_edit);
		anonymouscheck = (CheckBox) dialog.findViewById(R.id.checkbox);

		Button submitBt = (Button) dialog.findViewById(R.id.submit_bt);
		final TextView textNum = (TextView) dialog.findViewById(R.id.txtNum);
		// EditText中获取的文字来改变TextView中的数字
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the current length against 200, e.g. 37 chars shows "(37/200)".
				int len = s.length();
				textNum.setText("(" + len + "/200)");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		feedbackEdit.addTextChangedListener(watcher);

		submitBt.setOnClickListener(clickListener);
		dialog.show();
	}

	/**
	 * 显示我的UUID对话框
	 */
	private void showMyUUIDDlg() {
		final MyDialog myDialog = new MyDialog(this, R.layout.dialog_my_uuid, MyDialog.KIND_INFO);
		TextView uuidText = (TextView) myDialog.findViewById(R.id.myuuid_text);
		uuidText.setText(AppUtil.getMyUUID(this));
		Button uuidBtn = (Button) myDialog.findViewById(R.id.myuuid_btn);
		uuidBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the same UUID that is shown as a plain-text clip.
				ClipData clip = ClipData.newPlainText("clip",
						AppUtil.getMyUUID(IndexActivity.this));
				clipboard.setPrimaryClip(clip);
				MyToast.showToast(getApplicationContext(), "已复制到粘贴板。");
			}
		});
		RelativeLayout backLbutton = (RelativeLayout) myDialog.findViewById(R.id.back_layout);
		backLbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.show();
	}

	/**
	 * 获取用户推送消息
	 */
	private void getUserPushMessage() {
		// 网络判断部分
		if (CheckNetStatus.isNetworkConnected(this)) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Asks for the current page, 1 right after opening.
					getUserPushMsgResult = webService.getUserPushMessage(notifyMsgPage);
					if (handler != null) {
						handler.sendEmptyMessage(HAND_GET_USER_PUSHMESSAGE);
					}
				}
			}).start();
		}
	}

	/**
	 * 删除用户消息
	 * @param ID 消息唯一识别值
	 */
	private void delUserMsg(final String ID) {
		// 网络判断部分
		if (CheckNetStatus.isNetworkConnected(this)) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The result is handled under HAND_DELETE_MSG; delMsgID, set by the row, picks
					// the entries to drop.
					delResult = webService.deleteUserMessage(ID);
					if (handler != null) {
						handler.sendEmptyMessage(HAND_DELETE_MSG);
					}
				}
			}).start();
		}
	}

	@Override
	public void onRefresh(MyListView listView) {
		// Refresh always asks for page 1 and shows no loading dialog; the handler ends the list's
		// refresh state.
		if (CheckNetStatus.isNetworkConnected(this)) {
			new Thread(new Runnable() {
				public void run() {
					getUserPushMsgResult = webService.getUserPushMessage(1);
					if (handler != null) {
						handler.sendEmptyMessage(HAND_GET_USER_PUSHMESSAGE_FRESH);
					}
				}
			}).start();
		} else {
			// Offline, the list leaves both its refresh and load-more states at once.
			onLoadFail(listView);
		}
	}

	@Override
	public void onLoadMore(MyListView listView) {
		if (CheckNetStatus.isNetworkConnected(this)) {
			new Thread(new Runnable() {
				public void run() {
					// Asks for notifyMsgPage; the success case raises it only when the page
					// brought items.
					getUserPushMsgResult = webService.getUserPushMessage(notifyMsgPage);
					if (handler != null) {
						handler.sendEmptyMessage(HAND_GET_USER_PUSHMESSAGE_MORE);
					}
				}
			}).start();
		} else {
			onLoadFail(listView);
		}
	}

	/**
	 * 清空所有消息
	 */
	protected void clearAllMsg() {
		if (CheckNetStatus.isNetworkConnected(this)) {
			loadingDialog.show();
			new Thread(new Runnable() {
				public void run() {
					// The result comes back under HAND_CLEAR_MSG; only CLEAR_MSG_SUCCESS empties
					// the local list.
					clearResult = webService.clearUserMessage();
					if (handler != null) {
						handler.sendEmptyMessage(HAND_CLEAR_MSG);
					}
				}
			}).start();
		}
	}

	/**
	 * 滑动回调，收起上一个展开的条目并记录当前展开的条目
	 */
	@Override
	public void onSlide(View view, int status) {
		// Closes the previously open row when a different one slides, keeping at most one row
		// open.
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// 条目已滑开时记录为当前展开的条目
		if (status == SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	/**
	 * 停止列表的刷新与加载
	 * @param listView
	 */
	private void onLoadFail(MyListView listView) {
		// Stops both states so the list leaves whichever one was active.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	private void onLoadFreshSuccess(MyListView listView) {
		listView.stopRefresh();
		// Records the refresh time shown by the list.
		listView.setRefreshTime(GetCurrentTime.getTime());
	}
	
	private void setData() {
		// Rebuilds every row from userPushMsgList, so each change to that list is followed by
		// setData and notifyDataSetChanged.
		listSlideItems = new ArrayList<ListSlideItem>();
		
		String ConfigAppIcon = "appicon_config.xml";
		// Maps app IDs to icon addresses; HandleUri.getUri turns the stored address into the full
		// one.
		PropertiesConfig appIconConfig = PropertiesConfig.getInstance(ConfigAppIcon, IndexActivity.this);
		
		for (int i = 0; i < userPushMsgList.size(); i++) {
			// 设置滑动视图
			ListSlideItem item = new ListSlideItem();
			item.title = userPushMsgList.get(i).getTitle();
			item.content = userPushMsgList.get(i).getContent();
			item.ID = userPushMsgList.get(i).getID();
			item.time = userPushMsgList.get(i).getCreateTime();
			// Empty unless the app ID has an entry; with "" the image options show the default
			// icon.
			item.icon = "";
			item.uri = userPushMsgList.get(i).getUri();
			String appID = userPushMsgList.get(i).getAppID();
			//匹配到匹配appID 才显示 应用图标
			if(appIconConfig.containsKey(appID)){
				String iconUrl = appIconConfig.getProperty(appID);
				String iconCompleteUrl = HandleUri.getUri(IndexActivity.this, iconUrl);
				item.icon = iconCompleteUrl;
			}
			listSlideItems.add(item);
		}

		// Updates the background and the clear button to match the new item count.
		setListBg();
	}
	
	/**
	 * 展示消息中心背景图状态，消息中心为空时候展示空提示背景
	 */
	private void setListBg() {
		// With no messages the list is transparent and the clear button is hidden; otherwise both
		// show.
		if (userPushMsgList.size() == 0) {
			notifyList.setBackgroundResource(R.color.transparent);
			clearBt.setVisibility(View.GONE);
		} else {
			notifyList.setBackgroundResource(R.color.content_background);
			clearBt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 清空所有消息提示
	 */
	private void showclearNotifyDlg() {
		final Dialog dialog = new MyDialog(this,
				R.layout.dialog_two_buttons, MyDialog.KIND_ALERT);
		TextView showText = (TextView) dialog.findViewById(R.id.text);
		showText.setText("确定清空所有的通知消息？");
		Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
		Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
		okBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				clearAllMsg();
			}
		});
		cancelBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Builds the feedback body. Example: anonymous checked and contact empty leaves AppBaseID,
	 * System, SystemVersion, Organization, AppVersion and Content.
	 */
	private Map<String, String> initContentMap(Map<String, String> map,
			String content) {
		String mobileSystem = map.get("MobileSystem");
		String mobileSystemVersion = map.get("MobileSystemVersion");
		String userName = map.get("UserName");
		String organization = map.get("SysOrgName");
		Map<String, String> contentMap = new HashMap<String, String>();
		contentMap.put("AppBaseID", this.getPackageName());
		contentMap.put("System", "android");
		contentMap.put("SystemVersion", android.os.Build.VERSION.RELEASE);
		contentMap.put("Organization", organization);
		contentMap.put("AppVersion", VersionUpdate.getVersionCode(this));
		String contact = contactEdit.getText().toString();
		// Anonymous feedback leaves out UserName; Contact is added only when something was typed.
		if (!anonymouscheck.isChecked()) {
			contentMap.put("UserName", userName);
		}
		if (!TextUtils.isEmpty(contact)) {
			contentMap.put("Contact", contact);
		}
		contentMap.put("Content", content);
		return contentMap;
	}

	private void initPopupWindow() {
		View popView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_more, null);
		TextView notificationCenterText = (TextView) popView
				.findViewById(R.id.notification_center_text);
		TextView aboutText = (TextView) popView.findViewById(R.id.about_text);
		TextView feedBackText = (TextView) popView
				.findViewById(R.id.feedback_text);
		TextView logoutText = (TextView) popView.findViewById(R.id.logout_text);
		aboutText.setOnClickListener(clickListener);
		feedBackText.setOnClickListener(clickListener);
		logoutText.setOnClickListener(clickListener);
		notificationCenterText.setOnClickListener(clickListener);

		View wholeView = LayoutInflater.from(this).inflate(
				R.layout.empty_background, null);

		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// The popup is 160dp tall and as wide as its content.
		int popHeight = DensityUtil.dip2px(getApplicationContext(), 160);
		morePop = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, popHeight);
		// A PopupWindow needs a background drawable for outside touches to dismiss it.
		morePop.setBackgroundDrawable(new BitmapDrawable());
		morePop.setOutsideTouchable(true);
		morePop.setFocusable(true);
		morePop.setContentView(popView);
		// Dismissing the popup takes the grey cover down too, so the cover never stays alone.
		morePop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				coverView.dismiss();
			}
		});
		morePop.update();

		// Full-screen grey layer shown under the popup to dim the screen.
		coverView = new PopupWindow(wholeView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		coverView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.background_gray));
		coverView.setOutsideTouchable(true);
		coverView.setFocusable(true);
		coverView.update();
	}

	/**
	 * 填充头像信息到界面上展示
	 * 
	 * @param data
	 */
	private void setImageToView(Intent data) {
		// The crop returns the bitmap in the "data" extra because return-data is set; it is
		// JPEG-encoded, Base64 without line breaks, and uploaded.
		Bundle extras = data.getExtras();
		if (extras != null) {
			// photoBitmap is kept so SET_USERHEAD_SUCCESS can show it once the server accepts it.
			photoBitmap = extras.getParcelable("data");
			String userHead = Base64.encodeToString(getBitmapByte(photoBitmap),
					Base64.NO_WRAP);
			uploadUserHead(userHead);
		}
	}

	private void startPhotoZoom(Uri uri) {
		if (uri == null) {
			Log.i(TAG, "The uri is not exist.");
		}
		// Square crop: aspect 1:1, output PHOTO_SIZE by PHOTO_SIZE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", PHOTO_SIZE);
		intent.putExtra("outputY", PHOTO_SIZE);
		intent.putExtra("return-data", true);
		// The cropped 100x100 image returns as the "data" extra because return-data is set.
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled results skip all cases; super still runs.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				// The camera result is read from the file the camera was told to write, not from
				// data.
				if (isHasSdcard) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory(),
							IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					MyToast.showToast(getApplicationContext(),
							getString(R.string.no_sdcard));
				}
				break;
			case IMAGE_REQUEST_CODE:
				// The gallery returns the picked image's uri, which goes straight to the crop.
				startPhotoZoom(data.getData());
				break;
			case RESULT_REQUEST_CODE:
				// Only a crop result with data reaches setImageToView.
				if (data != null) {
					setImageToView(data);
				}
				break;
			default:
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化Handler，接收各个线程回调信息之后，根据请求数据进行相应的处理
	 */
	private void handMessage() {
		// Created from onCreate on the main thread, so every case runs on the UI thread and can
		// touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GET_PHOTO_FAIL:// 获取头像失败
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					break;
				case GET_PHOTO_SUCCESS: {// 获取头像成功
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					// Decodes the fetched bytes; the settings photo is framed at a fixed 60x60 and
					// the title photo at its own measured size.
					userHeadBitmap = BitmapFactory.decodeByteArray(imgData, 0,
							imgData.length);
					int imgHeight = photoImg.getHeight();
					int imgWidth = photoImg.getWidth();
					photoImg.setImageBitmap(GetRoundImage.createFramedPhoto(
							60 , 60 , userHeadBitmap, 5.0f));
					int indexPhotoHeight = indexphoto.getHeight();
					int indexPhotoWidth = indexphoto.getWidth();
					indexphoto.setImageBitmap(GetRoundImage.createFramedPhoto(
							indexPhotoWidth, indexPhotoHeight, userHeadBitmap, 5.0f));
					break;
				}
				case GET_INITINFO_FAIL:// 初始化失败
					// On init failure the app list is empty and the home page "", and the
					// listening fragment hears false.
					myAppList = new ArrayList<App>();
					homePageUri = "";
					if (msgInterface != null) {
						msgInterface.transfermsg(false);
					}
					break;
				case GET_INITINFO_SUCCESS:// 初始化成功
					// Marks the home tab, stores the reply, then opens the tab the server names.
					homepage.setSelected(true);
					homePageUri = getInitInfoResult.getHomePageUri();
					myAppList = getInitInfoResult.getAppList();
					chooseFragment();
					
					//设置AppID
					if (myAppList == null) {
						myAppList = new ArrayList<App>();
					}
					if (msgInterface != null) {
						msgInterface.transfermsg(true);
					}
					// The app-ID file is cleared first, then every app ID is written with value
					// "1".
					PropertiesConfig.getInstance(ConfigAppID, IndexActivity.this).clearProperty();
					PropertiesConfig appIDConfig = PropertiesConfig.getInstance(ConfigAppID, IndexActivity.this);
					for (int i = 0; i < myAppList.size(); i++) {
						String key = myAppList.get(i).getAppID(); 
						appIDConfig.setProperty(key, "1");
					}
					break;
				case LOGOUT:// 登出成功
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					setLogout();
					break;
				case GET_USERINFO_SUCCESS:// 获取用户基础信息成功
					indexname.setText(getUserInfoResult.getUserName());
					nameText.setText(getUserInfoResult.getUserName());
					mailText.setText(getUserInfoResult.getUserEmail());
					phoneText.setText(getUserInfoResult.getUserTelNumber());
					// A user with a picture fetches it (keeping the loading dialog); otherwise the
					// dialog is closed here.
					if (getUserInfoResult.getHasPic()) {
						getPhoto();
					} else {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
					break;
				case GET_USERINFO_FAIL:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					break;
				case GET_UPDATEINFO_SUCCESS:// 获取更新信息成功
					String clientUrl = checkUpdateInfo.getUpdateUrl();
					int updateCommand = checkUpdateInfo.getUpdateOpinion();
					String updateDescription = checkUpdateInfo
							.getUpdateDescription();
					VersionUpdate versionUpdate = new VersionUpdate(
							IndexActivity.this, handler);
					// Maps the server's opinion: 0 toast, 1 optional dialog, 2 forced dialog, 3
					// stopped-app dialog; other values do nothing.
					switch (updateCommand) {
					case COMMAND_DONOTNEED:// 不需要升级
						MyToast.showToast(IndexActivity.this,
								R.string.do_not_update);
						break;
					case COMMAND_OPTIONAL:// 选择性升级的提示框
						versionUpdate.showSelectUpdateDlg(clientUrl,
								updateDescription);
						break;
					case COMMAND_MUST:// 必须升级的提示框
						versionUpdate.showForceUpdateDlg(clientUrl,
								updateDescription);
						break;
					case COMMAND_APPNOTMATCH:// 应用已停止服务
						versionUpdate.showAppNotMatchDlg(clientUrl,
								updateDescription);
						break;
					default:
						break;
					}
					break;
				case NOTIFY_CHANGE_LIST:
					// Adds the App in msg.obj only while the list exists.
					if (myAppList != null) {
						App app = (App) msg.obj;
						myAppList.add(app);
					}
					break;
				case GET_UPDATEINFO_FAIL:// 获取更新信息失败
					break;
				case MODIFY_MAIL_SUCCESS:// 修改邮件成功
					MyToast.showToast(IndexActivity.this.getApplicationContext(),
							getResources().getString(
									R.string.modify_mail_success));
					// The new address shown is the one typed, taken from the editor after the
					// server accepted it.
					mailText.setText(emailModifyEdit.getText().toString());
					modifyMailDlg.dismiss();
					break;
				case MODIFY_MAIL_FAIL:
					break;
				case SET_USERHEAD_SUCCESS: {// 用户头像设置成功，通知对应的UI空间进行展示
					BitmapDrawable bd = new BitmapDrawable(photoBitmap);
					userHeadBitmap = bd.getBitmap();
					
					int indexPhotoHeight = indexphoto.getHeight();
					int indexPhotoWidth = indexphoto.getWidth();
					indexphoto.setImageBitmap(GetRoundImage.createFramedPhoto(
							indexPhotoWidth, indexPhotoHeight, userHeadBitmap, 5.0f));
					
					int imgHeight = photoImg.getHeight();
					int imgWidth = photoImg.getWidth();
					photoImg.setImageBitmap(GetRoundImage.createFramedPhoto(
							imgWidth, imgHeight, userHeadBitmap, 5.0f));
					
					MyToast.showToast(IndexActivity.this,
							getString(R.string.userhead_setting_success));
					break;
				}
				case SET_USERHEAD_FAIL:
					break;
				case MODIFY_TELEPHTONE_NUM_SUCCESS:
					MyToast.showToast(IndexActivity.this.getApplicationContext(),
							getResources().getString(
									R.string.modify_telephone_num_success));
					phoneText.setText(mobileModifyEdit.getText().toString());
					modifyMobileNumDlg.dismiss();
					break;
				case MODIFY_TELEPHTONE_NUM_FAIL:
					break;
				case RESET_PW_SUCCESS:// 修改密码成功
					MyToast.showToast(IndexActivity.this.getApplicationContext(),
							getString(R.string.modify_password_success));
					// 自动登录使用保存的口令，改为新口令（只在记住口令时才保存）
					if (MySharedPreference.getBooleanInfo(IndexActivity.this, "isRememberStatus", false)) {
						MySharedPreference.saveInfo(IndexActivity.this, "password", newPsw);
					}

					modifyPwDlg.dismiss();
					oldPwEdit.setText("");
					newPwEdit.setText("");
					confirmPwEdit.setText("");
					break;
				case RESET_PW_FAIL:
					break;
				case GET_PWPOLICY_SUCCESS:// 获取密码策略成功
					//密码策略值存在
					if (!TextUtils.isEmpty(getPwPolicyResult.getDescription())) {
						pwPolicyText.setVisibility(View.VISIBLE);
						pwPolicyText.setText(getPwPolicyResult
								.getDescription());
					}
					break;
				case GET_PWPOLICY_FAIL:
					break;
				case HANDLER_RESET_PW:// 重置密码
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					// The four-argument form gives only a success code; the seven-argument form
					// below also gives a failure code.
					HandWebServiceData.hand(IndexActivity.this,
							boolenResult.getResultMap(), handler, RESET_PW_SUCCESS);
					break;
				case HAND_GET_USER_PUSHMESSAGE:// 获取用户推送信息
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					// Passes this handler itself as the target of the follow-up message.
					HandWebServiceData.hand(IndexActivity.this,
							getUserPushMsgResult.getResultMap(), this,
							GET_USER_PUSHMESSAGE_SUCCESS);
					break;
				case GET_USER_PUSHMESSAGE_SUCCESS:
					// Takes over the reply's list, then builds the rows and a fresh adapter; the
					// next load-more asks for page 2.
					userPushMsgList = getUserPushMsgResult
							.getUserPushMsgList();
					setData();
					adapter = new NotificationAdapter();
					notifyList.setAdapter(adapter);
					notifyList.setOnItemClickListener(onItemClickListener);
					notifyList.setXListViewListener(IndexActivity.this);
					notifyList.setPullLoadEnable(true);
					notifyMsgPage = 2;
					break;
				case HANDLE_MODIFY_MAIL:// 修改邮件
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					HandWebServiceData.hand(IndexActivity.this,
							boolenResult.getResultMap(), handler,
							MODIFY_MAIL_SUCCESS);
					break;
				case HANDLE_MODIFY_TELEPHTONE_NUM:// 修改电话号码
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					HandWebServiceData.hand(IndexActivity.this,
							boolenResult.getResultMap(), handler,
							MODIFY_TELEPHTONE_NUM_SUCCESS);
					break;
				case HANDLE_GET_UPDATEINFO:// 检验更新信息
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					HandWebServiceData.hand(IndexActivity.this,
							checkUpdateInfo.getResultMap(), handler,
							GET_UPDATEINFO_SUCCESS, GET_UPDATEINFO_FAIL, null,
							null, null);
					break;
				case HANDLE_GET_PWPOLICY:// 获取密码策略
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					HandWebServiceData.hand(IndexActivity.this,
							getPwPolicyResult.getResultMap(), handler,
							GET_PWPOLICY_SUCCESS);
					break;
				case HANDLE_GET_USERINFO:// 获取用户基本信息
					HandWebServiceData.hand(IndexActivity.this,
							getUserInfoResult.getResultMap(), handler,
							GET_USERINFO_SUCCESS, GET_USERINFO_FAIL, null,
							null, null);
					break;
				case HANDLE_GET_INITINFO:// 获取初始化信息
					HandWebServiceData.hand(IndexActivity.this,
							getInitInfoResult.getResultMap(), handler,
							GET_INITINFO_SUCCESS, GET_INITINFO_FAIL, null,
							null, null);
					break;
				case HANDLE_SET_USERHEAD:// 设置用户头像信息
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					HandWebServiceData.hand(IndexActivity.this,
							boolenResult.getResultMap(), handler,
							SET_USERHEAD_SUCCESS);
					break;
				case HAND_DELETE_MSG:// 删除消息
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					HandWebServiceData.hand(IndexActivity.this,
							delResult.getResultMap(), handler,
							DELETE_MSG_SUCCESS);
					break;
				case DELETE_MSG_SUCCESS:// 删除单个消息成功
					for (int i = userPushMsgList.size() - 1; i >= 0; i--) {
						// Counting down, so removing slot i shifts no entry still to be checked: an
						// entry listed twice (a page shifted by a new push) goes too.
						if (userPushMsgList.get(i).getID().equals(delMsgID)) {
							userPushMsgList.remove(i);
						}
					}
					setData();
					adapter.notifyDataSetChanged();
					break;
				case HAND_CLEAR_MSG:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					HandWebServiceData.hand(IndexActivity.this,
							clearResult.getResultMap(), handler,
							CLEAR_MSG_SUCCESS);
					break;
				case CLEAR_MSG_SUCCESS:
					// The local list is cleared only after the server confirms the clear.
					userPushMsgList.clear();
					setData();
					adapter.notifyDataSetChanged();
					break;
				case HAND_GET_USER_PUSHMESSAGE_FRESH:
					HandWebServiceData.hand(IndexActivity.this,
							getUserPushMsgResult.getResultMap(), handler,
							GET_USER_PUSHMESSAGE_FRESH_SUCCESS,
							GET_USER_PUSHMESSAGE_FRESH_FAIL, null, null, null);
					break;
				case GET_USER_PUSHMESSAGE_FRESH_SUCCESS:
					// A refresh replaces the whole list with page 1, e.g. 10 shown plus 3 new
					// gives just the refreshed page.
					tempUserPushMsgList = getUserPushMsgResult
							.getUserPushMsgList();
					synchronized (userPushMsgList) {
					}
					userPushMsgList.clear();
					userPushMsgList.addAll(0, tempUserPushMsgList);
					setData();
					adapter.notifyDataSetChanged();
					onLoadFreshSuccess(notifyList);
					notifyList.setPullLoadEnable(true);
					notifyMsgPage = 2;
					break;
				case GET_USER_PUSHMESSAGE_FRESH_FAIL:
					onLoadFail(notifyList);
					break;
				case HAND_GET_USER_PUSHMESSAGE_MORE:
					HandWebServiceData.hand(IndexActivity.this,
							getUserPushMsgResult.getResultMap(), handler,
							GET_USER_PUSHMESSAGE_MORE_SUCCESS,
							GET_USER_PUSHMESSAGE_MORE_FAIL, null, null, null);
					break;
				case GET_USER_PUSHMESSAGE_MORE_SUCCESS: {
					tempUserPushMsgList = getUserPushMsgResult
							.getUserPushMsgList();
					synchronized (userPushMsgList) {
					}
					// A non-empty page is appended and raises the page, e.g. 2 becomes 3; an empty
					// page turns off load-more and shows a toast.
					if (tempUserPushMsgList.size() > 0) {
						notifyMsgPage++;
						userPushMsgList.addAll(userPushMsgList.size(),
								tempUserPushMsgList);
						setData();
						adapter.notifyDataSetChanged();
					} else {
						notifyList.setPullLoadEnable(false);
						MyToast.showToast(IndexActivity.this, R.string.no_more_data);
					}
					notifyList.stopLoadMore();
				}
					break;
				case GET_USER_PUSHMESSAGE_MORE_FAIL:
					onLoadFail(notifyList);
					break;
				case SET_MARK_SEEN:
					// The red dot is shown or hidden from the broadcast count; each case changes
					// it only when it is in the other state.
					if (msgImg.getVisibility() == View.GONE) {
						msgImg.setVisibility(View.VISIBLE);
					}
					break;
				case SET_MARK_UNSEEN:
					if (msgImg.getVisibility() == View.VISIBLE) {
						msgImg.setVisibility(View.GONE);
					}
					break;
				case SERVER_NOT_SUPPORT:
					// Shows the message centre's cover and the not-supported dialog.
					notifyCoverLayout.setVisibility(View.VISIBLE);
					ServerNotSupportDlg.show(IndexActivity.this);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 根据初始化信息中的值，跳转到不同的界面，进行页面展示
	 */
	protected void chooseFragment() {
		// Maps "HomePage" to 0, "MyApp" to 1 and "Message" to 3; any other value opens the app
		// centre (2).
		String defaultFragment = getInitInfoResult.getDefaultFragment();
		if (defaultFragment.equals("HomePage")) {
			setTabSelection(0);
		} else if (defaultFragment.equals("MyApp")) {
			setTabSelection(1);
		} else if (defaultFragment.equals("Message")) {
			setTabSelection(3);
		} else {
			setTabSelection(2);
		}
	}

	/**
	 * 退出当前操作
	 */
	private void setLogout() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes notifications, clears the stored state and both passwords, then goes back to
		// MainActivity and finishes.
		manager.cancelAll();
		// 清空某些数据
		MySharedPreference.saveInfo(IndexActivity.this, "GSPState", "");
		MyApplication.getInstance().clearGSPState();
		MySharedPreference.saveInfo(IndexActivity.this, "password", "");
		MySharedPreference.saveInfo(IndexActivity.this, "certPassword", "");
		// When logged in to the demo server, the server IP is set back to the one the user
		// saved before going to the main login screen.
		if (MyApplication.getInstance().getServerIP().equals(MySharedPreference.getDemoHost(IndexActivity.this))) {
			MyApplication.getInstance().setServerIP(MySharedPreference.getStringInfo(IndexActivity.this, "serverIP", ""));
		}
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 初始化接收消息开始时间
	 * 
	 * @return
	 */
	private String initStartTime() {
		// Formats minutes as H:MM with no leading zero on the hour. Example: 545 gives 9 and 5,
		// and since 5 < 10 the result is "9:05".
		startNum = Integer.parseInt(dao.find("startTime", defaltStartTime + ""));
		if (startNum % 60 < 10) {
			return (startNum / 60) + ":0" + (startNum % 60);
		} else {
			return (startNum / 60) + ":" + (startNum % 60);
		}
	}

	/**
	 * 初始化接收消息截止时间
	 * 
	 * @return
	 */
	private String initEndTine() {
		// Same format for the end, e.g. the default 1380 gives "23:00".
		endNum = Integer.parseInt(dao.find("endTime", defaltEndTime + ""));
		if (endNum % 60 < 10) {
			return (endNum / 60) + ":0" + (endNum % 60);
		} else {
			return (endNum / 60) + ":" + (endNum % 60);
		}
	}

	/**
	 * 初始化消息通知接收消息布局状态
	 * 
	 * @param isMsgReceive
	 */
	private void initLayoutStatus(boolean isMsgReceive) {
		if (isMsgReceive) {
			messageSettingLayout.setVisibility(View.VISIBLE);
		} else {
			messageSettingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化全天接收与设置接收时间布局状态
	 * 
	 * @param isShow
	 */
	private void initTimeLayoutStatus(boolean isShow) {
		// isShow means all-day receiving, so the time rows are hidden.
		if (isShow) {
			startTimeLayout.setVisibility(View.GONE);
			endTimeLayout.setVisibility(View.GONE);
		} else {
			startTimeLayout.setVisibility(View.VISIBLE);
			endTimeLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void transfermsg(Boolean isSuccess) {
		// On success the app centre tab (2) opens; false does nothing here.
		if (isSuccess) {
			setTabSelection(2);
		}
	}

	/**
	 * 初始开始时间对话框监听，并进行相关数据的本地化存储
	 */
	private OnTimeSetListener startTimeListener = new OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker timerPicker, int hourOfDay, int minute) {
			// Minutes since midnight, e.g. 23:30 is 1410.
			int num = hourOfDay * 60 + minute;
			// The start time must stay strictly before the end time. Example: with the end at
			// 1380, choosing 23:30 (1410) is rejected and not saved.
			if (num < endNum) {
				startNum = num;
				dao.add("startTime", startNum + "");
				if (minute < 10) {
					time = hourOfDay + ":0" + minute;
				} else {
					time = hourOfDay + ":" + minute;
				}
				startTimeText.setText(time);
			} else {
				MyToast.showToast(
						IndexActivity.this.getApplicationContext(),
						getString(R.string.time_set_error1));
			}
		}
	};
	/**
	 * 初始截止时间对话框监听，并进行相关数据的本地化存储
	 */
	private OnTimeSetListener endTimeListener = new OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker timerPicker, int hourOfDay, int minute) {
			// Example: with start 420, picking 7:00 (420) is refused and 7:01 (421) is saved.
			int num = hourOfDay * 60 + minute;
			// The end time must be strictly after the start time.
			if (num > startNum) {
				endNum = num;
				dao.add("endTime", endNum + "");
				if (minute < 10) {
					time = hourOfDay + ":0" + minute;
				} else {
					time = hourOfDay + ":" + minute;
				}
				endTimeText.setText(time);
			} else {
				MyToast.showToast(
						IndexActivity.this.getApplicationContext(),
						getString(R.string.time_set_error2));
			}
		}
	};

	/**
	 * 获取密码策略信息，并对对话框进行相关值得展示
	 */
	private void getPwPolicy() {
		if (CheckNetStatus.isNetworkConnected(getApplicationContext())) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					getPwPolicyResult = webService.getPassWordComplexity();
					// The policy message is posted only when a reply exists and the handler is
					// alive.
					if (!getPwPolicyResult.getIsResultNull() && handler != null) {
						handler.sendEmptyMessage(HANDLE_GET_PWPOLICY);
					}
				}
			}).start();
		}
	}
	/**
	 * 修改邮箱信息，并返回结果处理数据
	 */
	private void modifyEmail() {
		if (CheckNetStatus.isNetworkConnected(this)) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Reads the content field set by the submit click.
					boolenResult = webService.modifyEmail(content);
					if (!boolenResult.getIsResultNull() && handler != null) {
						handler.sendEmptyMessage(HANDLE_MODIFY_MAIL);
					}
				}
			}).start();
		}
	}
	/**
	 * 修改电话信息
	 * @param content 电话
	 */
	private void modifyPhoneNumber(final String content) {
		if (CheckNetStatus.isNetworkConnected(this)) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Uses its own content parameter, not the field.
					boolenResult = webService.modifyPhoneNumber(content);
					if (!boolenResult.getIsResultNull() && handler != null) {
						handler.sendEmptyMessage(HANDLE_MODIFY_TELEPHTONE_NUM);
					}
				}
			}).start();
		}
	}
	/**
	 * 客户端版本升级信息获取
	 */
	private void checkUpdate() {
		if (CheckNetStatus
				.isNetworkConnected(getApplicationContext())) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String serverIP = MyApplication.getInstance().getServerIP();
					// Checks for updates against the current server IP; the reply comes back as
					// HANDLE_GET_UPDATEINFO.
					checkUpdateInfo = webService.checkUpdate(serverIP);
					if (handler != null) {
						handler.sendEmptyMessage(HANDLE_GET_UPDATEINFO);
					}
				}
			}).start();
		}
	}
	/**
	 * 修改密码
	 * @param oldPsw 原密码
	 * @param newPsw 新密码
	 */
	private void modifyPassword(final String oldPsw, final String newPsw) {
		if (CheckNetStatus.isNetworkConnected(getApplicationContext())) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					WebService webService = new WebServiceImpl(IndexActivity.this);
					// HANDLER_RESET_PW is posted only for a non-null reply.
					boolenResult = webService.modifyPassword(oldPsw, newPsw);
					if (!boolenResult.getIsResultNull() && handler != null) {
						handler.sendEmptyMessage(HANDLER_RESET_PW);
					}
				}
			}).start();
		}
	}
	/**
	 * 提交意见反馈
	 * @param json 意见内容
	 */
	private void submitFeedback(final String json) {
		if (CheckNetStatus.isNetworkConnected(getApplicationContext())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					WebService webService = new WebServiceImpl(IndexActivity.this);
					// The thread's reply is not read; the toast and the field reset below run
					// right after the thread starts.
					webService.submitFeedback(json);
				}
			}).start();
			MyToast.showToast(this, getString(R.string.feedback_success));
			// 恢复编辑状态
			feedbackEdit.setText("");
			contactEdit.setText("");
			anonymouscheck.setChecked(false);
		}
	}
	/**
	 * 用户登出
	 */
	private void logout() {
		// Online, the server is told first and LOGOUT calls setLogout; offline, setLogout runs at
		// once.
		if (CheckNetStatus.isNetworkConnected(this)) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The user and channel IDs saved earlier identify this device to the server's
					// logout.
					String userId = MySharedPreference.getStringInfo(IndexActivity.this,
							"userId", "");
					String channelId = MySharedPreference.getStringInfo(IndexActivity.this,
							"channelId", "");
					webService = new WebServiceImpl(IndexActivity.this);
					webService.logOut(channelId, userId);
					handler.sendEmptyMessage(LOGOUT);
				}
			}).start();
		} else {
			setLogout();
		}
	}

	/**
	 * 获取用户基础信息，包含邮件，电话，头像信息
	 */
	private void getUserBaseInfo() {
		if (CheckNetStatus
				.isNetworkConnected(getApplicationContext())) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					webService = new WebServiceImpl(
							getApplicationContext());
					getUserInfoResult = webService.getUserBaseInfo();
					// HANDLE_GET_USERINFO is posted only for a non-null reply.
					if (!getUserInfoResult.getIsResultNull() && handler != null) {
						handler.sendEmptyMessage(HANDLE_GET_USERINFO);
					}
				}
			}).start();
		}
	}

	/**
	 * 获取用户头像
	 */
	private void getPhoto() {
		if (CheckNetStatus
				.isNetworkConnected(getApplicationContext())) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					webService = new WebServiceImpl(
							getApplicationContext());
					imgData = webService.getUserHead();
					if (handler != null) {
						// Success needs at least one byte; null or empty data reports failure.
						if (imgData != null && imgData.length != 0) {
							handler.sendEmptyMessage(GET_PHOTO_SUCCESS);
						} else {
							handler.sendEmptyMessage(GET_PHOTO_FAIL);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * 获取初始化信息，包括当前用户默认显示首页地址，授权机构下的应用列表等
	 */
	private void getInitInfo() {
		// Sets webService on the UI thread before the worker reads it. No loading dialog is shown
		// for init.
		webService = new WebServiceImpl(this);
		if (CheckNetStatus
				.isNetworkConnected(getApplicationContext())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					getInitInfoResult = webService.initialize();
					if (!getInitInfoResult.getIsResultNull() && handler != null) {
						handler.sendEmptyMessage(HANDLE_GET_INITINFO);
					}
				}
			}).start();
		}
	}

	/**
	 * 设置用户头像信息
	 * 
	 * @param userHead
	 */
	private void uploadUserHead(final String userHead) {
		if (CheckNetStatus
				.isNetworkConnected(getApplicationContext())) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					webService = new WebServiceImpl(IndexActivity.this);
					boolenResult = webService.uploadUserHead(userHead);
					// HANDLE_SET_USERHEAD is posted only for a non-null reply.
					if (!boolenResult.getIsResultNull() && handler != null) {
						handler.sendEmptyMessage(HANDLE_SET_USERHEAD);
					}
				}
			}).start();
		}
	}

	/**
	 * 选择当前需要展示的对应的fragment
	 * @param index 界面标识
	 */
	@SuppressLint("NewApi")
	private void setTabSelection(int index) {
		// Each call uses a new transaction: hide every fragment, then add the chosen one on first
		// use or show it again.
		FragmentTransaction mFragementTransaction = getFragmentManager().beginTransaction();
		hideFragments(mFragementTransaction);
		switch (index) {
		case 0:// 首页
			// Each tab switch, including the ones from chooseFragment and transfermsg, counts as a
			// click.
			clickNum = clickNumInfo.getsysConfigInfo("HomePage");
			clickNumInfo.setSysConfigInfo("HomePage",
					(clickNum + 1) + "");
			homepage.setSelected(true);
			myapp.setSelected(false);
			appcenter.setSelected(false);
			message.setSelected(false);
			if (homePageFragment == null) {
				homePageFragment = new HomePageFragment();
				mFragementTransaction.add(R.id.center_fragment,
						homePageFragment);
			} else {
				mFragementTransaction.show(homePageFragment);
			}
			mFragementTransaction.commit();
			break;
		case 1:// 我的功能
			clickNum = clickNumInfo.getsysConfigInfo("MyFunction");
			clickNumInfo.setSysConfigInfo("MyFunction",
					(clickNum + 1) + "");
			homepage.setSelected(false);
			myapp.setSelected(true);
			appcenter.setSelected(false);
			message.setSelected(false);
			if (myAppFragment == null) {
				myAppFragment = new MyAppFragment();
				mFragementTransaction.add(R.id.center_fragment, myAppFragment);
			} else {
				mFragementTransaction.show(myAppFragment);
			}
			// commitAllowingStateLoss does not throw when state is already saved; the other tabs
			// use commit.
			mFragementTransaction.commitAllowingStateLoss();
			break;
		case 2:// 应用中心
			clickNum = clickNumInfo.getsysConfigInfo("AppCenter");
			clickNumInfo.setSysConfigInfo("AppCenter", (clickNum + 1)
					+ "");
			homepage.setSelected(false);
			myapp.setSelected(false);
			appcenter.setSelected(true);
			message.setSelected(false);
			if (appCenterFragment == null) {
				appCenterFragment = new AppCenterFragment();
				mFragementTransaction.add(R.id.center_fragment,
						appCenterFragment);
			} else {
				mFragementTransaction.show(appCenterFragment);
				// The app centre's onResume is called directly when it is shown again.
				appCenterFragment.onResume();
			}
			mFragementTransaction.commit();
			break;
		case 3:// 消息中心
			clickNum = clickNumInfo.getsysConfigInfo("MsgCenter");
			clickNumInfo.setSysConfigInfo("MsgCenter", (clickNum + 1)
					+ "");
			homepage.setSelected(false);
			myapp.setSelected(false);
			appcenter.setSelected(false);
			message.setSelected(true);
			if (msgCenterFragment == null) {
				msgCenterFragment = new MsgCenterFragment();
				mFragementTransaction.add(R.id.center_fragment,
						msgCenterFragment);
			} else {
				mFragementTransaction.show(msgCenterFragment);
			}
			mFragementTransaction.commit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		try {
			// The last attached fragment that implements the interface replaces any earlier one.
			if (fragment instanceof ActivityFragInterface) {
				msgInterface = (ActivityFragInterface) fragment;
			}
		} catch (Exception e) {
			LogConfig.exceptionDebug("IndexActivity", e.toString());
		}
		super.onAttachFragment(fragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean backFlag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses within 2000 ms exit. Example: press at 10000 shows the toast, press
			// at 11500 (1500 ms later) exits.
			if (System.currentTimeMillis() - lastBackTime > 2000) {
				MyToast.showToast(this, getString(R.string.reclick_to_desktop));
				lastBackTime = System.currentTimeMillis();
				backFlag = true;
			} else {

				logOutAndExit();
				backFlag = false;

			}
		} else {
			backFlag = super.onKeyDown(keyCode, event);
		}
		return backFlag;
	}

	private void logOutAndExit() {
		// The handler is set to null so pending worker threads stop posting; the server logout
		// runs on a thread when online.
		MyApplication.getInstance().exit();
		if (handler != null) {
			handler = null;
		}
		if (CheckNetStatus.isNetworkConnected(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					webService = new WebServiceImpl(IndexActivity.this);
					webService.logOut();
					setLogoutData();
				}
			}).start();
		} else {
			setLogoutData();
		}
	}

	private void setLogoutData() {

		// Removes all notifications and, on the demo server, restores the saved server IP.
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		if (MyApplication.getInstance().getServerIP().equals(MySharedPreference.getDemoHost(IndexActivity.this))) {
			MyApplication.getInstance().setServerIP(MySharedPreference.getStringInfo(IndexActivity.this, "serverIP", ""));
		}
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The click position is one ahead of listSlideItems, so position 1 opens item 0.
			String msgUri = listSlideItems.get(position - 1).uri;
			// Only addresses starting with "http" open ImpActivity, passed as "indexPage"; other
			// rows do nothing.
			if (msgUri.startsWith("http")) {
				Intent httpIntent = new Intent();
				httpIntent.putExtra("splashImg", "splash");
				httpIntent.putExtra("indexPage", msgUri);
				httpIntent.setClass(IndexActivity.this,
						ImpActivity.class);
				startActivity(httpIntent);
			}

		}
	};
	/**
	 * 注册接收广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Listens for the "NewMsgService" action; onDestroy unregisters it.
		myIntentFilter.addAction("NewMsgService");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// 定义广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A count of 0 or a missing extra hides the red dot; anything above 0 shows it.
			int count = intent.getIntExtra("count", 0);
			if (action.equals("NewMsgService")) {
				if (count > 0) {
					handler.sendEmptyMessage(SET_MARK_SEEN);// 有未读消息时标题栏右上角就显示红点，
				} else {
					handler.sendEmptyMessage(SET_MARK_UNSEEN);
				}
			}
		}
	};

	/**
	 * 判断设备是否为pad
	 * @return
	 */
	private boolean isTabletDevice() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		float screenWidth = display.getWidth();
		float screenHeight = display.getHeight();

		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// Diagonal inches from pixels over dpi. Example: 1080x1920 at 480 dpi gives 2.25 and 4.0,
		// sqrt(5.06+16) ≈ 4.59, under 6, so not a tablet.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		// 屏幕尺寸
		double screenInches = Math.sqrt(x + y);
		if (screenInches >= 6.0) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		// Looks at up to 30 running services and matches the full class name.
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static handler and app state so nothing left behind reaches this finished
		// instance.
		if (handler != null) {
			handler = null;
		}
		myAppList = null;
		homePageUri = "";
		
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		
		// Stops NewMsgService with the intent kept from startMsgService only when it is running.
		if (isServiceRunning(getApplicationContext(),
				"com.caldanor.gsp.imp.frameworkhd.service.NewMsgService")) {
			stopService(msgServiceIntent);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Nulls the handler as soon as finishing starts, so replies that arrive later are dropped.
		if (handler != null) {
			handler = null;
		}
	}

	public class NotificationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Row count follows listSlideItems, which setData rebuilds before each
			// notifyDataSetChanged.
			return listSlideItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listSlideItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports ID 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			SlideView slideView = (SlideView) convertView;
			ViewHolder holder;
			// A new row wraps the item layout in a SlideView and keeps its views in a ViewHolder
			// tag; reused rows read the tag back.
			if (convertView == null) {
				View itemView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.notification_item_view, null);
				slideView = new SlideView(IndexActivity.this);
				slideView.setContentView(itemView);
				holder = new ViewHolder();
				holder.iconImg = (ImageView) slideView
						.findViewById(R.id.icon_img);
				holder.tilteText = (TextView) slideView
						.findViewById(R.id.title_text);
				holder.timeText = (TextView) slideView
						.findViewById(R.id.time_text);
				holder.contentText = (TextView) slideView
						.findViewById(R.id.content_text);
				holder.deleteHolder = (ImageView) slideView
						.findViewById(R.id.holder);

				slideView.setOnSlideListener(IndexActivity.this);
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ListSlideItem item = listSlideItems.get(position);
			// The item keeps its current SlideView and reset closes it, so a reused row never
			// starts slid open.
			item.slideView = slideView;
			item.slideView.reset();
			
			holder.tilteText.setText(item.title);
			holder.contentText.setText(item.content);
			String showTime = NotifyTimeFomat.getShowTime(item.time);
			holder.timeText.setText(showTime);
			imageLoader
			.displayImage(item.icon, holder.iconImg, options);
			
			// The delete button keeps this row's position, stores its message ID in delMsgID and
			// asks the server to delete it.
			holder.deleteHolder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delMsgID = listSlideItems.get(position).ID;
					delUserMsg(delMsgID);
				}
			});
			return slideView;
		}
	}

	/**
	 * Caches a row's child views so getView does not look them up again for each reused row.
	 */
	public static class ViewHolder {
		public ImageView iconImg;
		public TextView tilteText;
		public TextView timeText;
		public TextView contentText;
		public ImageView deleteHolder;
	}

	/**
	 * One display row built by setData from a push message, with icon "" when no app icon matches.
	 */
	public class ListSlideItem {
		public String icon;
		public String title;
		public String uri;
		public String time;
		public String ID;
		public String content;
		public SlideView slideView;
	}
}
