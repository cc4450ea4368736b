package widget.pulltonextlayout;

import android.view.View;

/**
 * Told which page a PullToNextLayout shows after a pull moved it, and the page's view.
 */
public interface OnItemSelectListener {
    void onSelectItem(int position, View view);
}
