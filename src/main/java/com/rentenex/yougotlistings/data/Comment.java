/*
 * Holds one comment record read from JSON. Its public load resets all eight fields to null before
 * copying the keys that are present and not JSON null.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class Comment {
	public String comments;
	public String id;
	public String ownerId;
	public String targetId;
	public String type;
	public String updateDate;
	public String updater;
	public String updaterName;

	public Comment() {}

	public Comment(JSONObject o) {
		load(o);
	}

	public void load(JSONObject o) {
		// Needed when load is called on an instance that is already filled, so fields missing from
		// the new object do not keep old values.
		setDefaults();
		try {
			if ( !o.isNull("comments") ) {
				comments = o.getString("comments");
			}
			if ( !o.isNull("id") ) {
				id = o.getString("id");
			}
			if ( !o.isNull("ownerId") ) {
				ownerId = o.getString("ownerId");
			}
			if ( !o.isNull("targetId") ) {
				targetId = o.getString("targetId");
			}
			if ( !o.isNull("type") ) {
				type = o.getString("type");
			}
			if ( !o.isNull("updateDate") ) {
				updateDate = o.getString("updateDate");
			}
			if ( !o.isNull("updater") ) {
				updater = o.getString("updater");
			}
			if ( !o.isNull("updaterName") ) {
				updaterName = o.getString("updaterName");
			}
		} catch (JSONException e) {
			// After a JSONException the later keys are not read and stay null; the trace is
			// printed and load returns normally.
			e.printStackTrace();
		}
	}

	private void setDefaults() {
		comments = null;
		id = null;
		ownerId = null;
		targetId = null;
		type = null;
		updateDate = null;
		updater = null;
		updaterName = null;
	}
}
