package com.rentenex.yougotlistings.adapters;

/**
 * One icon per page, for indices 0 to getCount() - 1.
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	/**
	 * Return the number of views available.
	 */
	int getCount();
}
