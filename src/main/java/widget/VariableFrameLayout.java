/*
 * Animates this FrameLayout's width between its own left edge and its parent's left edge while the
 * right edge stays fixed, so it can act as an expandable search box. setExpandAnimal records the
 * current edges and starts a one-second widening animator. setShrinkAnimal records the edges again
 * and animates back toward the left edge saved before the expand. Both calls share the edge fields
 * and the state. Each call refuses to start while the other's animator is running, and a shrink is
 * accepted only after an expand.
 */
package widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.orange.garlalor.R;

/**
 * 搜索框
 */
public class VariableFrameLayout extends FrameLayout {

	/**
	 * A single params object, reused by both animators and rewritten on every animation frame.
	 */
	private FrameLayout.LayoutParams layoutParams;

	private ValueAnimator expandAnimator;

	private ValueAnimator shrinkAnimator;

	private int lastLeft;

	private int shrinkLastLeft;

	private int right;

	private int firstLeft;

	/**
	 * RESET is only the initial value; the shown code moves the state only to EXPAND or SHRINK.
	 */
	public static enum State {
		RESET, EXPAND, SHRINK;

	}

	private State state;

	public State getState() {
		return state;
	}

	public VariableFrameLayout(Context context) {
		this(context, null);
	}

	public VariableFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VariableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init();
	}

	private void init() {

		state = State.RESET;

		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// The right gravity only takes effect when the parent is a FrameLayout; in that case the
		// right side stays put while the width changes.
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

		expandAnimator = ValueAnimator.ofFloat(0, 1).setDuration(1000);
		expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Moves the left edge from firstLeft toward lastLeft. For example, firstLeft 300,
				// lastLeft 0 and fraction 0.5 give left 150, and with right 600 the width becomes
				// 450.
				int left = (int) (firstLeft - (firstLeft - lastLeft) * animation.getAnimatedFraction());
				layoutParams.width = right - left;
				VariableFrameLayout.this.setLayoutParams(layoutParams);
			}
		});

		shrinkAnimator = ValueAnimator.ofFloat(0, 1).setDuration(1000);
		shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Here firstLeft is the left edge at shrink time and shrinkLastLeft is the edge
				// saved before the expand. For example, 0 to 300 at fraction 0.5 gives left 150.
				int left = (int) (firstLeft + (shrinkLastLeft - firstLeft) * animation.getAnimatedFraction());
				layoutParams.width = right - left;
				VariableFrameLayout.this.setLayoutParams(layoutParams);
			}
		});
		shrinkAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The search background applied in setExpandAnimal is swapped out only once the
				// shrink has finished.
				setBackgroundResource(R.color.tm);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

	}

	public boolean setExpandAnimal() {


		if (!shrinkAnimator.isRunning()) {
			if (!State.EXPAND.equals(state)) {
				firstLeft = getLeft();
				// Keeps the pre-expand left edge so that a later shrink can return to it;
				// setShrinkAnimal does not overwrite it.
				shrinkLastLeft = getLeft();
				// The expand target is the parent's getLeft value.
				lastLeft = ((View) getParent()).getLeft();
				right = getRight();
				shrinkAnimator.end();
				expandAnimator.start();
				state = State.EXPAND;
				findViewById(R.id.et_find_searth).setVisibility(VISIBLE);
				setBackgroundResource(R.drawable.find_searth_bg);
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing and returns false while expanding, already shrunk or not yet expanded.
	 */
	public boolean setShrinkAnimal() {

		if (!expandAnimator.isRunning()) {
			if (State.EXPAND.equals(state)) {
				firstLeft = getLeft();
				lastLeft = ((View) getParent()).getLeft();
				right = getRight();
				expandAnimator.end();
				findViewById(R.id.et_find_searth).setVisibility(GONE);
				shrinkAnimator.start();
				state = State.SHRINK;
				return true;
			}
		}
		return false;
	}


}
