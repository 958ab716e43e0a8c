/*
 * Reads a file attachment's old and new file names and its size from JSON. load is private and
 * runs only from the JSON constructor, so fields left unread stay null.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class Attachment {
	public String oldFileName;
	public String newFileName;
	public Integer size;
	
	public Attachment() {}

	public Attachment(JSONObject o) {
		load(o);
	}

	private void load(JSONObject o) {
		try {
			if ( !o.isNull("oldFileName") ) {
				oldFileName = o.getString("oldFileName");
			}
			if ( !o.isNull("newFileName") ) {
				newFileName = o.getString("newFileName");
			}
			if ( !o.isNull("size") ) {
				size = o.getInt("size");
			}
		} catch (JSONException e) {}
	}
}
