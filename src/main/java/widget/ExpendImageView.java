/*
 * Animates this image view's size by setting new layout params each frame: taller with expendUp,
 * shorter with resetUp, wider with expendLeft, narrower with resetLeft. Each start method saves
 * the current measured size, sets state and starts a Scroller. computeScroll then applies the
 * progress and reports it to OnExpendListener; when the scroller stops, state goes back to INTI.
 * state starts null, so no start method does anything until a computeScroll during drawing has set
 * INTI.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class ExpendImageView extends SimpleImageView {
    private int height;
    private int width;
    /**
     * Pixels to grow or shrink in the current animation; the Scroller runs over twice this and
     * computeScroll halves its position.
     */
    private int expendDistance;
    private Scroller scroller;
    private OnExpendListener onExpendListener;
    /**
     * Duration in milliseconds for Scroller.startScroll.
     */
    private int DEFAULT_EXPEND_TIME = 1000;
    private int expend_time = DEFAULT_EXPEND_TIME;
    private State state;

    public ExpendImageView(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    public ExpendImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public ExpendImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
    }


    //是否可以拓展
    public boolean canExpend() {
        return state == State.INTI;
    }
    /**
     * Runs only from INTI, so calls while an animation runs are ignored. The start size is saved
     * because each frame sets an absolute size based on it.
     */
    public void expendUp(int distance){
        if(state ==State.UP_EXPEND ||state!=State.INTI)return;
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        state = State.UP_EXPEND;
        expendDistance = distance;
        scroller.forceFinished(true);
        // y runs from 0 to 2 × distance; distance 100 gives positions 0..200, applied as 0..100px.
        scroller.startScroll(0,0,0,expendDistance*2,expend_time);
        invalidate();
    }
    /**
     * Shrinks from the height at call time, so after expendUp(100) takes a view from 200 to 300,
     * resetUp(100) brings it back to 200.
     */
    public void resetUp(int distance){
        if(state ==State.UP_RESET ||state!=State.INTI)return;
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        state = State.UP_RESET;
        expendDistance = distance;
        scroller.forceFinished(true);
        scroller.startScroll(0,0,0,expendDistance*2,expend_time);
        invalidate();
    }
    /**
     * Same as resetUp, applied to the width.
     */
    public void resetLeft(int distance){
        if(state ==State.LEFT_RESET ||state!=State.INTI)return;
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        state = State.LEFT_RESET;
        expendDistance = distance;
        scroller.forceFinished(true);
        scroller.startScroll(0,0,0,expendDistance*2,expend_time);
        invalidate();
    }
    public void expendLeft(int distance){
        if(state ==State.LEFT_EXPEND ||state!=State.INTI)return;
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        state = State.LEFT_EXPEND;
        expendDistance = distance;
        scroller.forceFinished(true);
        scroller.startScroll(0,0,0,expendDistance*2,expend_time);
        invalidate();
    }

    /**
     * Affects only animations started after this call.
     */
    public void setExpendTime(int time){
        this.expend_time = time;
    }


    @Override
    public void computeScroll() {
        // The framework calls this while drawing, and each invalidate asks for another frame.
        // Progress is the halved position over the distance: distance 100 and currY 120 give a
        // 60px step and 0.6. With a distance of 0 the float division gives NaN instead of
        // throwing.
        if(scroller.computeScrollOffset()){
            switch (state){
                case UP_EXPEND:
                    expend_Up(scroller.getCurrY()/2);
                    if(onExpendListener!=null) onExpendListener.onExpendUp(1.0f * scroller.getCurrY()/expendDistance/2);
                    break;
                case UP_RESET:
                    reset_Up(scroller.getCurrY()/2);
                    if(onExpendListener!=null) onExpendListener.onExpendDown(1.0f * scroller.getCurrY()/expendDistance/2);
                    break;
                case LEFT_EXPEND:
                    expend_Left(scroller.getCurrY()/2);
                    if(onExpendListener!=null) onExpendListener.onExpendUp(1.0f * scroller.getCurrY()/expendDistance/2);
                    break;
                case LEFT_RESET:
                    reset_Left(scroller.getCurrY()/2);
                    if(onExpendListener!=null) onExpendListener.onExpendDown(1.0f * scroller.getCurrY()/expendDistance/2);
                    break;
                default:
                    break;
            }
            invalidate();
        }else{
            // Only reset animations report onExPendEnd. Setting INTI here is what lets the next
            // start method run.
            if(onExpendListener!=null&&(state==State.UP_RESET||state==State.DOWN_RESET||state==State.LEFT_RESET||state==State.RIGHT_RESET)){
                onExpendListener.onExPendEnd();
            }
            state = State.INTI;
        }
    }

    private void expend_Up(int distance){
        // The new FrameLayout params replace any existing ones, so margins or gravity set earlier
        // are lost. The height grows from the saved height, while the width follows the current
        // measurement.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getMeasuredWidth(),distance+height);
        setLayoutParams(layoutParams);

    }

    private void reset_Up(int distance){
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getMeasuredWidth(),height-distance);
        setLayoutParams(layoutParams);
    }
    private void expend_Left(int distance){
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width+distance,getMeasuredHeight());
        setLayoutParams(layoutParams);

    }
    /**
     * Width is the saved start width minus the step; height is kept.
     */
    private void reset_Left(int distance){
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width-distance,getMeasuredHeight());
        setLayoutParams(layoutParams);
    }

    public void setOnExpendListener(OnExpendListener onExpendListener){
        this.onExpendListener = onExpendListener;
    }


    /**
     * onExpendUp receives progress from 0 to 1 for expansions in either direction, and
     * onExpendDown receives it for resets.
     */
    public interface OnExpendListener{
        void onExpendStart();
        void onExpendUp(float percent);
        void onExpendDown(float percent);
        void onExPendEnd();
    }


    public enum State {
        UP_RESET(0),
        DOWN_RESET(1),
        LEFT_RESET(2),
        RIGHT_RESET(8),
        UP_EXPEND(9),
        DOWN_EXPEND(16),
        LEFT_EXPEND(17),
        RIGHT_EXPEND(18),
        INTI(19);

        /**
         * Looks a value up by its number, and any number that matches nothing returns UP_RESET: 19
         * gives INTI, 3 gives UP_RESET.
         */
        static State mapIntToValue(final int stateInt) {
            for (State value : State.values()) {
                if (stateInt == value.getIntValue()) {
                    return value;
                }
            }
            return UP_RESET;
        }

        private int mIntValue;

        State(int intValue) {
            mIntValue = intValue;
        }

        int getIntValue() {
            return mIntValue;
        }

    }
}
