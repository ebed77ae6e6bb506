/* Stand-in for the WeChat Android SDK (libammsdk.jar, com.tencent.mm.sdk.openapi), which is not
 * served; WeChat itself is not on the device. Only the members this app calls. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
