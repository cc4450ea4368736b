/*
 * Adds to a drag-and-drop sortable list a header image that stretches when the list is pulled down
 * and springs back on release, plus a 50 dp CircularProgressBar footer. initHead adds the header
 * and keeps its ImageView, and setSize gives that image's unstretched size. onTouchEvent enlarges
 * the image as the finger moves; on release, a Handler shrinks it in steps posted 5 ms apart.
 * Whichever of setScrollValue, reset or setRefreshing runs first creates the footer. The class
 * also reads the library's private data set observer by reflection and can wrap the drop listener
 * so that the end of a drag is reported.
 */
package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.orange.garlalor.R;

import com.mobeta.android.dslv.DragSortListView;

import java.lang.reflect.Field;

import utils.DeviceUtil;

public class GragImgFooterListView extends DragSortListView {

    private static final int BACK_SCALE = 0;
    private View headerView;
    private ImageView imageView;
    private float imgHeight, imgWidth;
    private Context mContext;
    private AttributeSet attrs;
    /**
     * Last positive pull distance in pixels; the spring-back shrinks it step by step.
     */
    private float scaleY = 0;
    private CircularProgressBar footerView;
    /**
     * True while spring-back steps are running; a press then goes straight to the list.
     */
    private boolean isBacking = false;

    private int mode = 0;
    private final int MODE_DRAG = 1;
    private PointF startPoint = new PointF();
    /**
     * Set true on release, so the next gesture's first move can start a stretch from its own
     * position when the press did not. It starts out false, so before the first release only a
     * press can start a stretch.
     */
    private boolean isFirst;
    private OnZoomListener listener;//背景缩放监听器
    private int top;//状态栏的高度
    public boolean isPx = false;//ListView如果被拉上去则，ListView的image就不会随改变而改变大小了
    /**
     * The observer DragSortListView registers on every adapter it is given (the library keeps it
     * private): a caller that gives the same adapter again unregisters it first.
     */
    public DataSetObserver mObserver;

    public void setScrollValue(float f) {
        // The footer is created on first use, so any of these three calls adds it to the list.
        if (footerView == null) addFootView(mContext);
        footerView.setEndRangle(f);
    }

    public void reset() {
        if (footerView == null) addFootView(mContext);
        footerView.reset();
    }

    public void setRefreshing() {
        if (footerView == null) addFootView(mContext);
        footerView.setState(true);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void addHeaderView(View v) {
        super.addHeaderView(v);
    }

    public GragImgFooterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.attrs = attrs;
        initView();
        try {
            // Read after super() returns. If the field is absent or unreadable, the exception is
            // printed and mObserver stays null.
            Field observer = DragSortListView.class.getDeclaredField("mObserver");
            observer.setAccessible(true);
            mObserver = (DataSetObserver) observer.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A DragSortListView.DragListener that also hears when the dragged row is dropped.
     */
    public interface DragListener extends DragSortListView.DragListener {
        void dragEnd();
    }

    /**
     * The caller's own drop listener, which still hears the drop once a DragListener is set.
     */
    private DropListener dropListener;

    @Override
    public void setDropListener(DropListener l) {
        dropListener = l;
        super.setDropListener(l);
    }

    @Override
    public void setDragListener(final DragSortListView.DragListener l) {
        super.setDragListener(l);
        if (l instanceof DragListener) {
            // Replaces the library's drop listener with a wrapper that calls the caller's listener
            // first and then dragEnd. setDropListener hands its listener straight to the library,
            // so calling it after this drops the wrapper and dragEnd stops firing: set the drop
            // listener first.
            super.setDropListener(new DropListener() {
                @Override
                public void drop(int from, int to) {
                    if (dropListener != null) {
                        dropListener.drop(from, to);
                    }
                    ((DragListener) l).dragEnd();
                }
            });
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        //去除listView底部滑动到底部时的颜色
        setOverScrollMode(OVER_SCROLL_NEVER);
        //获取手机屏幕的宽和高
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager mWm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        mWm.getDefaultDisplay().getMetrics(dm);
        // Compared with the header image's vertical position to tell whether the list sits at its
        // top.
        top = DeviceUtil.getStatusBarHeight(mContext);
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs,
                R.styleable.ImgListView);
        typedArray.recycle();
    }

    public View getHeadView() {
        return headerView;
    }

    public void initHead(int head, int image) {
        // Inflated against this list for its layout params but not attached; addHeaderView
        // attaches it. Touch handling needs the image found here.
        headerView = LayoutInflater.from(mContext).inflate(head, this, false);
        imageView = (ImageView) headerView.findViewById(image);
        addHeaderView(headerView);
    }

    public void setSize(int width, int height) {
        // Unstretched image size in pixels. The stretch divides by imgHeight, so this must be set
        // before the first pull.
        imgHeight = height;
        imgWidth = width;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isBacking) {
                    return super.onTouchEvent(event);
                }
                int location[] = new int[2];
                if (imageView == null) {
                    // Without a header image from initHead, the press is refused and not passed to
                    // the list.
                    return false;
                }
                imageView.getLocationInWindow(location);
                // A drag starts only when the image's top lies below the status bar height in
                // window coordinates.
                if (location[1] > top) {//0,0点在左上角
                    mode = MODE_DRAG;
                    startPoint.set(event.getX(), event.getY());
                    isFirst = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.backScale();
                }
                isFirst = true;
                // Posted on every release or cancel. When nothing was stretched, scaleY is 0 and
                // the first step only restores the base size.
                mHandler.sendEmptyMessage(BACK_SCALE);
            // No break above, so release and cancel fall through to here and reset mode as well.
            case MotionEvent.ACTION_POINTER_UP:
                // 手指离开屏幕 设置为初始状态
                mode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPx) {
                    return super.onTouchEvent(event);
                }
                int[] ImageLocation = new int[2];
                imageView.getLocationOnScreen(ImageLocation);
                //判断此时image是否经过图片滑动过，
                if (ImageLocation[1] != top) {//经过过滑动，不改变
                    return super.onTouchEvent(event);
                }
                //由于可反复拉伸，这个操作只需要一次，防止改变非可拉伸图片的图片
                if (isFirst) {//初始化
                    mode = MODE_DRAG;
                    startPoint.set(event.getX(), event.getY());
                    isFirst = false;
                }
                if (mode == MODE_DRAG) {//拉伸
                    float dx = event.getX() - startPoint.x;
                    float dy = event.getY() - startPoint.y;
                    // Equivalent to dy <= imgHeight, so the scale never exceeds 1.5, and a longer
                    // pull leaves the last size in place. Example: imgHeight 400 and a 200 px pull
                    // give scale 1.25, an image 500 px high and 1.25 times as wide.
                    if (dy / 2 + imgHeight <= imgHeight * 1.5) { //控制最大的拉伸量
                        float scale = (dy / 2 + imgHeight) / imgHeight;
                        if (dy > 0) {//防止小于0时，背景图片消失了
                            scaleY = dy;
                            relativeLayoutNoMode = new FrameLayout.LayoutParams((int) (imgWidth * scale), (int) (imgHeight * scale));
                            // A negative left margin of half the extra width keeps the wider image
                            // centred.
                            relativeLayoutNoMode.setMargins((int) (-scale * imgWidth + imgWidth) / 2, 0, 0, 0);//图片居中
                            if (listener != null) {
                                listener.zoomScale(scale);
                            }
                            imageView.setLayoutParams(relativeLayoutNoMode);
                        }
                        // While stretched, the move is consumed without reaching the list, so the
                        // list does not scroll; an upward or zero move goes to normal scrolling.
                        if (scale > 1) {
                            return false;
                        }
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private FrameLayout.LayoutParams relativeLayoutNoMode;

    public void setOnZoomListener(OnZoomListener onZoomListener) {
        listener = onZoomListener;
    }

    /**
     * 回弹动画更新
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BACK_SCALE:
                    float scale = (scaleY / 2 + imgHeight) / imgHeight;
                    if (scaleY > 0) {
                        isBacking = true;
                        relativeLayoutNoMode = new FrameLayout.LayoutParams((int) (imgWidth * scale), (int) (imgHeight * scale));
                        relativeLayoutNoMode.setMargins((int) (-scale * imgWidth + imgWidth) / 2, 0, 0, 0);
                        if (listener != null) {
                            listener.zoomScale(scale);
                        }
                        imageView.setLayoutParams(relativeLayoutNoMode);
                        // Each step halves the distance and subtracts 1: a 200 px pull goes 200,
                        // 99, 48.5, 23.25, 10.625, 4.3125, 1.15625 and then below 0, so seven
                        // shrinking frames come before the reset.
                        scaleY = scaleY / 2 - 1;
                        mHandler.sendEmptyMessageDelayed(BACK_SCALE, 5);
                    } else {
                        scaleY = 0;
                        relativeLayoutNoMode = new FrameLayout.LayoutParams((int) (imgWidth), (int) (imgHeight));
                        relativeLayoutNoMode.setMargins((int) (-scale * imgWidth + imgWidth) / 2, 0, 0, 0);
                        imageView.setLayoutParams(relativeLayoutNoMode);
                        isBacking = false;
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void addFootView(Context context) {
        footerView = new CircularProgressBar(context);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, DeviceUtil.dp2px(context, 50));
        footerView.setLayoutParams(layoutParams);
        addFooterView(footerView);
    }

    /**
     * zoomScale receives each scale factor applied to the image; backScale hears every release or
     * cancel before the spring-back begins.
     */
    public interface OnZoomListener {

        void zoomScale(float scale);

        void backScale();
    }
}
