/*
 * Wraps a web view in a vertical layout with a pull zone hidden above it and another below it, so
 * that dragging past the top or bottom of the page scrolls this layout itself and reveals a zone.
 * Touch handling runs in two steps: onInterceptTouchEvent decides when a vertical drag at an edge
 * begins and sets mCurrentMode, then onTouchEvent passes each later move of that drag to
 * pullEvent, which scrolls by half the finger distance and switches mState between pull and
 * release. On release the refresh listener either resets the layout or calls into the page's
 * script, and smoothScrollTo, backToTop and backToBottom start mScroller, whose steps
 * computeScroll applies. addView must run before any touch or showScrollView call, because it
 * creates both zones and sets lWebView.
 */
package com.caldanor.imp.engine.animation;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.caldanor.imp.engine.webview.ImpWebView;
import com.caldanor.imp.util.DeviceInfo;

import org.apache.cordova.Config;

public class ScrollView extends LinearLayout {

	/**
	 * MODE_BOTH
	 * 顶部和底部弹跳
	 */
	public static final int MODE_BOTH = 0x3;

	/**
	 * MODE_PULL_DOWN_TO_REFRESH
	 * 顶部弹跳
	 */
	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;

	/**
	 * MODE_PULL_UP_TO_REFRESH
	 * 底部弹跳
	 */
	public static final int MODE_PULL_UP_TO_REFRESH = 0x2;

	/**
	 * 拉动阻尼系数
	 */
	static final float FRICTION = 2.0f;

	/**
	 * Constant for State <var>MANUAL_REFRESHING</var>. Shows the Refreshing View while
	 * refreshing.
	 */
	static final int MANUAL_REFRESHING = 0x3;

	/**
	 * Constant for State <var>PULL_TO_REFRESH</var>. Showing the
	 * <strong>Pull-to-Refresh</strong> View.
	 */
	static final int PULL_TO_REFRESH = 0x0;

	/**
	 * Constant for State <var>REFRESHING</var>. Showing the
	 * <strong>Refreshing</strong> View while the Widget is refreshing.
	 */
	static final int REFRESHING = 0x2;

	/**
	 * Constant for State <var>RELEASE_TO_REFRESH</var>. Showing the
	 * <strong>Release-to-Refresh</strong> View.
	 */
	static final int RELEASE_TO_REFRESH = 0x1;

	/**
	 * When false, onInterceptTouchEvent returns false at once, so no drag can begin;
	 * disableBounce(-1) sets it.
	 */
	private boolean isBounce = true;

	/**
	 * Set by showScrollView. While a flag is false its zone is painted white, the default listener
	 * just resets, and smoothScrollTo scrolls all the way back instead of holding the zone open.
	 */
	public boolean showTopBounce = false;
	public boolean showTailBounce = false;

	/**
	 * 背景颜色
	 */
	private int backgroundColor;

	/**
	 * 顶部弹跳控件
	 */
	private ScrollZone header;
	/**
	 * 底部弹跳控件
	 */
	private ScrollZone tail;
	/**
	 * 内容区
	 */
	ImpWebView lWebView;

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 当前弹跳模式
	 */
	private int mCurrentMode;

	/**
	 * 判断是否被拉动
	 */
	private boolean mIsBeingDragged = false;

	/**
	 * 初始Y坐标
	 */
	private float mInitialMotionY;

	/**
	 * 滚动对象
	 */
	private Scroller mScroller;

	/**
	 * 判断滑动是否为无效滑动，应用开始移动后，恢复有效状态
	 */
	private boolean noFlashMove = true;

	/**
	 * 前一时刻Y坐标
	 */
	private float mLastMotionY;

	/**
	 * 前一时刻X坐标
	 */
	private float mLastMotionX;

	/**
	 * 当前滑动状体
	 */
	private int mState = PULL_TO_REFRESH;

	/**
	 * 弹跳高度限制
	 */
	private int mHeaderHeight;

	/**
	 * 允许的弹跳模式
	 */
	private int mMode = MODE_BOTH;

	/**
	 * Called on release only when mState is RELEASE_TO_REFRESH; the constructor installs
	 * defaultOnRefreshListener.
	 */
	private OnRefreshListener mOnRefreshListener;

	/**
	 * 弹跳限制 （可拉动范围）
	 */
	private int mScrollViewHeight;

	/**
	 * 触碰允许最小范围 ，滑动时是否为有效滑动
	 */
	private int mTouchSlop;

	/**
	 * 不允许滑动是否禁止
	 */
	private boolean mDisableScrollingWhileRefreshing = true;

	/**
	 * mTopBund 顶部
	 */
	private int mTopBund;

	/**
	 * mBottomBund 底部
	 */
	private int mBottomBund;

	public ScrollView(Context context) {
		super(context);
		mScroller = new Scroller(context);
		setOrientation(LinearLayout.VERTICAL);
		setOnRefreshListener(defaultOnRefreshListener);

		// Each zone is this tall and hidden by a negative margin of the same size, and the two
		// resting bounds below are its negative and positive value.
		mScrollViewHeight = DeviceInfo.getInstance().defaultBounceHeight;

		mTopBund = -mScrollViewHeight;
		mBottomBund = mScrollViewHeight;

		this.context = context;

		// Half the system slop, so a drag is recognised after half the usual distance.
		mTouchSlop = ViewConfiguration.get(this.context)
				.getScaledTouchSlop() / 2;
	}

	/**
	 * If the zone for the current mode is not shown, it only resets. Otherwise it notifies the
	 * page once the scroll has reached mHeaderHeight in the pulled direction; mCurrentMode - 1
	 * maps top mode 1 to zone 0 and bottom mode 2 to zone 1.
	 */
	final OnRefreshListener defaultOnRefreshListener = new OnRefreshListener() {
		public void onRefresh() {
			if (mCurrentMode == MODE_PULL_DOWN_TO_REFRESH && !showTopBounce) {
				onRefreshComplete(mState, ScrollView.this);
			} else if (mCurrentMode == MODE_PULL_UP_TO_REFRESH
					&& !showTailBounce) {
				onRefreshComplete(mState, ScrollView.this);
			} else if ((getScrollY() <= -mHeaderHeight || mCurrentMode != MODE_PULL_DOWN_TO_REFRESH)
					&& (getScrollY() >= mHeaderHeight || mCurrentMode != MODE_PULL_UP_TO_REFRESH))
				onBounceStateChange(mCurrentMode - 1);
		}
	};

	/**
	 * Resets the view passed in, not necessarily this one.
	 */
	public void onRefreshComplete(int state, ScrollView scrollview) {
		scrollview.resetScrollView();
	}

	/**
	 * Zone 0 calls the page's iScroller.onTopRelease and zone 1 onBottomRelease, each with the web
	 * view's name; the script checks the handler exists, so pages without it do nothing. Other
	 * values are ignored.
	 */
	public void onBounceStateChange(int zone) {
		String viewName = lWebView.getViewname();
		switch (zone) {
		case 0:
			lWebView.loadUrl((new StringBuilder(
					"javascript:if(iScroller.onTopRelease){iScroller.onTopRelease('"))
					.append(viewName).append("');}").toString());
			break;
		case 1:
			lWebView.loadUrl((new StringBuilder(
					"javascript:if(iScroller.onBottomRelease){iScroller.onBottomRelease('"))
					.append(viewName).append("');}").toString());
			break;
		default:
			break;
		}
	}

	/**
	 * 清零
	 */
	public void resetScrollView() {
		// Only the zone of the current mode is reset and scrolled back; the other keeps its labels
		// and scroll target.
		mState = PULL_TO_REFRESH;
		mIsBeingDragged = false;
		if (header != null && mCurrentMode == MODE_PULL_DOWN_TO_REFRESH) {
			header.reset();
			backToTop();
		}
		if (tail != null && mCurrentMode == MODE_PULL_UP_TO_REFRESH) {
			tail.reset();
			backToBottom();
		}
	}

	public final void setOnRefreshListener(OnRefreshListener refreshListener) {
		mOnRefreshListener = refreshListener;
	}

	/**
	 * 添加头视图，内容区，尾视图
	 */
	@Override
	public void addView(View webView) {
		// The argument must be an ImpWebView, and Color.parseColor throws IllegalArgumentException
		// for an unrecognised colour string. Children end up in the order header, web view, tail.
		ScrollData mScrollData = Config.getScollData();
		String bgcolor = mScrollData.getBgColor();
		backgroundColor = Color.parseColor(bgcolor);

		// 设置顶部
		header = new ScrollZone(context, MODE_PULL_DOWN_TO_REFRESH,
				mScrollData.getTopReleaseText(), mScrollData.getPullDownText(),
				mScrollData.getLoadingText());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mScrollViewHeight);
		// The negative margin places the header above the visible area; a negative scroll of this
		// layout reveals it.
		params.topMargin = -mScrollViewHeight;

		params.gravity = Gravity.CENTER;
		this.addView(header, 0, params);
		int color = Color.parseColor(mScrollData.getTextColor());
		header.setTextColor(color);
		// 设置内容
		lWebView = (ImpWebView) webView;

		LinearLayout.LayoutParams params_webview = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Weight 1 lets the web view take all space between the two zones.
		params_webview.weight = 1;
		this.addView(lWebView, params_webview);

		// 设置底部
		tail = new ScrollZone(context, MODE_PULL_UP_TO_REFRESH,
				mScrollData.getBottomReleaseText(), mScrollData.getPullUpText(),
				mScrollData.getLoadingText());
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mScrollViewHeight);
		// Places the tail below the bottom edge; a positive scroll reveals it.
		params1.bottomMargin = -mScrollViewHeight;

		params1.gravity = Gravity.CENTER;

		int color_tail = Color.parseColor(mScrollData.getTextColor());
		tail.setTextColor(color_tail);
		this.addView(tail, params1);

		// The header is measured with its own params, height mScrollViewHeight with EXACTLY when
		// positive, so mHeaderHeight equals that height and becomes the release threshold in
		// pullEvent.
		measureView(header);
		mHeaderHeight = header.getMeasuredHeight();
		// Both zones stay hidden until showScrollView makes them visible.
		header.setVisibility(View.GONE);
		tail.setVisibility(View.GONE);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// While refreshing, every event is consumed and ignored, so the zone cannot be dragged.
		if (isRefreshing() && mDisableScrollingWhileRefreshing) {
			return true;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& event.getEdgeFlags() != 0) {
			return false;
		}

		switch (event.getAction()) {

		case MotionEvent.ACTION_MOVE: {
			if (mIsBeingDragged) {
				mLastMotionY = event.getY();

				pullEvent();
				return true;
			}
			break;
		}

		case MotionEvent.ACTION_DOWN: {
			// Claiming the down at an edge makes later moves of the gesture come to this view.
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				return true;
			}
			break;
		}

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {

			if (mIsBeingDragged) {
				mIsBeingDragged = false;

				// Past the threshold, the state becomes REFRESHING, the zone scrolls to its bound
				// and the listener runs; otherwise the zone animates back.
				if (mState == RELEASE_TO_REFRESH && null != mOnRefreshListener) {
					setRefreshingInternal(true);
					mOnRefreshListener.onRefresh();

					return true;

				} else {
					smoothScrollTo();
					return true;
				}
			}
			break;
		}
		}

		return false;
	}

	/**
	 * Content height in pixels is getContentHeight times scale. Example: content 1000 at scale 2
	 * is 2000; scrollY 1200 plus height 800 is 2000, so true. The 2 px allowance covers rounding.
	 */
	public boolean bottomCanBounce() {
		return (int) (lWebView.getContentHeight() * lWebView.getScale()) <= lWebView
				.getScrollY() + lWebView.getHeight() + 2;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {

		if (!isBounce) {
			return false;
		}
		if (isRefreshing() && mDisableScrollingWhileRefreshing) {
			return true;
		}

		final int action = event.getAction();

		if (action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}

		// Once dragging, every move is intercepted, so the web view stops receiving them.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}

		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			if (isReadyForPull()) {

				final float y = event.getY();
				final float diff = y - mLastMotionY;
				final float absDiff = Math.abs(diff);
				final float xabsDiff = Math.abs(event.getX() - mLastMotionX);

				// mLastMotionY stays at the down point until a drag starts, so diff is the total
				// vertical travel since the down. It must beat both the slop and the horizontal
				// travel.
				if (absDiff > mTouchSlop && absDiff > xabsDiff) {

					// A positive diff means the finger moved down, which opens the top zone at the
					// top of the page; a negative one opens the bottom zone only when
					// bottomCanBounce also holds.
					if ((mMode == MODE_PULL_DOWN_TO_REFRESH || mMode == MODE_BOTH)
							&& diff >= 0.0001f && isReadyForPullDown()) {
						if (showTopBounce) {
							header.setBackgroundColor(backgroundColor);
						} else {
							header.setBackgroundColor(Color.WHITE);
						}
						mLastMotionY = y;
						mIsBeingDragged = true;
						mCurrentMode = MODE_PULL_DOWN_TO_REFRESH;
					} else if ((mMode == MODE_PULL_UP_TO_REFRESH || mMode == MODE_BOTH)
							&& diff <= 0.0001f && isReadyForPullUp()
							&& bottomCanBounce()) {

						if (showTailBounce) {
							tail.setBackgroundColor(backgroundColor);
						} else {
							tail.setBackgroundColor(Color.WHITE);
						}
						mLastMotionY = y;
						mIsBeingDragged = true;
						mCurrentMode = MODE_PULL_UP_TO_REFRESH;
					}

				}
			}

			break;
		}

		case MotionEvent.ACTION_DOWN: {

			if (isReadyForPull()) {

				mLastMotionY = mInitialMotionY = event.getY();

				mLastMotionX = event.getX();
				mIsBeingDragged = false;
				noFlashMove = true;

			}
			break;
		}
		}

		// Returning true takes over the gesture from the move on which the drag started.
		return mIsBeingDragged;
	}

	/**
	 * Sets the Y Scroll amount of the Scroll Widget.
	 * 
	 * @param value
	 *            - Y Scroll value.
	 */
	protected final void setHeaderScroll(int value) {
		// Negative values reveal the header and positive values the tail.
		scrollTo(0, value);
	}

	/**
	 * isRefresh 是否刷新完 刷新完归零
	 * 
	 * @return
	 */
	public final boolean isRefreshing() {
		return mState == REFRESHING || mState == MANUAL_REFRESHING;
	}

	/**
	 * pullEvent 拉动事件
	 * 
	 * @return
	 */
	private boolean pullEvent() {
		// The first move of a drag sets the start to the current finger position, so the zone
		// opens from zero rather than jumping by the slop already travelled; each down in
		// onInterceptTouchEvent sets the flag again.
		if (noFlashMove) {
			mInitialMotionY = mLastMotionY;
			noFlashMove = false;
		}
		int oldHeight = getScrollY();
		final int newHeight;
		switch (mCurrentMode) {
		case MODE_PULL_UP_TO_REFRESH:
			// Example: start 500, finger at 300 gives 200 / 2 = 100 in pull-up mode; in pull-down,
			// start 300 and finger at 500 gives -200 / 2 = -100. The clamp keeps a pull from
			// scrolling the wrong way.
			newHeight = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0)
					/ FRICTION);
			break;
		default:
			newHeight = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0)
					/ FRICTION);
			break;
		}
		setHeaderScroll(newHeight);

		if (newHeight != 0) {
			// With mHeaderHeight 150, a scroll of -160 flips to release and turns the arrow;
			// falling back to -150 or less flips back. Returns true on a state change or a moved
			// scroll.
			if (mState == PULL_TO_REFRESH && mHeaderHeight < Math.abs(newHeight)) {
				mState = RELEASE_TO_REFRESH;
				switch (mCurrentMode) {
				case MODE_PULL_DOWN_TO_REFRESH:
					header.releaseToRefresh();
					break;

				case MODE_PULL_UP_TO_REFRESH:
					tail.releaseToRefresh();
					break;
				}

				return true;

			} else if (mState == RELEASE_TO_REFRESH
					&& mHeaderHeight >= Math.abs(newHeight)) {
				mState = PULL_TO_REFRESH;
				switch (mCurrentMode) {
				case MODE_PULL_DOWN_TO_REFRESH:
					header.pullToRefresh();
					break;

				case MODE_PULL_UP_TO_REFRESH:
					tail.pullToRefresh();
					break;
				}

				return true;
			}
		}

		return oldHeight != newHeight;
	}

	/**
	 * Any other mode value leaves the result false.
	 */
	private boolean isReadyForPull() {
		boolean result = false;
		switch (mMode) {
		case MODE_PULL_DOWN_TO_REFRESH:
			result = isReadyForPullDown();
			break;
		case MODE_PULL_UP_TO_REFRESH:
			result = isReadyForPullUp();
			break;
		case MODE_BOTH:
			if (isReadyForPullUp() || isReadyForPullDown()) {
				result = true;
			}
			break;
		}
		return result;
	}

	protected boolean isReadyForPullDown() {
		return lWebView.getScrollY() == 0;
	}

	protected boolean isReadyForPullUp() {
		// True at or past the end of the scaled content, with no allowance, unlike
		// bottomCanBounce.
		return lWebView.getScrollY() >= ((int) (lWebView.getContentHeight() * lWebView.getScale()) - lWebView
				.getHeight());
	}

	/**
	 * REFRESHING makes isRefreshing true, which blocks touches until a reset sets PULL_TO_REFRESH.
	 */
	protected void setRefreshingInternal(boolean doScroll) {
		mState = REFRESHING;

		if (header != null && mCurrentMode == MODE_PULL_DOWN_TO_REFRESH) {
			header.refreshing();
		}
		if (tail != null && mCurrentMode == MODE_PULL_UP_TO_REFRESH) {
			tail.refreshing();
		}

		if (doScroll) {
			smoothScrollTo();
		}
	}

	@Override
	public void computeScroll() {
		// Bottom-mode scrolls are started in negated coordinates, so currY is negated back here.
		// Example: backToBottom from 120 runs currY from -120 to 0, giving scrolls 120 down to 0.
		// postInvalidate keeps this running until the scroller finishes.
		if (mScroller.computeScrollOffset()) {
			int currY = mScroller.getCurrY();
			if (mCurrentMode == MODE_PULL_DOWN_TO_REFRESH) {
				scrollTo(0, currY);
			}
			if (mCurrentMode == MODE_PULL_UP_TO_REFRESH) {
				scrollTo(0, -currY);
			}
			postInvalidate();
		}
	}

	/**
	 * 弹跳归位
	 */
	public void smoothScrollTo() {
		// Example with bound -200: at -150 gap is -50, so the view resets to 0; at -250 gap is 50,
		// so it settles at -200 when the zone is shown, else returns to 0.
		if (mCurrentMode == MODE_PULL_DOWN_TO_REFRESH) {
			int currY = getScrollY();
			int gap = mTopBund - currY;
			if (gap < 0) {
				resetScrollView();
			} else {
				if (currY < mTopBund && !showTopBounce) {
					mScroller.startScroll(0, currY, 0, -currY);
					postInvalidate();
				} else {
					mScroller.startScroll(0, currY, 0, gap);
					postInvalidate();
				}
			}
		} else if (mCurrentMode == MODE_PULL_UP_TO_REFRESH) {
			// Mirrors the top case in negated coordinates: from 250 with bound 200 it starts at
			// -250 and moves 50 to -200, which computeScroll applies as a scroll of 200.
			int currY = getScrollY();
			int gap = currY - mBottomBund;
			if (gap < 0) {
				resetScrollView();
			} else {
				if (currY > mBottomBund && !showTailBounce) {
					mScroller.startScroll(0, -currY, 0, currY);
					postInvalidate();
				} else {
					mScroller.startScroll(0, -currY, 0, gap);
					postInvalidate();

				}
			}
		}
	}

	/**
	 * 回到初始头部
	 */
	public void backToTop() {
		// Uses direct coordinates, matching the top-mode branch of computeScroll.
		int topGap = 0 - getScrollY();
		mScroller.startScroll(0, getScrollY(), 0, topGap);
		postInvalidate();
	}

	/**
	 * 回到初始底部
	 */
	public void backToBottom() {
		int touchDistancey = getScrollY();
		// 底部模式下 computeScroll 以取反的值滚动
		mScroller.startScroll(0, -touchDistancey, 0, touchDistancey);
		postInvalidate();
	}

	/**
	 * Width is measured against an unspecified parent of size 0; height is exact when the params
	 * give a positive height, else the child chooses its own.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * 设置是否弹跳
	 * 
	 * @param flag
	 */
	public void disableBounce(int flag) {
		// -1 disables bouncing, 0 allows only the bottom, 1 only the top; other values change
		// nothing.
		switch (flag) {
		case -1:
			// 不能弹跳
			isBounce = false;
			break;

		case 0:
			// 底部弹跳
			mMode = MODE_PULL_UP_TO_REFRESH;
			break;

		case 1:
			// 顶部弹跳
			mMode = MODE_PULL_DOWN_TO_REFRESH;
			break;

		default:
			break;
		}
	}

	/**
	 * 展示顶部或底部
	 * 
	 * @param flag
	 */
	public void showScrollView(int flag) {
		// 0 shows the header and 1 the tail, each only if mMode allows it; -1 shows every zone
		// mMode allows. Needs addView first, which creates both zones.
		if (flag == 0 && (mMode == MODE_PULL_DOWN_TO_REFRESH || mMode == MODE_BOTH)) {
			header.setVisibility(View.VISIBLE);
			showTopBounce = true;
		} else if (flag == 1 && (mMode == MODE_PULL_UP_TO_REFRESH || mMode == MODE_BOTH)) {
			showTailBounce = true;
			tail.setVisibility(View.VISIBLE);
		} else if (flag == -1 && mMode == MODE_PULL_DOWN_TO_REFRESH) {
			showTopBounce = true;
			header.setVisibility(View.VISIBLE);
		} else if (flag == -1 && mMode == MODE_PULL_UP_TO_REFRESH) {
			showTailBounce = true;
			tail.setVisibility(View.VISIBLE);
		} else if (flag == -1 && mMode == MODE_BOTH) {
			showTopBounce = true;
			showTailBounce = true;
			header.setVisibility(View.VISIBLE);
			tail.setVisibility(View.VISIBLE);
		}
	}

}
