/*
 * Reads a share-all flag, landlord id and name from JSON after resetting them to false and null. A
 * missing or null key keeps the default, and a JSONException is printed and stops reading at that
 * key.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class Agencies {

	public boolean isShareAll;
	public String landlordId;
	public String name;

	public Agencies() {}
	
	public Agencies(JSONObject agencies) {
		load(agencies);
	}
	
	public void load(JSONObject agencies) {
		setDefaults();
		try {
			if (!agencies.isNull("isShareAll")) isShareAll = agencies.getBoolean("isShareAll");
			if (!agencies.isNull("landlordId")) landlordId = agencies.getString("landlordId");
			if (!agencies.isNull("name")) name = agencies.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setDefaults() {
		isShareAll = false;
		landlordId = null;
		name = null;
	}

}
