/*
 * Parses a version-check response map. "statusCode" is copied, and "resultText" is always parsed
 * as one JSON object for error fields and the update opinion, description and URL. A null map only
 * sets isResultNull. The first JSONException is logged and ends parsing, so fields not yet reached
 * keep their defaults.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：检查版本更新返回内容
 */

public class CheckUpdateInfo {
    private static final String TAG = "CheckUpdateInfo";

    private int statusCode = 0;             //返回码
    private String resultText = "";         //返回内容
    private String errorType = "";          //错误信息类型（Exception类型）
    private String message = "";            //错误信息描述
    /**
     * Stays 0 when the response has no "UpdateOpinion" or when parsing failed before reaching it.
     */
    private int updateOpinion = 0;
    private String updateDescription = "";  //版本更新描述
    private String updateUrl = "";          //版本更新地址
    private Boolean isResultNull = false;   //当前result中的内容是否为空
    private Map<String, Object> resultMap;

    public CheckUpdateInfo(Map<String, Object> result) {
        try {
            if (result != null) {
                this.resultMap = result;
                if (result.containsKey("statusCode")) {
                    this.statusCode = ((Integer) result.get("statusCode"));  //获取状态码
                }
                if (result.containsKey("resultText")) {
                    resultText = ((String) result.get("resultText"));        //获取内容
                }
                // This runs even when "resultText" was absent. The empty default is not a JSON
                // object, so a JSONException is thrown here and only statusCode keeps a parsed
                // value.
                JSONObject jObject = new JSONObject(this.resultText);
                if (jObject.has("ErrorType")) {
                    errorType = jObject.getString("ErrorType");
                }
                if (jObject.has("Message")) {
                    message = jObject.getString("Message");
                }
                if (jObject.has("UpdateOpinion")) {
                    // getInt throws JSONException for a value it cannot read as an int, which
                    // leaves updateDescription and updateUrl empty.
                    updateOpinion = jObject.getInt("UpdateOpinion");
                }
                if (jObject.has("UpdateDescription")) {
                    updateDescription = jObject.getString("UpdateDescription");
                }
                if (jObject.has("UpdateUrl")) {
                    updateUrl = jObject.getString("UpdateUrl");
                }
            } else {
                this.isResultNull = true;
            }

        } catch (JSONException e) {
            LogConfig.exceptionDebug(TAG, e.toString());
        }
    }

    public Boolean getIsResultNull() {
        return this.isResultNull;
    }

    public int getUpdateOpinion() {
        return updateOpinion;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getMessage() {
        return message;
    }

    public int getstatusCode() {
        return this.statusCode;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }
}
