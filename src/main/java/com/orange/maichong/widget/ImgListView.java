/*
 * Gives a RecyclerView-based list a pull-to-zoom header. Dragging down while the first item sits
 * at the top enlarges the bound header view, and releasing springs it back frame by frame. The
 * image view passed to bindHeadView is only measured for the natural size; the header view is the
 * one resized. Moves apply a zoom only below 1.6, and release caps it at 1.6 before the
 * self-posting Runnable lowers it by 0.05 per pass down to 1. PullState ties these steps together:
 * RESET lets each move re-anchor the drag origin, PULL_DOWN freezes it, and RELEASE lasts until
 * the spring-back ends.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.orange.maichong.widget.swipelistview.SwipeListView;

public class ImgListView extends SwipeListView {
    // 图片的高度
    private float imageHeight;
    private float imageWidth;

    private float scale = 1;

    private PointF touchStart = new PointF();

    private FrameLayout.LayoutParams params;

    private OnZoomListener zoomListener;

    private View headView;
    private ImageView imageView;

    // 放大-回到原状的Runnable
    private Runnable zoomRunnable = new Runnable() {
        @Override
        public void run() {
            if (scale > 1) {
                // 放大效果
                params = new FrameLayout.LayoutParams((int) (scale * imageWidth), (int) (scale * imageHeight));
                params.setMargins((int) (-scale * imageWidth + imageWidth) / 2, 0, 0, 0);
                if (headView != null){
                    headView.setLayoutParams(params);
                }
                if (zoomListener != null) zoomListener.onZoomChanged(scale);

                // 递减
                scale -= 0.05f;

                // 继续回弹
                postZoomReset();
            } else {
                scale = 1;

                // 还原头部View的位置
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (imageWidth), (int) (imageHeight));
                params.setMargins(0, 0, 0, 0);
                if (headView != null){
                    headView.setLayoutParams(params);
                }
                state = PullState.RESET;
                if (zoomListener != null) zoomListener.onZoomChanged(1);
            }
        }
    };

    private Context context;
    private PullState state;
    private void initLayout() {
        // 初始化头部View布局
        params = new FrameLayout.LayoutParams((int) (imageWidth), (int) (imageHeight));
        setOverScrollMode(OVER_SCROLL_NEVER);
        state = PullState.RESET;
    }

    public View getHeadView() {
        return headView;
    }
    /**
     * headView receives the zoomed layout params and imageView supplies the natural size in
     * onMeasure. Without headView, zooming changes nothing on screen.
     */
    public void bindHeadView(View headView, ImageView imageView){
        this.headView = headView;
        this.imageView = imageView;
    }
    public void setImageView(ImageView imageView) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (imageView == null) {
            return;
        }
        // Retries on each measure until the image reports a non-zero height, then keeps that size.
        if (imageHeight == 0) {
            // 获取image的初始高度
            imageHeight = imageView.getHeight();
            imageWidth = imageView.getWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 手指离开后恢复图片
                state = PullState.RELEASE;
                // 回调接口
                if (zoomListener != null){
                    zoomListener.onZoomRelease();
                }
                // 回弹前限制最大缩放比例
                if (scale > 1.6){
                    scale = 1.6f;
                }
                postZoomReset();
                break;
            case MotionEvent.ACTION_MOVE:
                //当头部View在静止状态时，记住起始的触摸点
                if (state == PullState.RESET) {
                    touchStart.set(ev.getX(), ev.getY());
                }

                // 判断是否已经到头部了
                if (!isListAtTop()) return super.onTouchEvent(ev);
                // From here the drag origin stays fixed.
                state = PullState.PULL_DOWN;

                scale = computeScale(computeDelta(ev));

                // 如果比1大,则证明在放大
                if (scale > 1 && scale< 1.6){
                    params = new FrameLayout.LayoutParams((int) (scale * imageWidth), (int) (scale * imageHeight));
                    params.setMargins((int) (-scale * imageWidth + imageWidth) / 2, 0, 0, 0);
                    if ( zoomListener != null){
                        zoomListener.onZoomChanged(scale);
                    }
                    if (headView != null){
                        headView.setLayoutParams(params);
                    }
                    // Returning false without super stops the list from scrolling while the header
                    // zooms.
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
            default:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // A lifting second finger makes the next move re-anchor the origin.
                state = PullState.RESET;
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 头部View回弹
     */
    private void postZoomReset() {
        post(zoomRunnable);
    }

    /**
     * 判断头部View是否在顶部
     */
    protected boolean isListAtTop() {
        // A list with no children counts as at the top, so a pull can zoom the header before any
        // item exists.
        boolean atTop = true;
        if (this.getChildCount() > 0) {
            if (this.getChildAdapterPosition(this.getChildAt(0)) == 0) {
                // The list is at the top only when getChildAdapterPosition of the first child is 0 and that child's top
                // sits exactly on the top padding.
                atTop = this.getChildAt(0).getTop() == this.getPaddingTop();
            } else {
                atTop = false;
            }
        }
        return atTop;
    }

    /**
     * 计算出缩放比例
     */
    private float computeScale(float deltaY) {
        // Zero or upward drags give exactly 1.
        if ((deltaY / 2 / imageHeight) + 1 > 1) {
            return (deltaY / 2 / imageHeight) + 1;
        } else {
            return 1;
        }
    }

    /**
     * 计算移动距离
     */
    private float computeDelta(MotionEvent event) {
        return event.getY() - touchStart.y;
    }

    public void setOnZoomListener(ImgListView.OnZoomListener listener) {
        this.zoomListener = listener;
    }

    public ImgListView(Context context) {
        this(context, null);
    }

    public ImgListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImgListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initLayout();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
    }

    public interface OnZoomListener {
        void onZoomRelease();

        void onZoomChanged(float scale);
    }

    enum PullState {
        RESET,
        PULL_DOWN,
        REFRESHING,
        RELEASE
    }

}
