/*
 * ScrollView that reports each scroll-position change to an optional OnScrollListener and turns
 * off over-scroll effects in all three constructors.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/* 存在滑动事件的scrollview */
public class TouchScrollView extends ScrollView {
    private OnScrollListener listener;

    public TouchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public TouchScrollView(Context context) {
        super(context);
        this.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public TouchScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super is called first so ScrollView's own handling still happens. With no listener set,
        // the callback is skipped.
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.listener != null) {
            this.listener.onScroll(l, t, oldl, oldt);
        }
    }

    public OnScrollListener getListener() {
        return listener;
    }

    public void setListener(OnScrollListener listener) {
        this.listener = listener;
    }

    /**
     * Feeds the given offsets through onScrollChanged so the listener fires with them. The view's
     * actual scroll position does not move.
     */
    public void setScroll(int l, int t, int oldl, int oldt) {
        this.onScrollChanged(l, t, oldl, oldt);
    }

    public interface OnScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
