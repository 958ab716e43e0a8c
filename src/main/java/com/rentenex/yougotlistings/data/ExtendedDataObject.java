/*
 * Base type whose subclasses must expose a string id through getId.
 */
package com.rentenex.yougotlistings.data;

public abstract class ExtendedDataObject {
	public abstract String getId();
}
