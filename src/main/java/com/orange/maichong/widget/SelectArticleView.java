/*
 * Scroll view that also lets the user slide a row's front panel sideways to reveal actions behind
 * it. On touch down dispatchTouchEvent finds the touched row, on move it drags the front panel by
 * rewriting its margins, and on release settleScroll starts a Scroller toward fully closed or
 * fully open. computeScroll applies the Scroller each frame and, when it finishes, snaps the panel
 * and animates the other open rows closed. The panel's right margin is the slide offset, and the
 * static maxScrollLength, taken from the touched row, is shared with SelectArticleContain to judge
 * whether a row is open.
 */
package com.orange.maichong.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

public class SelectArticleView extends ScrollView{
	private enum ScrollState{
		SCROLL_CLOSE, SCROLL_OPEN
	}
	
	private SelectArticleContain articleContain;
	private MatchArticleItem selectedItem;
	
	private View frontView;
	private Scroller scroller;
	private ScrollState scrollState;
	
	/**
	 * Screen y of this view, cached on the first hit test and used to shift global rectangles into
	 * touch coordinates.
	 */
	private int viewTop;	
	private int scrollDistance;
	private float downX;
	private boolean touchingItem=false;

	private final int baseScrollLength = 200;
	
	
	/**
	 * 当前条目可滑动的最大距离*/
	private static int maxScrollLength = 200;
	
	private FrameLayout.LayoutParams frontParams;
	
	//预设滑动动画时长
	private int scrollDuration = baseScrollLength;

	public SelectArticleView(Context context) {
		this(context, null);		
	}
	
	public SelectArticleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SelectArticleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}
	
	private boolean hitTestItem(int x, int y){
		boolean isViewUnderTouch = false;
		for(int i=0;articleContain!=null && i<articleContain.getChildCount();i++){
			Rect rect = new Rect();
			View v = articleContain.getChildAt(i);
			v.getGlobalVisibleRect(rect);
			rect.right = Math.abs(rect.right);
			if (viewTop == 0) getViewTop();
			// Touch coordinates are relative to this view while getGlobalVisibleRect is in screen
			// space, so the view's screen top is subtracted.
			rect.top -= viewTop;
			rect.bottom -= viewTop;
			if (rect.contains(x, y)){
				selectedItem=articleContain.getArticleItemList().get(i);
				frontView = selectedItem.getFrontView();
				maxScrollLength=articleContain.getArticleItemList().get(i).getMaxScrollWidth();
				// The selected row and its maximum slide width are recorded either way, but
				// dragging is only enabled if the item is editable.
				isViewUnderTouch= selectedItem.isEditable();
				break;
			}
		}
		return isViewUnderTouch;
	}
	
	public void setSelectArticleContain(SelectArticleContain articleContain){
		this.articleContain=articleContain;
	}
		
	public void openItem(View v){
		if (frontParams != null){
			if (scroller == null)
				scroller = new Scroller(getContext());
			scrollState = ScrollState.SCROLL_OPEN;
			frontView = v;
			//计算当前左侧面板的偏移量 在计算一下动画大概时长 防止拖到一半后后再松手 这样不同断点滚动的时长不会一样
			float fraction = (maxScrollLength-frontParams.rightMargin) * 1.0f/maxScrollLength;
			int duration = (int) (fraction * scrollDuration);
			scroller.startScroll(frontParams.rightMargin, 0, maxScrollLength-frontParams.rightMargin, 0, duration);
			invalidate();
		}
	}
	
	private void getViewTop(){
		int[] r = new int[2];
		getLocationOnScreen(r);
		viewTop = r[1];
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x=(int) ev.getX();
		int y=(int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scrollDistance=0;
			touchingItem=hitTestItem(x, y);
			if(touchingItem){
				downX=x;
				if (frontView!=null) frontParams=(android.widget.FrameLayout.LayoutParams) frontView.getLayoutParams();				
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left, which widens the right margin and slides the
			// panel left.
			float deltaX=downX-x;
			if(touchingItem && frontView!=null && frontParams!=null){				
				// The new offset is clamped to 0..maxScrollLength; margins are set as (-offset, 0,
				// offset, 0) so the panel shifts while keeping its width.
				if(frontParams.rightMargin + deltaX < 0)
				{
					frontParams.setMargins(0, 0, 0, 0);
					frontView.setLayoutParams(frontParams);
				}
				else if(frontParams.rightMargin + deltaX > maxScrollLength)
				{
					frontParams.setMargins(-maxScrollLength, 0, maxScrollLength, 0);
					frontView.setLayoutParams(frontParams);
				}
				else
					{
					// Example: a right margin of 50 and a 30 px leftward move give margins (-80,
					// 0, 80, 0); downX is then reset so the next move applies only its own
					// distance.
					frontParams.setMargins((int)(-frontParams.rightMargin-deltaX), 0, (int)(frontParams.rightMargin+deltaX), 0);
					frontView.setLayoutParams(frontParams);
				}	
				invalidate();
				downX=x;
			}
			scrollDistance += Math.abs(deltaX);
			break;
		case MotionEvent.ACTION_UP:
			settleScroll();
			touchingItem=false;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * 根据当前的右边距来判断应该展开还是收缩,这里处理方式比较简单，我们只做大部分展开和大部分收缩的处理，并未使用惯性速度来作为判断
	 * <br/>未滚动到一半的时候我们视作收缩处理,否则展开,并开始执行动画
	 */
	private void settleScroll(){
		if(frontView==null || frontParams==null)
			return;
		// An existing scroller means an animation is still running; computeScroll sets it back to
		// null when it ends.
		if(scroller!=null)
			return;
		if (scroller == null)
			scroller = new Scroller(getContext());			
		
		// Less than half open closes, otherwise it opens: with maxScrollLength 200, a margin of 60
		// closes over 60 ms and a margin of 150 opens the remaining 50 px over 50 ms.
		if (frontParams.rightMargin<maxScrollLength/2)
		{
			scrollState=ScrollState.SCROLL_CLOSE;
			//计算当前左侧面板的偏移量 在计算一下动画大概时长 防止拖到一半后后再松手 这样不同断点滚动的时长不会一样
			float fraction = frontParams.rightMargin * 1.0f/maxScrollLength;
			int duration = (int) (fraction * scrollDuration);
			scroller.startScroll(frontParams.rightMargin, 0, -frontParams.rightMargin, 0, duration);
		}
		else
		{
			scrollState=ScrollState.SCROLL_OPEN;
			//计算当前左侧面板的偏移量 在计算一下动画大概时长 防止拖到一半后后再松手 这样不同断点滚动的时长不会一样
			float fraction = (maxScrollLength-frontParams.rightMargin) * 1.0f/maxScrollLength;
			int duration = (int) (fraction * scrollDuration);
			scroller.startScroll(frontParams.rightMargin, 0, maxScrollLength-frontParams.rightMargin, 0, duration);
		}
		invalidate();
	}
	
	@Override
	public void computeScroll() {
		//根据Scroller的进度移动前景面板
		if (scroller!=null && scroller.computeScrollOffset() && frontView!=null && frontParams !=null)
		{
			int offSet=scroller.getCurrX();
			frontParams.setMargins(-offSet, 0, offSet, 0);
			frontView.setLayoutParams(frontParams);
			// Invalidating schedules another draw, which calls computeScroll again until the
			// Scroller finishes.
			invalidate();
		}
		else if(scroller!=null && ! scroller.computeScrollOffset() && frontView!=null && frontParams !=null)
		{
			//滚动结束 固定到收起或展开的位置
			if(scrollState==ScrollState.SCROLL_CLOSE)
				frontParams.setMargins(0, 0, 0, 0);
			else
				frontParams.setMargins(-maxScrollLength, 0, maxScrollLength, 0);						
			frontView.setLayoutParams(frontParams);
			closeOtherItems(frontView);
			// Clearing scroller and frontView ends this animation and lets the next settleScroll
			// start a new one.
			scroller=null;
			frontView=null;
			
		}
	}
	
	private void closeOtherItems(View mOpenedItem){
		//收起除当前条目以外所有已展开的条目
		if(articleContain!=null)
		{
			// Rows are read from the item list by child index, which relies on
			// SelectArticleContain adding and removing items and child views together.
			for (int i = 0; i < articleContain.getChildCount(); i++) {
					
					//找到Item的前景面板
					View frontView = articleContain.getArticleItemList().get(i).getFrontView();
					//获取前景面板的LayoutParams
					FrameLayout.LayoutParams params = (LayoutParams) frontView.getLayoutParams();
					
					//不是当前打开的FrontView,而且前景面板处于打开状态
					if (mOpenedItem != frontView && params.rightMargin > 0) {
						
						ValueAnimator animator = ValueAnimator.ofInt(params.rightMargin, 0);
						animator.addUpdateListener(animation -> applyAnimatedMargin(params, frontView, animation));
						animator.start();
					}				
			}
		}
	}
	
	/**
	 * Runs on each animation frame with the current value; like the drag code, it sets it as a
	 * negative left and positive right margin.
	 */
	static void applyAnimatedMargin(FrameLayout.LayoutParams params, View view, ValueAnimator animator) {
		int margin = (Integer) animator.getAnimatedValue();
		params.setMargins(-margin, 0, margin, 0);
		view.setLayoutParams(params);
	}
	
	
	/**
	 * Read by SelectArticleContain.isItemOpen; the value is whatever the most recently hit-tested
	 * row reported.
	 */
	public static int getMaxScrollLength(){
		return maxScrollLength;
	}
}
