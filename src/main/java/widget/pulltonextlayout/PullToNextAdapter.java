/*
 * Holds a fixed list of page fragments and the fragment manager that PullToNextLayout commits them
 * with; positions run from 0 to getCount() - 1.
 */
package widget.pulltonextlayout;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The pages of a PullToNextLayout: one fragment each, shown through the given manager.
 */
public class PullToNextAdapter {

    private final FragmentManager fragmentManager;
    private final List<Fragment> fragments;

    public PullToNextAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    int getCount() {
        return fragments.size();
    }

    Fragment getItem(int position) {
        // Returns the same instance each time, so going back to a page adds that fragment again.
        return fragments.get(position);
    }
}
