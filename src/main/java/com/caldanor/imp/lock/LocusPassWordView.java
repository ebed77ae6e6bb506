package com.caldanor.imp.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码控件：密码为依次连过的点的序号(0-8)，每点一位；
 * 保存在以本类名命名的 SharedPreferences 中，键为 "password"。
 */
public class LocusPassWordView extends View {
	private static final String KEY_PASSWORD = "password";

	private float[][] points = new float[9][2];// 九个点的圆心
	private float radius;// 点的半径
	private List<Integer> selected = new ArrayList<Integer>();// 已连的点
	private float moveX = -1, moveY = -1;// 手指当前位置
	private boolean isTouch = true;// 是否可操作
	private boolean isError = false;// 是否显示错误状态
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnCompleteListener mCompleteListener;

	private Runnable clearTask = new Runnable() {
		@Override
		public void run() {
			clearPassword();
		}
	};

	public LocusPassWordView(Context context) {
		super(context);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float cell = Math.min(w, h) / 3f;
		float offsetX = (w - cell * 3) / 2;
		float offsetY = (h - cell * 3) / 2;
		for (int i = 0; i < 9; i++) {
			points[i][0] = offsetX + (i % 3 + 0.5f) * cell;
			points[i][1] = offsetY + (i / 3 + 0.5f) * cell;
		}
		radius = cell / 4;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = isError ? Color.RED : Color.rgb(0x33, 0x99, 0xFF);
		paint.setStrokeWidth(radius / 4);
		paint.setStyle(Paint.Style.STROKE);
		// 连线
		paint.setColor(color);
		for (int i = 1; i < selected.size(); i++) {
			float[] a = points[selected.get(i - 1)];
			float[] b = points[selected.get(i)];
			canvas.drawLine(a[0], a[1], b[0], b[1], paint);
		}
		if (!selected.isEmpty() && moveX >= 0) {
			float[] last = points[selected.get(selected.size() - 1)];
			canvas.drawLine(last[0], last[1], moveX, moveY, paint);
		}
		// 点
		for (int i = 0; i < 9; i++) {
			boolean on = selected.contains(i);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(on ? color : Color.LTGRAY);
			canvas.drawCircle(points[i][0], points[i][1], radius, paint);
			if (on) {
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(points[i][0], points[i][1], radius / 3, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isTouch) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(clearTask);
			selected.clear();
			isError = false;
			selectAt(x, y);
			moveX = x;
			moveY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			selectAt(x, y);
			moveX = x;
			moveY = y;
			break;
		case MotionEvent.ACTION_UP:
			selectAt(x, y);
			moveX = -1;
			moveY = -1;
			if (!selected.isEmpty() && mCompleteListener != null) {
				mCompleteListener.onComplete(toPointString());
			}
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * 手指落在某点的圆内且该点未连过时，连上该点
	 */
	private void selectAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - points[i][0];
			float dy = y - points[i][1];
			if (dx * dx + dy * dy <= radius * radius * 2 && !selected.contains(i)) {
				selected.add(i);
			}
		}
	}

	private String toPointString() {
		StringBuilder sb = new StringBuilder();
		for (Integer i : selected) {
			sb.append(i);
		}
		return sb.toString();
	}

	/**
	 * 标记为错误，稍后清除
	 */
	public void markError() {
		isError = true;
		invalidate();
		removeCallbacks(clearTask);
		postDelayed(clearTask, 1000);
	}

	public void clearPassword() {
		selected.clear();
		isError = false;
		invalidate();
	}

	public void disableTouch() {
		isTouch = false;
	}

	public void enableTouch() {
		isTouch = true;
	}

	private SharedPreferences getPrefs() {
		return getContext().getSharedPreferences(LocusPassWordView.class.getName(), 0);
	}

	private String getPassword() {
		return getPrefs().getString(KEY_PASSWORD, "");
	}

	public boolean verifyPassword(String password) {
		String saved = getPassword();
		return !TextUtils.isEmpty(saved) && saved.equals(password);
	}

	/**
	 * 保存新密码
	 */
	public void resetPassWord(String password) {
		getPrefs().edit().putString(KEY_PASSWORD, password).commit();
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.mCompleteListener = listener;
	}

	public interface OnCompleteListener {
		public void onComplete(String password);
	}
}
