/*
 * Plugs a sticky-headers list into the pull-to-refresh base so it can be pulled vertically. The
 * base obtains the inner list from createRefreshableView; on API 9 and above that list also
 * forwards each over-scroll to OverScrollHelper together with its own scroll range. The two
 * readiness checks inspect the wrapped list's visible children to decide whether the list rests at
 * its top or bottom edge, and fall back to fixed answers when the adapter is empty or a lookup
 * throws.
 */
package com.orange.garlalor.pullTorefresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

import com.orange.maichong.widget.pullTorefresh.OverScrollHelper;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PullToRefreshStickyListView extends PullToRefreshBase<StickyListHeadersListView> {

	/**
	 * Used from API 9, where overScrollBy exists; it keeps the list's normal over-scroll result
	 * and additionally reports each call to OverScrollHelper for this outer view.
	 */
	@TargetApi(9)
	final class InternalScrollViewSDK9 extends StickyListHeadersListView {

		public InternalScrollViewSDK9(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
					maxOverScrollY, isTouchEvent);

			OverScrollHelper.overScrollBy(PullToRefreshStickyListView.this, deltaX, scrollX, deltaY, scrollY, getScrollRange(), isTouchEvent);

			return returnValue;
		}

		/**
		 * How much taller the first child is than the padded viewport, never below 0; e.g. child
		 * 1200 px, view 1000 px with 20 top and 30 bottom padding gives 1200 - 950 = 250. With no
		 * children it is 0.
		 */
		private int getScrollRange() {
			int scrollRange = 0;
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				scrollRange = Math.max(0, child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
			}
			return scrollRange;
		}
	}

	public PullToRefreshStickyListView(Context context) {
		super(context);
	}

	public PullToRefreshStickyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshStickyListView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshStickyListView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	@Override
	public final ScrollDirection getPullToRefreshScrollDirection() {
		return ScrollDirection.VERTICAL;
	}

	@Override
	protected StickyListHeadersListView createRefreshableView(Context context, AttributeSet attrs) {
		StickyListHeadersListView scrollView;
		// Below API 9 a plain list is used, so over-scroll is not forwarded.
		if (Build.VERSION.SDK_INT >= 9) {
			scrollView = new InternalScrollViewSDK9(context, attrs);
		} else {
			scrollView = new StickyListHeadersListView(context, attrs);
		}
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		boolean flag = false;
		try{
			Adapter adapter = refreshableView.getAdapter();
			if (null != adapter && !adapter.isEmpty()) {
				int firstPos = refreshableView.getWrappedList().getFirstVisiblePosition();
				if (firstPos <= 1) {
					View firstVisibleChild = refreshableView.getWrappedList().getChildAt(0);
					if (firstVisibleChild != null) {
						return firstVisibleChild.getTop() >= refreshableView.getWrappedList().getTop();
					}
				}
				return flag;
			}
		}catch(Exception e){
			e.printStackTrace();
			return flag;
		}
		// Empty adapter: ready unless the first header is scrolled above the list top
		try{
			refreshableView.getWrappedList().getHeaderViewsCount();
			// With no child, getChildAt returns null and getTop throws; the empty catch then lets
			// the method return true.
			View firstVisibleChild = refreshableView.getWrappedList().getChildAt(0);
			int childTop = firstVisibleChild.getTop();
			int listTop = refreshableView.getWrappedList().getTop();
			return childTop >= listTop ? true : false;
		}catch(Exception e){
			
		}
		return true;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		boolean flag = false;
		Adapter adapter = refreshableView.getAdapter();
		if (null == adapter || adapter.isEmpty()) {
			try {
				int headViewCount = refreshableView.getWrappedList().getHeaderViewsCount();
				View childView = refreshableView.getWrappedList().getChildAt(headViewCount - 1);
				if (childView.getBottom() > refreshableView.getBottom()) {
					return flag;
				}
			} catch (Exception e) {
			}
			return true;
		}
		int lastItemPosition = refreshableView.getWrappedList().getCount() - 1;
		int lastVisiblePosition = refreshableView.getWrappedList().getLastVisiblePosition();
		// Ready once the last or second-to-last position is visible; e.g. count 20 accepts last
		// visible 18 or 19.
		if (lastVisiblePosition >= lastItemPosition - 1) {
			// Converts the list position to a child index; e.g. first visible 12 and last visible
			// 19 gives child 7.
			int childIndex = lastVisiblePosition - refreshableView.getWrappedList().getFirstVisiblePosition();
			View lastVisibleChild = refreshableView.getWrappedList().getChildAt(childIndex);
			if (lastVisibleChild != null) {
				return lastVisibleChild.getBottom() <= refreshableView.getWrappedList().getBottom();
			}
		}
		return flag;
	}
}
