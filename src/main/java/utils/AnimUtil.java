/*
 * Helpers for the add button: one rotation swaps in the pressed icon and the reverse rotation
 * restores the normal icon, each after its animation ends. There are also two one-second fades for
 * any view.
 */
package utils;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.orange.garlalor.R;

public class AnimUtil {
    /**
     * Plays the add_rotate resource on v, then shows main_add_press once it finishes.
     */
    public static void addRotate90(Context context, final ImageView v) {
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.add_rotate);
        LinearInterpolator lir = new LinearInterpolator();
        // A linear interpolator turns the image at a constant speed instead of the default eased
        // timing.
        hyperspaceJumpAnimation.setInterpolator(lir);
        v.startAnimation(hyperspaceJumpAnimation);
        hyperspaceJumpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The icon is changed only at the end, so the new image appears in the rotated
                // position rather than during the turn.
                v.setImageResource(R.mipmap.main_add_press);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * The reverse of addRotate90: plays add_rotate2 with the interpolator from the resource and
     * then restores main_add.
     */
    public static void addRotate_90(Context context, final ImageView v) {
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.add_rotate2);
        v.startAnimation(hyperspaceJumpAnimation);
        hyperspaceJumpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setImageResource(R.mipmap.main_add);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public static AlphaAnimation getInAlphaAnimation() {
        // Fades from fully transparent (0) to opaque (1) over 1000 ms. A new instance is built on
        // each call, so callers may adjust it freely.
        AlphaAnimation alphaIn = new AlphaAnimation(0.0f, 1.0f);
        alphaIn.setDuration(1000);
        return alphaIn;
    }

    public static AlphaAnimation getOutAlphaAnimation() {
        // The mirror of the fade-in: from opaque (1) to transparent (0) over the same 1000 ms.
        AlphaAnimation alphaOut = new AlphaAnimation(1.0f, 0.0f);
        alphaOut.setDuration(1000);
        return alphaOut;
    }
}
