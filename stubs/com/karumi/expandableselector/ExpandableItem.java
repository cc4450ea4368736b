// Stand-in for Karumi ExpandableSelector's ExpandableItem (com.karumi.expandableselector, no
// longer served; the app's copy added setParentPosition): one item, shown by its title. The
// parent position becomes the tag of the item's view.
package com.karumi.expandableselector;

public class ExpandableItem {

    final String title;
    int parentPosition;

    public ExpandableItem(String title) {
        this.title = title;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }
}
