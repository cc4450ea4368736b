/*
 * Extends ListView with three overlays it paints itself after its rows: the pinned section header,
 * an IndexBarView at the right edge, and a centred preview view. onMeasure measures them, onLayout
 * places them, and dispatchDraw paints them through canvas translations, since none of them is a
 * child. The adapter's scroll callback drives configureHeaderView. Touches that start on the index
 * bar are intercepted and forwarded to it.
 */
package widget.listviewfilter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.garlalor.R;

import widget.listviewfilter.PinnedHeaderAdapter;

/**
 * A list whose top row's section header stays pinned at the top (pushed up by the next section),
 * with an index bar at the right edge and a preview of the section the index bar points at. The
 * header, the index bar and the preview are drawn by the list, not added as its children.
 */
public class PinnedHeaderListView extends ListView {

    /**
     * Inflated against this list only to get layout params and is never attached, so it is
     * measured and laid out by hand.
     */
    private final View pinnedHeader;
    private boolean headerVisible;
    /**
     * Zero, or negative by how far the next section has pushed the header above the top.
     */
    private int headerTop;
    private IndexBarView indexBar;
    private View previewView;
    private boolean previewVisible;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pinnedHeader = LayoutInflater.from(context).inflate(R.layout.item_pinned_header, this, false);
    }

    public void setIndexBarView(IndexBarView indexBar) {
        this.indexBar = indexBar;
        // measureOverlay subtracts the bar's width from the overlays' width, so measure and layout
        // have to run again.
        requestLayout();
    }

    public void setPreviewView(View previewView) {
        this.previewView = previewView;
        requestLayout();
    }

    /** Shows the preview with this text until hidePreview. */
    void showPreview(String text) {
        if (previewView instanceof TextView) {
            ((TextView) previewView).setText(text);
            // The text changes the view's size, so it is measured again and re-centred.
            measureOverlay(previewView);
            layoutPreview();
        }
        // A preview view that is not a TextView is still shown, keeping its old content.
        previewVisible = previewView != null;
        invalidate();
    }

    void hidePreview() {
        previewVisible = false;
        invalidate();
    }

    /**
     * Pins the header of the section that the row at position (not counting list headers) is in:
     * hidden above the first row, pushed up when the next row starts a new section.
     */
    public void configureHeaderView(int position) {
        PinnedHeaderAdapter adapter = pinnedAdapter();
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            // Hides the header when no PinnedHeaderAdapter is set or a list header row is on top.
            headerVisible = false;
            return;
        }
        adapter.configurePinnedHeader(pinnedHeader, position);
        measureOverlay(pinnedHeader);
        pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
        headerTop = 0;
        View first = getChildAt(0);
        // With a 60 px header and the top row's bottom at 40, headerTop becomes -20, so the header
        // slides up as the next section's row reaches it.
        if (adapter.getPinnedHeaderState(position) == PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP && first != null
                && first.getBottom() < pinnedHeader.getMeasuredHeight()) {
            headerTop = first.getBottom() - pinnedHeader.getMeasuredHeight();
        }
        headerVisible = true;
        invalidate();
    }

    private PinnedHeaderAdapter pinnedAdapter() {
        ListAdapter adapter = getAdapter();
        // When header or footer views are added, ListView wraps the adapter, so the
        // PinnedHeaderAdapter is looked up inside the wrapper.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    private void measureOverlay(View view) {
        // Overlays get at most the list's width minus the index bar's width, clamped at zero while
        // nothing is measured yet.
        int width = getMeasuredWidth() - (indexBar == null ? 0 : indexBar.getMeasuredWidth());
        view.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
    }

    private void layoutPreview() {
        int left = (getWidth() - previewView.getMeasuredWidth()) / 2;
        int top = (getHeight() - previewView.getMeasuredHeight()) / 2;
        previewView.layout(left, top, left + previewView.getMeasuredWidth(), top + previewView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (indexBar != null) {
            // The bar uses its own layout width when that is a fixed size; otherwise it takes a
            // tenth of the list's width. It always spans the list's full height.
            int barWidth = indexBar.getLayoutParams() != null && indexBar.getLayoutParams().width > 0
                    ? indexBar.getLayoutParams().width : getMeasuredWidth() / 10;
            indexBar.measure(MeasureSpec.makeMeasureSpec(barWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
        // Measured on every pass; configureHeaderView measures it again after filling in its text.
        measureOverlay(pinnedHeader);
        if (previewView != null) {
            measureOverlay(previewView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (indexBar != null) {
            // Placed at the right edge in the list's own coordinates, which both dispatchDraw and
            // the touch offset rely on.
            indexBar.layout(getWidth() - indexBar.getMeasuredWidth(), 0, getWidth(), getHeight());
        }
        if (previewView != null) {
            layoutPreview();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Overlays are drawn after the rows so they sit on top: the header first, then the bar,
        // then the preview.
        super.dispatchDraw(canvas);
        if (headerVisible) {
            canvas.save();
            canvas.translate(0, headerTop);
            pinnedHeader.draw(canvas);
            canvas.restore();
        }
        if (indexBar != null) {
            canvas.save();
            canvas.translate(indexBar.getLeft(), indexBar.getTop());
            indexBar.draw(canvas);
            canvas.restore();
        }
        if (previewVisible) {
            canvas.save();
            canvas.translate(previewView.getLeft(), previewView.getTop());
            previewView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting takes a gesture away from the rows as soon as it lands on the bar, so rows
        // under the bar never receive it.
        return onIndexBar(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onIndexBar(ev)) {
            MotionEvent local = MotionEvent.obtain(ev);
            // Moves the event into the bar's coordinates so its y maps onto the bands; a copy is
            // offset and then recycled, leaving the original event untouched.
            local.offsetLocation(-indexBar.getLeft(), -indexBar.getTop());
            boolean handled = indexBar.onTouchEvent(local);
            local.recycle();
            return handled;
        }
        return super.onTouchEvent(ev);
    }

    private boolean onIndexBar(MotionEvent ev) {
        // A down counts only from the bar's left edge rightwards. Later events follow the bar's
        // touching flag, so a drag that wanders off the bar keeps selecting sections until it
        // ends.
        return indexBar != null && indexBar.getWidth() > 0
                && (ev.getActionMasked() == MotionEvent.ACTION_DOWN ? ev.getX() >= indexBar.getLeft()
                        : indexBar.isTouching());
    }
}
