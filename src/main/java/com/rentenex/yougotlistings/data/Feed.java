/*
 * Serializable holder for a feed entry's date, type and _id strings, with no parsing code.
 */
package com.rentenex.yougotlistings.data;

import java.io.Serializable;

public class Feed implements Serializable {

	private static final long serialVersionUID = -567840928324563711L;
	public String date;
	public String type;
	public String _id;
	public Feed() {}
}
