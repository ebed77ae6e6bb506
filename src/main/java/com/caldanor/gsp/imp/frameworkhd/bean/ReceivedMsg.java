/*
 * Holds one received message record: its id, topic, send time, sender and state. The values come
 * either straight from the constructor or from a JSON object whose upper-case keys MESSAGEID,
 * TOPIC, SENDTIME, SENDER and STATE fill the matching fields. Only the state can change after
 * construction.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import java.io.Serializable;

import org.json.JSONObject;

public class ReceivedMsg implements Serializable {
    private static final String TAG = "ReceivedMsg";
    /**
     * Each field starts as the empty string, so a key absent from the JSON leaves that field empty
     * rather than null.
     */
    private String msgID = "";
    private String topic = "";
    private String sendTime = "";
    private String sender = "";
    private String state = "";

    public ReceivedMsg(String msgID, String topic, String sendTime, String sender, String state) {
        this.msgID = msgID;
        this.topic = topic;
        this.sendTime = sendTime;
        this.sender = sender;
        this.state = state;
    }

    /**
     * Reads each key only if it is present. If a read throws, the exception is logged and the
     * remaining keys are skipped, while fields already read keep their values.
     */
    public ReceivedMsg(JSONObject obj) {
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

            if (obj.has("SENDER")) {
                this.sender = obj.getString("SENDER");
            }

            if (obj.has("STATE")) {
                this.state = obj.getString("STATE");
            }
        } catch (Exception e) {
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

    public String getSender() {
        return this.sender;
    }

    public String getState() {
        return this.state;
    }

    /**
     * The only mutator, letting a caller update the state after the message is built.
     */
    public void setState(String state) {
        this.state = state;
    }
}
