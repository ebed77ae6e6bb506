/*
 * Parses an application-list response map. "statusCode" is copied, and "resultText" is read as a
 * JSON array of App entries when it starts with '[', or as an error object when it starts with
 * '{'. Each array element goes to App's JSONObject constructor and is appended to appList in array
 * order. A null map only sets isResultNull, and a JSONException is logged and ends parsing.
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
 * 类说明：查询应用列表Result
 */

public class GetAppListResult {
    private static final String TAG = "GetAppListResult";

    private int statusCode = 0;                         //返回码
    private String resultText = "";                     //返回内容
    private String errorType = "";                      //错误信息类型（Exception类型）
    private String message = "";                        //错误信息描述
    /**
     * Stays empty unless the text starts with '['; the empty array "[]" also leaves it empty.
     */
    private List<App> appList = new ArrayList<App>();   //应用列表
    private Boolean isResultNull = false;               //当前result中的内容是否为空
    private Map<String, Object> resultMap;

    //构造函数初始化并将数据解析保存在结构体对象中
    public GetAppListResult(Map<String, Object> result) {
        try {
            if (result != null) {
                this.resultMap = result;
                if (result.containsKey("statusCode")) {
                    this.statusCode = ((Integer) result.get("statusCode"));  //获取状态码
                }
                if (result.containsKey("resultText")) {
                    resultText = ((String) result.get("resultText"));        //获取内容
                }
                // A null or empty text skips both branches, leaving appList empty and errorType
                // and message as "".
                if (!TextUtils.isEmpty(resultText)) {
                    char firstChar = resultText.substring(0, 1).toCharArray()[0];
                    if (firstChar == '[') {
                        JSONArray jAppList = new JSONArray(this.resultText);   //将返回内容转换成JSONArray
                        App app;
                        int getlen = jAppList.length();
                        JSONObject jGet;
                        // App catches its own exceptions, so a bad field inside one element still
                        // yields an App with defaults and the loop goes on. Only a non-object
                        // element stops the loop, and the Apps added before it are kept.
                        for (int i = 0; i < getlen; i++) {
                            jGet = jAppList.getJSONObject(i);
                            app = new App(jGet);
                            appList.add(app);
                        }
                    } else if (firstChar == '{') {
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

    public String getErrorType() {
        return this.errorType;
    }

    public String getMessage() {
        return this.message;
    }

    public int getstatusCode() {
        return this.statusCode;
    }

    public String getresultText() {
        return this.resultText;
    }

    public List<App> getAppList() {
        return this.appList;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }
}
