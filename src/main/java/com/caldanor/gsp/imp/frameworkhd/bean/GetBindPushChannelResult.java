/*
 * Parses the response of binding a push channel. "statusCode" is copied, and "resultText" becomes
 * a list of PushMsg objects when it starts with '['; otherwise it is read as a JSON object for its
 * ErrorType. The map is not kept, and no message is read. A null map only sets isResultNull, and a
 * JSONException is logged and ends parsing.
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
 * 类说明：绑定推送通道Result
 */

public class GetBindPushChannelResult {
    private static final String TAG = "GetBindPushChannelResult";

    private int statusCode = 0;                         //返回码
    private String resultText = "";                     //返回内容
    private List<PushMsg> msgList = new ArrayList<PushMsg>();   //消息列表
    private String errorType = "";                      //错误信息类型（Exception类型）
    private Boolean isResultNull = false;               //当前result中的内容是否为空

    //构造函数初始化并将数据解析保存在结构体对象中
    public GetBindPushChannelResult(Map<String, Object> result) {
        try {
            if (result != null) {
                if (result.containsKey("statusCode")) {
                    this.statusCode = ((Integer) result.get("statusCode"));  //获取状态码
                }
                if (result.containsKey("resultText")) {
                    resultText = ((String) result.get("resultText"));        //获取内容
                }
                // A null or empty text skips parsing, leaving msgList empty and errorType as "".
                if (!TextUtils.isEmpty(resultText)) {
                    char firstChar = resultText.substring(0, 1).toCharArray()[0];
                    if (firstChar == '[') {
                        JSONArray jList = new JSONArray(this.resultText);   //将返回内容转换成JSONArray
                        PushMsg msg;
                        int getlen = jList.length();
                        JSONObject jGet;
                        // Elements are converted in array order. A non-object element stops the
                        // loop, and earlier messages are kept.
                        for (int i = 0; i < getlen; i++) {
                            jGet = jList.getJSONObject(i);
                            msg = new PushMsg(jGet);
                            msgList.add(msg);
                        }
                    } else {
                        JSONObject jObject = new JSONObject(this.resultText);
                        if (jObject.has("ErrorType")) {
                            errorType = jObject.getString("ErrorType");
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
        return errorType;
    }

    public List<PushMsg> getMsgList() {
        return this.msgList;
    }
}
