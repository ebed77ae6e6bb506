/*
 * Parses a list of messages from a result map. When resultText begins with '[', each array element
 * is a JSON object turned into an inner Msg holding ID, app ID, icon, URI, title and content. Any
 * other non-empty text is treated as an error object, and only its ErrorType is kept. The map
 * itself is not stored, and no Message key is read.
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
 * 接收已读未读消息的封装类
 *
 */
public class GetMsgResult {

    private static final String TAG = "GetMsgResult";
    private int statusCode = 0;
    private String resultText = "";
    private List<Msg> msgList = new ArrayList<Msg>();
    private String errorType = "";
    /**
     * True only when the constructor received a null map.
     */
    private Boolean isResultNull = false;

    public GetMsgResult(Map<String, Object> resultMap) {
        try {
            if (resultMap != null) {
                if (resultMap.containsKey("statusCode")) {
                    statusCode = (Integer) resultMap.get("statusCode");
                }
                if (resultMap.containsKey("resultText")) {
                    resultText = (String) resultMap.get("resultText");
                }
                // Null or empty text leaves msgList and errorType empty, with no exception.
                if (!TextUtils.isEmpty(resultText)) {
                    char[] initChar = resultText.substring(0, 1).toCharArray();
                    // Only the first character picks the branch: "[{"ID":"1"}]" yields one Msg,
                    // while "{"ErrorType":"X"}" sets errorType to "X".
                    if (initChar[0] == '[') {
                        // 获取Json中的数组，表示的是消息
                        JSONArray msgsJArray = new JSONArray(resultText);
                        int length = msgsJArray.length();
                        for (int i = 0; i < length; i++) {
                            // 如果是一个对象JSONObject.缺省的情况，[ ]=array()；{ }=Object()
                            JSONObject msgJObject = msgsJArray.getJSONObject(i);
                            Msg msg = new Msg(msgJObject);
                            msgList.add(msg);
                        }
                    } else {
                        JSONObject jObject = new JSONObject(resultText);
                        if (jObject.has("ErrorType")) {
                            errorType = jObject.getString("ErrorType");
                        }
                    }

                }
            } else {
                isResultNull = true;
            }
        } catch (JSONException e) {
            // Parse failures are only logged; messages built before the failing element remain in
            // msgList.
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

    public List<Msg> getMsgList() {
        return msgList;
    }

    /**
     * A non-static inner class, so each Msg needs an instance of the outer class, as in the
     * constructor's loop above.
     */
    public class Msg {
        private String iD = "";
        private String appID = "";
        private String icon = "";
        private String uri = "";
        private String title = "";
        private String content = "";

        /**
         * Each key is optional, and a missing key leaves that field as an empty string. Any
         * exception is caught and logged inside, so one bad message does not stop the outer loop.
         */
        public Msg(JSONObject msgJObject) {
            try {
                // 获取该消息Json中的数据
                if (msgJObject.has("ID")) {
                    iD = msgJObject.getString("ID");
                }
                if (msgJObject.has("AppID")) {
                    appID = msgJObject.getString("AppID");
                }
                // The JSON key is "Ico"; its value is stored in icon and returned by getIcon.
                if (msgJObject.has("Ico")) {
                    icon = msgJObject.getString("Ico");
                }
                if (msgJObject.has("Uri")) {
                    uri = msgJObject.getString("Uri");
                }
                if (msgJObject.has("Title")) {
                    title = msgJObject.getString("Title");
                }
                if (msgJObject.has("Content")) {
                    content = msgJObject.getString("Content");
                }

            } catch (Exception e) {
                LogConfig.exceptionDebug(TAG, e.toString());
            }
        }

        public void setID(String ID) {
            this.iD = ID;
        }

        /**
         * The setters let a Msg be changed after parsing. setIconUrl writes the same field that
         * the "Ico" key fills.
         */
        public void setIconUrl(String Icon) {
            this.icon = Icon;
        }

        public void setUri(String Uri) {
            this.uri = Uri;
        }

        public void setTitle(String Title) {
            this.title = Title;
        }

        public void setContent(String Content) {
            this.content = Content;
        }

        public void setAppID(String AppID) {
            this.appID = AppID;
        }

        public String getID() {
            return iD;
        }

        public String getUri() {
            return uri;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getAppID() {
            return appID;
        }

        public String getIcon() {
            return icon;
        }

    }

}
