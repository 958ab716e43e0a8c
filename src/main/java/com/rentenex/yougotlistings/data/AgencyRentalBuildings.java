/*
 * Reads a building's city, neighborhood, street name and street number from JSON. It resets them
 * to null first, so any key that is missing or null stays null.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class AgencyRentalBuildings {

	public String city;
	public String neighborhood;
	public String streetName;
	public String streetNumber;

	public AgencyRentalBuildings() {}
	
	public AgencyRentalBuildings(JSONObject jsonAgencyRentalBuildings) {
		load(jsonAgencyRentalBuildings);
	}
	
	/**
	 * A JSONException is discarded without printing, unlike in AgencyRental. Reading ends at the
	 * failing key, and the later fields stay null.
	 */
	public void load(JSONObject jsonAgencyRentalBuildings) {
		setDefaults();
		try {
			if (!jsonAgencyRentalBuildings.isNull("city")) city = jsonAgencyRentalBuildings.getString("city");
			if (!jsonAgencyRentalBuildings.isNull("neighborhood")) neighborhood = jsonAgencyRentalBuildings.getString("neighborhood");
			if (!jsonAgencyRentalBuildings.isNull("streetName")) streetName = jsonAgencyRentalBuildings.getString("streetName");
			if (!jsonAgencyRentalBuildings.isNull("streetNumber")) streetNumber = jsonAgencyRentalBuildings.getString("streetNumber");
		} catch (JSONException e) {}
	}
	
	private void setDefaults() {
		city = null;
		neighborhood = null;
		streetName = null;
		streetNumber = null;
	}
}
