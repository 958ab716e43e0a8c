package com.rentenex.yougotlistings.view;

/**
 * Holds the listener of a multi-choice spinner, which gets one flag per item.
 */
public class CustomMultiSpinner {

	public interface MultiSpinnerListener {
		void onItemsSelected(boolean[] selected);
	}
}
