/*
 * A GridView drawn without a background that, on each move, records whether the finger went down
 * since the previous event; MyScrollView reads this through getScroll when deciding whether to
 * take over the gesture.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView {
    /**
     * True after a move with the finger going down the screen, false after one going up or level;
     * down and up events leave it unchanged.
     */
    private boolean top = false;
    private float lastX = 0;
    private float lastY = 0;

    public MyGridView(Context context) {
        super(context);
        setBackgroundDrawable(null);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundDrawable(null);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundDrawable(null);
    }

    public boolean getScroll() {
        return top;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x, y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Storing the starting point makes the first move measure from the touch-down.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                x = event.getX() - lastX;
                y = event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                if (y > 0) {
                    top = true;
                } else {
                    top = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onTouchEvent(event);
    }
}
