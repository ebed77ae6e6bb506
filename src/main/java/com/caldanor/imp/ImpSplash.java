/*
 * A full-screen splash view: a RelativeLayout sized to the default display's width and height,
 * with the imp_splash drawable from Res as its background.
 */
package com.caldanor.imp;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.caldanor.imp.api.Res;

public class ImpSplash extends RelativeLayout
{
	public ImpSplash(Context context)
	{
		super(context);
		
		Drawable splashDrawable = Res.getDrawable("imp_splash");
		
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		LayoutParams layoutParams = new LayoutParams(display.getWidth(), display.getHeight());
		this.setLayoutParams(layoutParams);
		
		this.setBackgroundDrawable(splashDrawable);
		this.setVisibility(View.VISIBLE);
	}
}
