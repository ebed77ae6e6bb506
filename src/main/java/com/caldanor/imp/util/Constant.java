/*
 * Holds shared static integer codes, database settings, the base path for widget files and a
 * device flag. The codes run from 0 to 42 with no value 23, and each name has its own number.
 * FILE_PATH and isPad are not final, so any code can change them at run time.
 */
package com.caldanor.imp.util;

public class Constant {
	/**
	 * Hex and decimal literals are mixed but form one sequence, so a new code needs a value not
	 * already listed, such as 43, to stay distinct.
	 */
	public static final int OPEN_MAINWINDOW = 0x0;
	public static final int START_LOAD = 0x1;
	public static final int OPEN_WINDOW = 0x2;
	public static final int CLOSE_WINDOW = 0x3;
	public static final int OPEN_CONTENT = 0x4 ;
	public static final int SET_POSITION = 0x5;
	public static final int RECYLE_WINDOW = 0x6;
	public static final int HORIZONTAL_OPEN = 0x7;
	public static final int HORIZONTAL_CLOSE = 0x8;
	public static final int VERTICAL_OPEN = 0x9;
	public static final int VERTICAL_CLOSE = 10;
	public static final int DISABLE_BOUNCE = 11;
	public static final int SHOW_BOUNCE = 12;
	public static final int RESET_BOUNCE = 13;
	public static final int EXECUTE_SCRIPT = 14;
	public static final int OPEN_SIDEMENU = 15;
	public static final int CLOSE_SIDEMENU = 16;
	public static final int SHOW_SIDEPAGE = 17;
	public static final int LOAD = 18;
	public static final int OPEN_ON_MENU = 19;
	public static final int CLOSE_ON_MENU = 20 ;
	public static final int REFRESH_CONTENT = 21;
	public static final int EXECUTE_WINSCRIPT = 22;
	public static final int OPEN_LOCK = 24;
	public static final int LOCK_BACK = 25;
	public static final int SETLOCK_BACK = 26;
	public static final int CALL_BACK = 27;
	public static final int WINDOW_HORIZONTAL_CLOSE = 28;
	public static final int WINDOW_VERTICAL_CLOSE = 29;
	public static final int WINDOW_NO_ANIMATION_CLOSE = 30;
	public static final int WINDOW_FADE_OUT_ANIMA_CLOSE = 31;
	public static final int load_url = 32;
	public static final int FINISH_COPY = 33;
	public static final int WINDOW_LEFT_OPEN=34;//widget窗口左移打开
	public static final int WINDOW_LEFT_CLOSE=35;//widget窗口右移关闭
	public static final int WINDOW_TOP_TO_BOTTOM_OPEN=36;//widget窗口，从上到下打开
	public static final int WINDOW_BOTTOM_TO_TOP_CLOSE=37;//widget窗口，从底部到顶部关闭
	public static final int WINDOW_FADE_IN=38;//插件窗口，淡入显示
	public static final int WINDOW_FADE_OUT=39;//插件窗口，淡出隐藏
	public static final int INIT_WIDGET=40;//widget窗口 ，初始化窗口
	public static final int COPY_ASSETS=41;
	public static final int WINDOW_NO_ANIMATION_OPEN = 42;
	
	/**
	 * Name, password and schema version for the local database; as compile-time constants they are
	 * inlined into callers.
	 */
	public static final String DB_NAME = "imp";
	public static final String DB_PSW = "imp";
	public static final int DB_VERSION = 1;
	
	/**
	 * Defaults to the widget folder inside the packaged assets until setFILE_PATH points it
	 * elsewhere.
	 */
	public static String FILE_PATH = "file:///android_asset/widget/";

	/**
	 * Starts false; nothing in this class sets it.
	 */
	public static boolean isPad = false;
	
	public static String getFILE_PATH() {
		return FILE_PATH;
	}
	
	public static void setFILE_PATH(String dir) {
		FILE_PATH = "file://"+dir+"widget/";
	}
}
