/*
 * Handler that dispatches window messages by their what code to the ImpWindow it was built for.
 * Most cases cast message.obj to ViewEntry. The bounce cases take a ScrollView from the entry's
 * obj, the side menu case takes an ImpWidget from it, and OPEN_MAINWINDOW casts the context to
 * ImpActivity. OPEN_WINDOW and CLOSE_WINDOW call createWindow or close, which post again to the
 * widget's handler rather than acting at once.
 */
package com.caldanor.imp.engine.window;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.caldanor.imp.ImpActivity;
import com.caldanor.imp.engine.animation.ScrollView;
import com.caldanor.imp.engine.widget.ImpWidget;
import com.caldanor.imp.plugin.ViewEntry;
import com.caldanor.imp.util.Constant;

public class WindowHandler extends Handler {
	public WindowHandler(ImpWindow impWindow, Context context) {
		this.lWebWindow = impWindow;
		this.context = context;
	}

	private ImpWindow lWebWindow;
	private Context context;

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		// OPEN_WINDOW and OPEN_ON_MENU both end in createWindow.
		case Constant.OPEN_WINDOW: {
			this.lWebWindow.createWindow((ViewEntry) message.obj);
			break;
		}
		case Constant.CLOSE_WINDOW: {
			this.lWebWindow.close((ViewEntry) message.obj);
			break;
		}
		case Constant.OPEN_MAINWINDOW: {
			// Works only if the context given to the constructor is an ImpActivity.
			ImpActivity acti = (ImpActivity) context;
			acti.initWidget();
			break;
		}
		case Constant.OPEN_CONTENT: {
			this.lWebWindow.openContent((ViewEntry) message.obj);
			break;
		}
		case Constant.SET_POSITION: {
			this.lWebWindow.setPosition((ViewEntry) message.obj);
			break;
		}		
		case Constant.OPEN_ON_MENU: {
			this.lWebWindow.createWindow((ViewEntry) message.obj);
			break;
		}
		case Constant.REFRESH_CONTENT: {
			ViewEntry lviewEntry = (ViewEntry) message.obj;
			this.lWebWindow.refreshContent(lviewEntry.viewName, lviewEntry.url);
			break;
		}
		case Constant.DISABLE_BOUNCE: {//ScrollView回弹设置
			// For the three bounce codes, the entry's obj must hold the target ScrollView and flag
			// its setting.
			ViewEntry viewEntry = (ViewEntry) message.obj;
			ScrollView scrollView = (ScrollView) viewEntry.obj;
			scrollView.disableBounce(viewEntry.flag);
			break;
		}
		case Constant.SHOW_BOUNCE: {//ScrollView的显示
			ViewEntry viewEntry = (ViewEntry) message.obj;
			ScrollView scrollView = (ScrollView) viewEntry.obj;
			scrollView.showScrollView(viewEntry.flag);
			break;
		}
		case Constant.RESET_BOUNCE: {
			ViewEntry viewEntry = (ViewEntry) message.obj;
			ScrollView scrollView = (ScrollView) viewEntry.obj;
			scrollView.resetScrollView();
			break;
		}
		case Constant.EXECUTE_SCRIPT: {
			ViewEntry lviewEntry = (ViewEntry) message.obj;
			this.lWebWindow.executeScript(lviewEntry.viewName,lviewEntry.url);
		   break;
		}
		case Constant.OPEN_SIDEMENU: {
			ViewEntry sideviewEntry = (ViewEntry) message.obj;
			// Here the entry's obj must hold the widget that opens the side menu.
			ImpWidget widget =(ImpWidget)sideviewEntry.obj;
			widget.openSideMenu(sideviewEntry);
			break;
		}
		case Constant.EXECUTE_WINSCRIPT: {
			ViewEntry webviewEntry = (ViewEntry) message.obj;
			this.lWebWindow.executeWinScript(webviewEntry.viewName,webviewEntry.url);
			break;
		}
		}
	}

	/**
	 * Removes pending messages for each code handled above; ImpWindow.stopLoop calls it before
	 * destroying views.
	 */
	public void removeAllMessage() {
		removeMessages(Constant.OPEN_WINDOW);
		removeMessages(Constant.OPEN_CONTENT);
		removeMessages(Constant.SET_POSITION);
		removeMessages(Constant.CLOSE_WINDOW);
		removeMessages(Constant.DISABLE_BOUNCE);
		removeMessages(Constant.SHOW_BOUNCE);
		removeMessages(Constant.RESET_BOUNCE);
		removeMessages(Constant.EXECUTE_SCRIPT);
		removeMessages(Constant.OPEN_SIDEMENU);
		removeMessages(Constant.OPEN_ON_MENU);
		removeMessages(Constant.OPEN_MAINWINDOW);
		removeMessages(Constant.REFRESH_CONTENT);
		removeMessages(Constant.EXECUTE_WINSCRIPT);
	}

}
