/*
 * Plain holder for a list of id strings plus status and type strings.
 */
package com.rentenex.yougotlistings.data;

import java.util.List;

public class ListingsNotification {
	public List<String> ids;
	public String status;
	public String type;

}
