/*
 * Plain holder of public mutable fields with no behaviour, carrying a window's page-switch
 * animation, font scaling, geometry, URL, name and target ImpWindow.
 */
package com.caldanor.imp.plugin;

import com.caldanor.imp.engine.window.ImpWindow;

public class ViewEntry {
	
	public int animId=-1;//页面切换动画
	public long animDuration=0;//动画持续时间
	public int flag=-1;//标识
	public int fontsize;//字体缩放
	public int execution=-1;//执行等待提示
	public boolean isStructureWindow=false;//是否是控件类型的窗口
	public String windName;//窗口名称
	public ImpWindow impWindow=null;//窗口标识
	public boolean isPad=false;
	public float scale;
	public int x,y,width,height;
	public String url;
	public Object obj;
	public String viewName;
}
