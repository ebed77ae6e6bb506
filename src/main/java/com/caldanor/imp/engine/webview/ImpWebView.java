/*
 * A CordovaWebView subclass whose three constructors pass a context, alone or with an ImpWindow or
 * a RelativeLayout, straight to the matching Cordova constructors, adding nothing else.
 */
package com.caldanor.imp.engine.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.RelativeLayout;

import com.caldanor.imp.engine.window.ImpWindow;

import org.apache.cordova.CordovaWebView;

@SuppressLint("NewApi")
public class ImpWebView extends CordovaWebView{

	public ImpWebView(Context context){
		super(context);
	}
	
	public ImpWebView(Context context, ImpWindow webwindow) {
		super(context, webwindow);
	}
	
	public ImpWebView(Context context, RelativeLayout progressLayout) {
		super(context, progressLayout);
	}
}
