// Stand-in for TouchGallery's GalleryViewPager (ru.truba.touchgallery.GalleryWidget, not served;
// the app names it GalleryWidget.GalleryViewPager): a ViewPager of zoomable pages that reports
// a tap (a touch that neither moved nor used a second finger) to its OnItemClickListener.
package GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class GalleryViewPager extends ViewPager {

    public interface OnItemClickListener {
        void onItemClicked(View view, int position);
    }

    /** The page shown, set by BitmapPagerAdapter. */
    View currentView;
    private OnItemClickListener onItemClickListener;
    private float downX;
    private float downY;
    private boolean tap;

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tap = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                tap = false;
                break;
            case MotionEvent.ACTION_MOVE:
                tap &= Math.hypot(event.getX() - downX, event.getY() - downY)
                        < ViewConfiguration.get(getContext()).getScaledTouchSlop();
                break;
            case MotionEvent.ACTION_UP:
                if (tap && onItemClickListener != null) {
                    onItemClickListener.onItemClicked(currentView, getCurrentItem());
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
