package com.orange.maichong.widget.swipelistview;

/**
 * Callbacks of a SwipeListView (47deg style). Positions are those of the list's own adapter (rows
 * a HeaderAndFooterRecyclerViewAdapter adds around it are not counted).
 */
public interface SwipeListViewListener {

    void onOpened(int position, boolean toRight);

    void onClosed(int position, boolean fromRight);

    void onListChanged();

    void onMove(int position, float x);

    void onStartOpen(int position, int action, boolean right);

    void onStartClose(int position, boolean right);

    /**
     * A tap on a closed row, or on the front of an open one; viewId is the id of the innermost
     * view with an id under the finger (the front view's own id when no child has one).
     */
    void onClickFrontView(int position, int viewId);

    /**
     * A tap on the uncovered back of an open row; viewId as for onClickFrontView.
     */
    void onClickBackView(int position, int viewId);

    void onDismiss(int[] reverseSortedPositions);

    /**
     * The swipe mode of the row (SwipeListView.SWIPE_MODE_*); SWIPE_MODE_DEFAULT keeps the list's.
     */
    int onChangeSwipeMode(int position);

    void onChoiceChanged(int position, boolean selected);

    void onChoiceStarted();

    void onChoiceEnded();

    void onFirstListItem();

    void onLastListItem();
}
