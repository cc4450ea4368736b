/*
 * Animates this LinearLayout's own height or width by a given number of pixels over a set
 * duration. Each of the four start methods records the current measured size, picks a State and
 * starts the Scroller. computeScroll then runs once per frame, turns the scroller's current offset
 * into fresh LayoutParams and requests another frame. The state field links the two sides: a start
 * method acts only while state is INTI, and computeScroll sets INTI only once the scroller has
 * finished, so no new animation can begin while one runs or before computeScroll has first run.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class ExpendLineLayout extends LinearLayout {
    private int DEFAULT_EXPEND_TIME = 1000;

    /**
     * Duration handed to startScroll; setExpendTime only affects animations started afterwards.
     */
    private int expend_time = DEFAULT_EXPEND_TIME;
    private Scroller scroller;

    /**
     * Null until computeScroll first finds the scroller idle and sets INTI; while it is null,
     * canExpend returns false and the start methods do nothing.
     */
    private State state;
    private int expendDistance;
    /**
     * Size captured when an animation starts; each frame adds the offset to, or subtracts it from,
     * these values, never the previous frame's size.
     */
    private int width, height;

    public ExpendLineLayout(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    public ExpendLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public ExpendLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
    }

    public boolean canExpend() {
        return state == State.INTI;
    }

    public void expendUp(int distance) {
        if (state != State.UP_EXPEND) {
            // Only INTI lets an animation start, so a call made while one is running is ignored
            // rather than queued.
            if (state == State.INTI) {
                width = getMeasuredWidth();
                height = getMeasuredHeight();
                state = State.UP_EXPEND;
                expendDistance = distance;
                scroller.forceFinished(true);
                // Only the Y offset is animated, in the left methods too: it runs from 0 to
                // distance over expend_time ms, and expend_Left or reset_Left read it as a width
                // change.
                scroller.startScroll(0, 0, 0, expendDistance, expend_time);
                invalidate();
            }
        }
    }

    public void resetUp(int distance) {
        if (state != State.UP_RESET)
            if (state == State.INTI) {
                width = getMeasuredWidth();
                height = getMeasuredHeight();
                state = State.UP_RESET;
                expendDistance = distance;
                scroller.forceFinished(true);
                scroller.startScroll(0, 0, 0, expendDistance, expend_time);
                invalidate();
            }
    }

    public void resetLeft(int distance) {
        if (state != State.LEFT_RESET) {
            if (state == State.INTI) {
                width = getMeasuredWidth();
                height = getMeasuredHeight();
                state = State.LEFT_RESET;
                expendDistance = distance;
                scroller.forceFinished(true);
                scroller.startScroll(0, 0, 0, expendDistance, expend_time);
                invalidate();
            }
        }
    }

    public void expendLeft(int distance) {
        if (state != State.LEFT_EXPEND) {
            if (state == State.INTI) {
                width = getMeasuredWidth();
                height = getMeasuredHeight();
                state = State.LEFT_EXPEND;
                expendDistance = distance;
                scroller.forceFinished(true);
                scroller.startScroll(0, 0, 0, expendDistance, expend_time);
                invalidate();
            }
        }
    }

    public void setExpendTime(int time) {
        expend_time = time;
    }

    /**
     * 执行动画过程
     */
    @Override
    public void computeScroll() {
        // The call that passes the duration still returns true with the final offset, so the last
        // frame lands exactly on the start size plus or minus distance; the call after that
        // returns false and reopens the start methods.
        if (scroller.computeScrollOffset()) {
            switch (state) {
                case UP_EXPEND:
                    expend_Up(scroller.getCurrY());
                    break;
                case UP_RESET:
                    reset_Up(scroller.getCurrY());
                    break;
                case LEFT_EXPEND:
                    expend_Left(scroller.getCurrY());
                    break;
                case LEFT_RESET:
                    reset_Left(scroller.getCurrY());
                    break;
            }
            invalidate();
        } else {
            state = State.INTI;
        }
    }

    private void expend_Up(int distance) {
        // Example: a 200 px tall view goes from 200 to 300 px under expendUp(100), and from 200 to
        // 100 px under resetUp(100). The fresh params keep no margins, weight or gravity.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getMeasuredWidth(), height
                + distance);
        setLayoutParams(layoutParams);
    }

    private void reset_Up(int distance) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getMeasuredWidth(), height - distance);
        setLayoutParams(layoutParams);
    }

    private void expend_Left(int distance) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width + distance,
                getMeasuredHeight());
        setLayoutParams(layoutParams);
    }

    private void reset_Left(int distance) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width - distance,
                getMeasuredHeight());
        setLayoutParams(layoutParams);
    }

    /**
     * 折叠的状态
     */
    public enum State {
        UP_RESET(0x00), DOWN_RESET(0x01), LEFT_RESET(0x02), RIGHT_RESET(0x08), UP_EXPEND(0x09), DOWN_EXPEND(
                0x10), LEFT_EXPEND(0x11), RIGHT_EXPEND(0x12), INTI(0x13);

        private int mIntValue;

        State(int intValue) {
            mIntValue = intValue;
        }

        int getIntValue() {
            return mIntValue;
        }

        /**
         * Map an int to a state
         */
        static State mapIntToValue(final int stateInt) {
            // A code that matches no constant maps to UP_RESET, never to null.
            for (State value : State.values()) {
                if (stateInt == value.getIntValue()) {
                    return value;
                }
            }
            return UP_RESET;
        }
    }
}
