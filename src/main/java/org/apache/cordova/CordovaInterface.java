package org.apache.cordova;

import android.app.Activity;

/**
 * 承载 CordovaWebView 的 Activity（ImpActivity）
 */
public interface CordovaInterface {

    Activity getActivity();
}
