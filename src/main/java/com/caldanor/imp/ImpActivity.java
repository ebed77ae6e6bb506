package com.caldanor.imp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.RelativeLayout;

import com.caldanor.imp.engine.webview.ImpWebView;
import com.caldanor.imp.engine.widget.ImpWidget;
import com.caldanor.imp.engine.window.ImpWindow;
import com.caldanor.imp.lock.LockActivity;
import com.caldanor.imp.lock.LocusPassWordView;
import com.caldanor.imp.lock.SetPasswordActivity;
import com.caldanor.imp.util.Constant;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;

/**
 * 打开一个 web 应用：先显示启动页，在根窗口中加载 indexPage（没有时用 config.xml 的
 * content），页面加载完成后隐藏启动页、显示 widget。
 */
public class ImpActivity extends Activity implements CordovaInterface {

	public static ImpActivity instance;
	public static View splash;
	public static View widget;
	// 启动外部界面（扫码、分享、手势锁）前置为 true，返回时不再要求解锁
	public static boolean isBack = false;

	private RelativeLayout root;
	private String indexPage;
	private ImpWidget impWidget;
	private ExitReceiver exitReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		indexPage = getIntent().getStringExtra("indexPage");
		// 页面加载完成后 ImpWebViewClient 同步 cookie
		CookieSyncManager.createInstance(this);

		root = new RelativeLayout(this);
		setContentView(root);
		splash = new ImpSplash(this);
		root.addView(splash);
		initWidget();

		exitReceiver = new ExitReceiver();
		registerReceiver(exitReceiver, new IntentFilter("ExitApp"));
		openLock();
	}

	/**
	 * 创建 widget（根窗口及其 webview），在启动页之下隐藏着开始加载
	 */
	public void initWidget() {
		ImpWebView webview = new ImpWebView(this);
		impWidget = new ImpWidget(this, indexPage, webview);
		impWidget.setVisibility(View.INVISIBLE);
		root.addView(impWidget, 0);
		widget = impWidget;
		impWidget.startLoad();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (isBack) {
			isBack = false;
		} else {
			openLock();
		}
	}

	/**
	 * config.xml 的 AppLock 中 isSet 为 true 时：未设手势密码则去设置，否则去解锁
	 */
	private void openLock() {
		if (!"true".equals(Config.map.get("isSet"))) {
			return;
		}
		String password = getSharedPreferences(LocusPassWordView.class.getName(), MODE_PRIVATE)
				.getString("password", "");
		Intent intent = new Intent(this, "".equals(password) ? SetPasswordActivity.class : LockActivity.class);
		isBack = true;
		startActivityForResult(intent, Constant.OPEN_LOCK);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ImpWindow window = impWidget.getCurrentWindow();
			ImpWebView webview = window.getMainview();
			if (webview.bound) {
				// 页面接管了返回键
				webview.loadUrl("javascript:try{var e=document.createEvent('Events');e.initEvent('backbutton',true,true);document.dispatchEvent(e);}catch(e){}");
			} else if (!"root".equals(window.getName())) {
				window.close(null);
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(exitReceiver);
		// 结束各窗口（含侧边栏）webview 的插件；已关闭的窗口关闭时已结束
		for (ImpWindow window : impWidget.getWindowStack().winList) {
			window.releaseWebview();
		}
		impWidget.getWindowHeap().clearHeap();
		impWidget.getWindowStack().clearStack();
		if (instance == this) {
			instance = null;
			splash = null;
			widget = null;
		}
		super.onDestroy();
	}

	// AppService.exit 发出的 "ExitApp" 广播：关闭 web 应用
	private class ExitReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
