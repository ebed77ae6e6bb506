/*
 * Parses a list of apps from a result map. A resultText beginning with '[' is read as an array,
 * and each object element becomes an App in myAppList. Text beginning with '{' is read as an error
 * object for ErrorType and Message. Any other first character, and null or empty text, leaves
 * every parsed field at its default without raising an error.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import android.text.TextUtils;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyAppResult {
    private static final String TAG = "GetMyAppResult";
    private int statusCode = 0;
    private String resultText = "";
    private String errorType = "";
    private String message = "";
    private List<App> myAppList = new ArrayList<App>();
    /**
     * True only when the constructor receives a null map; the map itself is not kept.
     */
    private Boolean isResultNull = false;

    public GetMyAppResult(Map<String, Object> resultMap) {
        try {
            if (resultMap != null) {
                if (resultMap.containsKey("statusCode")) {
                    statusCode = (Integer) resultMap.get("statusCode");
                }
                if (resultMap.containsKey("resultText")) {
                    resultText = (String) resultMap.get("resultText");
                }
                if (!TextUtils.isEmpty(resultText)) {
                    char[] initChar = resultText.substring(0, 1).toCharArray();
                    // For example, "[{...},{...}]" produces two App objects and
                    // "{"ErrorType":"E"}" sets errorType to "E". Text such as "ok" matches neither
                    // branch and is ignored.
                    if (initChar[0] == '[') {
                        //获取Json中的数组，表示的是应用
                        JSONArray appsJArray = new JSONArray(resultText);
                        int length = appsJArray.length();
                        for (int i = 0; i < length; i++) {
                            //如果是一个对象JSONObject.
                            JSONObject JsonObject = appsJArray.getJSONObject(i);
                            App app = new App(JsonObject);
                            myAppList.add(app);
                        }
                    } else if (initChar[0] == '{') {
                        JSONObject jObject = new JSONObject(resultText);
                        if (jObject.has("ErrorType")) {
                            errorType = jObject.getString("ErrorType");
                        }
                        if (jObject.has("Message")) {
                            message = jObject.getString("Message");
                        }
                    }
                }
            } else {
                isResultNull = true;
            }
        } catch (JSONException e) {
            // Only logged: apps added before a failing element stay in the list.
            LogConfig.exceptionDebug(TAG, e.toString());
        }
    }

    public Boolean getIsResultNull() {
        return isResultNull;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getMessage() {
        return message;
    }

    public int getstatusCode() {
        return statusCode;
    }

    public String getresultText() {
        return resultText;
    }

    public List<App> getMyAppList() {
        return myAppList;
    }

}
