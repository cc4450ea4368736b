/*
 * Animates this LinearLayout's height or width with a Scroller, like ExpendLineLayout but without
 * its gating: each start method sets the State, stops any running animation and starts the new one
 * at once. computeScroll turns the scroller's offset into new LayoutParams every frame and
 * requests the next frame until the scroller finishes. Expanding sets the size to the offset
 * itself, so it grows from 0 to distance. Resetting subtracts the offset from the size measured
 * when the reset began.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 拉伸折叠view
 */
public class ExpendView extends LinearLayout {
    /**
     * Animation length in milliseconds, used until setExpendTime is called.
     */
    private int DEFAULT_EXPEND_TIME = 1500;

    private int expend_time = DEFAULT_EXPEND_TIME;
    private Scroller scroller;

    /**
     * Keeps its last value after an animation ends. computeScroll reads it only while the scroller
     * runs, and the scroller starts out finished, so the initial null is never switched on.
     */
    private State state;
    private int expendDistance;
    /**
     * Only the reset methods capture these; the expand methods do not read them.
     */
    private int width, height;

    public ExpendView(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    public ExpendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public ExpendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
    }

    public void expendUp(int distance) {
        state = State.UP_EXPEND;
        expendDistance = distance;
        // forceFinished stops the running animation where it is, but the new one still starts its
        // offset at 0. An interrupted reset followed by expendUp therefore jumps to zero height
        // first.
        scroller.forceFinished(true);
        scroller.startScroll(0, 0, 0, expendDistance, expend_time);
        invalidate();
    }

    public void resetUp(int distance) {
        state = State.UP_RESET;
        height = getMeasuredHeight();
        expendDistance = distance;
        scroller.forceFinished(true);
        scroller.startScroll(0, 0, 0, expendDistance, expend_time);
        invalidate();
    }

    public void resetLeft(int distance) {
        state = State.LEFT_RESET;
        width = getMeasuredWidth();
        expendDistance = distance;
        scroller.forceFinished(true);
        scroller.startScroll(0, 0, 0, expendDistance, expend_time);
        invalidate();
    }

    public void expendLeft(int distance) {
        state = State.LEFT_EXPEND;
        expendDistance = distance;
        scroller.forceFinished(true);
        scroller.startScroll(0, 0, 0, expendDistance, expend_time);
        invalidate();
    }

    public void setExpendTime(int time) {
        expend_time = time;
    }

    /**
     * 执行动画过程
     */
    @Override
    public void computeScroll() {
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
        }
    }

    private void expend_Up(int distance) {
        // Example: expendUp(300) takes the height from 0 up to 300 px, whatever it was before; the
        // width is kept by re-reading the measured width on each frame.
        LayoutParams layoutParams = new LayoutParams(getMeasuredWidth(), distance);
        setLayoutParams(layoutParams);
    }

    private void reset_Up(int distance) {
        // Example: a 300 px tall view given resetUp(300) shrinks from 300 to 0 px.
        LayoutParams layoutParams = new LayoutParams(getMeasuredWidth(), height - distance);
        setLayoutParams(layoutParams);
    }

    private void expend_Left(int distance) {
        LayoutParams layoutParams = new LayoutParams(distance, getMeasuredHeight());
        setLayoutParams(layoutParams);
    }

    private void reset_Left(int distance) {
        LayoutParams layoutParams = new LayoutParams(width - distance, getMeasuredHeight());
        setLayoutParams(layoutParams);
    }

    /**
     * 折叠的状态
     */
    public enum State {
        /**
         * Same codes as ExpendLineLayout.State but without INTI; mapIntToValue maps unknown codes
         * to UP_RESET.
         */
        UP_RESET(0x00), DOWN_RESET(0x01), LEFT_RESET(0x02), RIGHT_RESET(0x08), UP_EXPEND(0x09), DOWN_EXPEND(
                0x10), LEFT_EXPEND(0x11), RIGHT_EXPEND(0x12);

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
            for (State value : State.values()) {
                if (stateInt == value.getIntValue()) {
                    return value;
                }
            }
            return UP_RESET;
        }
    }
}
