/*
 * Holds the full detail of one sale listing read from a JSON object: price, status, room counts,
 * lot and building facts, broker and MLS notes, and the address. Every field except price keeps
 * the text the JSON gave, so counts such as noBeds or yearBuilt are not parsed, and any numeric
 * use needs its own conversion. load copies each key that is present and not JSON null, leaving
 * absent keys null.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class SaleDetail {

	public String id;
	public String externalId;
	public String type;
	/**
	 * The only numeric field; a value that getInt cannot read throws inside load.
	 */
	public Integer price;
	public String status;
	/**
	 * Counts are strings here, so a value such as "1.5" is kept exactly as written.
	 */
	public String noBeds;
	public String noBaths;
	public String noRooms;
	public String noHalfBaths;
	public String unit;
	public String squareFootage;
	public String source;
	public String style;
	public String lotSize;
	public String unitLevel;
	public String garages;
	public String brokerNotes;
	public String showingInstructions;
	public String mlsAgentName;
	public String mlsOfficeName;
	public String streetNumber;
	public String streetName;
	public String city;
	public String state;
	public String zip;
	public String neighborhood;
	public String yearBuilt;
	
	public SaleDetail() {}
	
	public SaleDetail(JSONObject jsource) {
		load(jsource);
	}
	
	/**
	 * All keys share one catch. If getInt fails on price, id, externalId and type keep their
	 * values, while status through yearBuilt stay null.
	 */
	private void load(JSONObject jsource) {
		
		try {
			if (!jsource.isNull("id"))
				id = jsource.getString("id");
			if (!jsource.isNull("externalId"))
				externalId = jsource.getString("externalId");
			if (!jsource.isNull("type"))
				type = jsource.getString("type");
			if (!jsource.isNull("price"))
				price = jsource.getInt("price");
			if (!jsource.isNull("status"))
				status = jsource.getString("status");
			if (!jsource.isNull("noBeds"))
				noBeds = jsource.getString("noBeds");
			if (!jsource.isNull("noBaths"))
				noBaths = jsource.getString("noBaths");
			if (!jsource.isNull("noRooms"))
				noRooms = jsource.getString("noRooms");
			if (!jsource.isNull("noHalfBaths"))
				noHalfBaths = jsource.getString("noHalfBaths");
			if (!jsource.isNull("unit"))
				unit = jsource.getString("unit");
			if (!jsource.isNull("squareFootage"))
				squareFootage = jsource.getString("squareFootage");
			if (!jsource.isNull("source"))
				source = jsource.getString("source");
			if (!jsource.isNull("style"))
				style = jsource.getString("style");
			
			if (!jsource.isNull("lotSize"))
				lotSize = jsource.getString("lotSize");
			if (!jsource.isNull("unitLevel"))
				unitLevel = jsource.getString("unitLevel");
			if (!jsource.isNull("garages"))
				garages = jsource.getString("garages");
			
			if (!jsource.isNull("brokerNotes"))
				brokerNotes = jsource.getString("brokerNotes");
			if (!jsource.isNull("showingInstructions"))
				showingInstructions = jsource.getString("showingInstructions");
			
			if (!jsource.isNull("mlsAgentName"))
				mlsAgentName = jsource.getString("mlsAgentName");
			if (!jsource.isNull("mlsOfficeName"))
				mlsOfficeName = jsource.getString("mlsOfficeName");
			
			if (!jsource.isNull("streetNumber"))
				streetNumber = jsource.getString("streetNumber");
			if (!jsource.isNull("streetName"))
				streetName = jsource.getString("streetName");
			if (!jsource.isNull("city"))
				city = jsource.getString("city");
			if (!jsource.isNull("state"))
				state = jsource.getString("state");
			if (!jsource.isNull("zip"))
				zip = jsource.getString("zip");
			if (!jsource.isNull("neighborhood"))
				neighborhood = jsource.getString("neighborhood");
			if (!jsource.isNull("yearBuilt"))
				yearBuilt = jsource.getString("yearBuilt");
		} catch (JSONException e) {}
		
	}
	
}
