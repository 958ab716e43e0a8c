/*
 * Turns one agency feed entry from JSON into fields: the inherited _id, date and type, several
 * single ids, and five id lists kept as JSON arrays. load resets every field and then copies each
 * key that is present and not null.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONArray;
import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class AgencyFeed extends Feed {

	private static final long serialVersionUID = -2219607732326410408L;

	public String agencyId;
	public String rentalId;
	public String toAgencyId;
	public String siteNewsId;
	public String landlordId;
	public String dealId;
	public String buildingId;
	
	/**
	 * These five fields keep the JSONArray from the input rather than a Java list. Their names
	 * match the JSON keys exactly, including the leading capitals on the last three.
	 */
	public JSONArray photoIds;
	public JSONArray listingGroupIds;
	public JSONArray OnMarketRentalIds;
	public JSONArray PendingRentalIds;
	public JSONArray OffMarketRentalIds;

	public AgencyFeed() {}
	
	public AgencyFeed(JSONObject agencyFeed) {
		load(agencyFeed);
	}
	
	/**
	 * A JSONException is caught and dropped without logging. A key with the wrong type therefore
	 * ends reading there, and every later field stays null.
	 */
	public void load(JSONObject jsonAgencyFeed) {
		setDefaults();
		try {
			if (!jsonAgencyFeed.isNull("_id")) _id = jsonAgencyFeed.getString("_id");
			if (!jsonAgencyFeed.isNull("date")) date = jsonAgencyFeed.getString("date");
			if (!jsonAgencyFeed.isNull("type")) type = jsonAgencyFeed.getString("type");
			if (!jsonAgencyFeed.isNull("agencyId")) agencyId = jsonAgencyFeed.getString("agencyId");
			if (!jsonAgencyFeed.isNull("rentalId")) rentalId = jsonAgencyFeed.getString("rentalId");
			if (!jsonAgencyFeed.isNull("toAgencyId")) toAgencyId = jsonAgencyFeed.getString("toAgencyId");
			if (!jsonAgencyFeed.isNull("siteNewsId")) siteNewsId = jsonAgencyFeed.getString("siteNewsId");
			if (!jsonAgencyFeed.isNull("landlordId")) landlordId = jsonAgencyFeed.getString("landlordId");
			if (!jsonAgencyFeed.isNull("dealId")) dealId = jsonAgencyFeed.getString("dealId");
			if (!jsonAgencyFeed.isNull("buildingId")) buildingId = jsonAgencyFeed.getString("buildingId");
			if (!jsonAgencyFeed.isNull("photoIds")) photoIds = jsonAgencyFeed.getJSONArray("photoIds");
			if (!jsonAgencyFeed.isNull("listingGroupIds")) listingGroupIds = jsonAgencyFeed.getJSONArray("listingGroupIds");
			if (!jsonAgencyFeed.isNull("OnMarketRentalIds")) OnMarketRentalIds = jsonAgencyFeed.getJSONArray("OnMarketRentalIds");
			if (!jsonAgencyFeed.isNull("PendingRentalIds")) PendingRentalIds = jsonAgencyFeed.getJSONArray("PendingRentalIds");
			if (!jsonAgencyFeed.isNull("OffMarketRentalIds")) OffMarketRentalIds = jsonAgencyFeed.getJSONArray("OffMarketRentalIds");

		} catch (JSONException e) {}
	}
	
	/**
	 * _id, date and type are reset here as well because load writes them. Leaving them out would
	 * let a reload keep the previous entry's id when the new JSON lacks one.
	 */
	private void setDefaults() {
		_id = null;
		date = null;
		type = null;
		agencyId = null;
		photoIds = null;
		rentalId = null;
		toAgencyId = null;
		siteNewsId = null;
		landlordId = null;
		dealId = null;
		buildingId = null;
		listingGroupIds = null;
		OnMarketRentalIds = null;
		PendingRentalIds = null;
		OffMarketRentalIds = null;
	}
}
