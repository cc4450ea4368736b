/*
 * ScrollView that turns off over-scroll effects in every constructor and forwards each scroll
 * position change to one optional listener. notifyScrollChanged lets outside code push offsets
 * through the same override, so the listener receives injected and real scrolls alike.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class TouchScrollView extends ScrollView {

    private ScrollListener listener;

    public TouchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public TouchScrollView(Context context) {
        super(context);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public TouchScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The listener is optional; when none is set, scrolling behaves as in a plain ScrollView.
        if (listener != null) {
            listener.onScrolled(l, t, oldl, oldt);
        }
    }

    public ScrollListener getListener() {
        return listener;
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    public interface ScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }

    /**
     * Reports offsets through onScrollChanged but does not move the content, so the values passed
     * need not match the current scroll position.
     */
    public void notifyScrollChanged(int l, int t, int oldl, int oldt) {
        onScrollChanged(l, t, oldl, oldt);
    }
}
