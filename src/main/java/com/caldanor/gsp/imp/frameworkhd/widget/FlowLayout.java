/*
 * Lays out children left to right and wraps to a new line when the next child's margin box would
 * exceed the available width. onMeasure and onLayout walk the children with the same wrap rule.
 * The first sums line widths and heights to size the layout; the second repeats the walk to place
 * each child, so the two must change together. GONE children take no space. Margins come from the
 * nested LayoutParams, which the params overrides give to every child.
 */
package com.caldanor.gsp.imp.frameworkhd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子控件从左到右排列，一行放不下就换行（收件人标签等），各行靠左上对齐。
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// An UNSPECIFIED width means there is no limit, so every visible child ends up on a single
		// line.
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
			// Each child is measured against the full parent spec with no width used yet, so it
			// may be as wide as the whole line.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			// The cast holds because checkLayoutParams and generateLayoutParams give every child
			// this type.
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 test puts a child wider than the line on a line of its own instead
			// of opening an empty line first. With 100 px available and children 60 and 50 wide,
			// 60 + 50 > 100, so the second child starts line two. The result is 60 wide and as
			// tall as both line heights together.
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
		// The last line is never closed inside the loop, so it is added here. With no visible
		// children both totals stay 0.
		usedWidth = Math.max(usedWidth, lineWidth);
		usedHeight += lineHeight;

		usedWidth += getPaddingLeft() + getPaddingRight();
		usedHeight += getPaddingTop() + getPaddingBottom();
		// resolveSize honours EXACTLY and AT_MOST specs, so the content size is only a request.
		setMeasuredDimension(
				resolveSize(Math.max(usedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(usedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The final width sets the wrap points here; the line breaks agree with onMeasure only
		// while this width equals the one measured there.
		int maxLineWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				// 换行
				top += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			// lineWidth counts whole margin boxes, so adding the left margin gives the child's own
			// left edge.
			int childLeft = getPaddingLeft() + lineWidth + lp.leftMargin;
			int childTop = top + lp.topMargin;
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop
					+ child.getMeasuredHeight());
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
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
		// Copying a MarginLayoutParams keeps its margins; any other params get zero margins.
		if (p instanceof MarginLayoutParams) {
			return new LayoutParams((MarginLayoutParams) p);
		}
		return new LayoutParams(p);
	}

	/** 子控件的布局参数：外边距 */
	public static class LayoutParams extends MarginLayoutParams {

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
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
