/*
 * Callback that reports a success or failure flag through transfermsg.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

public interface AddAppNotifyInterface {
	void transfermsg(Boolean isSuccess);
}
