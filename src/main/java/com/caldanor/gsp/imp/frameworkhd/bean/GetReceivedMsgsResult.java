/*
 * Parses received messages from a result map. statusCode and resultText are taken from the map,
 * then the text's first character picks the shape. Text starting with '[' becomes a list of
 * ReceivedMsg objects, one per array element in order. Any other non-empty text is read as a JSON
 * object for ErrorType and Message. A null map only sets isResultNull, and otherwise the map is
 * kept for getResultMap.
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
 * 提供收到消息返回值封装类
 *
 */
public class GetReceivedMsgsResult {

    private static final String TAG = "GetReceivedMsgsResult";
    private int statusCode = 0;
    private String resultText = "";
    private List<ReceivedMsg> receivedMsgList = new ArrayList<ReceivedMsg>();
    private String errorType = "";
    private String message = "";
    private Map<String, Object> resultMap;
    /**
     * True only when the constructor was given a null map.
     */
    private Boolean isResultNull = false;

    public GetReceivedMsgsResult(Map<String, Object> resultMap) {

        try {
            if (resultMap != null) {
                this.resultMap = resultMap;
                if (resultMap.containsKey("statusCode")) {
                    statusCode = (Integer) resultMap.get("statusCode");
                }
                if (resultMap.containsKey("resultText")) {
                    resultText = (String) resultMap.get("resultText");
                }
                // Null or empty text skips all parsing, leaving the list and error fields at their
                // defaults.
                if (!TextUtils.isEmpty(resultText)) {
                    char[] initChar = resultText.substring(0, 1).toCharArray();
                    // For example, "[{...}]" yields one ReceivedMsg.
                    // "{"ErrorType":"E","Message":"M"}" sets errorType to "E" and message to "M".
                    if (initChar[0] == '[') {
                        // 获取Json中的数组，表示的是消息数组
                        JSONArray receivedMsgsJArray = new JSONArray(resultText);
                        int length = receivedMsgsJArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject receivedMsgJObject = receivedMsgsJArray.getJSONObject(i);
                            ReceivedMsg receivedMsg = new ReceivedMsg(receivedMsgJObject);
                            receivedMsgList.add(receivedMsg);
                        }
                    } else {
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
            // Only logged: elements parsed before a failure stay in receivedMsgList, and the
            // constructor still returns normally.
            LogConfig.exceptionDebug(TAG, e.toString());
        }
    }

    public Boolean getIsResultNull() {
        return isResultNull;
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

    /**
     * Returns the list field itself, so changes a caller makes are visible through this object.
     */
    public List<ReceivedMsg> getReceivedMsgList() {
        return receivedMsgList;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }

}
