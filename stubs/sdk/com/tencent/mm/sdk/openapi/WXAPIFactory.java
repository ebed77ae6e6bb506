/* Stand-in for the WeChat Android SDK (libammsdk.jar, com.tencent.mm.sdk.openapi), which is not
 * served; WeChat itself is not on the device. Only the members this app calls. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	/**
	 * WeChat is not on the device: the api registers nothing, delivers no result and sends
	 * nothing (each call answers false).
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return false;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}

			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
