/*
 * Wraps the reply to a send-new-message request. The constructor copies statusCode and resultText
 * out of the caller's map, and when the text is a JSON object it also reads ErrorType and Message
 * from it; the getters then return the stored values. A null map only sets isResultNull. A
 * JSONException is logged under TAG, which leaves the fields already filled in place and the rest
 * at their defaults.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import android.text.TextUtils;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送新消息的返回结果，返回内容以'{'开头时从中读取错误信息
 * */
public class GetSendNewMsgResult {
	private int statusCode = 0;
	private String resultText = "";
	private String errorType = "";
	private String message = "";
	private String result = "";
	/**
	 * True only when the constructor received a null map; a non-null map with no keys still leaves
	 * it false.
	 */
	private Boolean isResultNull = false;
	private static final String TAG = "SendNewMsgResult";
	private Map<String, Object> resultMap;
	
	public GetSendNewMsgResult(Map<String, Object> resultMap)
    {
		try
        {
            if (resultMap != null)
            {
            	// The caller's map is stored by reference, so getResultMap returns that same map.
            	this.resultMap = resultMap;
                if (resultMap.containsKey("statusCode"))
                {
                    // The map value must be a non-null Integer, because only JSONException is
                    // caught below.
                    this.statusCode = (Integer) resultMap.get("statusCode");
                }

                if (resultMap.containsKey("resultText"))
                {
                    resultText = (String) resultMap.get("resultText");
                    // result and resultText get the same text, and getResult returns it unchanged,
                    // so plain non-JSON replies stay readable.
                    result=(String) resultMap.get("resultText");

                    if (TextUtils.isEmpty(resultText))
                    {
                        // TextUtils.isEmpty is also true for null, so the first-character check
                        // below always has a character to read.
                        return;
                    }

                    String StringResult = resultText.substring(0, 1);
                    char[] c = StringResult.toCharArray();

                    char[] ch = { '{' };
                    // Only text starting with '{' is parsed as an error object, e.g.
                    // {"ErrorType":"E","Message":"m"} sets errorType to E and message to m; any
                    // other text leaves both empty.
                    if (c[0] == ch[0])
                    {
                        JSONObject jObject = new JSONObject(resultText);
                        if (jObject.has("ErrorType"))
                        {
                            errorType = jObject.getString("ErrorType");
                        }
                        if (jObject.has("Message"))
                        {
                            message = jObject.getString("Message");
                        }
                    }
                }
            }
            else
            {
                this.isResultNull = true;
            }
        }
        catch (JSONException e)
        {
        	LogConfig.exceptionDebug(TAG, e.toString());
        }

    }
	
	public Boolean getIsResultNull() {
		return isResultNull;
	}
	
	public String getResult(){
		return this.result;
	}
	 public int getstatusCode()
     {
         return statusCode;
     }

     public String getresultText()
     {
         return resultText;
     }

     public String getErrorType()
     {
         return errorType;
     }

     public String getMessage()
     {
         return message;
     }
     public Map<String, Object> getResultMap()
     {
         return resultMap;
     }
	
}
