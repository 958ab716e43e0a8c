/*
 * Sets a view's background through whichever method the running API level offers.
 */
package com.rentenex.yougotlistings.support;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Calls that changed name between API levels.
 */
public class Compat {

	@SuppressWarnings("deprecation")
	public static void setBackgroudDrawable(View view, Drawable drawable) {
		// setBackground exists only from API 16; older levels use the deprecated call.
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}
}
