/*
 * Parses a response map whose "resultText" is either a JSON array of groups or a JSON object
 * describing an error, and the first character of the text picks the branch. Array elements become
 * AppGroup objects, appended to groupList in order. An object supplies errorType and message
 * instead. A null map only sets isResultNull, and any JSONException ends parsing with a log entry
 * while keeping what was already read.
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
 * 类说明：查询应用分组Result
 */

public class GetAppGroupResult {
    private static final String TAG = "GetAppGroupResult";

    private int statusCode = 0;                         //返回码
    private String resultText = "";                     //返回内容
    private String errorType = "";                      //错误信息类型（Exception类型）
    private String message = "";                        //错误信息描述
    /**
     * Starts empty and stays empty for an error object, for empty text, or for text starting with
     * anything other than '['.
     */
    private List<AppGroup> groupList = new ArrayList<AppGroup>();     //分组列表
    private Boolean isResultNull = false;               //当前result中的内容是否为空
    private Map<String, Object> resultMap;

    //构造函数初始化并将数据解析保存在结构体对象中
    public GetAppGroupResult(Map<String, Object> result) {
        try {
            if (result != null) {
                this.resultMap = result;
                if (result.containsKey("statusCode")) {
                    this.statusCode = ((Integer) result.get("statusCode"));  //获取状态码
                }
                if (result.containsKey("resultText")) {
                    resultText = ((String) result.get("resultText"));        //获取内容
                }
                if (!TextUtils.isEmpty(resultText)) {
                    // This is the same as resultText.charAt(0), so leading whitespace means
                    // neither branch runs.
                    char firstChar = resultText.substring(0, 1).toCharArray()[0];
                    if (firstChar == '[') {
                        JSONArray jAppGrouplist = new JSONArray(this.resultText);   //将返回内容转换成JSONArray
                        int getlen = jAppGrouplist.length();
                        JSONObject jGet;
                        AppGroup group;
                        // If element i is not a JSON object, getJSONObject throws and the loop
                        // ends, but groups 0 to i-1 stay in the list. For example,
                        // "[{\"Code\":\"01\"},5]" leaves one group with code "01" and an empty
                        // name and total.
                        for (int i = 0; i < getlen; i++) {
                            jGet = jAppGrouplist.getJSONObject(i);
                            group = new AppGroup(jGet);
                            groupList.add(group);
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

    //自定义内部类AppGroup
    public class AppGroup {
        public String code = "";        //分组代码
        public String name = "";        //分组名称
        /**
         * Kept as the text read by getString, so convert it before doing arithmetic.
         */
        public String total = "";       //分组应用总数

        public AppGroup(JSONObject jGroup) {
            try {
                if (jGroup.has("Code")) {       //分组代码
                    this.code = jGroup.getString("Code");
                }
                if (jGroup.has("Name")) {       //分组名称
                    this.name = jGroup.getString("Name");
                }
                if (jGroup.has("Total")) {      //分组应用总数
                    this.total = jGroup.getString("Total");
                }
            } catch (JSONException e) {
                LogConfig.exceptionDebug(TAG, e.toString());
            }
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getTotal() {
            return total;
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

    public List<AppGroup> getGroupList() {
        return this.groupList;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }
}
