/*
 * Child window built on a RelativeLayout that holds one main ImpWebView plus named content
 * ImpWebViews. Each content view is wrapped in its own ScrollView and registered in contentMap by
 * view name. init must run before startLoad, because init resolves and stores the main view's URL
 * and adds that view to the layout. Opening and closing windows is not done here; createWindow and
 * close post OPEN_WINDOW or CLOSE_WINDOW messages to the widget's handler. releaseWebview and
 * destory tear down the main view and the registered content views, and destory also detaches the
 * window from its parent.
 */
package com.caldanor.imp.engine.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.caldanor.imp.api.Res;
import com.caldanor.imp.engine.animation.ScrollView;
import com.caldanor.imp.engine.webview.ImpWebView;
import com.caldanor.imp.engine.widget.ImpWidget;
import com.caldanor.imp.engine.widget.WidgetHandler;
import com.caldanor.imp.plugin.ViewEntry;
import com.caldanor.imp.util.Constant;
import com.caldanor.imp.util.StrUtil;
import com.caldanor.imp.util.WindowUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.apache.cordova.Config;

/**
 * 新开子窗口
 * 
 */

@SuppressLint("NewApi")
public class ImpWindow extends RelativeLayout {

	/**
	 * Owning widget; it supplies the handler that createWindow and close post to, the window stack
	 * read by setPosition, and showPage.
	 */
	private ImpWidget widget;
	/**
	 * Handler bound to this window; stopLoop drops its pending messages before teardown.
	 */
	public WindowHandler winHandler;
	
	private ImpWebView mainview;
	
	private String name; // 窗口名称
	private int animId; // 窗口动画id
	private long animDuration; //动画持续时间
    private Context context;
    
    /**
     * Scale factor, 1.0 by default; init overwrites it from viewEntry.scale for non-root windows.
     */
    public float x=1.0f; //窗口缩放比例
    /**
     * When non-empty, this replaces Config's start URL for the root window.
     */
    private String startUrl;
    private boolean isSideWindow =false;
    /**
     * Most recent view opened by openContent.
     */
    private ImpWebView contentview;
    private File file;
    private String filesPath;
    /**
     * setPosition treats stacked windows with equal coordinateX and coordinateY as one group and
     * gives them all the same layout.
     */
    public int coordinateX ;
    public int coordinateY ;
    public int windowWidth ;
    public int windowHeight;
    /**
     * Content webviews keyed by viewName; openContent keeps at most one view per name.
     */
    public Map<String, ImpWebView> contentMap;

	/**
	 * Links the main view back to this window; init is still needed before it is shown or loaded.
	 */
	public ImpWindow(Context context, ImpWidget mWebWedget, ImpWebView webview){
		super(context);
		this.context = context;
		widget = mWebWedget;
		contentMap = new HashMap<String, ImpWebView>();
		winHandler = new WindowHandler(this, this.context);
		mainview = webview;
		mainview.setWindow(this);		
	}

	//初始化
	public void init(ViewEntry viewEntry) {//viewEntry为null则为根窗口
		WindowUtil.viewBaseSetting(this);
		if (viewEntry == null) { // 根窗口
            this.setName("root");
            mainview.setViewname("index");
			String tempPath = Config.getStartUrl();
			//若已设置开始页，则直接使用
			if (StrUtil.strIsNotNull(startUrl)) { 
            	mainview.setRelativeUrl(startUrl);
            }
			else if (tempPath.contains("http")) {//判断是否为http路径
            	mainview.setRelativeUrl(tempPath);
            } else {  //不是，则判断为file路径
            	// The leading slash is stripped so joining it to the assets prefix gives no double
            	// slash.
            	if (tempPath.startsWith("/")) {
            		tempPath = tempPath.substring(1,tempPath.length());
            	}
            	// A copy under the app's files directory is preferred over the assets bundled in
            	// the APK.
            	filesPath = context.getFilesDir().getAbsolutePath() + "/assets/";
 				file = new File(filesPath);
 				if (file.exists()) {
            		tempPath = "file://" + context.getFilesDir().getAbsolutePath() + "/assets/" + tempPath;
            	} else {
            		tempPath = "file:///android_asset/" + tempPath;
            	}
 				mainview.setRelativeUrl(tempPath);
            }
        }else {
        	// Non-root windows take their name, animation, scale, URL and view name from the
        	// entry.
        	this.setName(viewEntry.windName);
            this.setAnimId(viewEntry.animId);
        	this.setAnimDuration(viewEntry.animDuration);
        	this.setLocalX(viewEntry.scale);
        	mainview.setRelativeUrl(viewEntry.url);
        	mainview.setViewname(viewEntry.windName);            
        }
		// The view is added with its URL set but not loaded; loading is done separately by
		// startLoad.
		mainview.setStructureWindow(true);	
        this.addView(mainview);
		
	}

	/**
	 * 
	 * 开始加载指定页面，若不传，加载主视图
	 * 
	 */
	public void startLoad(ImpWebView view) {
	    ImpWebView focusView = view;
	    if (focusView == null) {
	      focusView = this.mainview;
	    }

	    String url = focusView.getRelativeUrl();
	    // A null or empty URL leaves the view untouched and nothing is loaded.
	    if (StrUtil.strIsNotNull(url)) {
	      if (url.contains("http")) {//需判断是否为http路径，这里假设当前页面跳转到新开窗口tempUrl包含http:g://ip：port/data.html => http://ip:port/data.html
	        int index = url.indexOf("http");
	        url = url.substring(index);
	      }
	      focusView.loadUrl(url);
	    }
	}
	
	// 页面加载完成
	public void onPageFinished() {
		// Asks the widget to show this window with the OPEN_WINDOW transition once its page is
		// done.
		getWidget().showPage(this, Constant.OPEN_WINDOW, null);
	}

	/**
	 * createWindow(最核心)创建新窗口，发消息给handle处理
	 * 
	 */
	public void createWindow(ViewEntry lViewEntry) {

		//判断窗口名称是否存在，如果存在则先移除旧窗口，再新建窗口
		ImpWindow lWebWindow = widget.checkWindow(lViewEntry);
		
		// A window matched by checkWindow is removed from the widget first. The new one is built
		// only when the widget handler processes OPEN_WINDOW, so creation happens after this
		// method returns.
		if (lWebWindow != null) { 
			getWidget().removeView(lWebWindow);
		} 
		WidgetHandler widgetHandler = getWidget().getWidgetHandler();
        Message localMessage = widgetHandler.obtainMessage();
        localMessage.what = Constant.OPEN_WINDOW;
        localMessage.obj = lViewEntry;
        widgetHandler.sendMessage(localMessage);
	}

	/**
	 * 创建窗口内容
	 * 
	 */
	public void openContent(ViewEntry lViewEntry) {
			// The ScrollView gets entry.width by entry.height and margins x, y. For example x=0,
			// y=100, width=720, height=1000 places a 720x1000 pane 100px below the window's top
			// edge.
			ImpWebView localView = new ImpWebView(context, this);
			localView.setVisibility(View.VISIBLE);
			localView.setRelativeUrl(lViewEntry.url);		
			localView.setViewname(lViewEntry.viewName);
			localView.setBackgroundColor(Res.getColor("plugin_webview_bgcolor"));
			LayoutParams layoutparams = new LayoutParams(lViewEntry.width,lViewEntry.height);
			layoutparams.leftMargin = lViewEntry.x;
			layoutparams.topMargin = lViewEntry.y;
			ScrollView scrollView = new ScrollView(context);			
			WindowUtil.viewBaseSetting(scrollView);
			scrollView.setLayoutParams(layoutparams);
			scrollView.addView(localView);
			scrollView.setBackgroundColor(Res.getColor("plugin_scrollview_bgcolor"));
			this.addView(scrollView);
			// Loading starts before the view is registered in contentMap.
			startLoad(localView);
			scrollView.setVisibility(View.VISIBLE);
			// Registered by viewName; a repeated name replaces the earlier view and its ScrollView.
			ImpWebView earlier = contentMap.put(lViewEntry.viewName, localView);
			if (earlier != null) {
				// The earlier view's parent is the ScrollView it was wrapped in, so removing that
				// parent drops both from the layout.
				this.removeView((View) earlier.getParent());
				earlier.handleDestroy();
				earlier.destroy();
			}
			contentview = localView;
	}
	
	
	//设置窗口位置
	public void setPosition(ViewEntry viewEntry){
		           // Repositions by name in two ways. If viewName is a content view, its
		           // ScrollView gets the new size and margins and is made visible. If it names a
		           // window in the widget's stack, every stacked window with that window's
		           // coordinates, including itself, gets the same layout.
		           ImpWebView webview = contentMap.get(viewEntry.viewName);
		           ImpWindow impwindow =getWidget().getWindowStack().contains(viewEntry.viewName);
		       if(webview!=null)
		       {                 
		    	   
			           // The cast holds for views from openContent, which always wraps them in a
			           // ScrollView.
			           ScrollView scroll = (ScrollView)webview.getParent();
			           LayoutParams layoutparams = new LayoutParams(viewEntry.width,viewEntry.height);
			           layoutparams.topMargin = viewEntry.y;
			           scroll.setVisibility(View.VISIBLE);
			           layoutparams.leftMargin = viewEntry.x;
			           scroll.setLayoutParams(layoutparams);
		     }
	     
		    if(impwindow!=null){
		    	      LayoutParams mlayoutparams = new LayoutParams(viewEntry.width,viewEntry.height);
		    	      mlayoutparams.topMargin = viewEntry.y;
		    	      mlayoutparams.leftMargin = viewEntry.x;
		   		      LinkedList<ImpWindow> windowlist = getWidget().getWindowStack().winList;   
				      for (int i = 0; i < windowlist.size(); i++) {
			    	        if(windowlist.get(i).getCoordinateX()==impwindow.getCoordinateX()&&windowlist.get(i).getCoordinateY()==impwindow.getCoordinateY()){
						          windowlist.get(i).setLayoutParams(mlayoutparams);
					      }
		              }
		   	          
		      }
		    
	    
	}

	//刷新加载的url
	public void refreshContent(String viewName, String url) {
		// Does nothing unless viewName is registered and url is non-empty.
		ImpWebView lWebView = contentMap.get(viewName);
		if (lWebView != null && StrUtil.strIsNotNull(url)) {
			lWebView.loadUrl(url);
		}
	}
	
	
	/**
	 * 关闭WebWindow。发送消息给handle去做
	 */

	public void close(ViewEntry viewEntry) {

		    WidgetHandler widgetHandler = getWidget().getWidgetHandler();
			Message msg = widgetHandler.obtainMessage();
			msg.what = Constant.CLOSE_WINDOW;
			// A null entry is replaced so the handler always receives this window in impWindow;
			// the widget handler does the actual closing.
			if(viewEntry==null){
			  viewEntry = new ViewEntry();
			}
			viewEntry.impWindow = this;
			msg.obj = viewEntry;
			widgetHandler.sendMessage(msg);
		
	}
	/**
	 * call when window releaseView
	 * */
    public void releaseWebview(){
        // Only calls handleDestroy; the views stay attached and stay in contentMap, unlike
        // destory.
        if (this.contentMap != null) {
            Iterator<Map.Entry<String, ImpWebView>> localIterator = this.contentMap.entrySet().iterator();
            while (localIterator.hasNext()) {
                ImpWebView contentWebView = localIterator.next().getValue();
                if (contentWebView != null)
                    contentWebView.handleDestroy();
            }
        }
        mainview.handleDestroy();
    }
       
	// 销毁该窗口下的所有内容webview
	public void destory() {
				// Pending handler messages are dropped first and loads stopped before any view is
				// destroyed.
				this.stopLoop();
				this.stopLoad();
				mainview.stopLoading();
				mainview.destroy();		
				Iterator<Map.Entry<String, ImpWebView>> localIterator = this.contentMap.entrySet().iterator();
				while (true) {
					if (localIterator.hasNext()) {
							ImpWebView contentWebView = localIterator.next().getValue();
						if (contentWebView != null) {
							contentWebView.removeAllViews();
							contentWebView.destroy();
						}
					} else {
						// Once every content view is destroyed, the map and children are cleared
						// and the window leaves its parent, which the cast expects to be a
						// RelativeLayout.
						contentMap.clear();						
							this.removeAllViews();
						ViewParent parent = this.getParent();
						if (parent != null) {
							((RelativeLayout) parent).removeView(this);
						}
						break;
					}
				}
				Runtime.getRuntime().gc();
	}

	/**
	 * 停止循环
	 */
	private void stopLoop() {
		winHandler.removeAllMessage();
	}

	/**
	 * 停止加载所有内容视图
	 */
	private void stopLoad() {
		// Stops loading in each registered content view.
		Iterator<Map.Entry<String, ImpWebView>> localIterator = this.contentMap.entrySet().iterator();
		while (true) {
			if (localIterator.hasNext()) {
			   ImpWebView contentWebView = localIterator.next().getValue();
			   contentWebView.stopLoading();
			} else {	  
			  break;
			}
		}
	}

	//执行JS脚本
	public void executeScript(String viewName , String url){
		// Runs only if viewName is registered and the code is non-null; the try/catch keeps a
		// script error inside the page. For example "a()" is sent as
		// "javascript:try{a()}catch(e){}".
		if(contentMap.containsKey(viewName)&&url !=null){
		   ImpWebView webview = contentMap.get(viewName);
		   webview.loadUrl("javascript:try{" + url + "}catch(e){}");	
		   
		}
	}
	
	public void executeWinScript(String viewName , String url){
		  // Same wrapping as executeScript but always on the main view; viewName is not used and
		  // url is not checked.
		  ImpWebView webview = getMainview();
		   if(webview!=null){
		       webview.loadUrl("javascript:try{" +  url + "}catch(e){}");
		  }
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public ImpWebView getMainview() {
		return mainview;
	}

	public int getAnimId() {
		return animId;
	}

	public void setAnimId(int animId) {
		this.animId = animId;
	}

	public long getAnimDuration() {
		return animDuration;
	}

	public void setAnimDuration(long animDuration) {
		this.animDuration = animDuration;
	}

	public ImpWidget getWidget() {
		return widget;
	}

	/**
	 * Returns the scale factor x.
	 */
	public float getlocalX() {
		return x;
	}

	public void setLocalX(float x) {
		this.x = x;
	}

	public ImpWebView getContentview() {
		return contentview;
	}

	public void setStartUrl(String startUrl) {
		this.startUrl = startUrl;
	}
	
	public boolean isSideWindow() {
		return isSideWindow;
	}

	public void setSideWindow(boolean isSideWindow) {
		this.isSideWindow = isSideWindow;
	}

	public int getCoordinateX() {
		return coordinateX;
	}

	public void setCoordinateX(int coordinateX) {
		this.coordinateX = coordinateX;
	}

	public int getCoordinateY() {
		return coordinateY;
	}

	public void setCoordinateY(int coordinateY) {
		this.coordinateY = coordinateY;
	}

	public int getWindowWidth() {
		return windowWidth;
	}

	public void setWindowWidth(int windowWidth) {
		this.windowWidth = windowWidth;
	}

	public int getWindowHeight() {
		return windowHeight;
	}

	public void setWindowHeight(int windowHeight) {
		this.windowHeight = windowHeight;
	}

}
