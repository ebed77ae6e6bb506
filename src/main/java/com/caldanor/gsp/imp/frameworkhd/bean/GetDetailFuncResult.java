/*
 * Parses a response map whose "resultText" lists entries. Text starting with '[' becomes DetailApp
 * objects, appended to detatlAppList in array order, and text starting with '{' supplies errorType
 * and message. "statusCode" is copied, and the map is kept for getResultMap. A null map only sets
 * isResultNull. A JSONException is logged and ends parsing, keeping whatever was already read.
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

public class GetDetailFuncResult {
    private static final String TAG = "GetDetailFuncResult";

    private int statusCode = 0;                         //返回码
    private String resultText = "";                     //返回内容
    private String errorType = "";                      //错误信息类型（Exception类型）
    private String message = "";                        //错误信息描述
    /**
     * getDetailAppList returns this list as is. It stays empty for an error object, for empty
     * text, or for text not starting with '['.
     */
    private List<DetailApp> detatlAppList = new ArrayList<DetailApp>();   //应用列表
    private Boolean isResultNull = false;               //当前result中的内容是否为空
    private Map<String, Object> resultMap;

    //构造函数初始化并将数据解析保存在结构体对象中
    public GetDetailFuncResult(Map<String, Object> result) {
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
                    // Equivalent to resultText.charAt(0), so leading whitespace matches neither
                    // branch.
                    char firstChar = resultText.substring(0, 1).toCharArray()[0];
                    if (firstChar == '[') {
                        JSONArray jAppList = new JSONArray(this.resultText);   //将返回内容转换成JSONArray
                        DetailApp app;
                        int getlen = jAppList.length();
                        JSONObject jGet;
                        // A non-object element makes getJSONObject throw, which ends the loop with
                        // earlier entries kept. For "[{\"Name\":\"A\"},\"x\"]", the list holds one
                        // DetailApp named "A".
                        for (int i = 0; i < getlen; i++) {
                            jGet = jAppList.getJSONObject(i);
                            app = new DetailApp(jGet);
                            detatlAppList.add(app);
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

    public List<DetailApp> getDetailAppList() {
        return this.detatlAppList;
    }

    public Map<String, Object> getResultMap() {
        return this.resultMap;
    }

    //自定义内部类DetailApp
    public class DetailApp {
        private String name = "";
        private String icon = "";
        private String url = "";
        private String bizObjID = "";
        private String bizOpID = "";
        /**
         * Filled from the JSON key "ID".
         */
        private String appID = "";
        /**
         * Kept as text, so comparing it as strings orders "10" before "9"; parse it to a number to
         * sort numerically.
         */
        private String sortOrder = "";
        /**
         * Kept exactly as the JSON text gives it and not parsed as a date.
         */
        private String lastModifyTime = "";

        public DetailApp(JSONObject jGet) {
            try {
                if (jGet.has("Name")) {
                    this.name = jGet.getString("Name");
                }
                // Filled from the JSON key "Ico".
                if (jGet.has("Ico")) {
                    this.icon = jGet.getString("Ico");
                }
                if (jGet.has("Url")) {
                    this.url = jGet.getString("Url");
                }
                if (jGet.has("BizObjID")) {
                    this.bizObjID = jGet.getString("BizObjID");
                }
                if (jGet.has("BizOpID")) {
                    this.bizOpID = jGet.getString("BizOpID");
                }
                if (jGet.has("ID")) {
                    this.appID = jGet.getString("ID");
                }
                if (jGet.has("SortOrder")) {
                    this.sortOrder = jGet.getString("SortOrder");
                }
                if (jGet.has("LastModifyTime")) {
                    this.lastModifyTime = jGet.getString("LastModifyTime");
                }
            } catch (JSONException e) {
                LogConfig.exceptionDebug(TAG, e.toString());
            }
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }

        public String getBizObjID() {
            return bizObjID;
        }

        public String getBizOpID() {
            return bizOpID;
        }

        public String getAppID() {
            return appID;
        }

        public String getSortOrder() {
            return sortOrder;
        }

        public String getLastModifyTime() {
            return lastModifyTime;
        }
    }

}
