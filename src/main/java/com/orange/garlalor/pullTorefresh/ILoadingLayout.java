/*
 * Contract for customizing a pull-to-refresh loading indicator: the text shown for each pull phase
 * and for the last update, its drawable and its typeface.
 */
package com.orange.garlalor.pullTorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public abstract interface ILoadingLayout {
	public abstract void setLastUpdatedLabel(CharSequence charSequence);

	public abstract void setLoadingDrawable(Drawable drawable);

	public abstract void setPullLabel(CharSequence pullLabel);

	public abstract void setRefreshingLabel(CharSequence refreshingLabel);

	public abstract void setReleaseLabel(CharSequence releaseLabel);
	
	public abstract void setTextTypeface(Typeface tf);

}
