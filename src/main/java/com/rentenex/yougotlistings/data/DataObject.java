/*
 * Base type requiring subclasses to expose a string id and a display name.
 */
package com.rentenex.yougotlistings.data;

public abstract class DataObject {
	public abstract String getId();
	public abstract String getName();
}
