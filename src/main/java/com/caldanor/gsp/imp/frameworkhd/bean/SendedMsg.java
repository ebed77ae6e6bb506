/*
 * Holds a sent message record: its id, topic, send time and list of target strings. These come
 * straight from the constructor or from a JSON object with the keys MESSAGEID, TOPIC, SENDTIME and
 * a Targets array. The class has no setters.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendedMsg implements Serializable {
    private static final String TAG = "SendedMsg";
    private String msgID = "";
    private String topic = "";
    private String sendTime = "";
    /**
     * Unlike the string fields this has no default, so it stays null when Targets is missing or
     * empty.
     */
    private String[] targetArray;

    public SendedMsg(String msgID, String topic, String sendTime, String[] targetArray) {
        this.msgID = msgID;
        this.topic = topic;
        this.sendTime = sendTime;
        this.targetArray = targetArray;
    }

    public SendedMsg(JSONObject obj) {
        try {
            if (obj.has("MESSAGEID")) {
                this.msgID = obj.getString("MESSAGEID");
            }

            if (obj.has("TOPIC")) {
                this.topic = obj.getString("TOPIC");
            }

            if (obj.has("SENDTIME")) {
                this.sendTime = obj.getString("SENDTIME");
            }

            if (obj.has("Targets")) {
                JSONArray array = obj.getJSONArray("Targets");
                // An empty Targets array leaves targetArray null rather than zero-length. For
                // example, Targets [] gives null, while Targets ["a","b"] gives a two-element
                // array.
                if (array.length() > 0) {
                    this.targetArray = new String[array.length()];

                    for (int i = 0; i < array.length(); ++i) {
                        this.targetArray[i] = array.getString(i);
                    }
                }
            }
        } catch (Exception e) {
            // If an element read throws, the array stays allocated with its later slots null, and
            // the error is only logged.
            LogConfig.exceptionDebug(TAG, e.toString());
        }

    }

    public String getMsgID() {
        return this.msgID;
    }

    public String getTopic() {
        return this.topic;
    }

    public String getSendTime() {
        return this.sendTime;
    }

    /**
     * Returns the internal array itself, so a caller's changes to its elements show in this
     * object; the result may be null.
     */
    public String[] getTargetArray() {
        return this.targetArray;
    }
}
