/*
 * Wraps the update-information reply. The constructor takes statusCode and resultText from the
 * caller's map, then always parses the text as a JSON object. It reads the error fields, the
 * client version and minimum client version, the splash URL and version, and the client URL. Each
 * key is optional. A JSONException, for example from an empty or non-object text, is logged and
 * keeps whatever was read before it. A null map only sets isResultNull.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新信息的返回结果，包括客户端版本、最低客户端版本、启动页和客户端下载地址
 * */

public class GetUpdateInfoResult {
	
	private int statusCode = 0;
	/**
	 * Filled from the ClientVersion key, not from a key with apk in its name.
	 */
	private String apkVersion = "";
	private String splashVersion = "";
	private String splashUrl = "";
	private String resultText = "";
	private String errorType = "";
	private String message = "";
	/**
	 * Filled from the MinClientVersion key.
	 */
	private String minApkVersion = "";
	private String clientUrl = "";
	private Boolean isResultNull = false;
	private static final String TAG = "UpdateInfo";
	private  Map<String, Object> resultMap;
	
	public GetUpdateInfoResult(Map<String, Object> resultMap)
    {
		try
        {
            if (resultMap != null)
            {
            	this.resultMap = resultMap;
                if (resultMap.containsKey("statusCode"))
                {
                    // The map value must be a non-null Integer, because only JSONException is
                    // caught.
                    this.statusCode = (Integer) resultMap.get("statusCode");
                }
                if (resultMap.containsKey("resultText"))
                {
                    this.resultText = (String) resultMap.get("resultText");
                }

                // No empty or first-character check is made here, so an empty text throws at once
                // and every field stays empty.
                JSONObject jObject = new JSONObject(resultText);
                // Each unbraced if guards only the single assignment after it. Keys are read in
                // this order, so a failure on one leaves all the keys after it unread.
                if (jObject.has("ErrorType"))
                    this.errorType = jObject.getString("ErrorType");
                if (jObject.has("Message"))
                    this.message = jObject.getString("Message");
                if (jObject.has("ClientVersion"))
                    this.apkVersion = jObject.getString("ClientVersion");
                if (jObject.has("MinClientVersion"))
                    this.minApkVersion = jObject.getString("MinClientVersion");
                
                // The splash and client URL keys are read last, so any earlier failure leaves them
                // empty.
                if(jObject.has("SplashUrl"))
                	this.splashUrl = jObject.getString("SplashUrl");
                if(jObject.has("SplashVersion"))
                	this.splashVersion = jObject.getString("SplashVersion"); 
                if(jObject.has("ClientUrl"))
                	this.clientUrl = jObject.getString("ClientUrl");                
            }
            else
            {
                this.isResultNull = true;
            }
        }
        catch (JSONException e)
        {
        	LogConfig.exceptionDebug(TAG, e.toString());
        }
    }

	public Boolean getIsResultNull() {
		return isResultNull;
	}

	public String getClientUrl() {
		return clientUrl;
	}

	public String getMinApkVersion() {
		return minApkVersion;
	}

	public String getResultText() {
		return resultText;
	}

	public int getstatusCode() {
		return statusCode;
	}

	public String getApkVersion() {
		return apkVersion;
	}

	public String getSplashVersion() {
		return splashVersion;
	}

	public String getSplashUrl() {
		return splashUrl;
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
