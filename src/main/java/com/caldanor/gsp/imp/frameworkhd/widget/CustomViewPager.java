/*
 * A ViewPager that ignores all touch input, so pages change only through code such as
 * setCurrentItem.
 */
package com.caldanor.gsp.imp.frameworkhd.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能用手指滑动翻页的 ViewPager：页面只由按钮（setCurrentItem）切换，
 * 这样页签按钮的状态始终与当前页一致。
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// 不拦截，事件交给页面中的列表
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false means the pager never consumes a touch, so swiping never turns a page.
		return false;
	}
}
