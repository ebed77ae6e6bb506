package com.caldanor.gsp.imp.frameworkhd.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.caldanor.gsp.imp.frameworkhd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局：子控件从左到右排列，一行放不下就换行（收件人标签等）。
 * android:gravity 决定每行在布局中的对齐，子控件的 android:layout_gravity 决定它在行内的上下对齐。
 */
public class FlowLayout extends ViewGroup {

	private int mGravity = Gravity.START | Gravity.TOP;

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyle, 0);
		int gravity = a.getInt(R.styleable.FlowLayout_android_gravity, -1);
		if (gravity >= 0) {
			mGravity = gravity;
		}
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize
				- getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int usedHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				// 换行
				usedWidth = Math.max(usedWidth, lineWidth);
				usedHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		usedWidth = Math.max(usedWidth, lineWidth);
		usedHeight += lineHeight;

		usedWidth += getPaddingLeft() + getPaddingRight();
		usedHeight += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(
				resolveSize(Math.max(usedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(usedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxLineWidth = getWidth() - getPaddingLeft() - getPaddingRight();

		// 先把子控件分行
		List<List<View>> lines = new ArrayList<List<View>>();
		List<Integer> lineWidths = new ArrayList<Integer>();
		List<Integer> lineHeights = new ArrayList<Integer>();
		List<View> line = new ArrayList<View>();
		int lineWidth = 0;
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				lines.add(line);
				lineWidths.add(lineWidth);
				lineHeights.add(lineHeight);
				line = new ArrayList<View>();
				lineWidth = 0;
				lineHeight = 0;
			}
			line.add(child);
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		lines.add(line);
		lineWidths.add(lineWidth);
		lineHeights.add(lineHeight);

		int totalHeight = 0;
		for (int h : lineHeights) {
			totalHeight += h;
		}
		int verticalGravity = mGravity & Gravity.VERTICAL_GRAVITY_MASK;
		int horizontalGravity = Gravity.getAbsoluteGravity(mGravity, getLayoutDirection())
				& Gravity.HORIZONTAL_GRAVITY_MASK;
		int freeHeight = getHeight() - getPaddingTop() - getPaddingBottom() - totalHeight;
		int top = getPaddingTop();
		if (verticalGravity == Gravity.CENTER_VERTICAL) {
			top += freeHeight / 2;
		} else if (verticalGravity == Gravity.BOTTOM) {
			top += freeHeight;
		}

		for (int i = 0; i < lines.size(); i++) {
			int height = lineHeights.get(i);
			int left = getPaddingLeft();
			if (horizontalGravity == Gravity.CENTER_HORIZONTAL) {
				left += (maxLineWidth - lineWidths.get(i)) / 2;
			} else if (horizontalGravity == Gravity.RIGHT) {
				left += maxLineWidth - lineWidths.get(i);
			}
			for (View child : lines.get(i)) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				int childGravity = lp.gravity >= 0 ? lp.gravity : mGravity;
				int childSpace = height - lp.topMargin - lp.bottomMargin;
				int childTop = top + lp.topMargin;
				switch (childGravity & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.CENTER_VERTICAL:
					childTop += (childSpace - child.getMeasuredHeight()) / 2;
					break;
				case Gravity.BOTTOM:
					childTop += childSpace - child.getMeasuredHeight();
					break;
				}
				int childLeft = left + lp.leftMargin;
				child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop
						+ child.getMeasuredHeight());
				left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			}
			top += height;
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		if (p instanceof MarginLayoutParams) {
			return new LayoutParams((MarginLayoutParams) p);
		}
		return new LayoutParams(p);
	}

	/** 子控件的布局参数：外边距，以及行内对齐方式 gravity（-1 表示跟随布局的 gravity） */
	public static class LayoutParams extends MarginLayoutParams {
		public int gravity = -1;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);
			gravity = a.getInt(R.styleable.FlowLayout_Layout_android_layout_gravity, -1);
			a.recycle();
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(MarginLayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
