/*
 * Callback with a success flag; MyAppFragment calls it on its host activity.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

public interface ActivityFragInterface {
	void transfermsg(Boolean isSuccess);
}
