/*
 * Builds a Cookie header value from a Base64-encoded GSPState entry followed by every cookie in
 * the xUtils database cookie store.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.util.Base64;

import java.net.HttpCookie;
import java.util.List;

import org.xutils.http.cookie.DbCookieStore;

public class CookieUtils {
    public static String getCookie(String gspState){
        // NO_WRAP keeps the encoding on one line; getBytes uses the platform default charset.
        String encodeGspState = Base64.encodeToString(gspState.getBytes(),Base64.NO_WRAP);
        String cookie = "GSPStateCount=1; GSPState0=" + encodeGspState + ";";
        HttpCookie httpCookie;
        List<HttpCookie> httpCookies = DbCookieStore.INSTANCE.getCookies();
        if(httpCookies != null && httpCookies.size() > 0){
            for (int i=0; i<httpCookies.size(); i++){
                httpCookie = httpCookies.get(i);
                // Each cookie is appended as name=value; with no space or attributes, e.g. one
                // cookie sid=x gives GSPStateCount=1; GSPState0=...;sid=x;, and an empty store
                // returns only the GSPState part.
                cookie += httpCookie.getName() + "=" + httpCookie.getValue() + ";";
            }
            return cookie;
        }else{
            return cookie;
        }
    }
}
