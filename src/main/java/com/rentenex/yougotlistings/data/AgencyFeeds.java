/*
 * Splits an agency feeds response into nine top-level parts, each kept as the raw JSON value:
 * feeds as an array, the rest as objects. load resets all of them to null and copies each key that
 * is present and not null.
 */
package com.rentenex.yougotlistings.data;

import java.io.Serializable;

import org.richfaces.json.JSONArray;
import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class AgencyFeeds implements Serializable {

	private static final long serialVersionUID = 5607693139719114654L;

	public JSONObject agencies;
	public JSONObject agents;
	public JSONObject deals;
	/**
	 * feeds is read with getJSONArray. If the response held an object under that key, the call
	 * would throw, and the keys after it would not be read.
	 */
	public JSONArray feeds;
	public JSONObject landlords;
	public JSONObject photoThumbs;
	public JSONObject posts;
	public JSONObject rentalBuildings;
	public JSONObject rentals;

	public AgencyFeeds() {}
	
	public AgencyFeeds(JSONObject agencyFeeds) {
		load(agencyFeeds);
	}
	
	/**
	 * Any JSONException is swallowed, so the caller gets no signal, and the fields after the
	 * failing key stay null.
	 */
	public void load(JSONObject jsonAgencyFeeds) {
		setDefaults();
		try {
			if (!jsonAgencyFeeds.isNull("agencies")) agencies = jsonAgencyFeeds.getJSONObject("agencies");
			if (!jsonAgencyFeeds.isNull("agents")) agents = jsonAgencyFeeds.getJSONObject("agents");
			if (!jsonAgencyFeeds.isNull("deals")) deals = jsonAgencyFeeds.getJSONObject("deals");
			if (!jsonAgencyFeeds.isNull("feeds")) feeds = jsonAgencyFeeds.getJSONArray("feeds");
			if (!jsonAgencyFeeds.isNull("landlords")) landlords = jsonAgencyFeeds.getJSONObject("landlords");
			if (!jsonAgencyFeeds.isNull("photoThumbs")) photoThumbs = jsonAgencyFeeds.getJSONObject("photoThumbs");
			if (!jsonAgencyFeeds.isNull("posts")) posts = jsonAgencyFeeds.getJSONObject("posts");
			if (!jsonAgencyFeeds.isNull("rentalBuildings")) rentalBuildings = jsonAgencyFeeds.getJSONObject("rentalBuildings");
			if (!jsonAgencyFeeds.isNull("rentals")) rentals = jsonAgencyFeeds.getJSONObject("rentals");
		} catch (JSONException e) {}
	}
	
	private void setDefaults() {
		agencies = null;
		agents = null;
		deals = null;
		feeds = null;
		landlords = null;
		photoThumbs = null;
		posts = null;
		rentalBuildings = null;
		rentals = null;
	}
	
}
