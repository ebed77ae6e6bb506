/*
 * Gives script callers key–value storage. execute routes "setItem", which writes through
 * ImpSharedpreference and fires the success callback once the commit succeeds. executeAndReturn
 * routes "getItem", which reads the value back synchronously. Both parse their JSON params into
 * the shared key field, and each call resets that field first.
 */
package com.caldanor.imp.plugin.storage;

import android.util.Log;

import com.caldanor.imp.plugin.ImpPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageService extends ImpPlugin {
    private String key;
    private String value;
    private String successCB;

    @Override
    public void execute(String action, JSONObject paramsObject) {
        if ("setItem".equals(action)) {
            setItem(paramsObject);
        }
    }

    @Override
    public String executeAndReturn(String action, JSONObject paramsObject) {
        // Unknown actions return "", the same as a missing item.
        String res = "";
        if ("getItem".equals(action)) {
            res = getItem(paramsObject);
        }
        return res;
    }

    @Override
    public void onDestroy() {

    }

    private void setItem(JSONObject paramsObject) {
        ImpSharedpreference impSharedpreference = new ImpSharedpreference(context);
        key = null;
        value = null;
        try {
            if (!(paramsObject.isNull("key"))) {
                key = paramsObject.getString("key");
            }
            if (!(paramsObject.isNull("value"))) {
                value = paramsObject.getString("value");
            }
            if (!(paramsObject.isNull("successCallback"))) {
                successCB = paramsObject.getString("successCallback");
            }
        } catch (JSONException e) {
            // A parse failure is only logged, and the save still runs with whatever fields were
            // read before it.
            e.printStackTrace();
        }
        // Key and value are this call's own: a call that omits the value removes the key.
        boolean flag = impSharedpreference.saveMessage(key, value);
        Log.i("StorageService", "setItem saved: " + flag + ", callback: " + successCB);
        // The callback fires only when commit reports success; a failed write is only logged.
        if (flag) {
            Log.i("StorageService", "setItem calls back: " + successCB);
            jsCallback(successCB);
        }
    }

    /**
     * A call without "key" reads no stored item.
     */
    private String getItem (JSONObject paramsObject) {
        ImpSharedpreference impSharedpreference = new ImpSharedpreference(context);
        key = null;
        try {
            if (!(paramsObject.isNull("key"))) {
                key = paramsObject.getString("key");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String value = impSharedpreference.getMessage(key);
        Log.i("StorageService", "getItem: " + value);
        return value;
    }
}
