package itemmanipulation;

import android.widget.AbsListView;

/**
 * Removing items from the highest position down keeps lower positions valid.
 */
public interface OnDismissCallback
{
  /**
   * Called when items are dismissed from the list.
   *
   * @param listView The originating list view.
   * @param reverseSortedPositions An array of positions to dismiss.
   */
  void onDismiss(AbsListView listView, final int[] reverseSortedPositions);
}
