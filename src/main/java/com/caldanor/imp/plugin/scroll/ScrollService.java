/*
 * Turns script actions into bounce-control messages for the scroll container that wraps a web
 * view. Disable and show actions target the calling web view's parent, while reset targets the
 * parent of a content view looked up by id in the window's content map. Each request puts its
 * flag, target name and container into a ViewEntry, attaches it as the message obj and posts it to
 * the window's handler. The handler acts on it later, on its own looper thread.
 */
package com.caldanor.imp.plugin.scroll;

import android.os.Message;

import com.caldanor.imp.engine.animation.ScrollView;
import com.caldanor.imp.engine.webview.ImpWebView;
import com.caldanor.imp.engine.window.ImpWindow;
import com.caldanor.imp.plugin.ImpPlugin;
import com.caldanor.imp.plugin.ViewEntry;
import com.caldanor.imp.util.Constant;

import java.util.Map;

import org.json.JSONObject;

public class ScrollService extends ImpPlugin{
	
	/**
	 * Each call fills a new entry, so a message still queued keeps its own flag and obj.
	 */
	private ViewEntry lViewEntry = new ViewEntry();
	private Message msg;
	
	@Override
	public void execute(String action, JSONObject data) {
		lViewEntry = new ViewEntry();
		if("disable".equals(action)){
			// Action names map to flags: -1 for the whole view, 0 for the top and 1 for the
			// bottom. An unrecognised action posts nothing.
			disable(-1);
		}else if("disableTop".equals(action)){
			disable(0);
		}else if("disableBottom".equals(action)){
			disable(1);
		}else if("showView".equals(action)){
			showView(-1);
		}else if("showTopView".equals(action)){
			showView(0);
		}else if("showBottomView".equals(action)){
			showView(1);
		}else if("resetView".equals(action)){
			reset(data);
		}
		
	}
	
	private void disable(int flag){
		
		lViewEntry.flag = flag;
		
		ImpWindow mwebwindow = webview.getImpWindow();

		// The cast requires the web view to sit directly inside a ScrollView; any other parent
		// throws ClassCastException.
		ScrollView scrollView = (ScrollView) webview.getParent();
		lViewEntry.obj = scrollView;
		
		// The message comes from the handler's pool with its what code already set. sendMessage
		// only queues it, so the bounce change has not happened when this method returns.
		msg = mwebwindow.winHandler.obtainMessage(Constant.DISABLE_BOUNCE);
		msg.obj = lViewEntry;
		mwebwindow.winHandler.sendMessage(msg);
		
	}
	
	private void showView(int flag){
		
		lViewEntry.flag = flag;
		
		ImpWindow mwebwindow = webview.getImpWindow();

		ScrollView scrollView = (ScrollView) webview.getParent();
		lViewEntry.obj = scrollView;
		
		msg = mwebwindow.winHandler.obtainMessage(Constant.SHOW_BOUNCE);
		msg.obj = lViewEntry;
		mwebwindow.winHandler.sendMessage(msg);
		
	}
	
	private void reset(JSONObject data){
		
		try {
			// isNull is true for a missing key or a JSON null. A null data or a failing getString
			// lands in the catch, which leaves viewName unset.
			if(!data.isNull("id")){
				lViewEntry.viewName = data.getString("id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        ImpWindow mwebwindow = webview.getImpWindow();
        Map<String, ImpWebView> weblist = mwebwindow.contentMap;

        // 没有这个内容视图（或没给 id）时不复位
        ImpWebView iweb = weblist.get(lViewEntry.viewName);
        if (iweb == null) {
            return;
        }

        // Resets the container of the named content view, which need not be the web view that
        // called the plugin.
        ScrollView scrollView = (ScrollView) iweb.getParent();
        lViewEntry.obj = scrollView;
        
		msg = mwebwindow.winHandler.obtainMessage(Constant.RESET_BOUNCE);
		msg.obj = lViewEntry;
		mwebwindow.winHandler.sendMessage(msg);
		
	}

	@Override
	public void onDestroy() {
		
	}

}
