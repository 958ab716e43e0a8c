/*
 * Holds a reference to the DataObject passed in when it is created.
 */
package com.rentenex.yougotlistings.data;

public class Loading {
	public DataObject mPreviousObject;
	
	public Loading(DataObject previousObject) {
		mPreviousObject = previousObject;
	}
}
