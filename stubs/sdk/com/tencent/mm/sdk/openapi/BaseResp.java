/* Stand-in for the WeChat Android SDK (libammsdk.jar, com.tencent.mm.sdk.openapi), which is not
 * served; WeChat itself is not on the device. Only the members this app calls. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	public int errCode;

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}
}
