/*
 * Loading layout that drives the inherited bar as a progress arc: pulling grows the arc,
 * refreshing switches the bar's state and reset clears it. Arc growth and the refreshing state
 * apply only in PULL_FROM_START or PULL_FROM_END mode, while reset always applies.
 */
package com.orange.maichong.widget.pullTorefresh.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

public class RotateLoadingLayout extends LoadingLayout {

	/**
	 * Any mode other than the two pull directions leaves the bar untouched on pull and refresh.
	 */
	private PullToRefreshBase.Mode mode;

	public RotateLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.ScrollDirection scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
		this.mode = mode;
	}

	@Override
	public void onLoadingDrawableSet(Drawable imageDrawable) {
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
		if (mode == PullToRefreshBase.Mode.PULL_FROM_START || mode == PullToRefreshBase.Mode.PULL_FROM_END) {
			// Scales 330 by the pull fraction; e.g. 0.5 gives 165.
			bar.setEndRangle(330 * scaleOfLayout);
		}
	}

	@Override
	protected void refreshingImpl() {
		if (mode == PullToRefreshBase.Mode.PULL_FROM_START || mode == PullToRefreshBase.Mode.PULL_FROM_END) {
			bar.setState(true);
		}
	}

	@Override
	protected void resetImpl() {
		bar.resetArc();
	}

	@Override
	protected void pullToRefreshImpl() {
	}

	@Override
	protected void releaseToRefreshImpl() {
	}

}
