/*
 * Reads the map returned by the login call. statusCode and resultText come from the map, and
 * resultText is then parsed as one JSON object. Its keys fill the error fields, a state string,
 * the login result and the MDM settings: enable flag, cloud ID, auth type and token. Each key is
 * checked with has() before it is read, so a missing key keeps the field's default. The text is
 * parsed with no prior emptiness check.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装GspMobilePlatformService----Login返回值（json）
 *
 */
public class GetLoginResult {
    private static final String TAG = "LoginResult";
    private int statusCode = 0;
    /**
     * Starts as null, not an empty string. getLoginResult therefore returns null when the JSON has
     * no "LoginResult" key or parsing failed before reaching it.
     */
    private String loginResult;
    private String resultText = "";
    private String errorType = "";
    private String message = "";
    private String gspState = "";

    // 是否开启MDM
    private Boolean isEnableMDM = false;
    // 能力平台标识ID
    private String impCloudID = "";
    // MDM登录类型
    private String MDMUserAuthType = "";
    // MDM登录code
    private String MDMUserToken = "";

    private Map<String, Object> resultMap;
    private Boolean isResultNull = false;

    public GetLoginResult(Map<String, Object> resultMap) {
        try {
            if (resultMap != null) {
                this.resultMap = resultMap;
                if (resultMap.containsKey("statusCode")) {
                    statusCode = (Integer) resultMap.get("statusCode");
                }
                if (resultMap.containsKey("resultText")) {
                    resultText = (String) resultMap.get("resultText");
                }
                // 转成JSON且解析
                JSONObject jObject = new JSONObject(resultText);
                if (jObject.has("ErrorType")) {
                    errorType = jObject.getString("ErrorType");
                }
                if (jObject.has("Message")) {
                    message = jObject.getString("Message");
                }
                if (jObject.has("GSPState")) {
                    gspState = jObject.getString("GSPState");
                }
                if (jObject.has("LoginResult")) {
                    loginResult = jObject.getString("LoginResult");
                }
                if (jObject.has("IsEnableMDM")) {
                    // The value is read as text and converted with Boolean.valueOf, which ignores
                    // case. "true", "TRUE" or a JSON boolean true give true, while "1" or "yes"
                    // give false.
                    isEnableMDM = Boolean.valueOf(jObject.getString("IsEnableMDM"));
                }
                if (jObject.has("ImpCloudID")) {
                    impCloudID = jObject.getString("ImpCloudID");
                }
                if (jObject.has("MDMUserAuthType")) {
                    MDMUserAuthType = jObject.getString("MDMUserAuthType");
                }
                if (jObject.has("MDMUserToken")) {
                    MDMUserToken = jObject.getString("MDMUserToken");
                }
            } else {
                isResultNull = true;
            }

        } catch (JSONException e) {
            // Only logged: keys read before the failing one keep their parsed values, and later
            // ones stay at their defaults.
            LogConfig.exceptionDebug(TAG, e.toString());
        }

    }

    public Boolean getIsResultNull() {
        return isResultNull;
    }

    public String getLoginResult() {
        return loginResult;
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

    public String getGspState() {
        return gspState;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }

    public Boolean getIsEnableMDM() {
        return isEnableMDM;
    }

    public String getImpCloudID() {
        return impCloudID;
    }

    public String getMDMUserAuthType() {
        return MDMUserAuthType;
    }

    public String getMDMUserToken() {
        return MDMUserToken;
    }
}
