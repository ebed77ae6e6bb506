/*
 * Holds one message's details parsed from a result map. statusCode and resultText come from the
 * map, and resultText is read as a single JSON object. Scalar keys fill the error fields, content,
 * topic, send time and ID. A "Sender" object becomes an inner Sender, and a "Receivers" array
 * becomes a list of Receiver objects. getReceiversText joins the receivers' user names into one
 * comma-separated string. The outer class and Sender are both marked Serializable.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情返回值的封装类
 *
 */
public class GetMsgDetailResult implements Serializable {

    private static final String TAG = "GetMsgDetailResult";
    private int statusCode = 0;
    private String resultText = "";
    private List<Receiver> receiverList = new ArrayList<Receiver>();
    private String errorType = "";
    private String message = "";
    private String topic = "";
    private String sendTime = "";
    private String content = "";
    /**
     * Stays null when the JSON has no "Sender" key, so callers of getSender must handle null.
     */
    private Sender sender = null;
    private String msgID = "";
    /**
     * True only for a null map; a map whose text fails to parse leaves it false.
     */
    private Boolean isResultNull = false;
    private Map<String, Object> resultMap;

    public GetMsgDetailResult(Map<String, Object> resultMap) {
        try {
            if (resultMap != null) {
                this.resultMap = resultMap;
                if (resultMap.containsKey("statusCode")) {
                    statusCode = (Integer) resultMap.get("statusCode");
                }
                if (resultMap.containsKey("resultText")) {
                    resultText = (String) resultMap.get("resultText");
                }
                // No emptiness check precedes this. An empty resultText throws JSONException here,
                // and every JSON-derived field keeps its default.
                JSONObject jObject = new JSONObject(resultText);
                if (jObject.has("ErrorType")) {
                    errorType = jObject.getString("ErrorType");
                }
                if (jObject.has("Message")) {
                    message = jObject.getString("Message");
                }
                if (jObject.has("Content")) {
                    content = jObject.getString("Content");
                }

                if (jObject.has("Topic")) {
                    topic = jObject.getString("Topic");
                }
                if (jObject.has("SendTime")) {
                    sendTime = jObject.getString("SendTime");
                }
                // Keys are read in this order. A "Sender" value that is not a JSON object throws
                // before "ID" and "Receivers" are read, leaving msgID and the receiver list empty.
                if (jObject.has("Sender")) {
                    JSONObject senderObj = jObject.getJSONObject("Sender");
                    sender = new Sender(senderObj);
                }
                if (jObject.has("ID")) {
                    msgID = jObject.getString("ID");
                }
                if (jObject.has("Receivers")) {
                    JSONArray receiverJArray = jObject.getJSONArray("Receivers");
                    int length = receiverJArray.length();
                    // An element that is not an object throws and ends the loop; receivers already
                    // added stay in the list.
                    for (int i = 0; i < length; i++) {
                        // 如果是一个对象JSONObject.缺省的情况，[ ]=array()；{ }=Object()
                        JSONObject receiverJObject = receiverJArray.getJSONObject(i);
                        Receiver receiver = new Receiver(receiverJObject);
                        receiverList.add(receiver);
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

    public String getMessage() {
        return message;
    }

    public String getMsgID() {
        return msgID;
    }

    public Sender getSender() {
        return sender;
    }

    public String getTopic() {
        return topic;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getContent() {
        return content;
    }

    public List<Receiver> getReceivers() {
        return receiverList;
    }

    public Map<String, Object> getResultMap() {
        return resultMap;
    }

    /**
     * 将SDK返回的消息发送者的信息封装在此类里,提供UserCode属性获取用户编码,提供UserName属性获取用户名称
     *
     *
     */
    public class Sender implements Serializable {
        private String userCode = "";
        private String userName = "";

        /**
         * Takes a JSON object already extracted by the outer constructor. Any failure is caught
         * and logged here, so a bad field leaves userCode or userName as an empty string without
         * aborting the outer parse.
         */
        public Sender(JSONObject senderObj) {
            try {
                if (senderObj.has("UserCode")) {
                    userCode = senderObj.getString("UserCode");
                }
                if (senderObj.has("UserName")) {
                    userName = senderObj.getString("UserName");
                }
            } catch (Exception e) {
                LogConfig.exceptionDebug(TAG, e.toString());
            }

        }

        /**
         * 获取用户编码
         *
         * @return
         */
        public String getUserCode() {
            return userCode;
        }

        /**
         * 获取用户名称
         *
         * @return
         */
        public String getUserName() {
            return userName;
        }

    }

    /**
     * Builds a comma-separated string of receiver user names. For example, receivers A and B first
     * give "A,B,", then the final comma is removed to yield "A,B".
     */
    public String getReceiversText() {
        String receiversText = "";
        // The size check protects deleteCharAt. With no receivers the buffer would be empty and
        // removing its last character would fail, so an empty list returns "".
        if (receiverList.size() >= 1) {
            StringBuffer strBuffer = new StringBuffer();
            for (int i = 0; i < receiverList.size(); i++) {

                // Each name is appended with its own trailing comma, which is why exactly one
                // character is removed after the loop.
                strBuffer.append(receiverList.get(i).getUserName() + ",");
            }
            strBuffer.deleteCharAt(strBuffer.length() - 1);
            receiversText = strBuffer.toString();
        }
        return receiversText;
    }

}
