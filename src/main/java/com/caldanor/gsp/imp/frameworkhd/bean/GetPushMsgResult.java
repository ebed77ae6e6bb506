/*
 * Parses a raw response string, not a result map, as a JSON array. Each element is stored as a
 * string in msgContentList, in array order. If parsing fails the error is logged, and the list
 * keeps any elements read before the failure.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 接收推送消息SdkHandler的返回值封装类
 *
 */
public class GetPushMsgResult {

    private static final String TAG = "GetPushMsgResult";
    private int statusCode = 0;
    private String resultText = "";
    private List<String> msgContentList = new ArrayList<String>();

    public GetPushMsgResult(String response) {
        // 接收响应的结果
        try {
            JSONArray msgsJArray = new JSONArray(response);
            int length = msgsJArray.length();
            for (int i = 0; i < length; i++) {
                String msgContent = msgsJArray.getString(i);
                msgContentList.add(msgContent);
            }

        } catch (JSONException e) {
            LogConfig.exceptionDebug(TAG, e.toString());
        }

    }

    public List<String> getMsgContentList() {
        return msgContentList;
    }
}
