/*
 * Shows a paged article reader with three recycled ArticlePageView children at positions -1, 0 and
 * 1 around the visible area; position 0 is bound to readers[currentIndex]. Loaded pages arrive as
 * groups, which are kept in readerGroups, flattened into readers and indexed by page id in
 * apiById. A drag scrolls the container directly. On release, startSettleScroll picks a target,
 * computeScroll animates to it, and when the animation ends the positions rotate and
 * notifyPageChanged rebinds the views. The page views exist only after the first measure pass,
 * which creates them and replays any article info and readers stored earlier.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.bean.ArticleReader;
import com.orange.maichong.bean.FontSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleReaderContainer extends ViewGroup {

	/**
	 * Index into readers of the page at position 0. It starts at 1, and canScroll treats 1 and
	 * readers.size()-2 as the first and last pages, so the outer entries act as edges;
	 * setCurrentPosition keeps off them when they have no ArticleApi.
	 */
	private int currentIndex = 1;
	private String sdInfo;
	private int articleCount;
	private ArticleReaderListener listener;
	private Scroller scroller;
	private ArticlePageView.TextListener pageListener;
	private VelocityTracker velocityTracker;
	private int xVelocity;
	private ScrollDirection scrollDirection;
	/**
	 * hasNext and hasBefore are set from outside; they let paging reach the edge entries and gate
	 * onReachEnd and onReachStart. needsScroll turns true only when a move event actually
	 * scrolled, so a plain tap never starts a settle.
	 */
	private boolean hasNext, hasBefore, needsScroll;
	private boolean hasSdText;
	private List<ArticleReader> readers = new ArrayList<ArticleReader>();
	/**一次全屏滚动开始时的位置*/
	private int baseScrollX;
	/**滚动的累计距离(正负代表滚动方向)*/
	private int totalDx;
	/**滚动的累计距离的绝对值*/
	private int absDx;
	private int viewWidth, viewHeight;
	private PointF lastPoint;
	private boolean nightTheme;
	/**
	 * Groups in reading order, as passed to the load methods. Only setArticleReader creates this
	 * list, so it must run before any method that adds, replaces or rebuilds groups.
	 */
	private List<List<ArticleReader>> readerGroups;
	private FontSize fontSize;
	private List<ArticlePageView> pageViews;
	/**
	 * Maps a group's page id to its ArticleApi; containsPage uses it to tell a reload of a known
	 * group from a new one.
	 */
	private Map<String, ArticleApi> apiById = new HashMap<String, ArticleApi>();

	public ArticleReaderContainer(Context context) {
		super(context);
		pageListener = sd -> onSdChanged(sd);
		needsScroll = false;
	}

	public ArticleReaderContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		pageListener = sd -> onSdChanged(sd);
		needsScroll = false;
	}

	public ArticleReaderContainer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		pageListener = sd -> onSdChanged(sd);
		needsScroll = false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutPages();
	}

	private void layoutPages() {
		for (int i = 0; i < 3; i++) {
			// Each child sits one width per position from the scroll origin, so position 0 always
			// covers the visible area. Example: width 1080 and scrollX 2160 put positions -1, 0
			// and 1 at left edges 1080, 2160 and 3240.
			final int l = getScrollX() + (pageViews.get(i).getPosition() * viewWidth);
			pageViews.get(i).layout(l, 0, l + viewWidth, viewHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		measureChildren(widthMeasureSpec, heightMeasureSpec);
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();

		if (getChildCount() == 0) {
			createPageViews();
		}
	}

	public void setFontSize(FontSize fontSize) {
		this.fontSize = fontSize;
	}

	public void setArticleInfo(int articleCount, String sdInfo) {
		this.articleCount = articleCount;
		this.sdInfo = sdInfo;

		if (pageViews != null && pageViews.size() == 3) {
			for (int i = 0; i < 3; i++) {
				pageViews.get(i).setArticleCount(articleCount);
				pageViews.get(i).setSd(sdInfo);
			}
		}
	}

	public void enableDarkTheme() {
		nightTheme = true;
		if (pageViews != null && pageViews.size() >= 3) {
			for (int i = 0; i < 3; i++) {
				pageViews.get(i).setTheme(true);
			}
		}
	}

	public void disableDarkTheme() {
		nightTheme = false;
		if (pageViews != null && pageViews.size() >= 3) {
			for (int i = 0; i < 3; i++) {
				pageViews.get(i).setTheme(false);
			}
		}
	}

	private void startSettleScroll() {
		if (!needsScroll) {
			return;
		}
		int destination = getStopScroll();
		if (scroller == null) {
			scroller = new Scroller(getContext());
		}
		//滚动到终点
		scroller.startScroll(getScrollX(), 0, destination - getScrollX(), 0, 200);
		invalidate();
	}

	private void scrollToPrevPage() {
		if (!canScroll(-100)) {
			return;
		}
		scrollDirection = ScrollDirection.RIGHT;
		final int destination = baseScrollX - viewWidth;
		if (scroller == null) {
			scroller = new Scroller(getContext());
		}
		scroller.startScroll(getScrollX(), 0, destination - getScrollX(), 0, 200);
		invalidate();
	}

	private void scrollToNextPage() {
		if (!canScroll(100)) {
			return;
		}
		scrollDirection = ScrollDirection.LEFT;
		final int destination = baseScrollX + viewWidth;
		if (scroller == null) {
			scroller = new Scroller(getContext());
		}
		scroller.startScroll(getScrollX(), 0, destination - getScrollX(), 0, 200);
		invalidate();
	}


	private void setXVelocity(MotionEvent event) {
		if(velocityTracker == null) {
			// Retrieve a new VelocityTracker object to watch the velocity of a motion.
			velocityTracker = VelocityTracker.obtain();
		}
		// Add a user's movement to the tracker.
		velocityTracker.addMovement(event);
		velocityTracker.computeCurrentVelocity(1000);
		xVelocity = (int) velocityTracker.getXVelocity();
	}

	private int getStopScroll() {
		int offset = getScrollX() - baseScrollX;
		// A drag past one sixth of the width, or a fling faster than 2000 px/s, turns the page if
		// a neighbour is available; otherwise the view returns to baseScrollX. Example with width
		// 1080 (threshold 180): offset 200 goes LEFT to base+1080, offset 100 at -2500 px/s also
		// goes LEFT, and offset 100 moving slowly returns.
		if ((offset > 0 && offset >= viewWidth/6 || xVelocity < -2000)  && hasNextAvailable()) {
			scrollDirection = ScrollDirection.LEFT;
		} else if (offset > 0 && offset < viewWidth/6) {
			scrollDirection = ScrollDirection.RETURN_LEFT;
		} else if ((offset < 0 && offset <= -viewWidth/6 || xVelocity > 2000) && hasPrevAvailable()) {
			scrollDirection = ScrollDirection.RIGHT;
		} else {
			scrollDirection = ScrollDirection.RETURN_RIGHT;
		}

		int destination;
		switch (scrollDirection) {
			case LEFT :
				destination = baseScrollX + viewWidth;
				break;
			case RIGHT :
				destination = baseScrollX - viewWidth;
				break;
			case RETURN_LEFT :
				destination = baseScrollX;
				break;
			case RETURN_RIGHT :
				destination = baseScrollX;
				break;
			default :
				destination = baseScrollX - viewWidth;
		}
		return destination;
	}

	@Override
	public void computeScroll() {
		// computeScroll runs on each draw. While the scroller is active it moves to the next frame
		// and invalidates to request another.
		if (scroller != null && scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			invalidate();
		} else if (scroller != null && ! scroller.computeScrollOffset()){
			scroller = null;
			baseScrollX = getScrollX();
			applyDirection();
			updateIndex();
			layoutPages();
			notifyPageChanged();
			scrollDirection = null;
		}
	}

	// 设置当前进度的监听
	public void setListener(ArticleReaderListener listener) {
		this.listener = listener;
	}

	/**
	 * LEFT (moved to the next page) lowers every position by one and RIGHT raises it, wrapping
	 * between -1 and 1, so the view that slid in becomes position 0.
	 */
	private void applyDirection() {
		if (scrollDirection == ScrollDirection.LEFT) {
			for (int i = 0; i < 3; i++) {
				int position = pageViews.get(i).getPosition();
				pageViews.get(i).setPosition(position == -1 ? 1 : position - 1);
			}
		} else if (scrollDirection == ScrollDirection.RIGHT) {
			for (int i = 0; i < 3; i++) {
				int position = pageViews.get(i).getPosition();
				pageViews.get(i).setPosition(position == 1 ? -1 : position + 1);
			}
		}
	}

	private void updateIndex() {
		if (scrollDirection == ScrollDirection.LEFT) {
			currentIndex++;
		} else if (scrollDirection == ScrollDirection.RIGHT) {
			currentIndex--;
		}
	}

	public void addNextPage(final List<ArticleReader> readers) {
		// A new group replaces the current last entry of readers with its own entries; a group
		// whose page id is already known triggers a full rebuild instead.
		if (!containsPage(readers)) {
			this.readers.remove(this.readers.size() - 1);
			this.readers.addAll(readers);
			registerPage(readers);
			addGroup(readers);

			notifyPageChanged();
		} else {
			rebuildReaders(readers);
		}
	}

	private void addGroup(final List<ArticleReader> readers) {
		this.readerGroups.add(readers);
	}

	private void insertGroupFirst(final List<ArticleReader> readers) {
		this.readerGroups.add(0, readers);
	}

	public void setArticleReader(final List<ArticleReader> readers) {
		apiById.clear();
		// Resets all group state and starts again at index 1, with this list as the only group.
		readerGroups = new ArrayList<List<ArticleReader>>();
		this.readers.clear();
		this.readers.addAll(readers);

		currentIndex = 1;
		registerPage(readers);
		addGroup(readers);
		notifyPageChanged();
	}

	public void updatePage(final List<ArticleReader> readers) {
		if (containsPage(readers)) {
			// rebuildReaders uses the new list only for this flattening; replaceGroup then stores
			// it so later rebuilds keep it.
			rebuildReaders(readers);
			replaceGroup(readers);
		}
	}

	private void replaceGroup(final List<ArticleReader> readers) {
		for (int i = 0; i < readerGroups.size(); i++) {
			if (getPageId(readerGroups.get(i)).equals(getPageId(readers))) {
				readerGroups.set(i, readers);
				break;
			}
		}
	}

	private void registerPage(final List<ArticleReader> readers) {
		if (readers != null && readers.size() > 0 && getPageId(readers) != null) {
			apiById.put(getPageId(readers), getPageApi(readers));
		}
	}

	private boolean containsPage(final List<ArticleReader> readers) {
		if (readers != null && readers.size() > 0 && getPageId(readers) != null) {
			return apiById.containsKey(getPageId(readers));
		} else {
			return false;
		}
	}

	public void addPrevPage(final List<ArticleReader> readers) {
		// Known groups, or an empty reader list, rebuild instead; otherwise the first entry is
		// replaced by the new group's entries.
		if (containsPage(readers) || this.readers.size() <= 0) {
			rebuildReaders(readers);
		} else {
			this.readers.remove(0);
			this.readers.addAll(0, readers);
			registerPage(readers);
			insertGroupFirst(readers);

			notifyPageChanged();
		}
	}

	public void prependPages(final List<ArticleReader> readers) {
		if (containsPage(readers)) {
			rebuildReaders(readers);
		} else {
			if (readers.size() > 0 && this.readers.size() > 0) {
				this.readers.remove(0);
			}
			this.readers.addAll(0, readers);
			registerPage(readers);

			// With one front entry removed, n new entries move the same page n-1 places later.
			// Example: index 3 and a group of 5 give index 7.
			currentIndex = currentIndex + readers.size() - 1;
			insertGroupFirst(readers);

			// 插入前当前页位于第一页时刷新页面
			if (currentIndex == readers.size() - 1) {
				notifyPageChanged();
			}
		}
	}

	private void rebuildReaders(final List<ArticleReader> readers) {
		final String pageId = getPageId(readers);
		this.readers.clear();
		for (int i = 0; i < readerGroups.size(); i++) {
			List<ArticleReader> group = readerGroups.get(i);
			// The passed list stands in for the group with the same page id in this pass only;
			// readerGroups still holds the old list.
			if (getPageId(group).equals(pageId)) {
				group = readers;
			}

			// Entries without an ArticleApi survive only at the two ends. Every group but the
			// first loses such a leading entry, and every group but the last loses such a trailing
			// one if it has more than one entry. These removals change the group lists themselves.
			if (i != 0 && group.size() > 0 && group.get(0).getArticleApi() == null) {
				group.remove(0);
			}

			if (i != readerGroups.size() - 1 && group.size() > 1 && group.get(group.size() - 1).getArticleApi() == null) {
				group.remove(group.size() - 1);
			}
			this.readers.addAll(group);
		}
		notifyPageChanged();
	}

	private String getPageId(final List<ArticleReader> readers) {
		String pageId = "";
		if (readers != null) {
			for (ArticleReader reader : readers) {
				if (reader.getArticleApi() != null && !TextUtils.isEmpty(reader.getArticleApi().getId())) {
					pageId = reader.getArticleApi().getId();
					break;
				}
			}
		}
		return pageId;
	}

	private ArticleApi getPageApi(final List<ArticleReader> readers) {
		ArticleApi api = null;
		if (readers != null) {
			for (ArticleReader reader : readers) {
				if (reader.getArticleApi() != null && !TextUtils.isEmpty(reader.getArticleApi().getId())) {
					api = reader.getArticleApi();
					break;
				}
			}
		}
		return api;
	}

	public void appendPages(final List<ArticleReader> readers) {
		if (containsPage(readers)) {
			rebuildReaders(readers);
		} else {
			this.readers.remove(this.readers.size() - 1);
			this.readers.addAll(readers);
			registerPage(readers);
			addGroup(readers);

			// 如果append时，当前页在原有的最后一页，则append之后也要notify
			if (currentIndex == this.readers.size() - readers.size()) {
				notifyPageChanged();
			}
		}
	}

	// 通知当前页的当前章节以及总章节数
	private void notifyCurrentPage() {
		if (readers != null && readers.size() > currentIndex) {
			if (currentIndex < 0) {
				currentIndex = 0;
			}
			if (listener != null && readers.get(currentIndex).getArticleApi() != null) {
				listener.onPageInfo(readers.get(currentIndex).getTotal(), readers.get(currentIndex).getPosition(),
						readers.get(currentIndex).getArticleApi());
			} else if (listener != null) {
				listener.onPageInfo(1, 1, readers.get(currentIndex).getArticleApi());
			}
		}
	}

	// 通知分页信息变化，在当前页改变，页面渲染时
	private void notifyPageChanged() {
		// Reports the shown page. It fires onReachStart within one entry of the start, or
		// onReachEnd within one of the end, when more content exists there, but not while settling
		// back. Then each view is bound to readers[currentIndex + position].
		if (listener != null && currentIndex >= 0 && currentIndex < readers.size()) {
			listener.onPageShown(readers.get(currentIndex).getArticleApi());
		}
		// 达到起点或终点
		if (currentIndex <= 1 && hasBefore && listener != null &&
				scrollDirection != ScrollDirection.RETURN_LEFT && scrollDirection != ScrollDirection.RETURN_RIGHT) {
			listener.onReachStart();
		} else if (currentIndex >= readers.size()-2 && hasNext && listener != null &&
				scrollDirection != ScrollDirection.RETURN_LEFT && scrollDirection != ScrollDirection.RETURN_RIGHT) {
			listener.onReachEnd();
		}

		if (pageViews != null && pageViews.size() == 3) {
			for (int i = 0; i < 3; i++) {
				// Out-of-range neighbours at the ends are skipped and keep whatever they showed
				// before.
				final int position = currentIndex + pageViews.get(i).getPosition();
				if (position >= 0 && position < readers.size()) {
					pageViews.get(i).setArticle(readers.get(position), fontSize);
				}
			}
			notifyCurrentPage();
		}
	}

	// 按偏移量调整当前序号(位置)
	public void setCurrentPosition(int currentIndex) {
		this.currentIndex += currentIndex;

		// If the shifted index lands on an end entry without an ArticleApi, it moves one step
		// inward. Example: index 1 with offset -1 gives 0, which becomes 1 again. readers must not
		// be empty.
		if (readers.get(0).getArticleApi() == null && this.currentIndex == 0) {
			this.currentIndex = 1;
		} else if (readers.get(readers.size() - 1).getArticleApi() == null
				&& this.currentIndex == readers.size() - 1) {
			this.currentIndex = readers.size() - 2;
		}
		notifyPageChanged();
	}

	private void onSdChanged(String sd) {
		// While a page reports non-empty text, dispatchTouchEvent passes touches to the children
		// instead of paging.
		hasSdText = !TextUtils.isEmpty(sd);

		if (listener != null) {
			listener.onSdChanged(sd);
		}
	}

	// 根据滑动方向和分页状态，是否可以滑动左右翻页
	private boolean canScroll(int dx) {
		// 位于第一页并试图向右翻，first标志
		if ((! hasBefore && dx <= 0) && currentIndex == 1) {
			return false;
		}
		// 位于最后一页并试图向左翻，last标志
		if ((! hasNext && dx >= 0) && currentIndex == readers.size()-2) {
			return false;
		}
		// Index 0 and the last index are hard limits whatever the flags say. Example with 10
		// entries: at index 8 without hasNext, any dx of 0 or more is refused.
		if (currentIndex <= 0 && dx <= 0) {
			return false;
		}
		if (currentIndex >= readers.size() - 1 && dx >= 0) {
			return false;
		}
		return true;
	}

	// 下一页是否有内容
	private boolean hasNextAvailable() {
		// The next entry must also not be the final entry; it then counts if it has an ArticleApi
		// or hasNext is set. Example with 10 entries: index 7 may move on, index 8 may not.
		if (readers == null || currentIndex + 1 >= readers.size() || currentIndex + 1 >= readers.size() - 1) {
			return false;
		} else {
			return readers.get(currentIndex + 1).getArticleApi() != null || hasNext;
		}
	}

	// 上一页是否有内容
	private boolean hasPrevAvailable() {
		if (currentIndex - 1 >= readers.size()) {
			return false;
		} else {
			return currentIndex > 0 && readers.get(currentIndex - 1).getArticleApi() != null || hasBefore;
		}
	}

	public void setHasBefore(boolean hasBefore) {
		this.hasBefore = hasBefore;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	private void createPageViews() {
		pageViews = new ArrayList<ArticlePageView>();
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		for (int i = 0; i < 3; i++) {
			ArticlePageView view = new ArticlePageView(getContext());
			view.setLayoutParams(lp);
			// Positions start as -1, 0 and 1, and applyDirection only rotates them, so one view is
			// always at position 0 for getCurrentView.
			view.setPosition(i - 1);
			addView(view);
			view.setTheme(nightTheme);
			view.setListener(pageListener);
			pageViews.add(view);
		}

		if (articleCount != 0) {
			setArticleInfo(articleCount, sdInfo);
		}

		if (readers != null && readers.size() > 0) {
			rebuildReaders(readers);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean dispatched = true;

		// A selected current view has its selection cleared and the event dispatched normally.
		// Otherwise the current view always sees the event first through its own onTouchEvent.
		if (getCurrentView().isSelected()) {
			// 此前选中过 则放弃 重新判断
			getCurrentView().setSelected(false);
			dispatched = super.dispatchTouchEvent(ev);
		} else {
			getCurrentView().onTouchEvent(ev);

			// Page text, a pointer index above 1 or a running animation send the event through
			// normal dispatch. Otherwise the container pages by itself and reports the event as
			// handled.
			if (hasSdText || ev.getActionIndex() > 1 || (scroller != null && ! scroller.isFinished())) {
				dispatched = super.dispatchTouchEvent(ev);
			} else {
				PointF point = new PointF();
				point.x = ev.getX();
				point.y = ev.getY();
				switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN :
						absDx = 0;
						totalDx = 0;
						lastPoint = point;
						break;
					case MotionEvent.ACTION_MOVE :
						// totalDx is positive when the finger has moved left overall, toward the
						// next page. The view follows each step only while canScroll allows that
						// total.
						totalDx += lastPoint.x - point.x;
						absDx += Math.abs(lastPoint.x - point.x);
						setXVelocity(ev);
						if (canScroll(totalDx)) {
							needsScroll = true;
							scrollBy((int) (lastPoint.x - point.x), 0);
						}
						if (absDx > 30 && listener != null) {
							listener.onPageDragged();
						}
						lastPoint = point;
						invalidate();
						break;
					case MotionEvent.ACTION_UP :
						startSettleScroll();
						needsScroll = false;
						// 移动小于30 判定为点击
						if (absDx < 30) {
							// A tap in the right third pages forward and one in the left third
							// pages back, unless a page view claims it through consumeTouch.
							if(ev.getX() > getMeasuredWidth() * 2 / 3){
								// 点击右侧
								if (! consumeTouch()) {
									scrollToNextPage();
									listener.onPageDragged();
								}
							} else if (ev.getX() < getMeasuredWidth() / 3) {
								if (!consumeTouch()) {
									scrollToPrevPage();
									listener.onPageDragged();
								}
							} else {
								// 点击中间
								if (! consumeTouch()) {
									listener.onTapCenter();
								}
							}
						}
						break;
				}
			}
		}

		return dispatched;
	}

	private ArticlePageView getCurrentView() {
		for (ArticlePageView view : pageViews) {
			if (view.getPosition() == 0) {
				return view;
			}
		}

		return null;
	}

	/**
	 * Gives the tap to the first page view with touch enabled: its flag is cleared and true is
	 * returned, so no paging or centre tap follows.
	 */
	private boolean consumeTouch() {
		for (ArticlePageView view : pageViews) {
			if (view.isTouchEnabled()) {
				view.setTouch(false);
				return true;
			}
		}
		return false;
	}

	/**
	 * LEFT and RIGHT turn the page forward and back. RETURN_LEFT and RETURN_RIGHT settle back to
	 * baseScrollX after a short drag and suppress the reach callbacks.
	 */
	enum ScrollDirection {
		LEFT, RIGHT, RETURN_LEFT, RETURN_RIGHT
	}

	// 阅读进度与翻页事件的监听
	public interface ArticleReaderListener {
		void onPageInfo(int total, int position, ArticleApi api);

		void onPageBlank();

		void onPageShown(final ArticleApi api);

		void onPageRefresh();

		void onSdChanged(String sd);

		void onReachStart();

		void onReachEnd();

		void onTapCenter();

		/**
		 * Called on each move after a drag passes 30 px, and after any side-third tap that no page
		 * view claims.
		 */
		void onPageDragged();
	}

}
