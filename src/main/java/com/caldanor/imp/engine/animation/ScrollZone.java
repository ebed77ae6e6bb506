/*
 * Builds one pull zone by inflating a layout with a text label, an arrow image and a progress bar
 * into itself, then switches them among the pull, release and loading looks as the scroll view
 * calls its methods. Passing the release threshold turns the arrow 180 degrees over 250 ms,
 * dropping back under it turns the arrow back, and each turn holds its end angle. The mode picks
 * the arrow image: pull-up gets the up arrow and every other value the down arrow.
 */
package com.caldanor.imp.engine.animation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldanor.imp.api.Res;

public class ScrollZone extends FrameLayout {

	static final long DEFAULT_ROTATION_ANIMATION_DURATION = 250L;

	private final TextView mHeaderText;
	private final ImageView mHeaderImage;
	private final ProgressBar mHeaderProgress;

	private final Animation mRotateAnimation, mResetRotateAnimation;

	private String mPullLabel;
	private String mRefreshingLabel;
	private String mReleaseLabel;

	public ScrollZone(Context context, int mode, String releaseLabel,
			String pullLabel, String refreshingLabel) {
		super(context);
		// Inflating with this as root attaches the layout here, so the views below are looked up
		// through ids resolved by Res.
		ViewGroup headerView = (ViewGroup) LayoutInflater.from(context)
				.inflate(Res.getLayoutID("plugin_scroll_pull_to_refresh_header"), this);
		mHeaderText = (TextView) headerView
				.findViewById(Res.getWidgetID("pull_to_refresh_text"));
		mHeaderImage = (ImageView) headerView
				.findViewById(Res.getWidgetID("pull_to_refresh_image"));
		mHeaderProgress = (ProgressBar) headerView
				.findViewById(Res.getWidgetID("pull_to_refresh_progress"));

		final Interpolator interpolator = new LinearInterpolator();
		// Both turns pivot on the image centre, and fillAfter keeps the arrow at its end angle
		// until the next animation.
		mRotateAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(interpolator);
		mRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		mRotateAnimation.setFillAfter(true);

		mResetRotateAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mResetRotateAnimation.setInterpolator(interpolator);
		mResetRotateAnimation
				.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		mResetRotateAnimation.setFillAfter(true);

		mReleaseLabel = releaseLabel;
		mPullLabel = pullLabel;
		mRefreshingLabel = refreshingLabel;

		switch (mode) {
		case ScrollView.MODE_PULL_UP_TO_REFRESH:
			mHeaderImage.setImageResource(Res.getDrawableID("plugin_scroll_pulltorefresh_up_arrow"));
			break;
		case ScrollView.MODE_PULL_DOWN_TO_REFRESH:
		default:
			mHeaderImage.setImageResource(Res.getDrawableID("plugin_scroll_pulltorefresh_down_arrow"));
			break;
		}
	}

	public void reset() {
		mHeaderText.setText(mPullLabel);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
	}

	public void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
		// Clearing first replaces any reverse turn still running.
		mHeaderImage.clearAnimation();
		mHeaderImage.startAnimation(mRotateAnimation);
	}

	/**
	 * INVISIBLE keeps the arrow's space, so the label does not shift while the spinner shows.
	 */
	public void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		mHeaderImage.clearAnimation();
		mHeaderImage.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置下拉刷新
	 */
	public void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
		// Turns the arrow from -180 back to 0, undoing releaseToRefresh.
		mHeaderImage.clearAnimation();
		mHeaderImage.startAnimation(mResetRotateAnimation);
	}

	public void setTextColor(int color) {
		mHeaderText.setTextColor(color);
	}

}
