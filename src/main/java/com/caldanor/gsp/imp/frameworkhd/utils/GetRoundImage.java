/*
 * Builds a new bitmap of the requested size with rounded corners. It first paints a rounded
 * rectangle as a mask, then draws the source image scaled over it, so only the pixels inside the
 * mask remain.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 圆角图片（头像）
 */
public class GetRoundImage {

	/**
	 * @param x
	 *            宽，不大于0时用原图宽
	 * @param y
	 *            高，不大于0时用原图高
	 * @param image
	 *            原图
	 * @param outerRadiusRat
	 *            圆角半径
	 */
	public static Bitmap createFramedPhoto(int x, int y, Bitmap image, float outerRadiusRat) {
		// 控件尚未布局时宽高为0
		if (x <= 0 || y <= 0) {
			x = image.getWidth();
			y = image.getHeight();
		}
		// ARGB_8888 keeps an alpha channel, so the cut-away corners stay transparent.
		Bitmap output = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF outerRect = new RectF(0, 0, x, y);
		canvas.drawRoundRect(outerRect, outerRadiusRat, outerRadiusRat, paint);
		// SRC_IN keeps source pixels only where the mask was already drawn, so everything outside
		// the rounded rectangle is discarded.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The whole source is stretched to x by y, so a 100x50 image drawn into 80x80 loses its
		// aspect ratio.
		canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()),
				new Rect(0, 0, x, y), paint);
		return output;
	}
}
