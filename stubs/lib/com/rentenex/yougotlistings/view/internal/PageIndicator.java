// Small working replacement of the ViewPagerIndicator library interface that the app copied into its packages; only what the app calls.
package com.rentenex.yougotlistings.view.internal;

import android.support.v4.view.ViewPager;

/** An indicator of the pages of a ViewPager. */
public interface PageIndicator {

	void setViewPager(ViewPager view);

	void setCurrentItem(int item);
}
