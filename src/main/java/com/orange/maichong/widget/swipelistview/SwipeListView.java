/*
 * onInterceptTouchEvent and onTouchEvent both feed one gesture tracker, handleTouch. It records
 * the row under the finger on ACTION_DOWN. Once past the touch slop it decides whether the gesture
 * is a vertical scroll, a host pull or a row slide. It moves the front with the finger, and on
 * release it either settles the slide or reports a tap. Open rows exist only in the opened map,
 * keyed by listener position (adapter position minus wrapper headers), which
 * onChildAttachedToWindow reads to put recycled fronts back in place. Dragging the list, a new
 * adapter or a structural data change closes rows.
 */
package com.orange.maichong.widget.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.orange.maichong.R;
import com.orange.maichong.widget.recyclerview.HeaderAndFooterRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView whose rows slide sideways to uncover actions (47deg SwipeListView style). Each
 * row holds a back view (R.id.back unless swipeBackView says otherwise) under a front view
 * (R.id.front, or swipeFrontView). A horizontal drag moves the front; let go past a quarter of
 * the row it opens so that swipeOffsetLeft (or swipeOffsetRight) of it stays in view, else it
 * falls back. Taps report the tapped view to the listener: on the back of an open row as
 * onClickBackView, anywhere else as onClickFrontView (a tap on an open row's front closes it).
 */
public class SwipeListView extends RecyclerView {

    /**
     * SWIPE_MODE_DEFAULT is what a listener returns from onChangeSwipeMode to keep the list's own
     * swipeMode for that row.
     */
    public static final int SWIPE_MODE_DEFAULT = -1;
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;
    /**
     * The only action passed to onStartOpen.
     */
    public static final int SWIPE_ACTION_REVEAL = 0;

    private int swipeMode = SWIPE_MODE_LEFT;
    private int frontViewId = R.id.front;
    private int backViewId = R.id.back;
    /**
     * The part of the front left in view when a row opens to that side. 0 slides the front fully
     * across.
     */
    private float leftOffset;
    private float rightOffset;
    /**
     * Duration of every open and close animation: the platform's short animation time unless
     * swipeAnimationTime sets it.
     */
    private long animationTime;

    private SwipeListViewListener swipeListViewListener;
    /**
     * 0 lets every row slide, since the 1-based row numbers start at 1.
     */
    private int stationaryPosition;
    private List<Integer> positionList = new ArrayList<>();
    /**
     * pull is the host setting; pulling is per gesture and set once a downward drag starts at the
     * top.
     */
    private boolean pull;
    private boolean pulling;

    /** open rows by listener position; true when opened to the right */
    private final SparseBooleanArray opened = new SparseBooleanArray();

    /**
     * Distance a finger must move before the gesture counts as a move rather than a tap.
     */
    private final int touchSlop;
    private float downX, downY;
    /**
     * Captured on ACTION_DOWN; later events of the same gesture act on this row even after the
     * finger leaves it.
     */
    private View downRow;
    private int downPosition = NO_POSITION;
    /**
     * swiping is true once the gesture has been taken as a row slide. moved is true once it can no
     * longer be a tap.
     */
    private boolean swiping;
    private boolean moved;
    /**
     * Edge flags, so onFirstListItem and onLastListItem fire once on arrival at an edge, not on
     * every scroll step.
     */
    private boolean isFirstItem, isLastItem;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        animationTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
            swipeMode = a.getInt(R.styleable.SwipeListView_swipeMode, swipeMode);
            frontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, frontViewId);
            backViewId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, backViewId);
            leftOffset = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
            rightOffset = a.getDimension(R.styleable.SwipeListView_swipeOffsetRight, 0);
            // getInteger takes an int default, hence the cast from the stored long.
            animationTime = a.getInteger(R.styleable.SwipeListView_swipeAnimationTime, (int) animationTime);
            a.recycle();
        }
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Dragging the list slides every open row closed before rows move under their
                // positions.
                if (newState == SCROLL_STATE_DRAGGING) {
                    closeOpenedItems();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                reportListEdges();
            }
        });
    }

    public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
        this.swipeListViewListener = swipeListViewListener;
    }

    /**
     * Rows numbered (from 1, as shown) up to this number do not slide, e.g. 2 keeps a
     * pull-to-refresh header row and a list header in place.
     */
    public void setStationaryPosition(int stationaryPosition) {
        this.stationaryPosition = stationaryPosition;
    }

    /**
     * More rows that do not slide, by the same 1-based row number.
     */
    public void setPositionList(List<Integer> positionList) {
        // A null list becomes an empty one, so canSwipe's contains check always has a list to
        // read.
        this.positionList = positionList == null ? new ArrayList<Integer>() : positionList;
    }

    /**
     * Set when the list sits in a pull-to-refresh view: a drag that starts at the top of the list
     * and goes down is then the host's pull, and rows do not slide until resetPullState.
     */
    public void setPull(boolean pull) {
        this.pull = pull;
    }

    public void resetPullState() {
        pulling = false;
    }

    /**
     * The host has reloaded the rows: open rows close at once, without sliding back.
     */
    public void notifyRefreshComplete() {
        // Skips the onStartClose and onClosed callbacks. Cancelling a running animation also drops
        // its end action, so no late onOpened or onClosed follows. Only rows on screen are reset
        // here; others get translation 0 when attached, because opened is now empty.
        opened.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View front = getChildAt(i).findViewById(frontViewId);
            if (front != null) {
                front.animate().cancel();
                front.setTranslationX(0);
            }
        }
    }

    public void closeOpenedItems() {
        // Keys are copied first because closeItem deletes from opened, which would shift the
        // indices of a live loop.
        int[] positions = new int[opened.size()];
        for (int i = 0; i < opened.size(); i++) {
            positions[i] = opened.keyAt(i);
        }
        for (int position : positions) {
            closeItem(position);
        }
    }

    /**
     * Slides the row at this (listener) position back if it is open.
     */
    public void closeItem(int position) {
        if (opened.indexOfKey(position) < 0) {
            return;
        }
        // The direction is read before the entry is deleted, for the callbacks.
        boolean wasRight = opened.get(position);
        opened.delete(position);
        View row = findRowByPosition(position);
        if (swipeListViewListener != null) {
            swipeListViewListener.onStartClose(position, wasRight);
        }
        // A row on screen reports onClosed when its animation ends. A row off screen has nothing
        // to animate and reports at once.
        if (row != null) {
            animateFront(row.findViewById(frontViewId), 0, position, false, wasRight);
        } else if (swipeListViewListener != null) {
            swipeListViewListener.onClosed(position, wasRight);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer moves to the new adapter, and open state is cleared because its positions
        // belonged to the old data.
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        opened.clear();
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        // A recycled row keeps its front where the last row left it
        View front = child.findViewById(frontViewId);
        if (front != null) {
            int position = toListPosition(getChildAdapterPosition(child));
            // Header and footer rows map to NO_POSITION, which is not in opened, so they sit at 0.
            front.setTranslationX(opened.indexOfKey(position) >= 0 ? openedTranslation(child, opened.get(position)) : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        handleTouch(e);
        // Once a row slides, the touch stays with it instead of scrolling the list
        return swiping || super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (handleTouch(e)) {
            return true;
        }
        return super.onTouchEvent(e);
    }

    /**
     * Follows one gesture; returns true while it slides a row or when it ended as a tap.
     */
    private boolean handleTouch(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Matching event time means this is the same down already handled, so the gesture
                // state is not reset.
                if (e.getEventTime() == lastDownTime) {
                    return false; // seen already in onInterceptTouchEvent
                }
                lastDownTime = e.getEventTime();
                downX = e.getX();
                downY = e.getY();
                swiping = false;
                moved = false;
                pulling = false;
                downRow = findChildViewUnder(e.getX(), e.getY());
                // Wrapper header and footer rows get NO_POSITION, so the move and up cases ignore
                // them.
                downPosition = downRow == null ? NO_POSITION : toListPosition(getChildAdapterPosition(downRow));
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (downRow == null || downPosition == NO_POSITION) {
                    return false;
                }
                float deltaX = e.getX() - downX;
                float deltaY = e.getY() - downY;
                if (!swiping) {
                    // Any motion past the slop in either axis rules out a tap for the rest of the
                    // gesture.
                    if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                        moved = true;
                    }
                    // A mainly vertical move is left to the list. At the top with pull set, a
                    // downward move belongs to the host's pull, and pulling then blocks sliding
                    // and tapping.
                    if (Math.abs(deltaY) > touchSlop && Math.abs(deltaY) > Math.abs(deltaX)) {
                        if (pull && deltaY > 0 && isAtTop()) {
                            pulling = true;
                        }
                        return false;
                    }
                    // Example with slop 16: dx 30 and dy 10 is horizontal, and if canSwipe allows
                    // it the row starts sliding.
                    if (Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > Math.abs(deltaY) && !pulling
                            && canSwipe(downPosition, deltaX)) {
                        swiping = true;
                        if (getParent() != null) {
                            // Keeps ancestors, such as a pull-to-refresh host, from taking the
                            // rest of the gesture.
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        if (swipeListViewListener != null) {
                            // Dragging an open row starts a close; otherwise an open toward the
                            // drag side, right when deltaX is positive.
                            if (opened.indexOfKey(downPosition) >= 0) {
                                swipeListViewListener.onStartClose(downPosition, opened.get(downPosition));
                            } else {
                                swipeListViewListener.onStartOpen(downPosition, SWIPE_ACTION_REVEAL, deltaX > 0);
                            }
                        }
                    } else {
                        return false;
                    }
                }
                View front = downRow.findViewById(frontViewId);
                if (front != null) {
                    // Translation is measured from where the front sat at ACTION_DOWN. Example:
                    // row width 1000, leftOffset 200, open left gives start -800; a drag of +300
                    // gives -500, inside the clamp of -800 to 0.
                    float start = opened.indexOfKey(downPosition) >= 0 ? openedTranslation(downRow, opened.get(downPosition)) : 0;
                    float x = clampTranslation(downPosition, start + deltaX, downRow.getWidth());
                    front.setTranslationX(x);
                    if (swipeListViewListener != null) {
                        swipeListViewListener.onMove(downPosition, x);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (downRow == null || downPosition == NO_POSITION) {
                    return false;
                }
                if (swiping) {
                    swiping = false;
                    finishSwipe(e.getX() - downX);
                    return true;
                }
                // Only a gesture that never passed the slop and was not a pull counts as a tap.
                if (!moved && !pulling) {
                    moved = true;
                    onTap(e.getX(), e.getY());
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (swiping) {
                    swiping = false;
                    // Settling with a zero delta is never far, so an open row returns to open and
                    // a closed row returns to 0.
                    finishSwipe(0);
                }
                moved = true;
                return false;
            }
            default:
                return false;
        }
    }

    /**
     * No event time is negative, so the first ACTION_DOWN is never taken as already seen.
     */
    private long lastDownTime = -1;

    private void finishSwipe(float deltaX) {
        int position = downPosition;
        View front = downRow.findViewById(frontViewId);
        boolean wasOpen = opened.indexOfKey(position) >= 0;
        boolean wasRight = wasOpen && opened.get(position);
        // Example: in a 1000 wide row a release beyond 250 either way is far.
        boolean far = Math.abs(deltaX) > downRow.getWidth() / 4f;
        if (wasOpen) {
            // An open row closes only on a far drag back toward its closed side. Otherwise it
            // animates back to open and reports onOpened again.
            if (far && ((wasRight && deltaX < 0) || (!wasRight && deltaX > 0))) {
                opened.delete(position);
                animateFront(front, 0, position, false, wasRight);
            } else {
                animateFront(front, openedTranslation(downRow, wasRight), position, true, wasRight);
            }
        } else if (far && canSwipe(position, deltaX)) {
            boolean right = deltaX > 0;
            opened.put(position, right);
            animateFront(front, openedTranslation(downRow, right), position, true, right);
        } else {
            animateFront(front, 0, position, false, false);
        }
    }

    private void onTap(float x, float y) {
        if (swipeListViewListener == null) {
            return;
        }
        View front = downRow.findViewById(frontViewId);
        View back = downRow.findViewById(backViewId);
        int position = downPosition;
        // On an open row, a tap the slid front does not cover lands on the back.
        if (opened.indexOfKey(position) >= 0 && front != null && back != null && !isOverFront(front, x, y)) {
            swipeListViewListener.onClickBackView(position, findTappedId(back, x, y));
        } else if (opened.indexOfKey(position) >= 0) {
            closeItem(position);
        } else {
            View target = front != null ? front : downRow;
            // A tap on a view that has its own click listener is left to that view, and no
            // onClickFrontView is reported.
            if (!clickedItself(target, x, y)) {
                swipeListViewListener.onClickFrontView(position, findTappedId(target, x, y));
            }
        }
    }

    /**
     * Whether a view under (x, y), from this one down, handles its clicks itself: the tap is its.
     */
    private boolean clickedItself(View view, float x, float y) {
        if (view.hasOnClickListeners()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are scanned from last to first, so the child drawn on top wins. Only that
            // one branch is followed.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && contains(child, x, y)) {
                    return clickedItself(child, x, y);
                }
            }
        }
        return false;
    }

    /**
     * The id of the innermost view with an id under (x, y), given in list coordinates.
     */
    private int findTappedId(View root, float x, float y) {
        // Starts from the root's id, which is returned when no child with an id lies under the
        // point.
        int id = root.getId();
        View view = root;
        while (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            View hit = null;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && contains(child, x, y)) {
                    hit = child;
                    break;
                }
            }
            if (hit == null) {
                break;
            }
            if (hit.getId() != View.NO_ID) {
                id = hit.getId();
            }
            view = hit;
        }
        return id;
    }

    private boolean contains(View child, float x, float y) {
        Rect rect = new Rect();
        child.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(child, rect);
        // The child's own horizontal translation is added, so a slid front is tested where it is
        // drawn.
        rect.offset((int) child.getTranslationX(), 0);
        return rect.contains((int) x, (int) y);
    }

    private boolean isOverFront(View front, float x, float y) {
        return contains(front, x, y);
    }

    private void animateFront(final View front, float to, final int position, final boolean open, final boolean right) {
        // With no front view nothing animates and no end callback is sent.
        if (front == null) {
            return;
        }
        front.animate().translationX(to).setDuration(animationTime).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (swipeListViewListener != null) {
                    if (open) {
                        swipeListViewListener.onOpened(position, right);
                    } else {
                        swipeListViewListener.onClosed(position, right);
                    }
                }
            }
        });
    }

    private float openedTranslation(View row, boolean right) {
        // Example: width 1000 with leftOffset 200 gives -800; with rightOffset 200 gives 800.
        return right ? row.getWidth() - rightOffset : -row.getWidth() + leftOffset;
    }

    /**
     * Keeps the front between closed and open on the sides the row's mode allows.
     */
    private float clampTranslation(int position, float x, int width) {
        int mode = rowSwipeMode(position);
        // A side the mode does not allow gets a limit of 0, so the front cannot pass its closed
        // place that way.
        float min = (mode == SWIPE_MODE_LEFT || mode == SWIPE_MODE_BOTH) ? -width + leftOffset : 0;
        float max = (mode == SWIPE_MODE_RIGHT || mode == SWIPE_MODE_BOTH) ? width - rightOffset : 0;
        return Math.max(min, Math.min(max, x));
    }

    private boolean canSwipe(int position, float deltaX) {
        // Row numbers count the wrapper's header rows and start at 1. With one header, listener
        // position 0 is row 2, held still by setStationaryPosition(2).
        int row = toAdapterPosition(position) + 1;
        if (row <= stationaryPosition || positionList.contains(row)) {
            return false;
        }
        // An open row may always move, so it can be dragged closed whatever its mode.
        if (opened.indexOfKey(position) >= 0) {
            return true;
        }
        int mode = rowSwipeMode(position);
        return mode == SWIPE_MODE_BOTH || (mode == SWIPE_MODE_LEFT && deltaX < 0) || (mode == SWIPE_MODE_RIGHT && deltaX > 0);
    }

    private int rowSwipeMode(int position) {
        int mode = swipeListViewListener == null ? SWIPE_MODE_DEFAULT : swipeListViewListener.onChangeSwipeMode(position);
        return mode == SWIPE_MODE_DEFAULT ? swipeMode : mode;
    }

    private boolean isAtTop() {
        View first = getChildCount() > 0 ? getChildAt(0) : null;
        // An empty list counts as at the top, and so does one whose first row is fully in view
        // below the top padding.
        return first == null || (getChildAdapterPosition(first) == 0 && first.getTop() >= getPaddingTop());
    }

    private int headerCount() {
        Adapter adapter = getAdapter();
        return adapter instanceof HeaderAndFooterRecyclerViewAdapter ? ((HeaderAndFooterRecyclerViewAdapter) adapter).getHeaderViewsCount() : 0;
    }

    /**
     * Adapter position to listener position; NO_POSITION for the wrapper's header and footer rows.
     */
    private int toListPosition(int adapterPosition) {
        if (adapterPosition == NO_POSITION) {
            return NO_POSITION;
        }
        Adapter adapter = getAdapter();
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            HeaderAndFooterRecyclerViewAdapter wrapper = (HeaderAndFooterRecyclerViewAdapter) adapter;
            int position = adapterPosition - wrapper.getHeaderViewsCount();
            int innerCount = wrapper.getItemCount() - wrapper.getHeaderViewsCount() - wrapper.getFooterViewsCount();
            // Example with 1 header, 5 items and 1 footer: adapter position 0 gives NO_POSITION, 3
            // gives 2, and 6 gives NO_POSITION.
            return position >= 0 && position < innerCount ? position : NO_POSITION;
        }
        return adapterPosition;
    }

    private int toAdapterPosition(int listPosition) {
        return listPosition + headerCount();
    }

    private View findRowByPosition(int position) {
        ViewHolder holder = findViewHolderForAdapterPosition(toAdapterPosition(position));
        return holder == null ? null : holder.itemView;
    }

    private void reportListEdges() {
        // Positions here are raw adapter positions, header and footer rows included.
        if (swipeListViewListener == null || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        // The flag clears once the first row leaves view, so a later return reports again.
        if (isFirstItem) {
            isFirstItem = first == 0;
        } else if (first == 0) {
            isFirstItem = true;
            swipeListViewListener.onFirstListItem();
        }
        if (isLastItem) {
            isLastItem = last >= layoutManager.getItemCount() - 1;
        } else if (last >= 0 && last >= layoutManager.getItemCount() - 1) {
            isLastItem = true;
            swipeListViewListener.onLastListItem();
        }
    }

    /**
     * Range changes are not handled, so content updated in place leaves rows open.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            listChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            listChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            listChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            listChanged();
        }
    };

    /**
     * Rows moved under their positions: nothing stays open.
     */
    private void listChanged() {
        // Listener positions may now point at other items, so every open row closes without
        // animation before the listener is told.
        notifyRefreshComplete();
        if (swipeListViewListener != null) {
            swipeListViewListener.onListChanged();
        }
    }
}
