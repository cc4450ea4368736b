package com.orange.garlalor.pullTorefresh.internal;

import android.view.View;

/**
 * An interface which allows access to the 'set EmptyView' methods of an
 * <code>AdapterView</code>.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Sets the empty view of the underlying <code>AdapterView</code>.
	 */
	void setEmptyView(View emptyView);

	/**
	 * Internal variant of {@link EmptyViewMethodAccessor#setEmptyView}.
	 */
	void setEmptyViewInternal(View emptyView);

}
