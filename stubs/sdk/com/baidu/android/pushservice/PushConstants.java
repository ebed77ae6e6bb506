/* Stand-in for the Baidu Cloud Push Android SDK (pushservice jar, com.baidu.android.pushservice),
 * which no registry serves. Only the members this app calls. */
package com.baidu.android.pushservice;

public class PushConstants {
	public static final int LOGIN_TYPE_API_KEY = 0;

	/** The action the push service answers the app with (bind result). */
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	static final String EXTRA_METHOD = "method";
	static final String METHOD_BIND = "method_bind";
}
