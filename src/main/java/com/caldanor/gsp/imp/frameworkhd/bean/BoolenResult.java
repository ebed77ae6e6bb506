/*
 * Wraps a response map holding "statusCode" and "resultText" and turns the text into a boolean.
 * When the text is a JSON object, it also yields an error type and a message. The map itself is
 * kept for getResultMap. A null map only sets isResultNull and leaves every other field at its
 * default.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import android.text.TextUtils;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BoolenResult {
    private static final String TAG = "BoolenResult";

    private int statusCode = 0;             //返回码
    private String resultText = "";         //返回内容
    private String errorType = "";          //错误信息类型（Exception类型）
    private String message = "";            //错误信息描述
    private Boolean result = false;         //返回bool值
    private Boolean isResultNull = false;   //当前result中的内容是否为空
    private Map<String, Object> resultMap;

    public BoolenResult(Map<String, Object> result) {
        try {
            if (result != null) {
                this.resultMap = result;
                if (result.containsKey("statusCode")) {
                    // The value must be an Integer. Any other type throws ClassCastException,
                    // which the JSONException handler does not catch.
                    this.statusCode = ((Integer) result.get("statusCode"));  //获取状态码
                }
                if (result.containsKey("resultText")) {
                    resultText = ((String) result.get("resultText"));        //获取内容
                    // parseBoolean is true only for "true" in any letter case, so "True" gives
                    // true, while "1", "{...}" or a null text give false.
                    this.result = Boolean.parseBoolean((String) result.get("resultText"));
                    // Only text whose first character is '{' is parsed as JSON, so leading
                    // whitespace or a null text skips this block.
                    if (!TextUtils.isEmpty(resultText) && resultText.substring(0, 1).toCharArray()[0] == '{') {
                        JSONObject jObject = new JSONObject(this.resultText);
                        if (jObject.has("ErrorType")) {
                            errorType = jObject.getString("ErrorType");
                        }
                        if (jObject.has("Message")) {
                            message = jObject.getString("Message");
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
        return this.isResultNull;
    }

    public Boolean getResult() {
        return this.result;
    }

    public int getstatusCode() {
        return this.statusCode;
    }

    public String getresultText() {
        return this.resultText;
    }

    public String getErrorType() {
        return this.errorType;
    }

    public String getMessage() {
        return this.message;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }
}
