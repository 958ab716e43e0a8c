/*
 * Holds one alert record read field by field from a JSON object. load can be called again on an
 * existing instance, and each key is copied only when it is present and not JSON null.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class Alert {
	public String alertDate;
	public String comment;
	public String createDate;
	public String creater;
	public String createrName;
	public String id;
	public String ownerId;
	public String status;
	public String targetId;
	public String type;

	public Alert() {}

	public Alert(JSONObject o) {
		load(o);
	}

	public void load(JSONObject o) {
		// Resetting first means a repeated load never mixes values from two JSON objects: every
		// field absent from o ends up null.
		setDefaults();
		try {
			if ( !o.isNull("alertDate") ) {
				alertDate = o.getString("alertDate");
			}
			if ( !o.isNull("comment") ) {
				comment = o.getString("comment");
			}
			if ( !o.isNull("createDate") ) {
				createDate = o.getString("createDate");
			}
			if ( !o.isNull("creater") ) {
				creater = o.getString("creater");
			}
			if ( !o.isNull("createrName") ) {
				createrName = o.getString("createrName");
			}
			if ( !o.isNull("id") ) {
				id = o.getString("id");
			}
			if ( !o.isNull("ownerId") ) {
				ownerId = o.getString("ownerId");
			}
			if ( !o.isNull("status") ) {
				status = o.getString("status");
			}
			if ( !o.isNull("targetId") ) {
				targetId = o.getString("targetId");
			}
			if ( !o.isNull("type") ) {
				type = o.getString("type");
			}
		} catch (JSONException e) {
			// The first JSONException ends the reading, so keys checked after it stay null; the
			// error is only printed and not passed on.
			e.printStackTrace();
		}
	}

	private void setDefaults() {
		alertDate = null;
		comment = null;
		createDate = null;
		creater = null;
		createrName = null;
		id = null;
		ownerId = null;
		status = null;
		targetId = null;
		type = null;
	}
}
