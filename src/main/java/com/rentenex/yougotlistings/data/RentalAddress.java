/*
 * Holds the address parts of a listing read from a JSON object and formats them as one line in
 * toString. load first clears every field through setDefaults, then copies each key that is
 * present and not JSON null.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class RentalAddress {

	public String city;
	public String neighborhood;
	public String state;
	public String streetName;
	public String streetNumber;
	public String zip;
	public String unit;
	
	public RentalAddress() {
		
	}
	
	public RentalAddress(JSONObject jsource) {
		load(jsource);
	}
	
	/**
	 * One catch covers all keys, so a JSONException on one key leaves every key after it null.
	 */
	private void load(JSONObject jsource) {
		setDefaults();
		try {
			if (!jsource.isNull("city"))
				city = jsource.getString("city");
			if (!jsource.isNull("neighborhood"))
				neighborhood = jsource.getString("neighborhood");
			if (!jsource.isNull("state"))
				state = jsource.getString("state");
			if (!jsource.isNull("streetName"))
				streetName = jsource.getString("streetName");
			if (!jsource.isNull("streetNumber"))
				streetNumber = jsource.getString("streetNumber");
			if (!jsource.isNull("zip"))
				zip = jsource.getString("zip");
			if (!jsource.isNull("unit"))
				unit = jsource.getString("unit");
		} catch (JSONException e) {}
	}
	
	private void setDefaults() {
		city = null;
		neighborhood = null;
		state = null;
		streetName = null;
		streetNumber = null;
		zip = null;
		unit = null;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (streetNumber != null) {
			sb.append(streetNumber).append(" ");
		}
		if (streetName != null) {
			sb.append(streetName);
			if (unit != null) {
				sb.append(",#").append(unit).append(" ");
			} else {
				sb.append(" ");
			}
		}
		if (city != null) {
			sb.append(city).append(", ");
		}
		if (state != null) {
			sb.append(state).append(" ");
		}
		if (zip != null) {
			sb.append(zip).append(" ");
		}
		if (neighborhood != null) {
			sb.append(neighborhood).append(" ");
		}
		return sb.toString();
	}
	
	
}
