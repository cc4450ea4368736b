/*
 * A list that stretches a header image while the user drags down from the list's top, capped below
 * 1.6 times its size, then animates it back to normal size in 0.05 steps after release. onMeasure
 * records the image's natural size. onTouchEvent maps the drag distance to a scale and applies
 * matching layout params to the image and an optional cover view. SmoothScaleRunnable steps the
 * scale down to 1, and an OnZoomListener is told each applied scale.
 */
package widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.orange.garlalor.R;
import com.orange.maichong.widget.NormalListView;

public class ImgListView extends NormalListView {
    private Context mContext;
    private View headerView;
    private float imgHeight;
    private float imgWidth;
    /**
     * During a drag this holds the uncapped getScale result, even above 1.6; the up handler limits
     * it before the shrink starts.
     */
    private float scale = 1.0f;
    private FrameLayout.LayoutParams relativeLayout;
    private View coverView;
    private ImageView imageView;
    private State state;

    private PointF mLastMotionPoint = new PointF();

    public ImgListView(Context context) {
        this(context, null);

    }

    public ImgListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ImgListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();

    }

    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void addHeaderView(View v) {
        super.addHeaderView(v);
    }

    private void initView() {
        // These params are 0 by 0 because the image size is unknown until measure; they are
        // replaced before use.
        relativeLayout = new FrameLayout.LayoutParams((int) imgWidth, (int) imgHeight);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        state = State.RESET;


    }

    public View getHeadView() {
        return headerView;
    }

    public void setHeaderViewAndImageView(int headerId, int imageId) {
        // The header is inflated against this list without attaching it, so it gets list layout
        // params; R.id.iv_fg may be absent, which leaves coverView null.
        headerView = LayoutInflater.from(mContext).inflate(headerId, this, false);
        imageView = (ImageView) headerView.findViewById(imageId);
        coverView = headerView.findViewById(R.id.iv_fg);
        super.addHeaderView(headerView);
    }

    /**
     * The image is not chosen here, so setImageView is needed before a drag can resize anything.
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

        // The image height is 0 until laid out, so the size is read on each measure until a
        // non-zero height is stored.
        if (imageView != null && imgHeight == 0) {
            imgHeight = imageView.getHeight();
            imgWidth = imageView.getWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
                state = State.RESET;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                state = State.RELEASE;
                if (listener != null) {
                    listener.backScale();
                }
                // A drag past the cap still stores the larger scale, so without this limit the
                // first shrink step would enlarge the image. A 450 px drag on a 300 px image
                // stores 1.75, but the image was last drawn below 1.6.
                if (scale > 1.6) {
                    scale = 1.6f;
                }
                scaleToReset();
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == State.RESET) {
                    // The anchor is refreshed on each move until pulling starts, so the stretch
                    // counts from where the list reached its top.
                    mLastMotionPoint.set(event.getX(), event.getY());
                }
                if (!isReadyForPullDown()) {
                    return super.onTouchEvent(event);
                }
                state = State.PULL_DOWN;
                float distance = getScrollY(event);
                scale = getScale(distance);
                // With imgHeight 300 the cap is reached at a 360 px drag; past it the image keeps
                // its last size and the event goes on to the list.
                if (scale > 1.0f && scale < 1.6) {
                    relativeLayout = new FrameLayout.LayoutParams((int) (scale * imgWidth),
                            (int) (scale * imgHeight));
                    // The margin is half the extra width, negative: at scale 1.5 on a 400 px wide
                    // image, (400 - 600) / 2 = -100.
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

        }
        flag = super.onTouchEvent(event);

        return flag;
    }

    /**
     * Each run draws the current scale, lowers it by 0.05 and posts itself again, so a release at
     * 1.6 steps down until scale is no longer above 1. The final branch then restores the natural
     * size, sets RESET and reports 1.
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
                        .setMargins(0, 0, 0, 0);
                imageView.setLayoutParams(relativeLayout);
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
     * Returns true only when the list shows its start: a first child with its top at or below 0,
     * and, with a non-empty adapter, a first visible position (headers counted) of 0 or 1.
     */
    private boolean isReadyForPullDown() {
        boolean result = true;
        Adapter mAdapter = getAdapter();

        if (mAdapter == null || mAdapter.isEmpty()) {
            View firstVisibleChild = getChildAt(0);
            result = firstVisibleChild != null && firstVisibleChild.getTop() >= 0;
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
        // Example: a 300 px drag on a 300 px image gives 300 / 2 / 300 + 1 = 1.5; upward drags
        // give 1.
        float scale = y / 2 / imgHeight + 1;
        return scale > 1 ? scale : 1;
    }

    /**
     * This overload is distinct from View.getScrollY(); it returns the finger's vertical distance
     * below the anchor.
     */
    private float getScrollY(MotionEvent event) {
        return event.getY() - mLastMotionPoint.y;
    }

    /**
     * zoomScale reports every scale applied, ending with 1; backScale is called on each up or
     * cancel.
     */
    public interface OnZoomListener {
        void zoomScale(float scale);

        void backScale();
    }

    private OnZoomListener listener;

    public void setOnZoomListener(OnZoomListener onZoomListener) {
        listener = onZoomListener;
    }

}
