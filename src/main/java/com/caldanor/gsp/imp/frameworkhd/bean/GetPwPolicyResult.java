/*
 * Reads a result map. statusCode and resultText come from the map, and resultText is parsed as one
 * JSON object for ErrorType, Message and description. Parse errors are logged, and any field not
 * yet read stays an empty string.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码策略返回值封装类
 *
 */
public class GetPwPolicyResult {
    private static final String TAG = "getPwPolicyResult";
    private int statusCode = 0;
    private String resultText = "";
    private String errorType = "";
    private String message = "";
    private String description = "";
    private Map<String, Object> resultMap;
    /**
     * True only for a null map.
     */
    private Boolean isResultNull = false;

    public GetPwPolicyResult(Map<String, Object> resultMap) {
        try {
            if (resultMap != null) {
                this.resultMap = resultMap;
                if (resultMap.containsKey("statusCode")) {
                    statusCode = (Integer) resultMap.get("statusCode");
                }
                if (resultMap.containsKey("resultText")) {
                    resultText = (String) resultMap.get("resultText");
                }
                // There is no emptiness check, so an empty or missing resultText throws
                // JSONException here. All three JSON fields then stay empty.
                JSONObject jObject = new JSONObject(resultText);
                if (jObject.has("ErrorType")) {
                    errorType = jObject.getString("ErrorType");
                }
                if (jObject.has("Message")) {
                    message = jObject.getString("Message");
                }
                // Key lookup is case-sensitive, and this key is lower-case, unlike "ErrorType" and
                // "Message". A "Description" key would not be read.
                if (jObject.has("description")) {
                    description = jObject.getString("description");
                }
            } else {
                isResultNull = true;
            }
        } catch (JSONException e) {
            LogConfig.exceptionDebug(TAG, e.toString());
        }

    }

    public Boolean getIsResultNull() {
        return isResultNull;
    }

    public String getDescription() {
        return description;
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
