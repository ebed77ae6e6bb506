package com.caldanor.imp.engine.window;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.caldanor.imp.ImpActivity;
import com.caldanor.imp.engine.animation.ScrollView;
import com.caldanor.imp.engine.widget.ImpWidget;
import com.caldanor.imp.plugin.ViewEntry;

/**
 * Dispatches window messages by message.what code to the owning ImpWindow. Codes 2 and 19 both
 * create a window, and code 0 initialises the widget on the host activity.
 */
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
		case 2: {
			this.lWebWindow.createWindow((ViewEntry) message.obj);
			break;
		}
		case 3: {
			this.lWebWindow.close((ViewEntry) message.obj);
			break;
		}
		case 0: {
			// Assumes the context passed at construction is an ImpActivity; any other context
			// throws ClassCastException here.
			ImpActivity acti = (ImpActivity) context;
			acti.initWidget();
			break;
		}
		case 4: {
			this.lWebWindow.openContent((ViewEntry) message.obj);
			break;
		}
		case 5: {
			this.lWebWindow.setPosition((ViewEntry) message.obj);
			break;
		}		
		case 19: {
			this.lWebWindow.createWindow((ViewEntry) message.obj);
			break;
		}
		case 21: {
			ViewEntry lviewEntry = (ViewEntry) message.obj;
			this.lWebWindow.refreshContent(lviewEntry.viewName, lviewEntry.url);
			break;
		}
		// For codes 11 to 13, the entry's obj must be the ScrollView to act on.
		case 11: {//ScrollView回弹设置
			ViewEntry viewEntry = (ViewEntry) message.obj;
			ScrollView scrollView = (ScrollView) viewEntry.obj;
			scrollView.disableBounce(viewEntry.flag);
			break;
		}
		case 12: {//ScrollView的显示
			ViewEntry viewEntry = (ViewEntry) message.obj;
			ScrollView scrollView = (ScrollView) viewEntry.obj;
			scrollView.showScrollView(viewEntry.flag);
			break;
		}
		case 13: {
			ViewEntry viewEntry = (ViewEntry) message.obj;
			ScrollView scrollView = (ScrollView) viewEntry.obj;
			scrollView.resetScrollView();
			break;
		}
		case 14: {
			ViewEntry lviewEntry = (ViewEntry) message.obj;
			this.lWebWindow.executeScript(lviewEntry.viewName,lviewEntry.url);
		   break;
		}
		case 15: {
			ViewEntry sideviewEntry = (ViewEntry) message.obj;
			// For code 15, obj must carry the ImpWidget that opens the side menu.
			ImpWidget widget =(ImpWidget)sideviewEntry.obj;
			widget.openSideMenu(sideviewEntry);
			break;
		}
		case 22: {
			ViewEntry webviewEntry = (ViewEntry) message.obj;
			this.lWebWindow.executeWinScript(webviewEntry.viewName,webviewEntry.url);
			break;
		}
		}
	}

	public void removeAllMessage() {
		removeMessages(2);
		removeMessages(4);
		removeMessages(5);
		removeMessages(3);
		removeMessages(11);
		removeMessages(12);
		removeMessages(13);
		removeMessages(14);
		removeMessages(15);
		removeMessages(19);
		removeMessages(0);
		removeMessages(21);
		removeMessages(22);
	}

}
