/*
 * An ImageView that, once given an image and a target width, grows its bounds by one pixel on each
 * side every 20 ms. It calls a ScaleInterface once its width passes 1.1 times the target. The
 * growth runnable reposts itself on the view and keeps going after the report. The report travels
 * through a Handler message, so scaleEnd runs on the handler's thread.
 */
package widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ChangingImageView extends ImageView {
    private int width;
    // Grows the view by one pixel on each side every 20 ms; reports once it exceeds 1.1 times the target width
    private final Runnable mFadeRunnable = new Runnable() {
        @Override
        public void run() {
            // The check runs before each growth. For example, with a target of 200 and a starting
            // width of 200, the width grows 2 pixels per run, so the report fires on the twelfth
            // run, when the width reaches 222.
            if (!hasSend && (getRight() - getLeft()) * 1.0 > width * 1.1) {
                handler.sendEmptyMessage(2);
                hasSend = true;
            }
             int l=getLeft();
            int r=getRight();
            int t=getTop();
            int b=getBottom();
           // layout sets the bounds directly, skipping measurement, and invalidate then redraws at
           // the new size.
           layout(l-1,t-1,r+1,b+1);
             invalidate();
            postDelayed(this, 20);
        }
    };
    /**
     * Set once and never cleared, so each view reports at most one scaleEnd.
     */
    private boolean hasSend = false;
    private ScaleInterface scaleInterface;

    public ChangingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                if (scaleInterface != null) {
                    scaleInterface.scaleEnd();
                }
            }
        }
    };

    public interface ScaleInterface {
        void scaleEnd();
    }

    public ChangingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangingImageView(Context context) {
        super(context);
    }

    /**
     * The target width is stored before the growth starts, since the runnable reads it on every
     * run.
     */
    public void setBitmap(Bitmap bitmap, int width) {
        setImageBitmap(bitmap);
        this.width = width;
        postDelayed(mFadeRunnable, 20);
    }

    public void setScaleInterface(ScaleInterface s) {
        this.scaleInterface = s;
    }

    public void setBitmapId(int id, int width) {
        setImageResource(id);
        this.width = width;
        postDelayed(mFadeRunnable, 20);
    }
}
