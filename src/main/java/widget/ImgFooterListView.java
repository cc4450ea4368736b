/*
 * A list that stretches a header image while the user drags down from the top of the list, then
 * shrinks it back in 0.05 steps posted to the message queue. onMeasure stores the image's
 * unstretched size. onTouchEvent turns the drag distance into a scale and resizes the image, and
 * an optional cover view, shifting them left by half the extra width. SmoothScaleRunnable then
 * animates the scale back to 1, and an OnZoomListener hears each applied scale. A
 * CircularProgressBar footer is added at construction and driven through setScrollValue, reset and
 * setRefreshing.
 */
package widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.orange.garlalor.R;

import utils.DeviceUtil;

public class ImgFooterListView extends NormalListView {
    private Context mContext;
    private View headerView;
    private float imgHeight;
    private float imgWidth;
    /**
     * Current stretch factor. The touch handler sets it from getScale, so it is never below 1
     * there, and SmoothScaleRunnable lowers it.
     */
    private float scale = 1.0f;
    private FrameLayout.LayoutParams relativeLayout;
    private View coverView;
    private ImageView imageView;
    /**
     * RESET makes the next move take a new anchor, PULL_DOWN keeps the anchor, and RELEASE lasts
     * until the shrink reaches scale 1.
     */
    private State state;

    private CircularProgressBar footerView;
    private PointF mLastMotionPoint = new PointF();

    public ImgFooterListView(Context context) {
        this(context, null);
    }

    public ImgFooterListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImgFooterListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
        // The footer is added in the constructor, before any adapter can be set, which older
        // ListView versions require of footer views.
        addFootView(context);
    }


    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }


    @Override
    public void addHeaderView(View v) {
        super.addHeaderView(v);
    }

    private void initView() {
        // imgWidth and imgHeight are still 0 here, so these params are 0 by 0; they are replaced
        // before any view receives them.
        relativeLayout = new FrameLayout.LayoutParams((int) imgWidth, (int) imgHeight);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        state = State.RESET;
    }


    public View getHeadView() {
        return headerView;
    }

    public void setHeaderViewAndImageView(int headerId, int imageId) {
        // Inflating with this list as parent but not attached gives the header list layout params;
        // the cover found by R.id.iv_fg may be null, and every later use checks for that.
        headerView = LayoutInflater.from(mContext).inflate(headerId, this, false);
        imageView = (ImageView) headerView.findViewById(imageId);
        coverView = headerView.findViewById(R.id.iv_fg);

        super.addHeaderView(headerView);
    }

    /**
     * This does not pick the image, so setImageView must also be called for the zoom to have a
     * target.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        super.addHeaderView(headerView);
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setCoverView(View view) {
        this.coverView = view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Before layout the image reports a height of 0, so this retries on each measure until a
        // non-zero height is read, then keeps that size.
        if (imageView != null && imgHeight == 0) {
            imgHeight = imageView.getHeight();
            imgWidth = imageView.getWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (state == State.RESET) {
                    // The anchor follows the finger while not pulling, so the stretch is measured
                    // from where the list reached its top, not from the touch-down.
                    mLastMotionPoint.set(event.getX(), event.getY());
                }
                if (!isReadyForPullDown()) {
                    return super.onTouchEvent(event);
                }
                state = State.PULL_DOWN;
                float distance = getScrollY(event);
                scale = getScale(distance);
                // Example: imgHeight 300, imgWidth 400 and a 150 px drag give scale 1.25, params
                // of 500 by 375, and a left margin of (400 - 500) / 2 = -50. Returning here skips
                // the list's own handling, so the list does not scroll while the image stretches.
                if (scale > 1.0f) {
                    relativeLayout = new FrameLayout.LayoutParams((int) (scale * imgWidth),
                            (int) (scale * imgHeight));
                    relativeLayout.setMargins((int) (-scale * imgWidth + imgWidth) / 2, 0, 0, 0);
                    if (listener != null) {
                        listener.zoomScale(scale);
                    }
                    imageView.setLayoutParams(relativeLayout);
                    if (coverView != null) {
                        coverView.setLayoutParams(relativeLayout);
                    }
                    return flag;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                state = State.RESET;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // backScale fires before the shrink starts. While RELEASE lasts, a move does not
                // take a new anchor, so a new drag during the shrink measures from the old one.
                state = State.RELEASE;
                if (listener != null) {
                    listener.backScale();
                }
                scaleToReset();
                break;

        }
        flag = super.onTouchEvent(event);

        return flag;
    }

    /**
     * Each run applies the current scale, lowers it by 0.05 and posts itself again; from 1.25 it
     * applies 1.20, 1.15 and so on. Once scale is no longer above 1, the else branch restores the
     * stored size with a zero margin, sets RESET and reports 1.
     */
    private Runnable SmoothScaleRunnable = new Runnable() {

        @Override
        public void run() {
            if (scale > 1.0f) {
                relativeLayout = new FrameLayout.LayoutParams((int) (scale * imgWidth),
                        (int) (scale * imgHeight));
                relativeLayout.setMargins((int) (-scale * imgWidth + imgWidth) / 2, 0, 0, 0);
                imageView.setLayoutParams(relativeLayout);
                if (coverView != null) {
                    coverView.setLayoutParams(relativeLayout);
                }
                if (listener != null) {
                    listener.zoomScale(scale);
                }
                scale -= 0.05f;
                scaleToReset();
            } else {
                scale = 1f;
                FrameLayout.LayoutParams relativeLayout = new FrameLayout.LayoutParams((int) imgWidth,
                        (int) imgHeight);
                relativeLayout
                        .setMargins((int) (-scale * imgWidth + imgWidth) / 2, 0, 0, 0);
                if (imageView != null) {
                    imageView.setLayoutParams(relativeLayout);
                }
                if (coverView != null) {
                    coverView.setLayoutParams(relativeLayout);
                }
                state = State.RESET;
                if (listener != null) {
                    listener.zoomScale(1f);
                }
            }

        }
    };

    private void scaleToReset() {
        post(SmoothScaleRunnable);
    }

    /**
     * With no adapter or an empty one, this needs a first child whose top is not above 0.
     * Otherwise the first visible position, which counts header views, must be 0 or 1, and the
     * first child's top must not be above 0.
     */
    private boolean isReadyForPullDown() {
        boolean result = true;
        Adapter mAdapter = getAdapter();

        if (mAdapter == null || mAdapter.isEmpty()) {
            View firstVisibleChild = getChildAt(0);
            result = firstVisibleChild != null && firstVisibleChild.getTop() >= 0 ? true : false;
        } else {
            if (getFirstVisiblePosition() <= 1) {
                View firstVisibleChild = getChildAt(0);
                if (firstVisibleChild != null) {
                    result = firstVisibleChild.getTop() >= 0 ? true : false;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    enum State {
        RESET, PULL_DOWN, REFRESHING, RELEASE
    }

    private float getScale(float y) {
        // Half the drag, in units of the image height, is added to 1 and the result is held at a
        // minimum of 1. A 600 px drag on a 300 px image gives 2.0; an upward drag gives 1.
        float scale = y / 2 / imgHeight + 1;
        return scale > 1 ? scale : 1;
    }

    /**
     * This overload takes an event and is separate from View.getScrollY(); the result is positive
     * when the finger is below the anchor.
     */
    private float getScrollY(MotionEvent event) {
        return event.getY() - mLastMotionPoint.y;
    }

    /**
     * zoomScale receives every scale applied to the image, ending with 1; backScale is called on
     * each up or cancel.
     */
    public interface OnZoomListener {
        void zoomScale(float scale);

        void backScale();
    }

    private OnZoomListener listener;

    public void setOnZoomListener(OnZoomListener onZoomListener) {
        listener = onZoomListener;
    }


    public void setScrollValue(float value) {
        // footerView is created in the constructor, so these delegating calls always have a
        // footer.
        footerView.setEndRangle(value);
    }

    public void reset() {
        footerView.reset();
    }

    public void setRefreshing() {
        footerView.setState(true);
    }

    private void addFootView(Context context) {
        footerView = new CircularProgressBar(context);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.dp2px(context, 50));
        footerView.setLayoutParams(lp);
        addFooterView(footerView);
    }

}
