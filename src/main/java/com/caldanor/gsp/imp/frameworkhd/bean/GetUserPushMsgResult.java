/*
 * Wraps the reply listing push messages received by the user. The constructor takes statusCode and
 * resultText from the caller's map. Text starting with '[' is read into UserPushMsg items; any
 * other non-empty text is read as an object carrying ErrorType and Message. UserPushMsg is an
 * inner class, so each item is created on this result and logs under its TAG. A null map sets
 * isResultNull, and a JSONException is logged while the items gathered so far are kept.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import android.text.TextUtils;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收到的推送消息列表的返回结果，返回内容以'['开头时解析为消息列表，否则从中读取错误信息
 * */
public class GetUserPushMsgResult implements Serializable {
	private int statusCode = 0;
	private String resultText = "";
	private String errorType = "";
	private String message = "";
	/**
	 * Starts empty and fills only in the '[' branch, so callers always get a list, possibly empty.
	 */
	private List<UserPushMsg> userPushMsgList = new ArrayList<UserPushMsg>();
	private Boolean isResultNull = false;
	private static final String TAG = "GetUserPushMsgResult";
	private Map<String, Object> resultMap;

	public GetUserPushMsgResult(Map<String, Object> resultMap) {
		try {
			if (resultMap != null) {
				this.resultMap = resultMap;
				if (resultMap.containsKey("statusCode"))
					this.statusCode = (Integer) resultMap.get("statusCode");
				if (resultMap.containsKey("resultText"))
					this.resultText = (String) resultMap.get("resultText");

				// A missing resultText key leaves the text empty, and a null value counts as empty
				// too, so both return here with defaults.
				if (TextUtils.isEmpty(resultText)) {
					return;
				}

				String StringResult = resultText.substring(0, 1);
				char[] c = StringResult.toCharArray();

				char[] ch = { '[' };
				// A leading '[' means a list. Any other text is parsed as an error object, and
				// text that is neither throws, which the catch logs.
				if (c[0] == ch[0]) {
					JSONArray JArrayResult = new JSONArray(resultText);

					// An element that is not an object throws JSONException. The catch ends the
					// loop, and the items added so far stay in the list.
					for (int iCurLoop = 0, iCount = JArrayResult.length(); iCurLoop < iCount; iCurLoop++) {
						JSONObject aobj = JArrayResult.getJSONObject(iCurLoop);
						// The UserPushMsg constructor catches its own errors, so every element
						// that is an object gets added, even one whose fields failed to read.
						UserPushMsg item = new UserPushMsg(aobj);
						this.userPushMsgList.add(item);
					}
				} else {
					JSONObject jObject = new JSONObject(resultText);
					if (jObject.has("ErrorType")) {
						this.errorType = jObject.getString("ErrorType");
					}
					if (jObject.has("Message")) {
						this.message = jObject.getString("Message");
					}
				}
			} else {
				this.isResultNull = true;
			}
		} catch (JSONException e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
	}

	public Boolean getIsResultNull() {
		return isResultNull;
	}

	public int getstatusCode() {
		return statusCode;
	}

	public String getresultText() {
		return resultText;
	}

	public String getErrorType() {
		return errorType;
	}

	public String getMessage() {
		return message;
	}

	public Map<String, Object> getResultMap() {
		return resultMap;
	}

	public List<UserPushMsg> getUserPushMsgList() {
		return userPushMsgList;
	}

	/**
	 * An inner class that holds a reference to the outer result, which is Serializable too.
	 */
	public class UserPushMsg implements Serializable {
		private String receiver = "";
		private String ID = "";
		private String appID = "";
		private String title = "";
		private String content = "";
		private String uri = "";
		private String messageType = "";
		private String createTime = "";

		/**
		 * Each key is optional, and a missing key leaves its field empty. Any exception is logged,
		 * and the fields after the failing one keep their defaults.
		 */
		public UserPushMsg(JSONObject jObject) {
			try {
				if (jObject.has("Receiver")) {
					this.receiver = jObject.getString("Receiver");
				}
				if (jObject.has("ID")) {
					this.ID = jObject.getString("ID");
				}
				if (jObject.has("AppID")) {
					this.appID = jObject.getString("AppID");
				}
				if (jObject.has("Title")) {
					this.title = jObject.getString("Title");
				}
				if (jObject.has("Content")) {
					this.content = jObject.getString("Content");
				}
				if (jObject.has("Uri")) {
					this.uri = jObject.getString("Uri");
				}
				if (jObject.has("MessageType")) {
					this.messageType = jObject.getString("MessageType");
				}
				if (jObject.has("CreateTime")) {
					this.createTime = jObject.getString("CreateTime");
				}
			} catch (Exception e) {
				// Logs under the outer class's TAG, which the inner class can reach directly.
				LogConfig.exceptionDebug(TAG, e.toString());
			}
		}

		public String getReceiver() {
			return receiver;
		}

		public String getID() {
			return ID;
		}

		public String getAppID() {
			return appID;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getUri() {
			return uri;
		}

		public String getMessageType() {
			return messageType;
		}

		public String getCreateTime() {
			return createTime;
		}
	}

}
