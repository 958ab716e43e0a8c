/*
 * Reads a rental's city, list date, neighborhood and street address parts from JSON into strings
 * that default to empty rather than null.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class AgencyRental {

	public String city;
	public String listDate;
	public String neighborhood;
	public String streetName;
	public String streetNumber;
	public String unit;
	
	public AgencyRental() {}
	
	public AgencyRental(JSONObject rental) {
		load(rental);
	}
	
	public void load(JSONObject rental) {
		setDefaults();
		try {
			if (!rental.isNull("city")) city = rental.getString("city");
			if (!rental.isNull("listDate")) listDate = rental.getString("listDate");
			if (!rental.isNull("neighborhood")) neighborhood = rental.getString("neighborhood");
			if (!rental.isNull("streetName")) streetName = rental.getString("streetName");
			if (!rental.isNull("streetNumber")) streetNumber = rental.getString("streetNumber");
			if (!rental.isNull("unit")) unit = rental.getString("unit");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * With these empty-string defaults, load never leaves a field null. The no-argument
	 * constructor skips this step, so its fields stay null.
	 */
	private void setDefaults() {
		city = "";
		listDate = "";
		neighborhood = "";
		streetName = "";
		streetNumber = "";
		unit = "";
	}
	
	@Override
	public String toString() {
		return city + streetName;
	}
}
