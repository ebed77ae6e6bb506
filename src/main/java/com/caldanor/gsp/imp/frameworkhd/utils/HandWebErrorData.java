/*
 * Turns the JSON error body of a failed web call into feedback for the user and into Handler
 * messages. Each public hand overload ends in the nine-argument hand. That method reads
 * Message/msg, ErrorType and ErrorLevel/errLevel from the body and passes the text and level to
 * displayErrorMsg, which shows a toast for most levels and a one-button dialog for levels 2 and 3.
 * One Message, primed with arg1 and obj, is sent with what set to errorDlogClose when the toast is
 * shown or when the dialog's button is pressed. The two static dialog fields are shared by all
 * callers, so a second warning or error dialog is not stacked on one that is already showing.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.widget.MyDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class HandWebErrorData {
	private static final String TAG = "HandWebErrorData";
	/**
	 * The what value sent with no arg1 or obj when the server's Message starts with the
	 * version_err_msg string.
	 */
	protected static final int SERVER_NOT_SUPPORT = 60;
	/**
	 * The last error dialog created. While it is showing, a new level-3 error is dropped and no
	 * close message is sent for it.
	 */
	private static MyDialog errorDlg;
	private static MyDialog warningDlg;
	
	/**
	 * Short form with no reply whats. The user still gets a toast or dialog, and the version check
	 * can still send SERVER_NOT_SUPPORT.
	 */
	public static void hand(Activity activity, String result, Handler handler){
		hand(activity, result, handler, null, null, null, null, false, null);
	}
	
	public static void hand(Activity activity, String result, Handler handler, Integer error, Integer msgArg, Object msgObj, Integer invalia_context_msg, Integer errorDlogClose){
		hand(activity, result, handler, error, msgArg, msgObj, invalia_context_msg, false, errorDlogClose);
	}
	
	/**
	 * 
	 * @param activity [activity]
	 * @param result [返回结果]
	 * @param handler [handler]
	 * @param msgArg [回写的msg.arg1]
	 * @param msgObj [回写的msg.obj，object类型数据]
	 * @param invalia_context_msg [用户登录过期时发送的message.what]
	 * @param errorDlogClose [错误弹出框关闭时发送的msgwhat]
	 */
	public static void hand(Activity activity, String result, 
			Handler handler, Integer error, Integer msgArg, Object msgObj, Integer invalia_context_msg, Boolean isSSO, Integer errorDlogClose) {
		String msg = "";
		String errLevel = "";
		String ErrorType = "";
		// Built before parsing so that arg1 and obj reach whichever path sends it. Its what is set
		// later.
		Message message = new Message();
		
		if(msgArg!=null){
			message.arg1 = msgArg;
		}
		if(msgObj!=null){
			message.obj = msgObj;
		}
		// Without a handler nothing happens at all, not even a toast.
		if(handler!=null){
			try {
				// A body that is not JSON throws here. The catch logs it, msg stays empty and
				// displayErrorMsg shows the generic failure toast.
				JSONObject jObject = new JSONObject(result);
				if(jObject.has("Message")){
					msg = jObject.getString("Message");
					//版本控制
					if(msg.startsWith(activity.getString(R.string.version_err_msg))){
						// Returning skips displayErrorMsg, so no errorDlogClose message is sent on
						// this path.
						handler.sendEmptyMessage(SERVER_NOT_SUPPORT);
						ServerNotSupportDlg.show(activity);
						return;
					}
				}
				if(jObject.has("ErrorType")){
					ErrorType = jObject.getString("ErrorType");
				}
				// An expired login sends only invalia_context_msg, if one is given, and shows
				// nothing. ErrorType defaults to "", so a missing key falls through.
				if(ErrorType.equals("InvalidContextException")){
					if(invalia_context_msg!=null){
						handler.sendEmptyMessage(invalia_context_msg);
					}
					return;
				}
				if(jObject.has("ErrorLevel")){
					// A non-numeric level counts as 0 and is toasted like level 1.
					errLevel = String.valueOf(jObject.optInt("ErrorLevel"));
				}
				// The lower-case keys are read after the capitalised ones and win when both are
				// present. For example, {"Message":"A","msg":"B"} shows B.
				if(jObject.has("msg")){
					msg = jObject.getString("msg");
				}	
				// A non-numeric errLevel throws here, leaving msg and any ErrorLevel value already
				// read in place.
				if(jObject.has("errLevel")){
					errLevel = String.valueOf(jObject.getInt("errLevel"));
				}
			} catch (JSONException e) {
				LogConfig.exceptionDebug(TAG, e.toString());
			}
			
			displayErrorMsg(activity, msg, errLevel, handler, errorDlogClose, message, isSSO);
		}
	}
	
	/**
	 * With both a level and a text, level 2 gives the warning dialog, level 3 the error dialog and
	 * any other level a toast. The toast paths send the close message at once; the dialog paths
	 * send it only when OK is pressed.
	 */
	private static void displayErrorMsg(Activity activity, String msg,
			String errLevel, Handler handler, Integer errorDlogClose,
			Message message, Boolean isSSO) {
		// errLevel is numeric here: "ErrorLevel" is read as an int and "errLevel" with getInt.
		if(!TextUtils.isEmpty(errLevel)&&!TextUtils.isEmpty(msg)){
			switch (Integer.parseInt(errLevel)) {
			case 2:
				// If a warning dialog is already up, this one is skipped and its close message is
				// never sent.
				if(warningDlg==null || !warningDlg.isShowing()){
			    	showWarningDlg(activity, msg, handler, errorDlogClose, message, isSSO);
				}
				break;
			case 3:
				if(errorDlg==null || !errorDlg.isShowing()){
			    	showErrorDlg(activity, msg, handler, errorDlogClose, message, isSSO);
				}
				break;
			default:
				MyToast.showToast(activity, msg);
				setMessage(handler,errorDlogClose, message);
				break;
			}
		} else{
			// The server's message is shown even without a level; no message gives the generic
			// failure text.
			if(!TextUtils.isEmpty(msg)){
				MyToast.showToast(activity, msg);
			} else{
				MyToast.showToast(activity, "网络请求失败！");
			}
			setMessage(handler,errorDlogClose, message);
		}
	}
	
	/**
	 * With no close what given, the arg1 and obj set in hand are never delivered.
	 */
	private static void setMessage(Handler handler,Integer errorDlogClose, Message message){
		if(errorDlogClose != null){
		message.what = errorDlogClose;
		handler.sendMessage(message);
		}
	}
	
	/**
	 * Replaces the static field that displayErrorMsg's isShowing check reads. Because the dialog
	 * is not cancelable, Back cannot close it, so the close message follows the OK press.
	 */
	private static void showErrorDlg(final Activity activity, final String msg, final Handler handler, final Integer errorDlogClose, final Message message, Boolean isSSO) {
		errorDlg = new MyDialog(activity, R.layout.dialog_one_button);
		errorDlg.setCancelable(false);
		TextView showText = (TextView) errorDlg.findViewById(R.id.show_text);
		Button okBt = (Button) errorDlg.findViewById(R.id.ok_bt);
		showText.setText(msg);
		okBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				errorDlg.dismiss();
				setMessage(handler, errorDlogClose, message);
			}
		});
		errorDlg.show();
	}
	
	/**
	 * Same flow as showErrorDlg but kept in warningDlg, so a warning dialog and an error dialog
	 * can be up together.
	 */
	private static void showWarningDlg(final Activity activity, final String msg, final Handler handler, final Integer errorDlogClose, final Message message, Boolean isSSO) {
		warningDlg = new MyDialog(activity, R.layout.dialog_one_button);
		warningDlg.setCancelable(false);
		TextView showText = (TextView) warningDlg.findViewById(R.id.show_text);
		Button okBt = (Button) warningDlg.findViewById(R.id.ok_bt);
		showText.setText(msg);
		okBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				warningDlg.dismiss();
				setMessage(handler, errorDlogClose, message);
			}
		});
		warningDlg.show();
	}
}
