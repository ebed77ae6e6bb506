/*
 * Wraps the user-information reply and implements Serializable. The constructor takes statusCode
 * and resultText from the caller's map, then always parses the text as a JSON object. It reads the
 * error fields, two flags, and the e-mail, name and phone number. Every key is optional. A
 * JSONException is logged and keeps the values read before it. A null map only sets isResultNull.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息的返回结果，包括头像标识、AD用户标识、邮箱、用户名和电话
 * */
public class GetUserInfoResult implements Serializable {
	private int statusCode = 0;
	private String resultText = "";
	private String errorType = "";
	private String message = "";
	/**
	 * These two flags are public and are primitives, so they are false, never null, when HasPic or
	 * IsADUser is absent; the getters box them to Boolean.
	 */
	public boolean isHasPic = false;
	public boolean isADUser = false;
	private String userEmail = "";
	private String userName = "";
	private String userTelNumber = "";
	private Boolean isResultNull = false;
	private static final String TAG = "GetUserInfoResult";
	private Map<String, Object> resultMap;

	public GetUserInfoResult(Map<String, Object> resultMap) {
		try {
			if (resultMap != null) {
				this.resultMap = resultMap;
				if (resultMap.containsKey("statusCode")) {
					// The map value must be a non-null Integer, because only JSONException is
					// caught.
					this.statusCode = (Integer) resultMap.get("statusCode");
				}
				if (resultMap.containsKey("resultText")) {
					this.resultText = (String) resultMap.get("resultText");
				}

				// Parsed with no empty check: an empty or non-object text throws here, so every
				// field stays at its default.
				JSONObject jObject = new JSONObject(resultText);
				if (jObject.has("ErrorType")) {
					this.errorType = jObject.getString("ErrorType");
				}
				if (jObject.has("Message")) {
					this.message = jObject.getString("Message");
				}
				if (jObject.has("HasPic")) {
					// A value that cannot be read as a boolean throws, which leaves the e-mail,
					// name and phone number empty.
					this.isHasPic = jObject.getBoolean("HasPic");
				}
				if (jObject.has("IsADUser")) {
					this.isADUser = jObject.getBoolean("IsADUser");
				}
				// The contact keys are read last, so any earlier failure leaves all three empty.
				if (jObject.has("UserEmail")) {
					this.userEmail = jObject.getString("UserEmail");
				}
				if (jObject.has("UserName")) {
					this.userName = jObject.getString("UserName");
				}
				if (jObject.has("UserTelNumber")) {
					this.userTelNumber = jObject.getString("UserTelNumber");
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

	public Boolean getHasPic() {
		return isHasPic;
	}

	public Boolean getIsADUser() {
		return isADUser;
	}

	public String getUserName() {
		return userName;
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

	public String getUserTelNumber() {
		return userTelNumber;
	}

	public String getUserEmail() {
		return userEmail;
	}
	
	public Map<String, Object> getResultMap() {
		return resultMap;
	}
}
