/*
 * Wraps the reply listing sent push messages. The constructor takes statusCode and resultText from
 * the caller's map. Text starting with '[' is read element by element into SendedMsg items. Any
 * other non-empty text is read as an object carrying ErrorType and Message. A null map sets
 * isResultNull, and a JSONException is logged while the values gathered so far are kept.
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
 * 已发送的推送消息列表的返回结果，返回内容以'['开头时解析为消息列表，否则从中读取错误信息
 * */

public class GetSendedMsgsResult {

	private int statusCode = 0;
	private String resultText = "";
	/**
	 * Starts empty and grows only in the '[' branch, so an error reply or a failed parse yields an
	 * empty list rather than null.
	 */
	private List<SendedMsg> sendedMsgList = new ArrayList<SendedMsg>();
	private String errorType = "";
	private String message = "";
	private Boolean isResultNull = false;
	private static final String TAG = "GetSendedMsgsResult";
	private Map<String, Object> resultMap;

	public GetSendedMsgsResult(Map<String, Object> resultMap) {
		try {
			if (resultMap != null) {
				this.resultMap = resultMap;
                if (resultMap.containsKey("statusCode"))
                {
                    this.statusCode = (Integer) resultMap.get("statusCode");
                }
                if (resultMap.containsKey("resultText"))
                {
                    this.resultText = (String) resultMap.get("resultText");
                }
                
                // This check sits outside the resultText branch, so a map without that key also
                // returns here, because resultText is still empty.
                if (TextUtils.isEmpty(resultText)) {
                	return;
                }

                String StringResult = resultText.substring(0, 1);
                char[] c = StringResult.toCharArray();

                char[] ch = { '[' };
                // A leading '[' means a message list. Anything else is parsed as an error object,
                // and text that is neither makes the JSONObject constructor throw, which the catch
                // logs.
                if (c[0] == ch[0])
                {
                    JSONArray JArrayResult = new JSONArray(resultText);

                    // The length is read once. An element that is not an object throws
                    // JSONException, which ends the loop and keeps the items added before it.
                    for (int iCurLoop = 0, iCount = JArrayResult.length(); iCurLoop < iCount; iCurLoop++)
                    {
                        JSONObject aobj = JArrayResult.getJSONObject(iCurLoop);
                        // Each array element is handed whole to SendedMsg, which reads its own
                        // fields.
                        SendedMsg item = new SendedMsg(aobj);
                        this.sendedMsgList.add(item);
                    }
                }
                else
                {
                    JSONObject jObject = new JSONObject(resultText);
                    if (jObject.has("ErrorType"))
                    {
                        this.errorType = jObject.getString("ErrorType");
                    }
                    if (jObject.has("Message"))
                    {
                        this.message = jObject.getString("Message");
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
		return isResultNull;
	}

	public int getstatusCode() {
		return statusCode;
	}

	public String getresultText() {
		return resultText;
	}

    public String getErrorType()
    {
        return errorType;
    }

    public List<SendedMsg> getSendedMsgList()
    {
        return sendedMsgList;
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
