/*
 * Wraps a BaseAdapter in the list-animation AnimationAdapter, giving it fixed timing constants and
 * an empty animator array for every item view.
 */
package prepared;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;

/**
 * AnimationAdapter that supplies no animators for its items.
 */
public class AlphaInAnimationAdapter extends AnimationAdapter {

    //Duration of each animation: 300 ms.
    private static final long DEFAULT_ANIMATION_DURATION = 300L;

    //Delay between each animation: 100 ms.
    private static final long DEFAULT_ANIMATION_DELAY = 100L;

    /**
     * Returns the shared constant, so every instance reports the same 100 ms delay.
     */
    @Override
    protected long getAnimationDelayMillis() {
        return DEFAULT_ANIMATION_DELAY;
    }

    @Override
    protected long getAnimationDurationMillis() {
        return DEFAULT_ANIMATION_DURATION;
    }

    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        // A zero-length array, not null, so code iterating the result simply finds nothing to
        // play.
        return new Animator[0];
    }

    /**
     * The wrapped adapter goes straight to the superclass; this class keeps no reference of its
     * own.
     */
    public AlphaInAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

}
