/*
 * Holds the summary fields of a sale listing read from a JSON object and returns its string id
 * through getId. load copies each key that is present and not JSON null. Baths, beds and price are
 * read as ints and the rest as strings.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class Sale extends ExtendedDataObject {

	public String id;
	public Integer baths;
	public Integer beds;
	public String city;
	public String neighborhood;
	public Integer price;
	public String source;
	public String state;
	public String streetName;
	public String streetNumber;
	public String type;
	public String unit;
	
	public Sale() {
	
	}
	
	public Sale(JSONObject jsource) {
		load(jsource);
	}
	
	/**
	 * A single catch covers all keys, so a JSONException from getInt leaves every key after it
	 * unset. For example a non-numeric price leaves source through unit null.
	 */
	private void load(JSONObject jsource) {
		try {
			if (!jsource.isNull("id"))
				id = jsource.getString("id");
			if (!jsource.isNull("baths"))
				baths = jsource.getInt("baths");
			if (!jsource.isNull("beds"))
				beds = jsource.getInt("beds");
			if (!jsource.isNull("city"))
				city = jsource.getString("city");
			if (!jsource.isNull("neighborhood"))
				neighborhood = jsource.getString("neighborhood");
			if (!jsource.isNull("price"))
				price = jsource.getInt("price");
			if (!jsource.isNull("source"))
				source = jsource.getString("source");
			if (!jsource.isNull("state"))
				state = jsource.getString("state");
			if (!jsource.isNull("streetName"))
				streetName = jsource.getString("streetName");
			if (!jsource.isNull("streetNumber"))
				streetNumber = jsource.getString("streetNumber");
			if (!jsource.isNull("type"))
				type = jsource.getString("type");
			if (!jsource.isNull("unit"))
				unit = jsource.getString("unit");
			
		} catch (JSONException e) {}
	}

	@Override
	public String getId() {
		return id;
	}


	
}
