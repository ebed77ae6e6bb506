package com.caldanor.imp.api;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 按名称取应用包中的资源（R 中的 layout、id、drawable、color、array、string）。
 * 由 ImpApplication 启动时 init。
 */
public class Res {

	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	private static int getId(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutID(String name) {
		return getId(name, "layout");
	}

	public static int getWidgetID(String name) {
		return getId(name, "id");
	}

	public static int getDrawableID(String name) {
		return getId(name, "drawable");
	}

	public static Drawable getDrawable(String name) {
		return context.getResources().getDrawable(getDrawableID(name));
	}

	public static int getColor(String name) {
		return context.getResources().getColor(getId(name, "color"));
	}

	public static int[] getInteger(String name) {
		return context.getResources().getIntArray(getId(name, "array"));
	}

	public static String getString(String name) {
		return context.getResources().getString(getId(name, "string"));
	}
}
