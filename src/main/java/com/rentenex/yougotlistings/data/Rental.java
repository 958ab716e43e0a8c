/*
 * Holds one rental listing read from a JSON object and builds display text from it. The JSON
 * constructor runs load, which copies each key that is present and not JSON null into its field.
 * Absent keys leave the field at its default of null, false or 0. Number keys go through
 * optInteger and optDoubleValue, which turn a read failure into null. The feature, tag,
 * point-of-interest and photo arrays are kept as raw JSONArrays, which getAllFeatures and getPoi
 * later flatten through getJSONArrayValues. The address, city and utility getters only read
 * fields, so they show whatever load set.
 */
package com.rentenex.yougotlistings.data;

import android.content.Context;
import android.text.format.Time;

import com.rentenex.yougotlistings.dataformats.FormatSource;
import com.rentenex.yougotlistings.tools.Tools;

import java.util.ArrayList;

import org.richfaces.json.JSONArray;
import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class Rental extends DataObject {

	public String id;
	public boolean isPublic;
	/**
	 * Parsed from an American-format date string by Tools.americanDateToTime, while createDate,
	 * statusDate and updateDate go through Tools.stringToTime instead.
	 */
	public Time availableDate;
	public Integer rent;
	public String landlordFee;
	
	/**
	 * Read from the JSON key parkingAvailability; the field name differs from the key.
	 */
	public String parking_availability;	
	public String parkingType;
	public String parkingPrice;
	/**
	 * Stays 0 both when the key is missing and when optInt cannot read the value as a number, so 0
	 * does not tell those cases apart.
	 */
	public int parkingNumber;
	public String pet;
	public boolean canEdit;
	public boolean canDelete;
	public boolean canUploadPhoto;
	
	public String status;
	public String statusFlag;
	public String thumbFlag;
	public String streetNumber;
	public String streetName;
	public String unit;
	public String city;
	public String state;
	public String zip;
	public String neighborhood;
	
	/**
	 * Kept as the strings the JSON gave; nothing here parses them to numbers.
	 */
	public String latitude;
	public String longitude;
	
	public String landlordId;
	public String landlordName;
	public String landlordPhone;
	
	/**
	 * Beds and baths are Double so fractional counts survive, and null means the key was absent or
	 * not numeric.
	 */
	public Double beds;
	public String bedInfo;
	public boolean isSplit;
	public Double baths;
	public boolean isIncludeElectricity;
	public boolean isIncludeGas;
	public boolean isIncludeHeat;
	public boolean isIncludeHotWater;
	public Integer photoCount;
	public Integer totalPhotoCount;
	public Integer sharedPhotoCount;
	public String source;
	public String currentContacts; 
	public String heatSource;
	public Integer squareFootage;
	public String unitLevel;
	public String buildingType;
	public String studentPolicy;
	public Integer buildingId;
	
	public String unitNotes;
	public String buildingNotes;
	public String buildingBrokerNotes;
	public String brokerNotes;
	public String keyInfo;
	
	public String creator;
	public Time createDate;
	public String updater;
	public Time statusDate;
	public Time updateDate;
	public String youtubeUrl;
	
	/**
	 * Each array is kept as delivered; getJSONArrayValues reads only its elements that are objects
	 * with a value key.
	 */
	public JSONArray unitFeatures;
	public JSONArray buildingFeatures;
	public JSONArray unitTags;
	public JSONArray buildingTags;
	public JSONArray poi;
	
	public JSONArray unitPhotos;
	public JSONArray buildingPhotos;
	
	public boolean isMls;
	public String listingAgentId;
	public String listingAgentName;
	

	public Rental() {

	}
	
	public Rental(JSONObject jsource) {
		load(jsource);
	}

	/**
	 * jsource must not be null. A number, flag or array value of an unexpected type leaves only
	 * that field at its default; the other fields still load.
	 */
	private void load(JSONObject jsource) {
		// One catch covers every step, so a JSONException that escapes any getString or date step
		// skips all keys after it, while fields read before it keep their values.
		try {
			// isNull is true for a missing key as well as for JSON null, so each getter below only
			// runs on a key that is present.
			if (!jsource.isNull("id"))
				id = jsource.getString("id");
			if (!jsource.isNull("availableDate"))
				availableDate = Tools.americanDateToTime(jsource.getString("availableDate"));
			if (!jsource.isNull("rent"))
				rent = optInteger(jsource, "rent");
			if (!jsource.isNull("landlordFee"))
				landlordFee = jsource.getString("landlordFee");
			if (!jsource.isNull("parkingAvailability"))
				parking_availability = jsource.getString("parkingAvailability");
			if (!jsource.isNull("parkingType"))
				parkingType = jsource.getString("parkingType");
			if (!jsource.isNull("parkingPrice"))
				parkingPrice = jsource.getString("parkingPrice");
			
			if (!jsource.isNull("parkingNumber"))
				parkingNumber = jsource.optInt("parkingNumber");
			
			if (!jsource.isNull("pet"))
				pet = jsource.getString("pet");
			
			if (!jsource.isNull("status"))
				status = jsource.getString("status");
			if (!jsource.isNull("statusFlag"))
				statusFlag = jsource.getString("statusFlag");
			if (!jsource.isNull("thumbFlag"))
				thumbFlag = jsource.getString("thumbFlag");
			if (!jsource.isNull("streetNumber"))
				streetNumber = jsource.getString("streetNumber");
			if (!jsource.isNull("streetName"))
				streetName = jsource.getString("streetName");
			if (!jsource.isNull("unit"))
				unit = jsource.getString("unit");
			if (!jsource.isNull("city"))
				city = jsource.getString("city");
			if (!jsource.isNull("state"))
				state = jsource.getString("state");
			if (!jsource.isNull("zip"))
				zip = jsource.getString("zip");
			if (!jsource.isNull("neighborhood"))
				neighborhood = jsource.getString("neighborhood");
			if (!jsource.isNull("latitude"))
				latitude = jsource.getString("latitude");
			if (!jsource.isNull("longitude"))
				longitude = jsource.getString("longitude");
			if (!jsource.isNull("landlordId"))
				landlordId = jsource.getString("landlordId");
			if (!jsource.isNull("landlordName"))
				landlordName = jsource.getString("landlordName");
			if (!jsource.isNull("landlordPhone"))
				landlordPhone = jsource.getString("landlordPhone");
			if (!jsource.isNull("beds"))
				beds = optDoubleValue(jsource, "beds");
			if (!jsource.isNull("bedInfo"))
				bedInfo = jsource.getString("bedInfo");
			// True for "1" or any casing of "true"; for example "TRUE" gives true, while "0",
			// "yes" or "2" give false. The four include flags below use the same test.
			if (!jsource.isNull("isSplit"))
				isSplit = jsource.getString("isSplit").equals("1") ||
						  jsource.getString("isSplit").toLowerCase().equals("true")? true : false;
			
			if (!jsource.isNull("baths"))
				baths = optDoubleValue(jsource, "baths");
			if (!jsource.isNull("isIncludeElectricity"))
				isIncludeElectricity = jsource.getString("isIncludeElectricity").equals("1") ||
									   jsource.getString("isIncludeElectricity").toLowerCase().equals("true")? true : false;
			if (!jsource.isNull("isIncludeGas"))
				isIncludeGas = jsource.getString("isIncludeGas").equals("1") ||
				   jsource.getString("isIncludeGas").toLowerCase().equals("true")? true : false;
			if (!jsource.isNull("isIncludeHeat"))
				isIncludeHeat = jsource.getString("isIncludeHeat").equals("1") ||
				   jsource.getString("isIncludeHeat").toLowerCase().equals("true")? true : false;
			
			if (!jsource.isNull("isIncludeHotWater"))
				isIncludeHotWater = jsource.getString("isIncludeHotWater").equals("1") ||
							jsource.getString("isIncludeHotWater").toLowerCase().equals("true")? true : false;

			if (!jsource.isNull("totalPhotoCount"))
				totalPhotoCount = optInteger(jsource, "totalPhotoCount");

			if (!jsource.isNull("source"))
				source = jsource.getString("source");
			if (!jsource.isNull("currentContacts"))
				currentContacts = jsource.getString("currentContacts");
			if (!jsource.isNull("heatSource"))
				heatSource = jsource.getString("heatSource");
			if (!jsource.isNull("squareFootage"))
				squareFootage = optInteger(jsource, "squareFootage");
			
			if (!jsource.isNull("unitLevel"))
				unitLevel = jsource.getString("unitLevel");
			if (!jsource.isNull("buildingType"))
				buildingType = jsource.getString("buildingType");
			
			if (!jsource.isNull("buildingId"))
				buildingId = optInteger(jsource, "buildingId");
			if (!jsource.isNull("studentPolicy"))
				studentPolicy = jsource.getString("studentPolicy");

			if (!jsource.isNull("unitNotes"))
				unitNotes = jsource.getString("unitNotes");
			if (!jsource.isNull("buildingNotes"))
				buildingNotes = jsource.getString("buildingNotes");
			if (!jsource.isNull("buildingBrokerNotes"))
				buildingBrokerNotes = jsource.getString("buildingBrokerNotes");
			if (!jsource.isNull("brokerNotes"))
				brokerNotes = jsource.getString("brokerNotes");
			// Unlike isSplit, only the exact string "1" makes isPublic true; "true" leaves it
			// false.
			if (!jsource.isNull("isPublic"))
				isPublic = jsource.getString("isPublic").equals("1");
			if (!jsource.isNull("photoCount"))
				photoCount = optInteger(jsource, "photoCount");
			if (!jsource.isNull("sharedPhotoCount"))
				sharedPhotoCount = optInteger(jsource, "sharedPhotoCount");
			// optJSONArray yields null when the value is not an array, so a present key of another
			// type still ends as null.
			if (!jsource.isNull("unitFeatures"))
				unitFeatures = jsource.optJSONArray("unitFeatures");
			if (!jsource.isNull("buildingFeatures"))
				buildingFeatures = jsource.optJSONArray("buildingFeatures");
			
			if (!jsource.isNull("unitTags"))
				unitTags = jsource.optJSONArray("unitTags");
			if (!jsource.isNull("buildingTags"))
				buildingTags = jsource.optJSONArray("buildingTags");
			if (!jsource.isNull("poi"))
				poi = jsource.optJSONArray("poi");
			
			if (!jsource.isNull("unitPhotos"))
				unitPhotos = jsource.optJSONArray("unitPhotos");
			if (!jsource.isNull("buildingPhotos"))
				buildingPhotos = jsource.optJSONArray("buildingPhotos");
			
			if (!jsource.isNull("youtubeUrl"))
				youtubeUrl = jsource.getString("youtubeUrl");
			if (!jsource.isNull("keyInfo"))
				keyInfo = jsource.getString("keyInfo");
			if (!jsource.isNull("creator"))
				creator = jsource.getString("creator");
			if (!jsource.isNull("createDate"))
				createDate = Tools.stringToTime(jsource.getString("createDate"));
			
			if (!jsource.isNull("updater"))
				updater = jsource.getString("updater");
			if (!jsource.isNull("statusDate"))
				statusDate = Tools.stringToTime(jsource.getString("statusDate"));
			if (!jsource.isNull("updateDate"))
				updateDate = Tools.stringToTime(jsource.getString("updateDate"));
			
			// These four flags go through optBoolean, so they expect a JSON boolean or a
			// true/false string. A numeric 1 leaves the flag false.
			if (!jsource.isNull("canEdit"))
				canEdit = jsource.optBoolean("canEdit");
			if (!jsource.isNull("canDelete"))
				canDelete = jsource.optBoolean("canDelete");
			if (!jsource.isNull("canUploadPhoto"))
				canUploadPhoto = jsource.optBoolean("canUploadPhoto");
			
			if (!jsource.isNull("isMls"))
				isMls = jsource.optBoolean("isMls");
			if (!jsource.isNull("listingAgentId"))
				listingAgentId = jsource.getString("listingAgentId");
			if (!jsource.isNull("listingAgentName"))
				listingAgentName = jsource.getString("listingAgentName");
		} catch (JSONException e) {}
	}

	/**
	 * Returns null instead of throwing when getInt cannot read the key, so one bad number does not
	 * stop load from reading the keys after it. load checks isNull first, so null here means a
	 * value was present but was not an int.
	 */
	private static Integer optInteger(JSONObject jsource, String key) {
		try {
			return jsource.getInt(key);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Same contract as optInteger, for doubles: a value that getDouble rejects becomes null and
	 * load carries on.
	 */
	private static Double optDoubleValue(JSONObject jsource, String key) {
		try {
			return jsource.getDouble(key);
		} catch (JSONException e) {
			return null;
		}
	}
	
	/**
	 * Fills fixed slots in the order Electricity, Gas, Heat, Hot Water, with null in each slot
	 * whose flag is false, then has Tools.uniteStringsSkipNulls join them with ", ". With gas and
	 * hot water set, the array is {null, "Gas", null, "Hot Water"}.
	 */
	public String getIncludedList() {
		String[] arr = {isIncludeElectricity ? "Electricity" : null, 
						isIncludeGas ? "Gas" : null, 
						isIncludeHeat ? "Heat" : null, 
						isIncludeHotWater ? "Hot Water" : null};
		
		return Tools.uniteStringsSkipNulls(arr, ", ");
	}
	
	/**
	 * jArray must not be null. An element that is not a JSON object makes getJSONObject throw, and
	 * the catch inside the loop drops only that element. For example [{"value":"Pool"}, "x",
	 * {"name":"Gym"}] gives ["Pool"].
	 */
	public ArrayList<String> getJSONArrayValues(JSONArray jArray) {
		ArrayList<String> arrayValueList = new ArrayList<String>();
		for (int i = 0; i < jArray.length(); i++) {
			try {
				if (jArray.getJSONObject(i) != null && jArray.getJSONObject(i).has("value")) {
					arrayValueList.add(jArray.getJSONObject(i).getString("value"));
				}
			} catch (JSONException e) {}
		}
		return arrayValueList;
	}
	
	/**
	 * Unit feature values come first, then building values. Duplicates across the two arrays are
	 * kept, and a null array is skipped, so with neither array set the result has length 0.
	 */
	public String[] getAllFeatures() {
		ArrayList<String> allFeaturesList = new ArrayList<String>();
		
		if (unitFeatures != null) {
			allFeaturesList.addAll(getJSONArrayValues(unitFeatures));
		}
		if (buildingFeatures != null) {
			allFeaturesList.addAll(getJSONArrayValues(buildingFeatures));
		}
		
		return allFeaturesList.toArray(new String[] {});
	}
	
	/**
	 * Returns a new array of the point-of-interest value strings, with length 0 when poi is null.
	 */
	public String[] getPoi() {
		ArrayList<String> poiList = new ArrayList<String>();
		if (poi != null) {
			poiList.addAll(getJSONArrayValues(poi));
		}
		return poiList.toArray(new String[] {});
	}
	
	/**
	 * Returns the name FormatSource.codeToName gives for the source code, or defaultSource when
	 * that call returns null.
	 */
	public String getSourceAsText(Context context, String defaultSource) {
		String sourceName = FormatSource.codeToName(context, source);
		return sourceName != null ? sourceName : defaultSource;
	}

	
	@Override
	public String getId() {
		return id;
	}

	/**
	 * The display name is the address line.
	 */
	@Override
	public String getName() {
		return getAddressLine();
	}

	/**
	 * Null parts are dropped but the middle space always stays. For example streetNumber "12",
	 * streetName "Main St" and unit "3" give "12 Main St, #3", and with no unit the result is "12
	 * Main St".
	 */
	public String getAddressLine() {
		return (streetNumber != null ? streetNumber : "") + 
			   " " + 
			   (streetName != null ? streetName : "") + 
			   (unit != null ? ", #" + unit : "");
	}
	
	/**
	 * A non-null neighborhood always wins. Otherwise city and zip are joined: "Boston" and "02110"
	 * give "Boston, 02110", and a null city with that zip gives ", 02110".
	 */
	public String getCityNeigh() {
		String result = neighborhood;
		if (result == null) {
			 result = (city != null ? city : "") +
					  (zip != null ? ", " + zip : "");
		}
		return result;
	}
	

}
