/*
 * Cache of created windows. add ignores null and duplicates, release destroys and empties the
 * cache once it holds more than five, and clearHeap destroys every cached window and drops the
 * list.
 */
package com.caldanor.imp.engine.window;

import java.util.LinkedList;

/**
 * 窗口堆，缓存已创建的窗口
 */
public class WindowHeap {
	
	private LinkedList<ImpWindow> winList = new LinkedList<ImpWindow>();
	
	/**
	 * 释放堆里窗口缓存
	 */
	public void release(){
		int size = winList.size();
		// With 7 cached, windows 0 to 4 get destory and all 7 leave the list.
		if (size>5){ //超过5个窗口时，销毁前5个窗口并清空缓存
			for (int i = 0;i<5;i++){
				ImpWindow webWindow = winList.get(i);
				webWindow.destory();
			}
			winList.clear();
			Runtime.getRuntime().gc();
		}
	}
	
	public void add(ImpWindow webWindow){
		if (winList.contains(webWindow)==false){
			if (webWindow!=null){
				winList.add(webWindow);
			}
		}
	}
	
	/**
	 * 清空堆中的所有网页内容
	 */
	public void clearHeap(){
		int size = winList.size();
		if(size>=0){
			for (int i=0; i< size; i++){
				ImpWindow webWindow = winList.get(i);
				webWindow.destory();
			}
			winList.clear();
			winList = null;
		}
	}
}
