/*
 * Declares setters for the pull, release, refreshing and last-updated labels, the loading drawable
 * and the text typeface of a loading layout.
 */
package com.rentenex.yougotlistings.view;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setLoadingDrawable(Drawable drawable);

	public void setLastUpdatedLabel(CharSequence label);

	public void setTextTypeface(Typeface tf);

}
