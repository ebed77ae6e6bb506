/*
 * A ListView with a pull-down refresh header and a pull-up load-more footer. onTouchEvent tracks
 * vertical finger movement: at the top it grows the header's height, and at the bottom the
 * footer's bottom margin, each by the movement divided by OFFSET_RADIO. On release it starts a
 * refresh or a load past a threshold, then animates back through one shared Scroller driven by
 * computeScroll. The caller gets onRefresh or onLoadMore and answers with stopRefresh or
 * stopLoadMore. With sliding delete on, touches go first to the SlideView under the finger.
 */
package com.caldanor.gsp.imp.frameworkhd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.R;

/**
 * 下拉刷新、上拉加载更多的列表。
 * 列表头部始终有一行刷新头（即使关闭下拉刷新也在），所以点击位置 = 数据下标 + 1。
 * setSlidingDelete(true) 时，横向滑动交给条目（SlideView）处理，用于滑动删除。
 */
public class MyListView extends ListView {

	/** 刷新/加载回调，把列表本身传回，同一个监听可以服务多个列表（按 getId() 区分） */
	public interface IXListViewListener {
		public void onRefresh(MyListView listView);

		public void onLoadMore(MyListView listView);
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过该距离(px)松手即加载更多
	private static final float OFFSET_RADIO = 1.8f; // 手指移动距离与头/脚伸出距离之比

	/**
	 * −1 means no gesture is being tracked; the next event then sets the reference position.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * Tells computeScroll whether the Scroller currently drives the header height or the footer
	 * margin.
	 */
	private int mScrollBack;
	private IXListViewListener mListViewListener;

	// 刷新头
	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintText;
	private TextView mHeaderTimeText;
	/**
	 * This is the pull distance needed to arm a refresh and the height the header rests at while
	 * refreshing.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 加载更多
	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintText;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	// 滑动删除
	private boolean mSlidingDelete = false;
	private SlideView mFocusedSlideView;

	public MyListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = (LinearLayout) inflater.inflate(R.layout.my_listview_header, null);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView
				.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintText = (TextView) mHeaderView
				.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeText = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// The value is read from the layout params, so the header content needs a fixed height in
		// its layout; WRAP_CONTENT or MATCH_PARENT would yield a negative constant.
		mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
		// Added as a non-selectable header, it occupies position 0 even when pull refresh is off.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.my_listview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView
				.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintText = (TextView) mFooterView
				.findViewById(R.id.xlistview_footer_hint_textview);
		addFooterView(mFooterView, null, false);
		// 加载更多默认关闭，由调用者拿到第一页数据后打开
		setPullLoadEnable(false);
	}

	/** 打开或关闭下拉刷新（刷新头这一行仍然保留） */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE, not GONE, so the header row keeps its place.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** 打开或关闭上拉加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			// Turning loading off also ends any load in progress, so a later enable can start a
			// new one.
			mPullLoading = false;
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			setFooterState(STATE_NORMAL);
			mFooterContent.setVisibility(View.VISIBLE);
			// 点击“查看更多”也能加载
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/** 刷新结束，收起刷新头 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
		// The header state is reset even when no refresh was active, restoring the arrow and hint.
		setHeaderState(STATE_NORMAL);
	}

	/** 加载更多结束 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeText.setText(time);
	}

	/** 条目为 SlideView 时打开，横向滑动由条目处理 */
	public void setSlidingDelete(boolean slidingDelete) {
		mSlidingDelete = slidingDelete;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mSlidingDelete && slideItem(ev)) {
			return true;
		}

		if (mLastY == -1) {
			// Raw screen coordinates stay steady while the growing header moves the list itself.
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a 90 px downward move at the top adds 90 / 1.8 = 50 px to the header.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Position 0 on screen means the header row is visible; once it has height, upward
			// moves go here too and shrink it. Likewise the last position is the footer, and once
			// its margin is above 0, downward moves lower it again.
			if (getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)
					&& mEnablePullRefresh && !mPullRefreshing) {
				// 在顶部下拉：伸出刷新头
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)
					&& mEnablePullLoad && !mPullLoading) {
				// 在底部上拉：拉高加载更多
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// 抬起或取消
			mLastY = -1;
			// On release with the header showing, a header taller than its full height starts a
			// refresh once; the header then animates to its resting height.
			if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh(this);
					}
				}
				resetHeaderHeight();
			}
			// A footer pulled more than 50 px starts load-more, and the margin always springs back
			// to 0.
			if (getFooterBottomMargin() > 0) {
				if (mEnablePullLoad && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The list's own scrolling still gets every event the sliding item did not take.
		return super.onTouchEvent(ev);
	}

	/**
	 * 把触摸事件交给按下处的 SlideView。条目正在横向滑动时返回 true，
	 * 此时列表自身收到一次取消，既不滚动也不触发点击。
	 */
	private boolean slideItem(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mFocusedSlideView = null;
			// pointToPosition counts the header row, and subtracting the first visible position
			// turns it into a child index.
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				View item = getChildAt(position - getFirstVisiblePosition());
				if (item instanceof SlideView) {
					mFocusedSlideView = (SlideView) item;
				}
			}
		}
		if (mFocusedSlideView != null && mFocusedSlideView.onRequireTouchEvent(ev)) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			// Dropping the tracked Y makes the next vertical move start fresh instead of jumping
			// by the distance moved sideways.
			mLastY = -1;
			return true;
		}
		return false;
	}

	private void startLoadMore() {
		// Guards against a second call while loading, since both a release and a footer click can
		// start a load.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore(this);
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Negative heights from an upward pull are clamped to 0.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY
					: STATE_NORMAL);
		}
		// setSelection(0) keeps the list scrolled to the header while it grows.
		setSelection(0);
	}

	/** 刷新头回弹：刷新中停在完整高度，否则收起 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		// While refreshing, a header at or below full height is left as it is; only an overpull is
		// pulled back.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		// Example: while refreshing, a height of 200 with a full height of 120 animates by −80
		// over 400 ms. When not refreshing, the header animates to 0.
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mScrollBack = SCROLL_BACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void setHeaderState(int state) {
		// Repeating the same state is skipped, so the text and arrow are not reset on every move.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintText.setText(R.string.loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			// 箭头朝下表示继续下拉，朝上表示松开即可刷新
			mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
			mHeaderHintText.setText(state == STATE_READY ? R.string.release_to_refresh
					: R.string.pull_to_refresh);
		}
		mHeaderState = state;
	}

	/**
	 * The footer's pulled height is the bottom margin of its content, which lifts the content
	 * above the list bottom. The cast requires that content to sit in a LinearLayout.
	 */
	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		if (margin < 0) {
			margin = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent
				.getLayoutParams();
		lp.bottomMargin = margin;
		mFooterContent.setLayoutParams(lp);
	}

	private void updateFooterHeight(float delta) {
		int height = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// The state is chosen from the unclamped sum, while the clamped value is stored.
			setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLL_BACK_FOOTER;
			// Animates from the current margin down to 0.
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	/**
	 * Unlike the header, the footer keeps no current state, so every call updates its views.
	 */
	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterHintText.setVisibility(View.INVISIBLE);
			mFooterProgressBar.setVisibility(View.VISIBLE);
		} else {
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHintText.setVisibility(View.VISIBLE);
			mFooterHintText.setText(state == STATE_READY ? R.string.load_full
					: R.string.get_more);
		}
	}

	@Override
	public void computeScroll() {
		// Runs during drawing. Each step writes the Scroller's Y into whichever target mScrollBack
		// names and posts another frame until the animation ends.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLL_BACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
}
