/*
 * ListView that adds a circular progress footer and reports vertical swipe direction. Each
 * constructor adds the footer unless MeizuUtil.hasSmartBar is set, and enables fading scrollbars;
 * on smartisan devices over-scroll is switched off. Callers drive the footer through
 * setScrollValue, setRefreshing and reset. onTouchEvent records the touch start and, whenever a
 * move drifts 300 px vertically from it, updates the top flag and notifies the OnScrollFx listener
 * before normal list handling.
 */
package com.orange.garlalor.pullTorefresh.internal;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import utils.DeviceUtil;
import utils.MeizuUtil;

import com.orange.maichong.widget.CircularProgressBar;

public class MainListView extends ListView {
	CircularProgressBar footerView;

	public MainListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addFootView(context);
		setScrollbarFadingEnabled(true);
	}

	public MainListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addFootView(context);
		setScrollbarFadingEnabled(true);
	}

	public MainListView(Context context) {
		super(context);
		addFootView(context);
		setScrollbarFadingEnabled(true);
	}

	/**
	 * When MeizuUtil.hasSmartBar is set, no footer is created and footerView stays null;
	 * setScrollValue, reset and setRefreshing then do nothing.
	 */
	private void addFootView(Context context) {
		boolean hasSmartBar = MeizuUtil.hasSmartBar;
		if (Build.MANUFACTURER.equalsIgnoreCase("smartisan")) {
			this.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		if (!hasSmartBar) {
			footerView = new CircularProgressBar(context);
			// Full width and 45 dp high, converted to pixels.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, DeviceUtil.dp2px(context, 45));
			footerView.setLayoutParams(layoutParams);
			addFooterView(footerView);
		}
	}

	public void setScrollValue(float percent) {
		if (footerView != null) {
			// The value is passed on unchanged.
			footerView.setEndRangle(percent);
		}
	}

	public void reset() {
		if (footerView != null) {
			footerView.resetArc();
		}
	}

	public void setRefreshing() {
		if (footerView != null) {
			footerView.setState(true);
		}
	}

	/**
	 * Starts false; set true after a downward move of at least 300 px and false after an upward
	 * one, read through getScroll.
	 */
	private boolean top = false;
	private float lastX = 0;
	private float lastY = 0;

	public boolean getScroll() {
		return top;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Deltas are measured from the touch start, or from the last point that crossed the threshold.
			float dx = ev.getX() - lastX;
			float dy = ev.getY() - lastY;
			// Moving the baseline lets each further 300 px trigger again; e.g. down at y=100, move
			// to 420 gives dy 320, the baseline becomes 420 and top turns true, while a later move
			// to 500 gives dy 80 and changes nothing.
			if (Math.abs(dy) >= 300) {
				lastX = ev.getX();
				lastY = ev.getY();
			}
			// A vertical move of 300 px or more flips the scroll direction state
			if (dy >= 300) {
				top = true;
				if (onScrollFx != null) {
					onScrollFx.scrollFX(top);
				}
			} else if (dy <= -300) {
				top = false;
				if (onScrollFx != null) {
					onScrollFx.scrollFX(top);
					
				}
			}
			break;
		default:
			break;
		}
		// Every event still reaches ListView, so scrolling and clicks behave as usual.
		return super.onTouchEvent(ev);
	}

	/**
	 * May be null; both callbacks check before calling.
	 */
	private OnScrollFx onScrollFx;

	public void setOnScrollFx(OnScrollFx listener) {
		onScrollFx = listener;
	}

	public interface OnScrollFx {
		public void scrollFX(boolean isTop);
	}
}
