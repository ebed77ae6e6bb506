/*
 * A full-screen RelativeLayout that hosts stacked ImpWindow views. The constructor builds a root
 * window around the given webview and stores it in the WindowStack. WidgetHandler messages then
 * reach showPage to open, close or zoom windows and to open or close a side menu with a
 * touch-to-close mask layer. The window field tracks the current window, and windowStack supplies
 * the window revealed on close. windowHeap collects windows parked by putInvalid, and release()
 * frees them. initWindow only calls init(null), so startLoad must be called afterwards for the
 * first load.
 */
package com.caldanor.imp.engine.widget;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.caldanor.imp.engine.animation.ImpAnimation;
import com.caldanor.imp.engine.webview.ImpWebView;
import com.caldanor.imp.engine.window.ImpWindow;
import com.caldanor.imp.engine.window.WindowHeap;
import com.caldanor.imp.engine.window.WindowStack;
import com.caldanor.imp.plugin.ViewEntry;
import com.caldanor.imp.util.Constant;
import com.caldanor.imp.util.StrUtil;

import java.util.LinkedList;

public class ImpWidget extends RelativeLayout{

	//侧边栏
	public RelativeLayout layout;
	public ImpWindow sideWindow;
	private boolean isSideOpened = false;
	
	

	private WindowStack windowStack;
	/**
	 * Current window; OPEN_WINDOW, CLOSE_WINDOW, OPEN_ON_MENU and CLOSE_ON_MENU in showPage
	 * replace it.
	 */
	private ImpWindow window;
	private WindowHeap windowHeap;
	
	private ImpWebView webview;
	private Context context;
	private WidgetHandler widgetHandler;
	private String startUrl ;
	public ImpWidget(Context context , String startUrl,ImpWebView webview) {
		
		super(context);
		this.context = context;
		this.startUrl = startUrl;
		this.webview = webview;
		widgetHandler = new WidgetHandler(context,this);
		this.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		
		initWindow();
	}
	
	public void initWindow(){

		windowStack = new WindowStack();
		windowHeap = new WindowHeap();
		// The root window sits at (0,0) and fills the layout, so its bounds contain every sized
		// child window when it closes.
		window = new ImpWindow(context, this, webview); 
		window.setCoordinateX(0);
		window.setCoordinateY(0);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT);
		
		window.setLayoutParams(layoutParams);
		window.setVisibility(View.VISIBLE);
			
		// When no start URL is given, the window keeps whatever start URL it already has.
		if(StrUtil.strIsNotNull(startUrl)){
			window.setStartUrl(startUrl);

		}
		
				
		/* NOTE: DO NOT LOAD IN CONSTRUCTION FUNCTIONS */
		window.init(null);
		// The root window is stored and added first, so every later window added with addView
		// draws above it.
		windowStorage(window);
		this.addView(window);
	}
	
	//将creat的webwindow放入list
	public void windowStorage(ImpWindow impWindow){
		windowStack.add(impWindow);
	}
	
	//用于第一次加载
	public void startLoad(){
		window.startLoad(null);
	}
	
	/**
	 * Action codes are the Constant codes WidgetHandler uses in msg.what: OPEN_WINDOW, CLOSE_WINDOW,
	 * OPEN_SIDEMENU/CLOSE_SIDEMENU for the side menu, OPEN_ON_MENU/CLOSE_ON_MENU for zoom open/close.
	 */
	public void showPage(ImpWindow impWindow, int action, ViewEntry viewEntry){
		
		switch (action) {
		case Constant.OPEN_WINDOW : {//打开窗口
			int animid;
			// A window marked to close without animation opens with the matching no-animation id.
			if(impWindow.getAnimId() == Constant.WINDOW_NO_ANIMATION_CLOSE){
				animid = Constant.WINDOW_NO_ANIMATION_OPEN;//zoomout从大到小
			}else{
				animid = impWindow.getAnimId();
			}
			
			Animation[] animation = ImpAnimation.getAnimPair(impWindow.getAnimDuration(),animid,impWindow.getlocalX(), impWindow.getlocalX());
			
			
			// Opening the current window again stops here, leaving visibility, the current window
			// and the stack unchanged.
			if(impWindow == window){
				break;
			}
			if(animation[0]!=null){
				animation[0].setFillEnabled(true);
				animation[0].setFillAfter(true);
				impWindow.startAnimation(animation[0]);
			}
			impWindow.getMainview().setVisibility(View.VISIBLE);
			impWindow.setVisibility(View.VISIBLE);
			
			//pad上当前窗口不是主页面时将其隐藏
			if(Constant.isPad && (!window.getName().equals("root"))){
				if(animation[1]!=null){
					animation[1].setFillEnabled(true);
					animation[1].setFillAfter(true);
					window.startAnimation(animation[1]);
				}
				
				window.setVisibility(View.GONE);
			}

			window = impWindow;
			windowStorage(impWindow);
			break;
		}
		case Constant.CLOSE_WINDOW:{//关闭窗口
			
			int lanimId = 0;
			long lanimDuration = 0;
			int contrylanimId = 0;
			
			//如果有设置viewentrty的animId值，播放viewentry设置的动画
			if(viewEntry.animId != -1){
				lanimId = viewEntry.animId;
				lanimDuration = viewEntry.animDuration;
				contrylanimId = lanimId;
			}else{
				lanimId = impWindow.getAnimId();
				lanimDuration = impWindow.getAnimDuration();
				contrylanimId = ImpAnimation.getContrayAnimId(lanimId);
			}
			
			//找出父页面上子页面,取出并重置
			LinkedList<ImpWindow> windowList = new LinkedList<ImpWindow>();
			// Collects windows whose top-left corner lies strictly inside the closing window, e.g.
			// closing one at (0,100) sized 800x600 takes a window at (50,200) but not one at
			// (0,100).
			for(int i=0; i< windowStack.winList.size(); i++){
				int x = windowStack.winList.get(i).getCoordinateX();
				int y = windowStack.winList.get(i).getCoordinateY();
				if(x>impWindow.getCoordinateX() && x<impWindow.getCoordinateX()+impWindow.getWindowWidth()
						&& y>impWindow.getCoordinateY() && y< impWindow.getWindowHeight() +impWindow.getCoordinateY() ){
					windowList.add(windowStack.winList.get(i));
				}
			}
			// Removal runs over the collected copy, so winList is never changed while it is being
			// scanned.
			if(windowList.size()>0){
				for(int i=0;i<windowList.size();i++){
					windowList.get(i).setVisibility(View.GONE);
					this.removeView(windowList.get(i));
					windowStack.winList.remove(windowList.get(i));
				}
			}
			
			// The revealed window is the previous one in the stack, or the next one when there is
			// no previous.
			ImpWindow revealedWindow = windowStack.getPre(impWindow);
			
			windowStack.windNameList.clear();
			//前一页为null时，取后一页
			if(revealedWindow == null){
				revealedWindow = windowStack.getNext(impWindow);
			}
			
			// With no neighbour, the window only leaves the stack; it stays shown and remains the
			// current window.
			if(revealedWindow == null){
				windowStack.remove(impWindow);
				break;
			}
			Animation[] closeAnimations = ImpAnimation.getAnimPair(lanimDuration,contrylanimId ,impWindow.getlocalX(), impWindow.getlocalX());
			
			if(impWindow == revealedWindow){
				break;
			}
			
			if(closeAnimations[0]!=null){
				impWindow.startAnimation(closeAnimations[0]);
			}
			impWindow.setVisibility(View.GONE);
			this.removeView(impWindow);
			//关闭主页，侧滑如果打开，需要将其一并关闭
			if(isSideOpened){
				isSideOpened = false;
				this.removeView(layout);
				this.removeView(sideWindow);
				if(windowStack.contains(sideWindow.getName())!=null){
					windowStack.remove(sideWindow);
					putInvalid(sideWindow);
				}
				
				
			}
			
			// isSideOpened is always false at this point, so only a missing reveal animation leads
			// to the else branch. That branch resets the revealed window to the left edge, keeping
			// its size and top.
			if(closeAnimations[1]!=null && !isSideOpened){
				revealedWindow.startAnimation(closeAnimations[1]);
			}else{
				RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
						revealedWindow.getWidth(),
						revealedWindow.getHeight()
						);
				layoutparams.leftMargin = 0;
				layoutparams.topMargin = revealedWindow.getTop();
				revealedWindow.setLayoutParams(layoutparams);
			}
			revealedWindow.setVisibility(View.VISIBLE);
			
			// 页面已关闭，不管是在内部缓存还是，在磁盘上临时缓存页面，都应该释放关闭
			viewEntry.impWindow.releaseWebview();
			
			window = revealedWindow;
			windowStack.remove(impWindow);
			break;
		}
		
		case Constant.OPEN_SIDEMENU:{//打开侧边栏
			// The mask fades in over 200 ms before the side window animates in.
			Animation maskAnim = ImpAnimation.getAnimByID(ImpAnimation.FADE_IN_ANIMA, 200L, 1.0F, 1.0F);
			layout.startAnimation(maskAnim);
			layout.setVisibility(View.VISIBLE);
			
			Animation[] animations = ImpAnimation.getAnimPair(impWindow.getAnimDuration(),viewEntry.animId,impWindow.getlocalX(), impWindow.getlocalX());
			
			// The side window becomes visible only together with its entry animation.
			if(animations[0]!=null){
				impWindow.startAnimation(animations[0]);
				impWindow.setVisibility(View.VISIBLE);
			}
			sideWindow = impWindow;
			isSideOpened = true;
			
			break;
		}
		
		case Constant.CLOSE_SIDEMENU:{//关闭侧边栏
			int lanimid = impWindow.getAnimId();
			long animDuration = impWindow.getAnimDuration();
			int contryId = ImpAnimation.getContrayAnimId(lanimid);
			//关闭侧边栏后,从回退站中去除
			ImpWindow lwindow = windowStack.getPre(impWindow);
			if(lwindow == null){
				lwindow = windowStack.getNext(impWindow);
			}
			
			if(lwindow == null  || impWindow == lwindow){
				break;
			}
				
			
			Animation[] animationPair = ImpAnimation.getAnimPair(animDuration, contryId, 0.8f, 0.8f);
			if(animationPair[0]!=null){
				impWindow.startAnimation(animationPair[0]);
				impWindow.setVisibility(View.INVISIBLE);
			}
			
			this.removeView(impWindow);
			windowStack.remove(impWindow);
			// Parking the side window releases its webview; WidgetHandler builds a new one for the
			// next OPEN_SIDEMENU.
			putInvalid(impWindow);
		
				window.getMainview();
			
				this.removeView(layout);
				
			isSideOpened = false;
	        
			break;
		}
		
		case Constant.OPEN_ON_MENU:{//缩放打开
			
			// The zoomed window is shown and becomes current but is not pushed onto the stack.
			Animation anim = ImpAnimation.getAnimByID(impWindow.getAnimId(), impWindow.getAnimDuration(), 0.0F, 1.0F);
			impWindow.setAnimation(anim);
			impWindow.setVisibility(View.VISIBLE);
			window = impWindow;	
			break;
		}
		
		case Constant.CLOSE_ON_MENU:{//缩放关闭
			
			// A zoom close only hides the window; it stays in the stack and in this layout.
			ImpWindow localwindow = windowStack.getPre(impWindow);
			if(localwindow==null){
				//第一页无预页面,已经关闭
				localwindow = windowStack.getNext(impWindow);
			}
			if(localwindow == null || impWindow == localwindow){
				break;
			}
			
			
			Animation anims = ImpAnimation.getAnimByID(impWindow.getAnimId(), impWindow.getAnimDuration(), 0.0F, 1.0F);
			impWindow.setAnimation(anims);
			impWindow.setVisibility(View.GONE);
			
			window = localwindow;
			localwindow.getMainview();
			break;
		}
		
		default:
			break;
		}
	}


	//检测窗口名称是否重复
	//返回null 则没有重复，没有重复时，例如左右菜单需要先加载，加载完成后，会延时显示，这中间不在回退站
	public ImpWindow checkWindow(ViewEntry viewEntry) {
		
		// Returns the stacked window with the entry's name, or null when none matches.
		return windowStack.contains(viewEntry.windName);
	}

	public void closeWindow(ViewEntry viewEntry) {
		showPage(viewEntry.impWindow, Constant.CLOSE_WINDOW,viewEntry);
		// A window opened without a name is parked in the heap once it is closed.
		if(viewEntry.windName == null){
			putInvalid(viewEntry.impWindow);
		}
	}
	
	/**
	 * WidgetHandler calls this before building each new window, freeing the windows parked so far.
	 */
	public void release(){
		windowHeap.release();
	}
	public void putInvalid(ImpWindow mwebwindow){
		//添加至回退站
		windowHeap.add(mwebwindow);
		mwebwindow.releaseWebview();
	}
	
	//侧边栏
	public void openSideMenu(ViewEntry lViewEntry){
		// Acts as a toggle by posting OPEN_SIDEMENU with the entry or CLOSE_SIDEMENU with the side
		// window; the work runs later on the handler's looper.
		if(!isSideOpened){
			WidgetHandler widgetHandler = this.getWidgetHandler();
			Message msg = widgetHandler.obtainMessage();
			msg.what = Constant.OPEN_SIDEMENU;
			msg.obj = lViewEntry;
			widgetHandler.sendMessage(msg);
			
		}else if(isSideOpened){
			WidgetHandler widgetHandler = this.getWidgetHandler();
			Message msg = widgetHandler.obtainMessage();
			msg.what = Constant.CLOSE_SIDEMENU;
			msg.obj = sideWindow;
			widgetHandler.sendMessage(msg);
		}
	}
	
	//获取window
	public ImpWindow getCurrentWindow() {
		return window;
	}

	public void setWindow(ImpWindow window) {
		this.window = window;
	}

	public WindowStack getWindowStack() {
		return windowStack;
	}

	public WidgetHandler getWidgetHandler() {
		return widgetHandler;
	}

	public WindowHeap getWindowHeap() {
		return windowHeap;
	}

	public ImpWindow getSideWindow() {
		return sideWindow;
	}

	public boolean isSideOpened() {
		return isSideOpened;
	}

	public String getStartUrl() {
		return startUrl;
	}

	public void setStartUrl(String startUrl) {
		this.startUrl = startUrl;
	}


}
