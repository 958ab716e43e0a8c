/*
 * Reads five JSON arrays from a counts response, each left null when its key is missing or JSON
 * null.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONArray;
import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class LeadsCount {
	public JSONArray newLeads;
	public JSONArray newEmail;
	public JSONArray newProperties;
	public JSONArray tasks;
	public JSONArray unclaimed;

	public LeadsCount() {}

	public LeadsCount(JSONObject o) {
		load(o);
	}

	private void load(JSONObject o) {
		try {
			if ( !o.isNull("new") ) {
				// The JSON key is new, a Java keyword that cannot name a field, so its value goes
				// into newLeads.
				newLeads = o.getJSONArray("new");
			}
			if ( !o.isNull("newEmail") ) {
				newEmail = o.getJSONArray("newEmail");
			}
			if ( !o.isNull("newProperties") ) {
				newProperties = o.getJSONArray("newProperties");
			}
			if ( !o.isNull("tasks") ) {
				tasks = o.getJSONArray("tasks");
			}
			if ( !o.isNull("unclaimed") ) {
				unclaimed = o.getJSONArray("unclaimed");
			}
		} catch (JSONException e) {}
	}
}
