/*
 * Tracks open windows in push order. winList holds every added window, winMap indexes those with
 * non-empty names, and currentIndex follows the last list position, starting at -1 for empty. add
 * and remove keep these in step. getPre and getNext walk neighbours by list position, and getLast
 * reads through currentIndex.
 */
package com.caldanor.imp.engine.window;

import com.caldanor.imp.util.StrUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * WindowStack 负责窗口入栈出栈。
 * 
 */
public class WindowStack {

  public LinkedList<ImpWindow> winList;
  public Map<String, ImpWindow> winMap;
  public LinkedList<String> windNameList;
  /**
   * Equals winList.size() - 1 while only add and remove change the list.
   */
  public int  currentIndex  = -1;

  public WindowStack() {
    this.winList = new LinkedList<ImpWindow>();
    this.winMap = new HashMap<String, ImpWindow>();
    windNameList = new LinkedList<String>();
  }
  public void add(ImpWindow webWindow) {
    String name = webWindow.getName();
    // Unnamed windows are listed but cannot be found by name; a second window with the same name
    // replaces the first in winMap while both stay in winList.
    if (StrUtil.strIsNotNull(name)) {
      this.winMap.put(name, webWindow);
    }
    winList.add(webWindow);
    currentIndex++;
  }
  /**
   * Returns the window rather than a boolean, or null for an unknown name, the same as getWindow.
   */
  public ImpWindow contains(String winName) {
    ImpWindow webWindow = winMap.get(winName);
    return webWindow;
  }
  
  /**
   * 获取窗口
   * 
   * @param winName 窗口名称
   * @return
   */
  public ImpWindow getWindow(String winName) {
    return winMap.get(winName);
  }

  /**
   * 判断堆中是否包含窗口
   * 
   * @param winName 窗口名称
   * @return
   */
  public boolean have(String winName) {
    return winMap.containsKey(winName);
  }

  /**
   * 获取该窗口在窗口堆中的前一个窗口对象 返回null，则webWindow位于栈的首位，或者该webWindow不在栈中
   * 
   * @param webWindow 指定窗口
   * @return 该窗口在栈中的上一个窗口对象
   */
  public ImpWindow getPre(ImpWindow webWindow) {
    ImpWindow window = null;
    int size = winList.size();
    if (size > 0) {
      // indexOf gives -1 for an absent window, so both an absent window and the first one yield
      // null.
      int index = winList.indexOf(webWindow);
      if (index - 1 >= 0) {
        window = winList.get(index - 1);
      }
    }
    return window;
  }

  /**
   * 获取该窗口在窗口堆中的后一个窗口对象 返回null，则webWindow位于栈的末位
   * 
   * @param webWindow 指定窗口
   * @return 该窗口在栈中的下一个窗口对象
   */
  public ImpWindow getNext(ImpWindow webWindow) {
    ImpWindow window = null;
    int allSize = winList.size();
    int size = winList.size();
    if (size > 0) {
      // For an absent window index is -1, so index + 1 is 0 and the first window is returned.
      int index = winList.indexOf(webWindow);
      if (index + 1 < allSize) {
        window = winList.get(index + 1);
      }
    }
    return window;
  }

  /**
   * 获取最后一个窗口对象 返回null，表示窗口不存在
   * 
   * @return 窗口堆栈的最后一个窗口
   */
  public ImpWindow getLast() {
    ImpWindow lastWindow = null;
    // Reads by currentIndex rather than the list size.
    if (currentIndex >= 0) {
      lastWindow = winList.get(currentIndex);
    }
    return lastWindow;
  }

  /**
   * 获取最后一个窗口名称 返回null，表示名称不存在
   * 
   * @return 窗口堆栈的最后一个窗口名称
   */
  public String getLastName() {
    String winName = null;
    if (windNameList.size() > 0) {
      winName = windNameList.get(windNameList.size() - 1);
    }
    return winName;
  }

  /**
   * 移除窗口
   * 
   * @param webWindow 指定窗口
   */
  public void remove(ImpWindow webWindow) {
    String name = webWindow.getName();
    if (StrUtil.strIsNotNull(name) && winMap.containsKey(name)) {
      winMap.remove(name);
    }
    // Only a window actually in the list lowers currentIndex, keeping it in step with the size.
    if (winList.contains(webWindow)) {
      winList.remove(webWindow);
      currentIndex--;
    }
  }

  public ImpWindow get(int position) {
    return this.winList.get(position);
  }

  public void clearStack() {
    winMap.clear();
    winList.clear();
    winList = null;
    winMap = null;
  }

}
