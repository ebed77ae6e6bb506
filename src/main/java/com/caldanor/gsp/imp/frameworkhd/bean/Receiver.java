/*
 * Holds a user's code and name, built from two strings or from a JSON object with the keys
 * UserCode and UserName.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import java.io.Serializable;

import org.json.JSONObject;

public class Receiver implements Serializable {
    private static final String TAG = "Receiver";
    private String userCode = "";
    private String userName = "";

    public Receiver(String userCode, String userName) {
        this.userCode = userCode;
        this.userName = userName;
    }

    /**
     * A missing key leaves its field as the empty string. If reading UserCode throws, the error is
     * only logged and UserName is not read, so both fields stay as they were.
     */
    public Receiver(JSONObject obj) {
        try {
            if (obj.has("UserCode")) {
                this.userCode = obj.getString("UserCode");
            }

            if (obj.has("UserName")) {
                this.userName = obj.getString("UserName");
            }
        } catch (Exception e) {
            LogConfig.exceptionDebug(TAG, e.toString());
        }

    }

    public String getUserCode() {
        return this.userCode;
    }

    public String getUserName() {
        return this.userName;
    }
}
