/* Stand-in for the WeChat Android SDK (libammsdk.jar, com.tencent.mm.sdk.openapi), which is not
 * served; WeChat itself is not on the device. Only the members this app calls. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean sendReq(BaseReq req);
}
