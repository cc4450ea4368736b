/*
 * Holds one container child whose content is the current page's fragment; showPage swaps it
 * through the adapter's fragment manager. onInterceptTouchEvent watches touches, and once a
 * vertical move passes the touch slop in a direction canPull allows, the layout takes the gesture.
 * onTouchEvent then drags the container at half the finger's distance. On release the page changes
 * if the drag passed the threshold; otherwise the container animates back. setAdapter has to be
 * called first, since with no adapter every touch is ignored.
 */
package widget.pulltonextlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.orange.garlalor.R;

/**
 * Shows one page (fragment) of its adapter at a time. Pulling down when the page is scrolled to
 * its top goes to the page before, pulling up at its bottom to the page after; a pull shorter
 * than a quarter of the height springs back.
 */
public class PullToNextLayout extends FrameLayout {

    /**
     * Divides the finger's travel, so the page moves half as far. The threshold is checked on the
     * divided distance, so a page change needs finger travel of half the height.
     */
    private static final float FRICTION = 2f;

    private final FrameLayout pageContainer;
    private final int touchSlop;
    private PullToNextAdapter adapter;
    private int position;
    private OnItemSelectListener onItemSelectListener;
    private float downY;
    private boolean pulling;

    public PullToNextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pageContainer = new FrameLayout(context);
        // A replace transaction needs a container id, which this resource id supplies.
        pageContainer.setId(R.id.pull_to_next_page);
        addView(pageContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(PullToNextAdapter adapter, int position) {
        this.adapter = adapter;
        // Shows the page right away; the listener is not told of this first page. position has to
        // be within the adapter's range.
        showPage(position);
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.onItemSelectListener = onItemSelectListener;
    }

    /** Shows the page at once, so the page is there when the listener is told of it. */
    private void showPage(int position) {
        this.position = position;
        // Allowing state loss lets a page change happen after the activity has saved its state, at
        // the cost of that change not being restored.
        adapter.getFragmentManager().beginTransaction()
                .replace(pageContainer.getId(), adapter.getItem(position))
                .commitNowAllowingStateLoss();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (adapter == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // downY is shared with onTouchEvent. Resetting pulling makes each gesture start
                // undecided.
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && canPull(dy)) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        // Returning true steals the rest of the gesture from the page, which then receives a
        // cancel.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null) {
            return false;
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claims a down that no child took, so the following moves reach this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && Math.abs(dy) > touchSlop && canPull(dy)) {
                    pulling = true;
                }
                if (pulling) {
                    // Moving back past the start, or into a direction where pulling is not
                    // allowed, holds the page at rest instead of dragging it the other way.
                    pageContainer.setTranslationY(canPull(dy) ? dy / FRICTION : 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a completed up can change the page, never a cancel. On a 1200 px layout the
                // threshold is 300 page px, which is more than 600 px of finger travel.
                if (pulling && ev.getActionMasked() == MotionEvent.ACTION_UP && canPull(dy)
                        && Math.abs(dy / FRICTION) > getHeight() / 4f) {
                    // Positive dy is a pull down, to the page before; canPull has already checked
                    // that this page exists.
                    showPage(dy > 0 ? position - 1 : position + 1);
                    // Reset without animation, since the new page replaces the dragged one.
                    pageContainer.setTranslationY(0);
                    if (onItemSelectListener != null) {
                        onItemSelectListener.onSelectItem(position, pageContainer);
                    }
                } else {
                    pageContainer.animate().translationY(0);
                }
                pulling = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * Down needs a page before and the page at its top; up a page after and the page at its end.
     */
    private boolean canPull(float dy) {
        // Only the container's first child is checked, which is the fragment's root view.
        View page = pageContainer.getChildCount() > 0 ? pageContainer.getChildAt(0) : null;
        if (dy > 0) {
            // canScrollVertically(-1) asks whether the view can still scroll up, so a page that is
            // not at its top keeps the pull for itself.
            return position > 0 && (page == null || !canScroll(page, -1));
        }
        return position < adapter.getCount() - 1 && (page == null || !canScroll(page, 1));
    }

    /**
     * True if the view or any of its descendants can still scroll that way; for a page holding a
     * list, the list's scroll position decides.
     */
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
