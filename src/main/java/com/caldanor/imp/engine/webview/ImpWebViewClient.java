/*
 * Reacts to page events of an ImpWebView. When a page finishes, it runs an init and FastClick
 * script, posts a delayed message that hides the splash for the root window, notifies a main
 * structure window and syncs cookies. On a load error it swaps in the bundled error page. Link
 * clicks load in the same view, and clicking the last URL again goes back. The impwindow field is
 * set just before each delayed message, so the handler reads the window of the latest event.
 */
package com.caldanor.imp.engine.webview;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.caldanor.imp.ImpActivity;
import com.caldanor.imp.api.iLog;
import com.caldanor.imp.engine.window.ImpWindow;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class ImpWebViewClient extends CordovaWebViewClient {
	
	private ImpWindow impwindow;
	
	private String mCurrentUrl;
	private final String ON_PAGE_FINISHED = "javascript:window.init && window.init(); window.FastClick && window.FastClick.attach(document.body);";
	
	private String errolUrl = "file:///android_asset/error/error.html";
	
	/**
	 * Only message 0 is handled: 100 ms after a finish or error, the splash is hidden and the
	 * widget shown, and only when the recorded window is named "root" and a splash exists.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				//根据webwindow判断
				if("root".equals(impwindow.getName()) && ImpActivity.splash != null){
					ImpActivity.splash.setVisibility(View.GONE);
					ImpActivity.widget.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
		
	};
	public ImpWebViewClient(CordovaInterface cordova) {
		super(cordova);
	}

	public ImpWebViewClient(CordovaInterface cordova, CordovaWebView view) {
		super(cordova, view);
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		
		ImpWebView webview = (ImpWebView) view;
		// Pages whose URL contains "error", including the bundled error page, skip the init
		// script and the cookie sync; for a load error onReceivedError hides the splash.
		if(webview.destroyed == true || url.contains("error")){
			return;
		}
		// Loading a javascript: URL runs the script in the current page instead of navigating; the
		// && guards skip init or FastClick when the page does not define them.
		webview.loadUrl(ON_PAGE_FINISHED);
		
		impwindow = webview.getImpWindow();
        //延时隐藏启动页并显示主界面
		handler.sendEmptyMessageDelayed(0, 100);
		
        //加载main窗口完成后，执行页面加载完成的相关处理
		if(webview.isStructureWindow() && !impwindow.isSideWindow()){
			impwindow.onPageFinished();
		}
		//加载完成后同步cookie
		CookieSyncManager.getInstance().sync();
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		ImpWebView webview = (ImpWebView) view;
		// The error page URL is also stored as the relative URL, so later checks see the error
		// page rather than the failing one.
		webview.loadUrl(errolUrl);
		webview.setRelativeUrl(errolUrl);
		// 出错时也隐藏启动页，显示错误页
		impwindow = webview.getImpWindow();
		handler.sendEmptyMessageDelayed(0, 100);
		iLog.d("网络请求出错failingUrl是：", failingUrl+" ");
		iLog.d("网络请求出错description是：", description+" ");
	}
	
	//接受新的url
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		ImpWebView impView = (ImpWebView) view;
		
		//过滤无效url
		if(url.contains("http")){
			int index = url.indexOf("http");
			url = url.substring(index);
		}
		
		//与上次加载的url相同时回退，否则加载
		if( mCurrentUrl != null && url != null && url.equals(mCurrentUrl)){
			impView.goBack();
		}else{			
			view.loadUrl(url);
			mCurrentUrl = url;
		}
		
		// Returning true means the WebView does not load the URL itself; the loadUrl above already
		// did.
		return true;
	}

}
