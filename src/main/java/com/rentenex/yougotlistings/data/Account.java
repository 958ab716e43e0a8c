/*
 * Maps an account JSON object onto public fields. load first resets every field through
 * setDefaults, then copies each key that is present and not null into the field of the same name.
 * Most values are read as strings; the three boolean flags are read with getBoolean, and
 * cityNeighborhoodSelection is kept as a JSON object.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class Account {

	public String id;
	public String accessId;
	
	public String mlsId;
	public String name;
	public String status;
	public String phone1;
	public String phone2;
	public String phone3;
	public String fax1;
	public String fax2;
	public String email;
	public String address1;
	public String address2;
	public String city;
	public String state;
	public String zip;
	public String latitude;
	public String longitude;
	public String website;
	/**
	 * isPremium and isExpired hold whatever getString returns, not a boolean like isPublic below;
	 * a missing key leaves them null.
	 */
	public String isPremium;
	public String isExpired ;
	public String timezone;
	public String logo;
	public boolean isPublic;
	public boolean isManageUsers;
	public JSONObject cityNeighborhoodSelection;
	public boolean isManageComplex;
	public String unassignedLeadsRecipient;
	public String creator;
	public String createDate;
	public String updater;
	public String updateDate;

	public Account() {}
	
	/**
	 * Builds and fills the account in one step. A null argument throws NullPointerException from
	 * the first isNull call, and load does not catch that.
	 */
	public Account(JSONObject jsonAccount) {
		load(jsonAccount);
	}
	
	/**
	 * Can be called again on an existing object. setDefaults runs first, so a key that is missing
	 * or null in the new JSON clears the value left by an earlier load.
	 */
	public void load(JSONObject jsonAccount) {
		setDefaults();
		try{
			if (!jsonAccount.isNull("id")) id = jsonAccount.getString("id");
			if (!jsonAccount.isNull("accessId")) accessId = jsonAccount.getString("accessId");
			if (!jsonAccount.isNull("mlsId")) mlsId = jsonAccount.getString("mlsId");
			if (!jsonAccount.isNull("name")) name = jsonAccount.getString("name");
			if (!jsonAccount.isNull("status")) status = jsonAccount.getString("status");
			if (!jsonAccount.isNull("phone1")) phone1 = jsonAccount.getString("phone1");
			if (!jsonAccount.isNull("phone2")) phone2 = jsonAccount.getString("phone2");
			if (!jsonAccount.isNull("phone3")) phone3 = jsonAccount.getString("phone3");
			if (!jsonAccount.isNull("fax1")) fax1 = jsonAccount.getString("fax1");
			if (!jsonAccount.isNull("fax2")) fax2 = jsonAccount.getString("fax2");
			if (!jsonAccount.isNull("email")) email = jsonAccount.getString("email");
			if (!jsonAccount.isNull("address1")) address1 = jsonAccount.getString("address1");
			if (!jsonAccount.isNull("address2")) address2 = jsonAccount.getString("address2");
			if (!jsonAccount.isNull("city")) city = jsonAccount.getString("city");
			if (!jsonAccount.isNull("state")) state = jsonAccount.getString("state");
			if (!jsonAccount.isNull("zip")) zip = jsonAccount.getString("zip");
			if (!jsonAccount.isNull("latitude")) latitude = jsonAccount.getString("latitude");
			if (!jsonAccount.isNull("longitude")) longitude = jsonAccount.getString("longitude");
			if (!jsonAccount.isNull("website")) website = jsonAccount.getString("website");
			if (!jsonAccount.isNull("isPremium")) isPremium = jsonAccount.getString("isPremium");
			if (!jsonAccount.isNull("isExpired")) isExpired = jsonAccount.getString("isExpired");
			if (!jsonAccount.isNull("timezone")) timezone = jsonAccount.getString("timezone");
			if (!jsonAccount.isNull("logo")) logo = jsonAccount.getString("logo");
			// getBoolean throws JSONException when the value is neither a boolean nor the text
			// true or false. The catch then ends load here: this field and every later one keep
			// their defaults, while earlier fields keep their new values.
			if (!jsonAccount.isNull("isPublic")) isPublic = jsonAccount.getBoolean("isPublic");
			if (!jsonAccount.isNull("isManageUsers")) isManageUsers = jsonAccount.getBoolean("isManageUsers");
			if (!jsonAccount.isNull("cityNeighborhoodSelection")) cityNeighborhoodSelection = jsonAccount.getJSONObject("cityNeighborhoodSelection");
			if (!jsonAccount.isNull("isManageComplex")) isManageComplex = jsonAccount.getBoolean("isManageComplex");
			if (!jsonAccount.isNull("unassignedLeadsRecipient")) unassignedLeadsRecipient = jsonAccount.getString("unassignedLeadsRecipient");
			if (!jsonAccount.isNull("creator")) creator = jsonAccount.getString("creator");
			if (!jsonAccount.isNull("createDate")) createDate = jsonAccount.getString("createDate");
			if (!jsonAccount.isNull("updater")) updater = jsonAccount.getString("updater");
			if (!jsonAccount.isNull("updateDate")) updateDate = jsonAccount.getString("updateDate");
		} catch (JSONException e) {
			// The exception is printed and load returns normally, so the constructor still yields
			// an object holding whatever was read before the failure.
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the same values a fresh object starts with: null for strings and JSON, false for
	 * booleans. A field added to the class needs a line here too, or a reload would keep its old
	 * value.
	 */
	private void setDefaults() {
		id = null;
		accessId = null;
		mlsId = null;
		name = null;
		status = null;
		phone1 = null;
		phone2 = null;
		phone3 = null;
		fax1 = null;
		fax2 = null;
		email = null;
		address1 = null;
		address2 = null;
		city = null;
		state = null;
		zip = null;
		latitude = null;
		longitude = null;
		website = null;
		isPremium = null;
		isExpired = null;
		timezone = null;
		logo = null;
		isPublic = false;
		isManageUsers = false;
		cityNeighborhoodSelection = null;
		isManageComplex = false;
		unassignedLeadsRecipient = null;
		creator = null;
		createDate = null;
		updater = null;
		updateDate = null;
	}

}
