/*
 * Collects a lead's activity data from one JSON response: agents, cities, neighborhoods, tasks and
 * rentals as JSON objects, and histories as a JSON array. The public load resets all six fields
 * before reading, so it can refill an existing instance.
 */
package com.rentenex.yougotlistings.data;

import java.io.Serializable;

import org.richfaces.json.JSONArray;
import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class LeadActivity implements Serializable {
	private static final long serialVersionUID = 6704223189978321049L;
	public JSONObject agents;
	public JSONObject cities;
	public JSONArray histories;
	public JSONObject neighborhoods;
	public JSONObject tasks;
	public JSONObject rentals;

	public LeadActivity() {}

	public LeadActivity(JSONObject o) {
		load(o);
	}

	public void load(JSONObject o) {
		setDefaults();
		try {
			if ( !o.isNull("agents") ) {
				agents = o.getJSONObject("agents");
			}
			if ( !o.isNull("cities") ) {
				cities = o.getJSONObject("cities");
			}
			if ( !o.isNull("histories") ) {
				histories = o.getJSONArray("histories");
			}
			if ( !o.isNull("neighborhoods") ) {
				neighborhoods = o.getJSONObject("neighborhoods");
			}
			if ( !o.isNull("tasks") ) {
				tasks = o.getJSONObject("tasks");
			}
			if ( !o.isNull("rentals") ) {
				rentals = o.getJSONObject("rentals");
			}
		} catch (JSONException e) {
			// A JSONException stops reading at that key. The fields after it stay null from the
			// reset, and the error is only printed.
			e.printStackTrace();
		}
	}

	private void setDefaults() {
		agents = null;
		cities = null;
		histories = null;
		neighborhoods = null;
		tasks = null;
		rentals = null;
	}
}
