/*
 * A RecyclerView that, when scrolled to its top and dragged downward, stretches a bound header by
 * shrinking the header's negative top margin, then springs it back after release. onTouchEvent
 * anchors the drag start, turns the pull distance into a zoom scale through computeZoom and
 * applies it to the header's layout params. On up or cancel it caps the scale and posts
 * resetRunnable, which lowers the scale step by step until it reaches 1. Header width and height
 * are read from the bound image on the first measure after bindHeadView. Listeners hear each scale
 * change, the release and the final reset.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.orange.maichong.util.DensityUtil;

/**
 * 下拉时拉伸头部背景图的 RecyclerView
 */
public class PersonRecyclerView extends RecyclerView {
    /**
     * A value of 1 means no stretch; above 1 the header grows by (zoomScale - 1) * headHeight
     * pixels.
     */
    private float zoomScale = 1.0F;

    private View headView;

    private ImageView imageView;

    private RelativeLayout.LayoutParams headParams;

    private PointF touchDownPoint = new PointF();

    /**
     * These stay zero until onMeasure reads them from the bound image.
     */
    private float headHeight, headWidth;

    enum ZoomState{
        RESET(0), PULL_DOWN(1), REFRESHING(2), RELEASE(3);

        ZoomState(int code){}
    }

    private ZoomState state;

    private OnZoomListener zoomListener;

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            if (zoomScale > 1.0F) {
                // Example: with scale 1.2 and headHeight 500, distance is 100, so the top margin
                // becomes -(125dp in pixels - 100).
                int distance = (int) ((zoomScale - 1.0F) * headHeight);
                headParams = new RelativeLayout.LayoutParams((int) headWidth, (int) headHeight);
                headParams.setMargins(0, -(DensityUtil.toPixel(getContext(), 125) - distance), 0, 0);
                if (headView != null) {
                    headView.setLayoutParams(headParams);
                }
                if (zoomListener != null) {
                    zoomListener.onZoomChanged(zoomScale);
                }
                // Each run lowers the scale by 0.05 and re-posts itself, so a release at 1.5 needs
                // about ten runs to return to rest.
                zoomScale -= 0.05F;
                scheduleReset();
            } else {
                // This branch snaps the scale to exactly 1 and restores the resting margin of
                // -125dp. It then reports scale 1 before onZoomReset.
                zoomScale = 1F;
                headParams = new RelativeLayout.LayoutParams((int) headWidth, (int) headHeight);
                headParams.setMargins(0, -(DensityUtil.toPixel(getContext(), 125))  , 0, 0);
                if (headView != null) {
                    headView.setLayoutParams(headParams);
                }
                state = ZoomState.RESET;

                if (zoomListener != null) {
                    zoomListener.onZoomChanged(1.0F);
                    zoomListener.onZoomReset();
                }
            }
        }
    };

    public PersonRecyclerView(Context context) {
        this(context, null);
    }

    public PersonRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
    }

    private void initView() {
        headParams = new RelativeLayout.LayoutParams((int) headWidth, (int) headHeight);
        // Turns off the list's own over-scroll effect, so only the header stretch reacts to
        // pulling past the top.
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        state = ZoomState.RESET;
    }

    public View getHeadView() {
        return headView;
    }

    public void bindHeadView(View headView, ImageView imageView) {
        this.headView = headView;
        this.imageView = imageView;
    }

    public void setImageView(ImageView imageView) {
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // The zero check means the size is captured only once, on the first measure after an image
        // is bound.
        if (imageView != null && headHeight == 0) {
            headHeight = imageView.getHeight();
            headWidth = imageView.getWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean breakLoop;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: // 放开
                // Cancel is treated the same as lifting the finger, so an interrupted drag still
                // springs back.
                state = ZoomState.RELEASE;
                if (zoomListener != null) {
                    zoomListener.onRelease();
                }

                // 限制最大缩放值为 1.5
                if (zoomScale > 1.5) {
                    zoomScale = 1.5F;
                }

                scheduleReset();
                breakLoop = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE: // 按住拖动
                // No ACTION_DOWN is handled, so the anchor is set on move events while the state
                // is RESET. Until the list reaches the top, the state stays RESET and the anchor
                // keeps following the finger, so the pull is measured from where the top was
                // reached.
                if (state == ZoomState.RESET) {
                    touchDownPoint.set(event.getX(), event.getY());
                }

                // 如果控件没有到达屏幕的顶部, 那么正常处理拉动操作
                if (!isAtTop()) {
                    breakLoop = super.onTouchEvent(event);
                    break;
                }

                state = ZoomState.PULL_DOWN;// 修改状态
                zoomScale = computeZoom(getPullDistance(event));// 计算缩放值
                // Inside this range the event is not passed to super, so the list does not scroll.
                // A scale of 1 or less, or 1.5 or more, falls through to normal scrolling.
                if ((zoomScale > 1F) && (zoomScale < 1.5)) {
                    int distance = (int) ((zoomScale - 1.0F) * headHeight);

                    headParams = new RelativeLayout.LayoutParams((int) headWidth, (int) headHeight);
                    headParams.setMargins(0, -(DensityUtil.toPixel(getContext(), 125) - distance), 0, 0);
                    if (zoomListener != null) {
                        zoomListener.onZoomChanged(zoomScale);
                    }

                    if (headView != null) {
                        headView.setLayoutParams(headParams);
                    }
                    breakLoop = false;
                    break;
                }
                breakLoop = super.onTouchEvent(event);
                break;
            // Resetting the state makes the next move re-anchor the start point, so the stretch
            // does not jump when fingers change.
            case MotionEvent.ACTION_POINTER_UP:// 非主手指抬起
                state = ZoomState.RESET;
                breakLoop = super.onTouchEvent(event);
                break;
            default:
                breakLoop = super.onTouchEvent(event);
                break;
        }
        return breakLoop;
    }

    /**
     * 将放手后的回弹逻辑投递到 resetRunnable 中逐步执行
     */
    private void scheduleReset() {
        post(resetRunnable);
    }

    /**
     * 作用：来确认 view 是否在顶部
     * 作用范围：当这个为 true 的时候才会响应下拉，否则这部分的下拉由子 View 来完成
     */
    protected boolean isAtTop() {
        // An empty list counts as being at the top.
        boolean result = true;
        if (getChildCount() > 0) {
            final View firstChild = getChildAt(0);
            final int firstItemPosition = getChildAdapterPosition(firstChild);
            if (firstItemPosition == 0) {
                final int top = firstChild.getTop();
                // The list is at the top only when adapter item 0 is the first child and sits
                // flush against the top padding.
                result = top == getPaddingTop();
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * 计算布局的拉伸程度
     * @param distance  拉伸的距离
     * @return 缩放的值 （不小于 1）
     */
    private float computeZoom(float distance) {

        // Half the pull distance is added relative to the header height. For example, a 200 px
        // pull with headHeight 500 gives 1 + 100 / 500 = 1.2, and an upward pull gives 1.
        float result = (1F + (distance / 2f) / headHeight) > 1.0F ? 1.0F + (distance / 2f) / headHeight : 1F;

        return result;
    }

    /**
     * 返回拉动的距离
     */
    private float getPullDistance(MotionEvent event) {
        // The result is positive when the finger has moved down from the anchor.
        return event.getY() - touchDownPoint.y;
    }

    public void setOnZoomListener(OnZoomListener listener) {
        zoomListener = listener;
    }

    public interface OnZoomListener {

        void onZoomChanged(float scale);

        void onRelease();

        void onZoomReset();
    }
}
