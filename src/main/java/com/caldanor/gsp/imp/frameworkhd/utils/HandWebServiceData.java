/*
 * Dispatches the outcome of a web call held in a map with "statusCode" and "resultText", the shape
 * HttpUtil.HttpPost returns. A 200 status sends the correct what with the primed Message. Any
 * other status parses resultText as a JSON error, as HandWebErrorData does, then shows a toast or
 * a one-button dialog; when closeDlg_msg is given, the Message is sent with that what. A null map
 * is treated as an expired login. The static dialog fields keep one warning dialog and one error
 * dialog at a time across all callers.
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

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HandWebServiceData {
	private static final String TAG = "HandWebServiceData";
	protected static final int SERVER_NOT_SUPPORT = 60;
	private static MyDialog errorDlg;
	private static MyDialog warningDlg;
	
	/**
	 * Success-only form. A failure still shows feedback but sends no follow-up message.
	 */
	public static void hand(Activity activity, Map<String,Object> data, Handler handler, Integer correct){

		hand(activity, data, handler, correct, null, null, null, null, null);
	}
	
	/**
	 * The value passed as error is forwarded into the closeDlg_msg slot, and the error slot gets
	 * null. So error here is the what sent after the toast or dialog closes.
	 */
	public static void hand(Activity activity, Map<String,Object> data, Handler handler, Integer correct, Integer error, Integer msgArg, Object msgObj, Integer invalia_context_msg){

		hand(activity, data, handler, correct, null, msgArg, msgObj, invalia_context_msg, error);
	}
	
	/**
	 * 
	 * @param activity [activity]
	 * @param data [返回的map结果]
	 * @param handler [handler]
	 * @param correct [执行成功message.what]
	 * @param msgArg [回写的msg.arg1]
	 * @param msgObj [回写的msg.obj，object类型数据]
	 * @param invalia_context_msg [用户过期的message.what]
	 * @param closeDlg_msg [错误弹出框关闭时发送的msgwhat]
	 */
	public static void hand(Activity activity, Map<String,Object> data, Handler handler, Integer correct,
			Integer error, Integer msgArg, Object msgObj, Integer invalia_context_msg, Integer closeDlg_msg){
		// Starts at 0, so a map without statusCode is handled as a failure.
		int statusCode = 0;
		String resultText = "";
		String msg = "";
		String errLevel = "";
		Message message = new Message();
		
		if(msgArg!=null){
			message.arg1 = msgArg;
		}
		if(msgObj!=null){
			message.obj = msgObj;
		}
		// HttpPost returns null when the login context is invalid, so this path sends only
		// invalia_context_msg.
		if(data!=null){
			if(handler!=null){
				if(data.containsKey("statusCode")){
					// The cast expects an Integer, which is how HttpPost stores the status code.
					statusCode = (Integer) data.get("statusCode");
				}
				if(statusCode==200){
					// The success message keeps the arg1 and obj set above, with what set to
					// correct.
					message.what = correct;
					handler.sendMessage(message);
				}
				else {
					if(data.containsKey("resultText")){
		    			resultText = (String) data.get("resultText");
		    		}
					try {
						// An empty or non-JSON resultText throws. msg stays empty and the generic
						// failure toast is shown.
						JSONObject jObject = new JSONObject(resultText);
						if(jObject.has("Message")){
							msg = jObject.getString("Message");
							//版本控制
							if(msg.startsWith(activity.getString(R.string.version_err_msg))){
								// Returning here skips displayErrorMsg, so closeDlg_msg is not
								// sent.
								handler.sendEmptyMessage(SERVER_NOT_SUPPORT);
								ServerNotSupportDlg.show(activity);
								return;
							}
						}
						// No ErrorType check is made here. HttpPost already turns an
						// InvalidContextException body into a null map, which the else branch
						// below handles.
						if(jObject.has("ErrorLevel")){
							// A non-numeric level counts as 0 and is toasted like level 1.
							errLevel = String.valueOf(jObject.optInt("ErrorLevel"));
						}
						// The lower-case keys override the capitalised ones read above.
						if(jObject.has("msg")){
							msg = jObject.getString("msg");
						}
						if(jObject.has("errLevel")){
							errLevel = String.valueOf(jObject.getInt("errLevel"));
						}
					} catch (JSONException e) {
						LogConfig.exceptionDebug(TAG, e.toString());
					} 
					displayErrorMsg(activity, msg, errLevel, handler, closeDlg_msg, message);
				} 
			}
		} else{
			if(invalia_context_msg!=null){
				handler.sendEmptyMessage(invalia_context_msg);
			}
		}
	}
	
	/**
	 * For example, errLevel "2" with msg "X" opens the warning dialog unless one is already
	 * showing. "0" or "1" toasts X and sends closeDlg_msg at once.
	 */
	private static void displayErrorMsg(Activity activity, String msg,
			String errLevel, Handler handler, Integer closeDlg_msg,
			Message message) {
		// errLevel parses as an int: both level keys are read as ints.
		if(!TextUtils.isEmpty(errLevel)&&!TextUtils.isEmpty(msg)){
			switch (Integer.parseInt(errLevel)) {
			case 2:
				if(warningDlg==null || !warningDlg.isShowing()){
			    	showWarningDlg(activity, msg, handler, closeDlg_msg, message);
				}
				break;
			case 3:
				if(errorDlg==null || !errorDlg.isShowing()){
			    	showErrorDlg(activity, msg, handler, closeDlg_msg, message);
				}
				break;
			default:
				MyToast.showToast(activity, msg);
				setMessage(handler, closeDlg_msg, message);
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
			setMessage(handler, closeDlg_msg, message);
		}
	}
	
	/**
	 * The Message goes out only when a close what exists, carrying whatever arg1 and obj hand set.
	 */
	private static void setMessage(Handler handler, Integer closeDlg_msg,
			Message message) {
		if(closeDlg_msg != null){
			message.what = closeDlg_msg;
			handler.sendMessage(message);
		}
	}
	
	
	
	/**
	 * Replaces the static field that the isShowing check reads. Because the dialog is not
	 * cancelable, Back cannot close it, so OK is what sends closeDlg_msg.
	 */
	private static void showErrorDlg(final Activity activity, final String msg, final Handler handler, final Integer closeDlg_msg, final Message message) {
		errorDlg = new MyDialog(activity, R.layout.dialog_one_button);
		errorDlg.setCancelable(false);
		TextView showText = (TextView) errorDlg.findViewById(R.id.show_text);
		Button okBt = (Button) errorDlg.findViewById(R.id.ok_bt);
		showText.setText(msg);
		okBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				errorDlg.dismiss();
				setMessage(handler, closeDlg_msg, message);
			}
		});
		errorDlg.show();
	}
	
	/**
	 * Same as showErrorDlg but kept in warningDlg, so both dialog kinds can be up together.
	 */
	private static void showWarningDlg(final Activity activity, final String msg, final Handler handler, final Integer closeDlg_msg, final Message message) {
		warningDlg = new MyDialog(activity, R.layout.dialog_one_button);
		warningDlg.setCancelable(false);
		TextView showText = (TextView) warningDlg.findViewById(R.id.show_text);
		Button okBt = (Button) warningDlg.findViewById(R.id.ok_bt);
		showText.setText(msg);
		okBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				warningDlg.dismiss();
				setMessage(handler, closeDlg_msg, message);
			}
		});
		warningDlg.show();
	}
}
