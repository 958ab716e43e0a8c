package com.rentenex.yougotlistings.controls;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size of an activity's display.
 */
public class ScreenInfo {

	private DisplayMetrics mMetrics = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
	}

	/**
	 * Screen height in pixels.
	 */
	public int getHeight() {
		return mMetrics.heightPixels;
	}
}
