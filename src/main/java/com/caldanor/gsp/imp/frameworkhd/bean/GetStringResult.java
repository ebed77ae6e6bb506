/*
 * Turns a reply into a Boolean result. The constructor takes statusCode and resultText from the
 * caller's map and parses the text as a boolean. When the text starts with '{', it also reads
 * ErrorType and Message from it. A null map sets isResultNull, and a JSONException is logged,
 * leaving the remaining fields at their defaults.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import android.text.TextUtils;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将返回内容解析为布尔结果，返回内容以'{'开头时从中读取错误信息
 * */

public class GetStringResult {
	private int statusCode = 0;
	private String resultText = "";
	private String errorType = "";
	private String message = "";
	private Boolean result = false;
	private Boolean isResultNull = false;
	private static final String TAG = "BoolenResult";
	private Map<String, Object> resultMap;

	public GetStringResult(Map<String, Object> resultMap) {
		try {
			if (resultMap != null) {
				this.resultMap = resultMap;
				if (resultMap.containsKey("statusCode")) {
					this.statusCode = (Integer) resultMap.get("statusCode");
				}
				if (resultMap.containsKey("resultText")) {
					this.resultText = (String) resultMap.get("resultText");
					// parseBoolean is true only for "true" in any letter case: True gives true,
					// while 1, an error object or null give false. It runs before the empty check,
					// so a null text still yields false.
					this.result = Boolean.parseBoolean((String) resultMap
							.get("resultText"));

					// TextUtils.isEmpty also covers null, so substring below always has a first
					// character.
					if (TextUtils.isEmpty(resultText)) {
						return;
					}

					String StringResult = resultText.substring(0, 1);
					char[] c = StringResult.toCharArray();

					char[] ch = { '{' };
					// Only an object-shaped reply is parsed for error fields; in that case result
					// has already been set to false.
					if (c[0] == ch[0]) {
						JSONObject jObject = new JSONObject(resultText);
						if (jObject.has("ErrorType")) {
							this.errorType = jObject.getString("ErrorType");
						}
						if (jObject.has("Message")) {
							this.message = jObject.getString("Message");
						}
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

	public Boolean getResult() {
		return result;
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

}
