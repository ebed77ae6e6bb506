/*
 * Expands a relative "/cwbase" path into a full URL on a server, choosing https or http from the
 * stored isSSLused flag. Any other URL comes back unchanged.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.content.Context;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;

public class HandleUri {
    public static String prefix = "http://";
    public static String sslprefix = "https://";
    /**
     * Re-read from preferences on every getUri call, so a changed setting applies to the next URL
     * built.
     */
    private static boolean isSSLused;

    public static String getUri(Context context, String url) {

        isSSLused = MySharedPreference.getBooleanInfo(context, "isSSLused", false);

        if (url.startsWith("/cwbase")) {
            String securePrefix = sslprefix;
            // The demo host always gets http, even when SSL is on.
            if (MyApplication.getInstance().getServerIP().equals(MySharedPreference.getDemoHost(context)))
                securePrefix = prefix;

            url = ((isSSLused) ? securePrefix : prefix) + MyApplication.getInstance().getServerIP() + url;
        }

        return url;
    }

    public static String getUri(Context context, String serverIP , String url) {

        isSSLused = MySharedPreference.getBooleanInfo(context, "isSSLused", false);

        if (url.startsWith("/cwbase")) {
            String securePrefix = sslprefix;
            if (serverIP.equals(MySharedPreference.getDemoHost(context)))
                securePrefix = prefix;

            url = ((isSSLused) ? securePrefix : prefix) + serverIP + url;
        }

        return url;
    }
}
