package com.caldanor.gsp.imp.frameworkhd.bean;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MDM设备检查(check_state)和设备登记(device_register)的返回值封装类，两者格式相同：
 * {"state":1,"error":"","require_fields":["device_name","phone_number"],"message":"驳回原因"}
 * state：0未登记，1正常，2停用，3待审核，4驳回，5黑名单
 */
public class GetDeviceCheckResult {

    private static final String TAG = "GetDeviceCheckResult";
    private int state = -1;
    private String error = "";
    private String[] requiredFields = new String[0];
    private String message = "";

    public GetDeviceCheckResult(String response) {
        try {
            JSONObject jObject = new JSONObject(response);
            if (jObject.has("state")) {
                state = jObject.getInt("state");
            }
            if (jObject.has("error")) {
                error = jObject.getString("error");
            }
            if (jObject.has("require_fields")) {
                JSONArray fieldsJArray = jObject.getJSONArray("require_fields");
                requiredFields = new String[fieldsJArray.length()];
                for (int i = 0; i < fieldsJArray.length(); i++) {
                    requiredFields[i] = fieldsJArray.getString(i);
                }
            }
            if (jObject.has("message")) {
                message = jObject.getString("message");
            }
        } catch (JSONException e) {
            // 返回内容无法解析时按失败处理，显示失败框
            LogConfig.exceptionDebug(TAG, e.toString());
            error = e.toString();
        }
    }

    public int getState() {
        return state;
    }

    public String getError() {
        return error;
    }

    public String[] getRequiredFields() {
        return requiredFields;
    }

    public String getMessage() {
        return message;
    }
}
