/*
 * Turns a pull-down at the top of the list into a zoom of a header image, and adds a circular
 * progress bar as a footer. Touch moves measure the drag from a start point and convert it into a
 * scale. That scale resizes the image view, and the optional cover view, while keeping them
 * horizontally centred. Lifting or cancelling hands off to a Runnable that re-posts itself to
 * shrink the scale back to 1. The PullState field links these steps: RESET lets each move
 * re-anchor the start point, PULL_DOWN freezes it, and RELEASE lasts until the spring-back ends.
 */
package com.orange.maichong.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.orange.maichong.util.DensityUtil;

public class ImgFooterListView extends NormalListView {

    private float imageHeight;
    private float imageWidth;

    /**
     * Current zoom factor, where 1 means natural size. Touch moves set it and the spring-back
     * Runnable lowers it.
     */
    private float scale = 1;

    /**
     * Only y is used, as the drag origin. It is overwritten on every move while the state is
     * RESET, so the drag is measured from the last move before the list reached the top.
     */
    private PointF touchStart = new PointF();

    private FrameLayout.LayoutParams params;

    private OnZoomListener zoomListener;

    private View headView;
    private ImageView imageView;
    private View coverView;
    private CircularProgressBar progressBar;

    // 放大-回到原状的Runnable
    private Runnable zoomRunnable = new Runnable() {
        @Override
        public void run() {
            if (scale > 1) {
                // 放大效果
                params = new FrameLayout.LayoutParams((int) (scale * imageWidth), (int) (scale * imageHeight));
                // The negative left margin is half the growth in width, so the enlarged image
                // stays centred. For width 1000 at scale 1.25 it is (int)(-250) / 2 = -125.
                params.setMargins((int) (-scale * imageWidth + imageWidth) / 2, 0, 0, 0);
                imageView.setLayoutParams(params);
                if (coverView != null) {
                    coverView.setLayoutParams(params);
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
                params.setMargins((int) (-scale * imageWidth + imageWidth) / 2, 0, 0, 0);
                imageView.setLayoutParams(params);
                if (coverView != null) {
                    coverView.setLayoutParams(params);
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
        // Turns off the platform over-scroll effect, so a pull at the top only drives the image
        // zoom.
        setOverScrollMode(OVER_SCROLL_NEVER);
        state = PullState.RESET;
    }

    public View getHeadView() {
        return headView;
    }


    public void adjustLayout(int padding, int height) {
    }
    public void setHeaderView(View headView) {
        this.headView = headView;
        super.addHeaderView(headView);
    }
    //初始化ImageView
    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }
    //初始化遮盖
    public void setCoverView(View coverView) {
        this.coverView = coverView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (imageView == null) {
            return;
        }
        // Before the first layout the image reports 0, so this keeps retrying on each measure
        // until a real size is captured. After that the natural size is never re-read.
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
                if (zoomListener != null) zoomListener.onZoomRelease();

                // Starts the spring-back from whatever scale the last move left. If that is 1, the
                // Runnable only restores the natural layout and resets the state.
                postZoomReset();
                break;
            case MotionEvent.ACTION_MOVE:
                //当头部View在静止状态时，记住起始的触摸点
                if (state == PullState.RESET) {
                    touchStart.set(ev.getX(), ev.getY());
                }

                // 判断是否已经到头部了
                if (!isListAtTop()) return super.onTouchEvent(ev);
                // From here the start point stops moving, so further moves give a growing delta.
                state = PullState.PULL_DOWN;

                // Example: a drag 200 px below the start with a 400 px image gives 200 / 2 / 400 +
                // 1 = 1.25.
                scale = computeScale(computeDelta(ev));

                // 如果比1大,则证明在放大
                if (scale > 1) {
                    params = new FrameLayout.LayoutParams((int) (scale * imageWidth), (int) (scale * imageHeight));
                    params.setMargins((int) (-scale * imageWidth + imageWidth) / 2, 0, 0, 0);
                    if ( zoomListener != null) zoomListener.onZoomChanged(scale);
                    imageView.setLayoutParams(params);
                    if (coverView != null) {
                        coverView.setLayoutParams(params);
                    }
                    // Returning false without calling super keeps the list from scrolling with
                    // this move while the image is enlarged.
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
            default:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a second finger lifts, the next move re-anchors the start point to the
                // finger that remains.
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
    private boolean isListAtTop() {
        // With no items, the list is at the top if a first child exists and its top is not above
        // the list top. Otherwise position 0 or 1 must be the first visible one and must meet the
        // same top test. In every other case the answer is false.
        Adapter adapter = getAdapter();
        View v = getChildAt(0);
        if (adapter == null || adapter.isEmpty()) {
            // 没有Item的时候也可以下拉
            return v != null && v.getTop() >= 0;
        } else if (getFirstVisiblePosition() <= 1) {
            if (v != null) {
                // 滑到顶部了
                return v.getTop() >= 0;
            }
        }
        return false;
    }

    /**
     * 计算出缩放比例
     */
    private float computeScale(float deltaY) {
        // Adds half the drag distance, as a fraction of the image height, to 1. Zero or upward
        // drags give exactly 1, so the result is never below 1.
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

    public void setOnZoomListener(OnZoomListener listener) {
        zoomListener = listener;
    }

    public interface OnZoomListener {
        void onZoomRelease();

        void onZoomChanged(float scale);
    }

    enum PullState {
        RESET,
        PULL_DOWN,
        REFRESHING,
        RELEASE;

        private PullState() {
        }
    }

    public void setScrollValue(float percent) {
        // Forwards the percentage to the footer bar, which initFooter creates during construction.
        progressBar.setEndRangle(percent);
    }

    public void configureList() {
        progressBar.resetArc();
    }

    public void startRefresh() {
        progressBar.setState(true);
    }

    public ImgFooterListView(Context context) {
        this(context, null);
    }
    public ImgFooterListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ImgFooterListView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initLayout();
        initFooter(context);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void addHeaderView(View v) {
        super.addHeaderView(v);
    }

    private void initFooter(Context context) {
        progressBar = new CircularProgressBar(context);
        // The footer spans the list width and is 50 converted to pixels by DensityUtil.toPixel.
        AbsListView.LayoutParams progressParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.toPixel(context, 50));
        progressBar.setLayoutParams(progressParams);
        addFooterView(progressBar);
    }
}
