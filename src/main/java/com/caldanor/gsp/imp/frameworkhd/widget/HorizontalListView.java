/*
 * An adapter view that scrolls its items horizontally. Each layout pass turns the pending scroll
 * position into a pixel shift dx. It then moves children pushed fully off either side into a
 * recycle queue, adds adapter views at the right and left edges until the width is covered, and
 * places the children side by side from the display offset. Drags change the target position
 * directly and flings run a Scroller; both end in requestLayout. A data change rebuilds all
 * children at the old scroll position.
 */
package com.caldanor.gsp.imp.frameworkhd.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 水平滚动的列表（应用详情中的截图条）：条目从左到右排开，手指拖动或甩动滚动，
 * 只创建屏幕内的条目，移出屏幕的条目回收复用。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private int mLeftViewIndex = -1; // 屏幕最左条目左边那一项的下标
	private int mRightViewIndex = 0; // 屏幕最右条目右边那一项的下标
	private int mCurrentX; // 当前滚动位置
	private int mNextX; // 下一次布局要滚到的位置
	/**
	 * This stays at Integer.MAX_VALUE, meaning no right limit, until the last adapter item has
	 * been added and its right edge is known.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	private int mDisplayOffset = 0; // 最左条目超出左边界的宽度（<=0）
	private Scroller mScroller;
	private GestureDetector mGesture;
	/**
	 * Holds views removed from either edge. The next getView call receives one as convertView,
	 * whatever position it came from.
	 */
	private Queue<View> mRemovedViewQueue = new LinkedList<View>();
	/**
	 * Set by the observer and consumed in onLayout, where the children are rebuilt.
	 */
	private boolean mDataChanged = false;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	/**
	 * Restores the state of an empty list scrolled to 0.
	 */
	private void initView() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
	}

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			invalidate();
			// The rebuild happens in onLayout, so a layout pass is requested.
			requestLayout();
		}
	};

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
	}

	/**
	 * Clears the recycle queue too, so views made by a previous adapter are not handed to the new
	 * one.
	 */
	private synchronized void reset() {
		initView();
		removeAllViewsInLayout();
		mRemovedViewQueue.clear();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// Selection is not supported: there is no selected view, and setSelection does nothing.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Children default to WRAP_CONTENT width and MATCH_PARENT height. addViewInLayout avoids a new
	 * layout request while onLayout is running. Each child may be at most the list's width and its
	 * height inside the padding.
	 */
	private void addAndMeasureChild(final View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight() - getPaddingTop() - getPaddingBottom(),
						MeasureSpec.AT_MOST));
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		// After a data change the list is emptied and reset to position 0 with the old position as
		// target, so the same pass refills from item 0 and shifts the children back to where they
		// were.
		if (mDataChanged) {
			int oldCurrentX = mCurrentX;
			initView();
			removeAllViewsInLayout();
			mNextX = oldCurrentX;
			mDataChanged = false;
		}
		// While a fling runs, its current position becomes the target.
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		// The target is clamped to 0..mMaxX, and any fling is stopped at either edge.
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}

		// A positive dx moves content right. Example: mCurrentX 100 and mNextX 130 give dx −30, so
		// every child shifts 30 px left.
		int dx = mCurrentX - mNextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;

		// A running fling needs another layout pass for its next frame, so one is posted.
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void fillList(final int dx) {
		int edge = 0;
		// getChildAt returns null for an empty list, so filling then starts from edge 0.
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);

		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, final int dx) {
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			// rightEdge is measured before the dx shift, so adding mCurrentX turns it into a
			// content coordinate. Example: a width of 300, mCurrentX 0 and a last item ending at
			// 500 give mMaxX 200. Content narrower than the view gives 0.
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				// 到了最后一项，算出最大滚动距离
				mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
			}
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, final int dx) {
		// Adds items from the one just left of the first child while the left edge, after the
		// shift, is still inside the view. The offset moves left by each added width, so
		// positionItems starts further left.
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(final int dx) {
		View child = getChildAt(0);
		// A child whose right edge would be at or left of 0 after the shift is recycled. Its width
		// moves into mDisplayOffset so the remaining children keep their positions.
		while (child != null && child.getRight() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		// Children that would start at or beyond the right edge are recycled, and the right index
		// steps back so they are fetched again later.
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(final int dx) {
		if (getChildCount() > 0) {
			// The shift is applied once to the offset, then children are laid end to end without
			// margins, top-aligned at the top padding.
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, getPaddingTop(), left + childWidth, getPaddingTop()
						+ child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event even when a child consumed it, so drags over clickable
		// items still scroll.
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown lets the detector report the later scroll and fling
			// events; a new touch also stops a running fling.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			synchronized (HorizontalListView.this) {
				// The velocity is negated because a finger moving left, with negative velocity,
				// should increase the scroll position. The fling is bounded to 0..mMaxX.
				mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			}
			requestLayout();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// 横向拖动时不让外层（如 ScrollView）抢走事件
			getParent().requestDisallowInterceptTouchEvent(true);
			synchronized (HorizontalListView.this) {
				// distanceX is positive when the finger moves left, which moves the target
				// forward. The lock matches the synchronized onLayout.
				mNextX += (int) distanceX;
			}
			requestLayout();
			return true;
		}
	};
}
