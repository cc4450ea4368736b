/*
 * Draws one label per section in equal bands down the bar's height and turns touches into jumps in
 * the list. It is not a child of the list: setData registers it, and the list measures, lays out
 * and draws it, then forwards touches with coordinates shifted into the bar. The touching flag
 * tells the list to keep routing a gesture here after its down.
 */
package widget.listviewfilter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import bean.Product;
import widget.listviewfilter.PinnedHeaderAdapter;

/**
 * The index bar at the right edge of a PinnedHeaderListView: one entry per section, top to
 * bottom; touching an entry scrolls the list to its section and previews its name.
 */
public class IndexBarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PinnedHeaderListView listView;
    private List<Product> items;
    private List<Integer> sectionPositions;
    private boolean touching;

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 11);
        paint.setColor(0xFF666666);
    }

    /**
     * Puts this bar on the list, for the items and the list positions where their sections start.
     */
    public void setData(PinnedHeaderListView listView, List<Product> items, List<Integer> sectionPositions) {
        this.listView = listView;
        this.items = items;
        this.sectionPositions = sectionPositions;
        listView.setIndexBarView(this);
    }

    /**
     * Replaces only the items; sectionPositions stays. Both views are invalidated because the list
     * is the one that draws this bar.
     */
    public void setmListItems(List<Product> items) {
        this.items = items;
        invalidate();
        if (listView != null) {
            listView.invalidate();
        }
    }

    boolean isTouching() {
        return touching;
    }

    /**
     * Height of one band. It is zero when there are no sections, and onTouchEvent returns before
     * dividing by it in that case.
     */
    private float entryHeight() {
        return sectionPositions == null || sectionPositions.isEmpty() ? 0 : (float) getHeight() / sectionPositions.size();
    }

    private String label(int section) {
        return PinnedHeaderAdapter.sectionTitle(items.get(sectionPositions.get(section)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items == null || sectionPositions == null) {
            return;
        }
        float height = entryHeight();
        // Stops at the first section start past the end of the items. The baseline sits half a
        // text size below the band's middle: a band of 40 with text size 20 puts it 30 into the
        // band.
        for (int i = 0; i < sectionPositions.size() && sectionPositions.get(i) < items.size(); i++) {
            canvas.drawText(label(i), getWidth() / 2f, height * i + (height + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listView == null || items == null || sectionPositions == null || sectionPositions.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touching = true;
                // Band index from the touch height, clamped so that a drag above or below the bar
                // still picks the first or last section. With 4 sections on a 400 px bar, y = 250
                // gives band 2.
                int section = Math.max(0, Math.min(sectionPositions.size() - 1, (int) (event.getY() / entryHeight())));
                if (sectionPositions.get(section) < items.size()) {
                    // Adds the list's header rows, because setSelection takes list positions while
                    // sectionPositions holds adapter positions.
                    listView.setSelection(sectionPositions.get(section) + listView.getHeaderViewsCount());
                    listView.showPreview(label(section));
                }
                return true;
            // Up, cancel and every other action end the gesture, so the list stops forwarding to
            // the bar and the preview goes away.
            default:
                touching = false;
                listView.hidePreview();
                return true;
        }
    }
}
