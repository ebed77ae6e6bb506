/* Stand-in for the WeChat Android SDK (libammsdk.jar, com.tencent.mm.sdk.openapi), which is not
 * served; WeChat itself is not on the device. Only the members this app calls. */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
