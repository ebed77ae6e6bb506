/*
 * Turns a reply into an int result. The constructor takes statusCode and resultText from the
 * caller's map and parses the text as a decimal integer unless it starts with '{'. In that case it
 * reads ErrorType and Message from it instead. A null map sets isResultNull. Every exception,
 * including a failed number parse, is logged and leaves the remaining fields at their defaults.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import java.util.Map;

import org.json.JSONObject;

/**
 * 将返回内容解析为整数结果，返回内容以'{'开头时从中读取错误信息
 * */
public class IntResult {

	private int statusCode = 0;
	private String resultText = "";
	private String errorType = "";
	private String message = "";
	/**
	 * Stays 0 for an error object or any text that fails to parse, so 0 alone does not tell a real
	 * zero from a failure.
	 */
	private int result = 0;
	private Boolean isResultNull = false;
	private static final String TAG = "IntResult";
	private Map<String, Object> resultMap;

	public IntResult(Map<String, Object> resultMap)
	{
		try {
			if (resultMap != null) {
				this.resultMap = resultMap;
				if (resultMap.containsKey("statusCode")) {
					this.statusCode = (Integer) resultMap.get("statusCode");
				}
				if (resultMap.containsKey("resultText")) {
					this.resultText = (String) resultMap.get("resultText");
					// A '{' error body is no number: it is read by the '{' branch below. Other
					// non-numeric text throws NumberFormatException, jumping to the catch.
					if (!resultText.startsWith("{")) {
						// For example, 42 gives 42 and -7 gives -7, while 2147483648 is past the
						// int range and throws NumberFormatException.
						this.result = Integer.parseInt((String) resultMap
								.get("resultText"));
					}

					// An empty text has thrown already.
					String StringResult = resultText.substring(0, 1);
					char[] c = StringResult.toCharArray();

					char[] ch = { '{' };
					// This branch is reached only for text starting with '{', since a successfully
					// parsed number begins with a digit or sign.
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

		} catch (Exception e) {
			// Catches Exception rather than only JSONException, so number-parse failures and bad
			// map values are logged here too.
			LogConfig.exceptionDebug(TAG, e.toString());
		}
	}
	
	
	public Boolean getIsResultNull() {
		return isResultNull;
	}

	public int getResult() {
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
