/*
 * Holds a reference to the ExtendedDataObject passed in when it is created.
 */
package com.rentenex.yougotlistings.data;

public class ExtendedLoading {
	public ExtendedDataObject mPreviousObject;
	
	public ExtendedLoading(ExtendedDataObject previousObject) {
		mPreviousObject = previousObject;
	}
}
