package fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the old fragments: onCreateView inflates the layout, then calls findViews and init.
 */
public abstract class BaseFragment extends Fragment {

    public abstract void findViews();

    public abstract void init();
}
