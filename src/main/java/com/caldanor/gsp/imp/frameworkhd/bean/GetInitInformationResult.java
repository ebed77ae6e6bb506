/*
 * Turns the map from an initialisation call into typed fields. statusCode is taken from the map,
 * and the "resultText" string, when non-empty, is parsed as one JSON object. From that object it
 * reads the error fields, a home page URI, a default fragment name and a "MobileApps" array. Each
 * element of that array becomes an App, added to appList in array order. Any key absent from the
 * JSON leaves its field at the empty-string or empty-list default.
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

/**
 * 获取初始化信息的返回值的封装类
 *
 */
public class GetInitInformationResult {

    private static final String TAG = "GetInitInformationResult";
    private int statusCode = 0;

    private String resultText = "";
    private String errorType = "";
    private String message = "";
    private String homePageUri = "";
    private String defaultFragment = "";
    private List<App> appList = new ArrayList<App>();
    private Map<String, Object> resultMap;
    /**
     * True only when the constructor was given a null map; a text that fails to parse leaves it
     * false.
     */
    private Boolean isResultNull = false;

    public GetInitInformationResult(Map<String, Object> resultMap) {
        try {
            if (resultMap != null) {
                this.resultMap = resultMap;
                if (resultMap.containsKey("statusCode")) {
                    statusCode = (Integer) resultMap.get("statusCode");
                }
                if (resultMap.containsKey("resultText")) {
                    resultText = (String) resultMap.get("resultText");
                }

                // Text starting with '[' gets no separate branch here. The JSONObject constructor
                // throws, the exception is caught below, and only statusCode and resultText end up
                // set.
                if (!TextUtils.isEmpty(resultText)) {
                    JSONObject jObject = new JSONObject(resultText);

                    if (jObject.has("ErrorType")) {
                        errorType = jObject.getString("ErrorType");
                    }
                    if (jObject.has("Message")) {
                        message = jObject.getString("Message");
                    }
                    if (jObject.has("HomePageUri")) {
                        homePageUri = jObject.getString("HomePageUri");
                    }
                    if (jObject.has("DefaultFragment")) {
                        defaultFragment = jObject.getString("DefaultFragment");
                    }
                    // A "MobileApps" value that is not an array, or an element that is not an
                    // object, throws JSONException and stops the loop. Apps parsed before that
                    // point remain in appList.
                    if (jObject.has("MobileApps")) {
                        JSONArray jJSONArray = jObject.getJSONArray("MobileApps");
                        int length = jJSONArray.length();
                        for (int i = 0; i < length; i++) {
                            // 如果是一个对象JSONObject.缺省的情况，[ ]=array()；{ }=Object()
                            JSONObject jappJsonObject = jJSONArray.getJSONObject(i);
                            App newApp = new App(jappJsonObject);
                            appList.add(newApp);
                        }

                    }
                }
            } else {
                isResultNull = true;
            }

        } catch (JSONException e) {
            // Failures are only logged, so the constructor still completes. Any field not yet read
            // keeps its default.
            LogConfig.exceptionDebug(TAG, e.toString());
        }

    }

    public Boolean getIsResultNull() {
        return isResultNull;
    }

    public String getHomePageUri() {
        return homePageUri;
    }

    public String getDefaultFragment() {
        return defaultFragment;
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

    /**
     * Returns the list field itself, so a caller that modifies it changes this object.
     */
    public List<App> getAppList() {
        return appList;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }

}
