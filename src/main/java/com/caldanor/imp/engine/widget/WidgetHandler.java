/*
 * Runs ImpWidget's window operations as Handler messages. OPEN_WINDOW builds a new webview and
 * window from a ViewEntry, adds it invisible and starts loading it. OPEN_SIDEMENU builds the mask
 * layer and side window, then posts SHOW_SIDEPAGE 10 ms later to animate the side window in
 * through showPage. The close messages delegate to ImpWidget. The viewEntry and sideWindow fields
 * carry the latest side-menu request to SHOW_SIDEPAGE and to the mask's touch listener.
 */
package com.caldanor.imp.engine.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.caldanor.imp.api.Res;
import com.caldanor.imp.engine.webview.ImpWebView;
import com.caldanor.imp.engine.window.ImpWindow;
import com.caldanor.imp.plugin.ViewEntry;
import com.caldanor.imp.util.Constant;

public class WidgetHandler extends Handler{

	private ImpWindow sideWindow;
	private ViewEntry viewEntry;
	private ImpWidget lWebWidget;
	private Message loadMsg;
	private Context context;
	
	public WidgetHandler(Context context, ImpWidget lWebWidget){
		super();
		this.lWebWidget = lWebWidget;
		this.context = context;
	}
		
	@Override @SuppressLint("NewApi")
	public void handleMessage(Message msg) {
		switch (msg.what) {
		
		case Constant.OPEN_WINDOW:{//打开窗口
			viewEntry = (ViewEntry) msg.obj;
			// Windows parked in the heap are freed before each new window is built.
			lWebWidget.release();
			ImpWebView webView = new ImpWebView(context);
			webView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1));
			
			ImpWindow lwebWindow = new ImpWindow(context,lWebWidget,webView);
			lwebWindow.init(viewEntry);
			// Only when both width and height are non-zero is the window sized and placed at
			// (x,y). The stored coordinates are the ones CLOSE_WINDOW uses to find child windows;
			// otherwise the window fills the layout.
			if(viewEntry.width != 0 && viewEntry.height != 0){
				RelativeLayout.LayoutParams sizedParams = new RelativeLayout.LayoutParams(viewEntry.width, viewEntry.height);
				lwebWindow.setWindowWidth(viewEntry.width);
                lwebWindow.setWindowHeight(viewEntry.height);
				sizedParams.leftMargin = viewEntry.x;
				sizedParams.topMargin = viewEntry.y;
				lwebWindow.setLayoutParams(sizedParams);	
				lwebWindow.setCoordinateX(viewEntry.x);
				lwebWindow.setCoordinateY(viewEntry.y);
			}else{
				RelativeLayout.LayoutParams fullParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				lwebWindow.setLayoutParams(fullParams);
			}
			
			lWebWidget.addView(lwebWindow);
			// The window is added invisible while it loads; this handler never makes it visible.
			lwebWindow.setVisibility(View.INVISIBLE);
			lwebWindow.startLoad(null);
			break;
		}
		case Constant.CLOSE_WINDOW:{//关闭窗口
			lWebWidget.closeWindow((ViewEntry) msg.obj);
			break;
		}
		case Constant.OPEN_SIDEMENU:{//打开侧边栏
			viewEntry = (ViewEntry) msg.obj;
			lWebWidget.layout = new RelativeLayout(context);
			
			RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 
					viewEntry.height);
			layoutparams.topMargin = viewEntry.y;
			lWebWidget.layout.setLayoutParams(layoutparams);
			lWebWidget.layout.setBackgroundColor(Res.getColor("plugin_mask_bgcolor"));
			
			//侧边栏遮罩层透明度
			int[] alpha = Res.getInteger("plugin_mask_bgalpha");
			
			// setBackgroundColor above gives the layout a background drawable, whose alpha comes
			// from the first element of the resource array.
			lWebWidget.layout.getBackground().setAlpha(alpha[0]);
			lWebWidget.layout.setVisibility(View.INVISIBLE);
			lWebWidget.addView(lWebWidget.layout);
			
			lWebWidget.layout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touching the mask removes it and closes the side menu with the stored entry.
					lWebWidget.removeView(v);
					lWebWidget.showPage(sideWindow, Constant.CLOSE_SIDEMENU, viewEntry);
					lWebWidget.putInvalid(sideWindow);
					return true;
				}
				
			});
			
			//初始化
			ImpWebView side_webView = new ImpWebView(context);
			side_webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			sideWindow = new ImpWindow(context,lWebWidget,side_webView);
			sideWindow.init(viewEntry);
			sideWindow.setSideWindow(true);
			//设置背景色
			sideWindow.getMainview().setBackgroundColor(Res.getColor("plugin_sidemenu_bgcolor"));

			//设置坐标
			RelativeLayout.LayoutParams sideParams = new RelativeLayout.LayoutParams(
					viewEntry.width, 
					viewEntry.height);
			sideParams.topMargin =  viewEntry.y;
			sideParams.leftMargin = viewEntry.x;
			sideWindow.setLayoutParams(sideParams);
			
			//添加view
			lWebWidget.addView(sideWindow);
			
			sideWindow.setVisibility(View.INVISIBLE);
			sideWindow.startLoad(null);
			// The side window goes into the stack so that CLOSE_SIDEMENU finds a neighbour to fall
			// back to.
			lWebWidget.windowStorage(sideWindow);
			
			loadMsg = this.obtainMessage();
			loadMsg.what = Constant.SHOW_SIDEPAGE;
			loadMsg.obj = sideWindow;
			//延时显示侧边栏
			this.sendMessageDelayed(loadMsg, 10);
			break;
		}
		case Constant.SHOW_SIDEPAGE:{//显示侧边栏
			ImpWindow sidewindow = (ImpWindow) msg.obj;
			lWebWidget.showPage(sidewindow, Constant.OPEN_SIDEMENU, viewEntry);
			break;
		}
		case Constant.CLOSE_SIDEMENU:{//关闭侧边栏
			ImpWindow sidewin = (ImpWindow) msg.obj;
			// A null entry is acceptable because the CLOSE_SIDEMENU branch of showPage never reads
			// it.
			lWebWidget.showPage(sidewin, Constant.CLOSE_SIDEMENU, null);
			break;
		}
		default:
			break;
		}
		super.handleMessage(msg);
	}
	
	//移除所有待处理的消息
	public void removeAllMessage(){
		this.removeMessages(Constant.OPEN_WINDOW);
		this.removeMessages(1);
		this.removeMessages(Constant.CLOSE_WINDOW);
		this.removeMessages(Constant.OPEN_SIDEMENU);
		this.removeMessages(Constant.SHOW_SIDEPAGE);
		this.removeMessages(Constant.CLOSE_SIDEMENU);
	}
	
}
