/*
 * Creates dialogs with the MyDialog theme and a layout as content. The two-argument constructor
 * fills the window and slides in from the right. The three-argument one picks placement, size,
 * animation and outside-touch behaviour from kind. getStatusBarHeight reads the platform's status
 * bar dimension.
 */
package com.caldanor.gsp.imp.frameworkhd.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.caldanor.gsp.imp.frameworkhd.R;

/**
 * 以布局为内容的对话框。
 * 不带类型：铺满窗口、从右侧滑入的面板（设置、登录配置等）；
 * 类型0：居中的信息框（关于、协议等）；类型1：居中的提示框（一两个按钮、进度）；
 * 类型2：底部滑出的操作菜单。
 */
public class MyDialog extends Dialog {
	public static final int KIND_INFO = 0;
	public static final int KIND_ALERT = 1;
	public static final int KIND_MENU = 2;

	public MyDialog(Context context, int layout) {
		super(context, R.style.MyDialog);
		setContentView(layout);
		Window window = getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.setWindowAnimations(R.style.MyDialog_Animation_Right);
	}

	public MyDialog(Context context, int layout, int kind) {
		super(context, R.style.MyDialog);
		setContentView(layout);
		Window window = getWindow();
		// Only KIND_MENU has its own case; KIND_INFO, KIND_ALERT and any other value take the
		// default branch.
		switch (kind) {
		case KIND_MENU:
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			window.setWindowAnimations(R.style.MyDialog_Animation_Bottom);
			break;
		default:
			// 大小由布局决定；信息框点外面可关闭，提示框要用按钮回答
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			window.setWindowAnimations(R.style.MyDialog_Animation_Fade);
			// Only KIND_INFO closes on an outside touch; KIND_ALERT and unknown kinds stay open.
			setCanceledOnTouchOutside(kind == KIND_INFO);
			break;
		}
	}

	/**
	 * 状态栏高度(px)
	 */
	public static int getStatusBarHeight() {
		Resources res = Resources.getSystem();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		// A missing resource gives id 0, so the method returns 0 instead of throwing.
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
