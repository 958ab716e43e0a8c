/*
 * Holds a user's configuration lookup tables as raw JSON objects, which load fills from keys such
 * as BT, BED, BATH, FEE, RENTINCLUD, parking and leadStatus. The features and pois arrays come in
 * separately through their setters. load resets every field first, so features and pois must be
 * set after any load call or they are lost.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONArray;
import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class UserConfigInfo {

	public JSONObject buildingType;
	public JSONObject par;
	public JSONObject unit;
	public JSONObject bath;
	public JSONObject bed;
	public JSONObject fee;
	public JSONObject moveInCost;
	public JSONObject rentInclud;
	public JSONObject parking;
	public JSONObject leadStatus;
	public JSONObject rentalSource;
	public JSONObject saleTypes;
	public JSONObject saleStatus;

	public JSONObject leadInactiveReasons;

	public JSONArray features;
	public JSONArray pois;

	public UserConfigInfo(JSONObject json) {
		load(json);
	}

	public UserConfigInfo() {

	}

	/**
	 * A null json leaves every field null instead of throwing. A key whose value is not an object
	 * throws JSONException, which ends loading and leaves the keys after it null.
	 */
	public void load(JSONObject json) {
		setDefaults();

		try {
			if (json != null) {

				if (!json.isNull("BT")) {
					buildingType = json.getJSONObject("BT");
				}

				if (!json.isNull("leadStatus")) {
					leadStatus = json.getJSONObject("leadStatus");
				}

				if (!json.isNull("parking")) {
					parking = json.getJSONObject("parking");
				}

				if (!json.isNull("RENTINCLUD")) {
					rentInclud = json.getJSONObject("RENTINCLUD");
				}

				if (!json.isNull("FEE")) {
					fee = json.getJSONObject("FEE");
				}

				if (!json.isNull("BED")) {
					bed = json.getJSONObject("BED");
				}

				if (!json.isNull("BATH")) {
					bath = json.getJSONObject("BATH");
				}

				if (!json.isNull("rentalSource")) {
					rentalSource = json.getJSONObject("rentalSource");
				}

				if (!json.isNull("saleTypes")) {
					saleTypes = json.getJSONObject("saleTypes");
				}

				if (!json.isNull("leadInactiveReasons")) {
					leadInactiveReasons = json.getJSONObject("leadInactiveReasons");
				}
				
				if (!json.isNull("saleStatus")) {
					saleStatus = json.getJSONObject("saleStatus");
				}
			}
		} catch (JSONException e) {
		}

	}

	/**
	 * Stores the array reference as given; a later load sets it back to null.
	 */
	public void setFeatures(JSONArray mFeatures) {

		this.features = mFeatures;
	}

	public JSONArray getFeatures() {

		return features;
	}

	public void setPois(JSONArray mPois) {

		this.pois = mPois;
	}

	public JSONArray getPois() {

		return pois;
	}

	private void setDefaults() {

		buildingType = null;
		par = null;
		unit = null;
		bath = null;
		bed = null;
		fee = null;
		moveInCost = null;
		rentInclud = null;
		parking = null;
		leadStatus = null;
		rentalSource = null;
		saleTypes = null;
		saleStatus = null;
		leadInactiveReasons = null;
		features = null;
		pois = null;
	}

}
