package org.apache.cordova;

/**
 * 承载 CordovaWebView 的 Activity（ImpActivity）
 */
public interface CordovaInterface {
}
