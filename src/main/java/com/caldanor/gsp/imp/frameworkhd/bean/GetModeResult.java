/*
 * Extracts an integer mode from a result map. A plain numeric resultText such as "2" is stored in
 * mode. Text beginning with '{' is instead parsed as a JSON object for ErrorType and Message. JSON
 * and number-format errors are both caught and logged, leaving mode at 0.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取版本类型返回值封装类
 *
 */
public class GetModeResult {
    private static final String TAG = "GetModeResult";
    private int statusCode = 0;
    private int mode = 0;
    private String resultText = "";
    private String errorType = "";
    private String message = "";
    private Map<String, Object> resultMap;

    public GetModeResult(Map<String, Object> resultMap) {
        try {
            if (resultMap != null) {
                this.resultMap = resultMap;
                if (resultMap.containsKey("statusCode")) {
                    statusCode = (Integer) resultMap.get("statusCode");
                }
                if (resultMap.containsKey("resultText")) {
                    resultText = (String) resultMap.get("resultText");
                    // An error object is no number: it is read by the JSON check below.
                    if (!resultText.startsWith("{")) {
                        // For example, "3" gives mode 3. A non-numeric text such as "abc" throws
                        // NumberFormatException, which skips the JSON check below and leaves mode
                        // at 0.
                        mode = Integer.parseInt((String) resultMap.get("resultText"));
                    }
                    // A successfully parsed number never starts with '{', so this check is false
                    // and the error fields stay empty.
                    char[] initChar = resultText.substring(0, 1).toCharArray();
                    if (initChar[0] == '{') {
                        JSONObject jObject = new JSONObject(resultText);
                        if (jObject.has("ErrorType")) {
                            errorType = jObject.getString("ErrorType");
                        }
                        if (jObject.has("Message")) {
                            message = jObject.getString("Message");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // After a JSON failure, mode is still 0, because that path never parses a number.
            // errorType and message keep whatever was read before the failure.
            LogConfig.exceptionDebug(TAG, e.toString());
        } catch (NumberFormatException e) {
            LogConfig.exceptionDebug(TAG, e.toString());
        }

    }

    public int getMode() {
        return mode;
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

    public String getMessage() {
        return message;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }
}
