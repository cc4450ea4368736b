// Stand-in for Karumi ExpandableSelector's OnExpandableItemClickListener (no longer served).
package com.karumi.expandableselector;

import android.view.View;

public interface OnExpandableItemClickListener {

    void onExpandableItemClickListener(int index, View view);
}
