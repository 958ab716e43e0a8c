/*
 * Reads a realtime flag, name and source from JSON after resetting them to false and null. A
 * missing or null key keeps the default, and a JSONException is printed and stops reading at that
 * key.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class AgencyLandlord {

	public boolean isRealtime;
	public String name;
	public String source;

	public AgencyLandlord() {}
	
	public AgencyLandlord(JSONObject landlord) {
		load(landlord);
	}
	
	public void load(JSONObject landlord) {
		setDefaults();
		try {
			if (!landlord.isNull("isRealtime")) isRealtime = landlord.getBoolean("isRealtime");
			if (!landlord.isNull("name")) name = landlord.getString("name");
			if (!landlord.isNull("source")) source = landlord.getString("source");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setDefaults() {
		isRealtime = false;
		name = null;
		source = null;
	}

}
