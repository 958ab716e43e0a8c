/*
 * Holds a card of rental criteria read from JSON: rent and bath limits, move dates, pet flags, and
 * comma-separated city and point-of-interest text. getCities and getPoi split that text into
 * arrays for display. load resets part of the state through setDefaults, then reads each key that
 * is present and not JSON null.
 */
package com.rentenex.yougotlistings.data;

import android.util.Log;

import java.io.Serializable;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class RentalCard implements Serializable {

	private static final long serialVersionUID = 3041332439132475912L;

	public Integer bathMin;
	public String beds;
	public String cityNeighborhoods;
	public String createDate;
	public boolean hasCat;
	public boolean hasDog;
	public Integer id;
	public boolean isByAgent;
	public String moveFromDate;
	public String moveToDate;
	public String poi;
	public Integer rentMax;
	public Integer rentMin;
	public String updateDate;
	
	
	public RentalCard() {}
	
	public RentalCard(JSONObject jsource) {
		load(jsource);
	}
	
	/**
	 * getInt and getBoolean throw when a present value has the wrong type, and the single catch
	 * then leaves every later key unread. For example a string "yes" for hasCat stops the load
	 * before hasDog.
	 */
	private void load(JSONObject jsource) {
		
		setDefaults();
		
		try {
			if (!jsource.isNull("bathMin"))
				bathMin = jsource.getInt("bathMin");
			if (!jsource.isNull("beds"))
				beds = jsource.getString("beds");
			if (!jsource.isNull("cityNeighborhoods"))
				cityNeighborhoods = jsource.getString("cityNeighborhoods");
			if (!jsource.isNull("createDate"))
				createDate = jsource.getString("createDate");
			if (!jsource.isNull("hasCat"))
				hasCat = jsource.getBoolean("hasCat");
			if (!jsource.isNull("hasDog"))
				hasDog = jsource.getBoolean("hasDog");
			if (!jsource.isNull("id"))
				id = jsource.getInt("id");
			if (!jsource.isNull("isByAgent"))
				isByAgent = jsource.getBoolean("isByAgent");
			if (!jsource.isNull("moveFromDate"))
				moveFromDate = jsource.getString("moveFromDate");
			if (!jsource.isNull("moveToDate"))
				moveToDate = jsource.getString("moveToDate");
			if (!jsource.isNull("poi"))
				poi = jsource.getString("poi");
			if (!jsource.isNull("rentMax"))
				rentMax = jsource.getInt("rentMax");
			if (!jsource.isNull("rentMin"))
				rentMin = jsource.getInt("rentMin");
			if (!jsource.isNull("updateDate"))
				updateDate = jsource.getString("updateDate");
		} catch (JSONException e) {}
	}
	
	/**
	 * Clears only beds, cityNeighborhoods, createDate, hasCat and hasDog; every other field keeps
	 * what it held.
	 */
	private void setDefaults() {
		beds = null;
		cityNeighborhoods = null;
		createDate = null;
		hasCat = false;
		hasDog = false;
	}
	
	
	// Each comma-separated entry becomes a label built from its colon-separated parts after the first
	public String[] getCities() {
		// cities reuses the split array, so each entry is overwritten in place. For example
		// "1:Boston:Back Bay,2:Cambridge" gives ["Boston - Back Bay", "Cambridge"]. An entry with
		// one part, or with more than three, becomes "". split drops trailing empty parts, so
		// "1:Boston:" counts as two parts and gives "Boston".
		String cities[];
		if(cityNeighborhoods != null) {
			Log.i("cityNeighborhoods", cityNeighborhoods+"");
			String[] tempCity = cityNeighborhoods.split(",");
			String[] tempCityNeigh;
			cities = tempCity;
			for(int i = 0; i < tempCity.length; i++) {
				tempCityNeigh = tempCity[i].split(":");
				StringBuilder tempStringBuild = new StringBuilder();
				if (tempCityNeigh.length == 3) {
					tempStringBuild.append(tempCityNeigh[1]);
					tempStringBuild.append(" - ");
					tempStringBuild.append(tempCityNeigh[2]);
					cities[i] = tempStringBuild.toString();
				} else if (tempCityNeigh.length == 2) {
					cities[i] = tempCityNeigh[1];
				} else {
					cities[i] = "";
				}
					
				Log.i("cityNeighborhoods", cities[i]+"");
			}
		} else {
			cities = new String[0];
		}
		return cities;
	}
	
	/**
	 * Splits on commas without trimming, so "park, school" gives ["park", " school"]; a null poi
	 * gives a zero-length array.
	 */
	public String[] getPoi() {
		String[] poiList;
		if (poi != null) {
			poiList = poi.split(",");
		} else {
			poiList = new String[0];
		}
		return poiList;
	}
	
	
}
