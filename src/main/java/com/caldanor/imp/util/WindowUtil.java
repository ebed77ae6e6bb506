/*
 * Turns off fading edges, self-drawing and the drawing cache on a given view.
 */
package com.caldanor.imp.util;

import android.view.View;

public class WindowUtil {
	
	/**
	 * 无边缘渐隐效果，不绘制自身，不使用绘制缓存
	 * @param mWebView
	 */
	
	@SuppressWarnings("deprecation")
	public static void viewBaseSetting(View mWebView){
		mWebView.setFadingEdgeLength(0);
		mWebView.setWillNotDraw(true);
		mWebView.setWillNotCacheDrawing(true);
	}
}
