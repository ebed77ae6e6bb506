/*
 * Isolates the API-16 View.postOnAnimation call, which runs the action on the next animation
 * frame.
 */
package com.caldanor.imp.plugin.camera.zoom;

import android.annotation.TargetApi;
import android.view.View;

/**
 * 4.1及以上的接口映射
 */
@TargetApi(16)
public class SDK16 {
	
	public static void postOnAnimation(View view, Runnable action) {
		view.postOnAnimation(action);
	}
	
}
