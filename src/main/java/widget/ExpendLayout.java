/*
 * Moves the boundary between the first two children of this LinearLayout with a Scroller
 * animation, calling layout() on both children each frame instead of changing their layout params.
 * Each public method first captures the children through init. It then picks a direction from the
 * orientation, takes the distance from the captured child sizes, sets state and starts the
 * scroller. computeScroll sends each frame's position to the matching private method. Only
 * layout() positions change, so this view's next layout pass puts the children back at their
 * measured places.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 可拓展布局
 */
public class ExpendLayout extends LinearLayout{
    /**
     * This layout's own measured size, refreshed in onMeasure; resetUp and resetLeft start from
     * it.
     */
    private int width;
    private int height;
    private int expendDistance;

    private Scroller scroller;
    /**
     * Milliseconds, used when setExpendTime was not called before init.
     */
    private int DEFAULT_EXPEND_TIME = 1500;
    private int expend_time;
    private boolean expendTimeSet;
    private LayoutParams layoutParams1;
    private LayoutParams layoutParams2;
    private View view1;
    private View view2;
    private int view1Height;
    private int view1Width;
    private int view2Height;
    private int view2Width;

    /**
     * The last animation started. It stays set after the scroller stops, so calling the same
     * method again does nothing until another one has run. It starts null, which matches no guard.
     */
    private State state;
    private Context context;

    public ExpendLayout(Context context) {
        super(context);
        this.context = context;
        this.scroller = new Scroller(context);

    }

    public ExpendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.scroller = new Scroller(context);

    }

    public ExpendLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.scroller = new Scroller(context);
    }

    /**
     * Takes the first two children and their measured sizes once, on the first expand or reset
     * call. It must therefore run after a layout pass, and later size changes are not picked up.
     * With fewer than two children, the public methods do nothing. It also sets expend_time to the
     * default, unless setExpendTime has already been called.
     */
    private void init(){
        if(this.getChildCount()>=2&&(view1==null||view2==null)){
            view1 = this.getChildAt(0);
            view2 = this.getChildAt(1);
            view1Width =  view1.getMeasuredWidth();
            view1Height = view1.getMeasuredHeight();
            view2Width = view2.getMeasuredWidth();
            view2Height = view2.getMeasuredHeight();
            if(!expendTimeSet) expend_time = DEFAULT_EXPEND_TIME;
            layoutParams1 = new LayoutParams(view1.getMeasuredWidth(), view1.getMeasuredHeight());
            layoutParams2 = new LayoutParams(view2.getMeasuredWidth(), view2.getMeasuredHeight());
        }
    }



    /**
     * Vertical: view1 grows down over view2 by view2's height, until view2 has zero height.
     * Horizontal: view1 grows right by view2's width in the same way.
     */
    public void expendUpOrLeft(){
        init();
        if(this.getChildCount()>=2){
            if(getOrientation()== LinearLayout.VERTICAL){
                Log.d("d",""+(view2.getTop()-view2.getBottom()));
                if(state == State.UP_EXPEND)return;
                state = State.UP_EXPEND;
                expendDistance = view2Height;
            }else{
                if(state == State.LEFT_EXPEND)return;
                state = State.LEFT_EXPEND;
                expendDistance = view2Width;
            }
            scroller.forceFinished(true);
            // y runs from 0 to expendDistance one to one, so each position is the number of pixels
            // moved.
            scroller.startScroll(0,0,0,expendDistance,expend_time);
            invalidate();
        }
    }
    /**
     * Starts with view1 filling this layout's full height (or width) and shrinks it by view2's
     * size. E.g. a 250px layout with a 150px view2 moves the boundary from 250 to 100.
     */
    public void resetUpOrLeft(){
        init();
        if(this.getChildCount()>=2){
            if(getOrientation()== LinearLayout.VERTICAL){
                if(state == State.UP_RESET)return;
                state = State.UP_RESET;
                expendDistance = view2Height;
            }else{
                if(state == State.LEFT_RESET)return;
                state = State.LEFT_RESET;
                expendDistance = view2Width;
            }
            scroller.forceFinished(true);
            scroller.startScroll(0,0,0,expendDistance,expend_time);
            invalidate();
        }
    }
    /**
     * view1's far edge moves from its captured size to 0 while view2 takes the freed space.
     */
    public void expendDownORight(){
        init();
        if(this.getChildCount()>=2){
            if(getOrientation()== LinearLayout.VERTICAL){
                if(state == State.DOWN_EXPEND)return;
                state = State.DOWN_EXPEND;
                expendDistance = view1Height;
            }else{
                if(state == State.RIGHT_EXPEND)return;
                state = State.RIGHT_EXPEND;
                expendDistance = view1Width;
            }
            scroller.forceFinished(true);
            scroller.startScroll(0,0,0,expendDistance,expend_time);
            invalidate();
        }
    }
    /**
     * Reverse of expendDownORight: view1's edge moves from 0 out to its captured size.
     */
    public void resetDownOrRight(){
        init();
        if(this.getChildCount()>=2){
            if(getOrientation()== LinearLayout.VERTICAL){
                if(state == State.DOWN_RESET)return;
                state = State.DOWN_RESET;
                expendDistance = view1Height;
            }else{
                if(state == State.RIGHT_RESET) return;
                state = State.RIGHT_RESET;
                expendDistance = view1Width;
            }
            scroller.forceFinished(true);
            scroller.startScroll(0,0,0,expendDistance,expend_time);
            invalidate();
        }
    }

    /**
     * The flag stops init from overwriting this time; it applies to animations started afterwards.
     */
    public void setExpendTime(int time) {
        this.expend_time = time;
        this.expendTimeSet = true;
    }


    @Override
    public void computeScroll() {
        // The framework calls this while drawing, and each invalidate asks for another frame. Once
        // computeScrollOffset returns false, nothing more is applied.
        if(scroller.computeScrollOffset()){
            switch (state){
                case UP_EXPEND:
                    expendUp(scroller.getCurrY());
                    break;
                case UP_RESET:
                    resetUp(scroller.getCurrY());
                    break;
                case DOWN_EXPEND:
                    expendDown(scroller.getCurrY());
                    break;
                case DOWN_RESET:
                    resetDown(scroller.getCurrY());
                    break;
                case LEFT_EXPEND:
                    expendLeft(scroller.getCurrY());
                    break;
                case LEFT_RESET:
                    resetLeft(scroller.getCurrY());
                    break;
                case RIGHT_EXPEND:
                    expendRight(scroller.getCurrY());
                    break;
                case RIGHT_RESET:
                    resetRight(scroller.getCurrY());
                    break;
                default:
                    break;
            }
            invalidate();
        }
    }

    /**
     * The boundary is view1's top + captured view1 height + distance, and view2's bottom stays
     * put, so view2 shrinks as view1 grows. E.g. top 0, view1 100, distance 60: view1 spans 0..160
     * and view2 starts at 160.
     */
    private void expendUp(int distance){
        view1.layout(view1.getLeft(),view1.getTop(),view1.getRight(),view1.getTop()+view1Height+distance);
        view2.layout(view2.getLeft(),view1.getTop()+view1Height+distance,view2.getRight(),view2.getBottom());
    }

    /**
     * Starts from this layout's measured height, not view1's, and subtracts the distance.
     */
    private void resetUp(int distance){
        view1.layout(view1.getLeft(),view1.getTop(),view1.getRight(),view1.getTop()+height-distance);
        view2.layout(view2.getLeft(),view1.getTop()+height-distance,view2.getRight(),view2.getBottom());
    }
    /**
     * The boundary is the absolute y view1Height - distance, not offset by view1's top; with
     * view1Height 100 it moves from 100 to 0.
     */
    private void expendDown(int distance){
        view1.layout(view1.getLeft(),view1.getTop(),view1.getRight(),view1Height-distance);
        view2.layout(view2.getLeft(), view1Height-distance,view2.getRight(),view2.getBottom());
    }
    /**
     * The boundary is the absolute y = distance, growing from 0 to view1Height.
     */
    private void resetDown(int distance){
        view1.layout(view1.getLeft(),view1.getTop(),view1.getRight(),distance);
        view2.layout(view2.getLeft(), distance,view2.getRight(),view2.getBottom());
    }
    /**
     * Horizontal form of expendUp, with the boundary at the absolute x view1Width + distance.
     */
    private void expendLeft(int distance){
        view1.layout(view1.getLeft(),view1.getTop(),view1Width+distance,view1.getBottom());
        view2.layout(view1Width+distance,view2.getTop(),view2.getRight(),view2.getBottom());
    }
    /**
     * The boundary is view1's left + this layout's width - distance.
     */
    private void resetLeft(int distance){
        view1.layout(view1.getLeft(),view1.getTop(),view1.getLeft()+width-distance,view1.getBottom());
        view2.layout(view1.getLeft()+width-distance,view2.getTop(),view2.getRight(),view2.getBottom());
    }
    /**
     * expendRight and resetRight mirror expendDown and resetDown along x.
     */
    private void expendRight(int distance){
        view1.layout(view1.getLeft(),view1.getTop(),view1Width-distance,view1.getBottom());
        view2.layout(view1Width-distance,view2.getTop(),view2.getRight(),view2.getBottom());
    }
    private void resetRight(int distance){
        view1.layout(view1.getLeft(),view1.getTop(),view1.getLeft()+distance,view1.getBottom());
        view2.layout(view1.getLeft()+distance,view2.getTop(),view2.getRight(),view2.getBottom());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    /**
     * The animation kinds. Only mapIntToValue uses the numbers, and it returns UP_RESET for any
     * number that matches nothing, e.g. 3.
     */
    public enum State {
        UP_RESET(0),
        DOWN_RESET(1),
        LEFT_RESET(2),
        RIGHT_RESET(8),
        UP_EXPEND(9),
        DOWN_EXPEND(16),
        LEFT_EXPEND(17),
        RIGHT_EXPEND(18);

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
