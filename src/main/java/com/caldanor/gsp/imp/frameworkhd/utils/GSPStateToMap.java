/*
 * Parses the application's state string of the form key:value&key:value into a new HashMap on each
 * call.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.content.Context;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * App状态转化成Map
 * </p>
 *
 */
public class GSPStateToMap {
    public static Map<String, String> getGSPStateMap(Context content) {
        Map<String, String> map = new HashMap<>();

        String userInfos = ((MyApplication) content.getApplicationContext()).getGSPState();
        String[] userInfo = userInfos.split("&");
        for (int i = 0; i < userInfo.length; i++) {
            String key = userInfo[i].split(":")[0];
            String value = "";
            // A piece without exactly one colon maps to an empty value, so "UserName:" and "a:b:c"
            // both give ""; a repeated key keeps its last value.
            if (userInfo[i].split(":").length == 2) {
                value = userInfo[i].split(":")[1];
            }
            map.put(key, value);
        }
        return map;
    }
}
