/*
 * Inflates the vertical header layout into itself, then pins its inner frame to one edge chosen
 * from the mode and scroll direction, and takes a background and a loading drawable from the
 * styled attributes. Callers size the whole layout with setHeight or setWidth and measure pull
 * distance against getContentSize. Each public state method is final and forwards to one abstract
 * hook, so a subclass supplies only what each state looks like.
 */
package com.orange.maichong.widget.pullTorefresh.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.orange.maichong.R;
import com.orange.maichong.widget.CircularProgressBar;
import com.orange.maichong.widget.pullTorefresh.PullToRefreshBase;

/**
 * The loading indicator shown at a pulled edge (or as a header/footer row of a list): a
 * CircularProgressBar and, for the end of a list, the "no more" mark iv_end. The inner frame sits
 * at the side that is uncovered first, so its size is what a pull has to pass. Subclasses drive
 * the bar from the pull and refresh events.
 */
public abstract class LoadingLayout extends FrameLayout {

    /**
     * The frame that holds the bar; its size along the scroll axis is the pull distance that
     * getContentSize reports.
     */
    private final FrameLayout innerLayout;
    private final PullToRefreshBase.ScrollDirection scrollDirection;
    protected final CircularProgressBar bar;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.ScrollDirection scrollDirection, TypedArray attrs) {
        super(context);
        this.scrollDirection = scrollDirection;
        // Inflating with this as the root attaches the layout's views directly to this frame, so
        // fl_inner can be found on the next line.
        LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
        innerLayout = (FrameLayout) findViewById(R.id.fl_inner);
        bar = (CircularProgressBar) innerLayout.findViewById(R.id.CircularProgressBar);

        // A pull-from-end layout sits after the content, so its inner frame goes to the top (or
        // left) edge, which scrolls into view first; any other mode anchors it to the bottom (or
        // right).
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) innerLayout.getLayoutParams();
        if (scrollDirection == PullToRefreshBase.ScrollDirection.HORIZONTAL) {
            lp.gravity = mode == PullToRefreshBase.Mode.PULL_FROM_END ? Gravity.LEFT : Gravity.RIGHT;
        } else {
            lp.gravity = mode == PullToRefreshBase.Mode.PULL_FROM_END ? Gravity.TOP : Gravity.BOTTOM;
        }

        // Both attribute checks accept a null TypedArray and skip an attribute that is absent or
        // resolves to no drawable.
        if (attrs != null && attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderBackground)) {
            Drawable background = attrs.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground);
            if (background != null) {
                setBackgroundDrawable(background);
            }
        }
        if (attrs != null && attrs.hasValue(R.styleable.PullToRefresh_ptrDrawable)) {
            Drawable drawable = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
            if (drawable != null) {
                // The bar's look is left to the subclass, which gets the drawable here.
                onLoadingDrawableSet(drawable);
            }
        }
        // Starts the layout in its idle state before any pull arrives.
        reset();
    }

    /**
     * With no layout params yet, new ones are created with MATCH_PARENT width; otherwise only the
     * height changes, and a new layout pass is requested.
     */
    public final void setHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = height;
            requestLayout();
        } else {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    public final void setWidth(int width) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = width;
            requestLayout();
        } else {
            // Mirror of setHeight for the horizontal case: the height becomes MATCH_PARENT when no
            // params exist yet.
            setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * How far a pull must go to reach the release state: the inner frame's size.
     */
    public final int getContentSize() {
        // Reads the inner frame, not this layout, so the answer stays the same however far the
        // outer layout has been stretched.
        if (scrollDirection == PullToRefreshBase.ScrollDirection.HORIZONTAL) {
            return innerLayout.getWidth();
        }
        return innerLayout.getHeight();
    }

    public final void hideAllViews() {
        // INVISIBLE keeps the bar's space, so the content size does not change; a bar that is GONE
        // is left alone.
        if (bar.getVisibility() == View.VISIBLE) {
            bar.setVisibility(View.INVISIBLE);
        }
    }

    public final void showInvisibleViews() {
        // Only undoes hideAllViews: a GONE bar stays GONE.
        if (bar.getVisibility() == View.INVISIBLE) {
            bar.setVisibility(View.VISIBLE);
        }
    }

    public final void onPull(float scaleOfLayout) {
        onPullImpl(scaleOfLayout);
    }

    public final void pullToRefresh() {
        pullToRefreshImpl();
    }

    public final void refreshing() {
        refreshingImpl();
    }

    public final void releaseToRefresh() {
        releaseToRefreshImpl();
    }

    public final void reset() {
        resetImpl();
    }

    protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

    protected abstract void onPullImpl(float scaleOfLayout);

    protected abstract void pullToRefreshImpl();

    protected abstract void refreshingImpl();

    protected abstract void releaseToRefreshImpl();

    protected abstract void resetImpl();
}
