/*
 * Parses a single-application detail response. The map's "statusCode" is copied, and "resultText"
 * is parsed as one JSON object for error fields, a description and a list of picture strings. A
 * null map only sets isResultNull. A JSONException is logged and stops parsing, so later fields
 * stay at their defaults and picList keeps whatever entries were already added.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：查询单个应用详情Result
 */

public class GetAppInfoResult {
    private static final String TAG = "GetAppInfoResult";

    private int statusCode = 0;             //返回码
    private String resultText = "";         //返回内容
    private String errorType = "";          //错误信息类型（Exception类型）
    private String message = "";            //错误信息描述
    private String description = "";      //应用详情
    /**
     * Public, and getPicList returns this same list, so callers reach one shared, changeable list
     * either way.
     */
    public List<String> picList = new ArrayList<String>();    //截屏集合
    private Boolean isResultNull = false;   //当前result中的内容是否为空
    private Map<String, Object> resultMap;

    //构造函数初始化并将数据解析保存在结构体对象中
    public GetAppInfoResult(Map<String, Object> result) {
        try {
            if (result != null) {
                this.resultMap = result;
                if (result.containsKey("statusCode")) {
                    this.statusCode = ((Integer) result.get("statusCode"));  //获取状态码
                }
                if (result.containsKey("resultText")) {
                    resultText = ((String) result.get("resultText"));        //获取内容
                }
                // No first-character check is made here. An empty text or an array text throws
                // JSONException, which leaves description and picList empty.
                JSONObject jObject = new JSONObject(this.resultText);
                if (jObject.has("ErrorType")) {
                    errorType = jObject.getString("ErrorType");
                }
                if (jObject.has("Message")) {
                    message = jObject.getString("Message");
                }
                if (jObject.has("Description")) {
                    description = jObject.getString("Description");
                }
                if (jObject.has("Pictures")) {
                    JSONArray jCodelist = jObject.getJSONArray("Pictures");
                    // Pictures are added in array order. A failing getString stops the loop, and
                    // earlier entries are kept.
                    for (int i = 0; i < jCodelist.length(); i++) {
                        picList.add(jCodelist.getString(i));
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

    public String getDescription() {
        return description;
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

    public List<String> getPicList() {
        return this.picList;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }

}
