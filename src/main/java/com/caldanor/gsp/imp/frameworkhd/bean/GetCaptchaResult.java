/*
 * Parses a captcha response map. "statusCode" is copied, and "resultText" is parsed as a JSON
 * object for a GSPException marker and a message. A null map only sets isResultNull. A
 * JSONException is logged and leaves the later fields empty, including one thrown for text that is
 * empty or not an object.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：查询验证码返回内容Result
 */

public class GetCaptchaResult {
    private static final String TAG = "getCaptchaResult";

    private int statusCode = 0;             //返回码
    private String resultText = "";         //返回内容
    private String gspException = "";       //GSPException
    private String message = "";            //错误信息描述
    private Boolean isResultNull = false;   //当前result中的内容是否为空
    private Map<String, Object> resultMap;

    //构造函数初始化并将数据解析保存在结构体对象中
    public GetCaptchaResult(Map<String, Object> result) {
        try {
            if (result != null) {
                this.resultMap = result;
                if (result.containsKey("statusCode")) {
                    // Must be an Integer, because another type throws ClassCastException out of
                    // the constructor; only JSONException is caught.
                    this.statusCode = ((Integer) result.get("statusCode"));  //获取状态码
                }
                if (result.containsKey("resultText")) {
                    resultText = ((String) result.get("resultText"));        //获取内容
                }
                JSONObject jObject = new JSONObject(this.resultText);
                if (jObject.has("GSPException")) {
                    // Stores the fixed word "GSPException" rather than the value under that key,
                    // so the field works as a flag where "" means the key was absent.
                    gspException = "GSPException";
                }
                if (jObject.has("Message")) {
                    message = jObject.getString("Message");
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

    public int getstatusCode() {
        return this.statusCode;
    }

    public String getresultText() {
        return this.resultText;
    }

    public String getGSPException() {
        return this.gspException;
    }

    public String getMessage() {
        return this.message;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }
}
