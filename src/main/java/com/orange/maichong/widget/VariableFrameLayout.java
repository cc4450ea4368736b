/*
 * Frame layout whose width animates between its resting size and a wider size that reaches toward
 * the parent's left edge, while an optional second view cross-fades against it. expand() and
 * shrink() record the current edges in fields, then start a 50 ms animator whose per-frame
 * callback rewrites the width of a shared LayoutParams with right gravity and 5 dp margins. The
 * state field allows expand only from RESET or SHRINK and shrink only from EXPAND, and each call
 * refuses while the animation in the other direction is still running.
 */
package com.orange.maichong.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.orange.maichong.util.DensityUtil;

/**
 * 宽度随动画伸缩的布局
 */
public class VariableFrameLayout extends FrameLayout {

    /**
     * Changes as soon as an animation starts, not when it ends.
     */
    private AnimState state;
    /**
     * Built once and applied on every frame, so it replaces whatever params the parent gave the
     * view; only its width changes after setup.
     */
    private FrameLayout.LayoutParams layoutParams;

    /**
     * Left edges come from getLeft(), relative to the parent, while parentLeft is the parent's own
     * getLeft(); each frame's width is rightEdge minus the interpolated left.
     */
    private int startLeft;
    /**
     * Set only by expand(), so shrink() returns to the left edge recorded by the most recent
     * expand.
     */
    private int expandLeft;
    private int parentLeft;
    private int rightEdge;
    private ValueAnimator expandAnimator;
    private ValueAnimator shrinkAnimator;

    private View alphaView;

    public VariableFrameLayout(Context context) {
        this(context, null);
    }

    public VariableFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VariableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setup();

    }

    public AnimState getState() {
        return state;
    }

    public enum AnimState {
        RESET, EXPAND, SHRINK
    }

    private void setup() {
        state = AnimState.RESET;

        layoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.setMargins(
            DensityUtil.toPixel(getContext(), 5),
            DensityUtil.toPixel(getContext(), 5),
            DensityUtil.toPixel(getContext(), 5),
            DensityUtil.toPixel(getContext(), 5));

        expandAnimator = ValueAnimator.ofFloat(0.0f, 1f).setDuration(50);
        // The expand animator drives applyShrinkFrame, which widens the view toward parentLeft.
        expandAnimator.addUpdateListener(animation -> applyShrinkFrame(animation));

        shrinkAnimator = ValueAnimator.ofFloat(0.0f, 1f).setDuration(50);
        // The shrink animator drives applyExpandFrame, which narrows the view back to expandLeft.
        shrinkAnimator.addUpdateListener(animation -> applyExpandFrame(animation));

        shrinkAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
    }

    final void applyShrinkFrame(ValueAnimator animation) {
        if (null != alphaView) {
            // The alpha view fades in as this view fades out; without an alpha view, only the
            // width changes.
            alphaView.setAlpha(animation.getAnimatedFraction());
            setAlpha(1.0f - animation.getAnimatedFraction());
        }

        // Left moves linearly from startLeft to parentLeft; with startLeft 200, parentLeft 0 and
        // rightEdge 300, fraction 0.5 gives a left of 100 and a width of 200, and fraction 1 gives
        // a width of 300.
        int left = (int) (startLeft - (startLeft - parentLeft) * animation.getAnimatedFraction());
        layoutParams.width = rightEdge - left;
        setLayoutParams(layoutParams);
    }

    final void applyExpandFrame(ValueAnimator animation) {
        if (null != alphaView) {
            alphaView.setAlpha(1.0f - animation.getAnimatedFraction());
            setAlpha(animation.getAnimatedFraction());
        }

        // Left moves from startLeft back to expandLeft; continuing the example, shrinking from
        // left 0 with expandLeft 200 and rightEdge 300 ends at width 100, the width before the
        // expand.
        int left = (int) (startLeft + (expandLeft - startLeft) * animation.getAnimatedFraction());
        layoutParams.width = rightEdge - left;
        setLayoutParams(layoutParams);
    }

    public boolean expand() {
        if (shrinkAnimator.isRunning()
            || AnimState.EXPAND.equals(state)) {
            return false;
        }

        startLeft = getLeft();
        expandLeft = getLeft();
        // Requires the view to be attached under a View parent, since getParent() is cast without
        // a check.
        parentLeft = ((View) getParent()).getLeft();
        rightEdge = getRight();

        shrinkAnimator.end();
        expandAnimator.start();

        state = AnimState.EXPAND;
        return true;
    }

    public boolean shrink() {
        if (expandAnimator.isRunning()
            || AnimState.EXPAND.equals(state) == false) {
            return false;
        }

        startLeft = getLeft();
        parentLeft = ((View) getParent()).getLeft();
        rightEdge = getRight();

        expandAnimator.end();
        shrinkAnimator.start();

        state = AnimState.SHRINK;
        return true;
    }


    public View getAlphaView() {
        return alphaView;
    }

    public void setAlphaView(View alphaView) {
        this.alphaView = alphaView;
    }
}
