/*
 * Wraps one call result passed in as a map that holds an Integer under "statusCode" and a JSON
 * string under "resultText". The constructor does all the parsing. Text whose first character is
 * '[' becomes a list of Receiver objects, one per array element and in array order. Any other
 * non-empty text is read as a JSON object for its ErrorType and Message. A null map only sets
 * isResultNull, so every getter then returns its field default.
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

public class GetGSPUserSearchResult {
    private static final String TAG = "GetGSPUserSearchResult";
    private int statusCode = 0;
    private String resultText = "";
    private List<Receiver> ReceiverList = new ArrayList<Receiver>();
    private String errorType = "";
    private String message = "";
    private Map<String, Object> resultMap;
    /**
     * Set to true only when the constructor receives a null map; an empty map leaves it false.
     */
    private Boolean isResultNull = false;

    public GetGSPUserSearchResult(Map<String, Object> resultMap) {
        try {
            if (resultMap != null) {
                this.resultMap = resultMap;
                if (resultMap.containsKey("statusCode")) {
                    statusCode = (Integer) resultMap.get("statusCode");
                }
                if (resultMap.containsKey("resultText")) {
                    resultText = (String) resultMap.get("resultText");
                }
                // Null or empty text skips parsing, so the receiver list stays empty and errorType
                // and message stay empty strings.
                if (!TextUtils.isEmpty(resultText)) {
                    // Only the first character picks the branch: "[{...}]" takes the array branch
                    // and "{"ErrorType":"E"}" takes the object branch. Text with leading
                    // whitespace goes to the object branch.
                    char[] initChar = resultText.substring(0, 1).toCharArray();
                    if (initChar[0] == '[') {
                        // 获取Json中的数组，表示的是接收人
                        JSONArray ReceiverListJArray = new JSONArray(resultText);
                        int length = ReceiverListJArray.length();
                        for (int i = 0; i < length; i++) {
                            // 如果是一个对象JSONObject.缺省的情况，[ ]=array()；{ }=Object()
                            JSONObject jsonObject = ReceiverListJArray.getJSONObject(i);
                            Receiver receiver = new Receiver(jsonObject);
                            ReceiverList.add(receiver);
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
     * Returns the list field itself, not a copy, so changes a caller makes are seen by later
     * calls.
     */
    public List<Receiver> getReceiverList() {
        return ReceiverList;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }


}
