/*
 * Wraps a BaseAdapter in the library's AnimationAdapter with a 100 ms delay and a 300 ms duration,
 * but supplies no animators of its own.
 */
package swinginadapters.prepared;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;

public class AlphaInAnimationAdapter extends AnimationAdapter {

    public AlphaInAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    @Override
    protected long getAnimationDelayMillis() {
        // Delay in milliseconds between item animations, passed to the AnimationAdapter base.
        return 100;
    }

    @Override
    protected long getAnimationDurationMillis() {
        return 300;
    }

    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        // An empty array, so this class itself contributes no animation for the view.
        return new Animator[0];
    }

}
