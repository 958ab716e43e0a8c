/*
 * Maps a user JSON object onto public fields, one key per field. It turns status into the
 * UserStatus enum, comission into an int, the flags into booleans and the two date strings into
 * Time through Tools.stringToTime. load first calls setDefaults, then copies each key that is
 * present and non-null, so an absent key keeps its default. A JSONException on any key ends
 * loading quietly, with the earlier fields already set. The no-argument constructor leaves every
 * field at its Java default instead.
 */
package com.rentenex.yougotlistings.data;

import android.text.format.Time;

import com.rentenex.yougotlistings.tools.Tools;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class User {

	public static enum UserStatus {
		ACT, INA, UNKNOWN;
		/**
		 * Matching is exact and case-sensitive: "ACT" gives ACT, while "act" or any other text
		 * gives UNKNOWN. s must be non-null because equals is called on it.
		 */
		public static UserStatus parseString(String s) {
			if (s.equals("ACT")) {
				return ACT;
			} else if (s.equals("INA")) {
				return INA;
			} else {
				return UNKNOWN;
			}
		}
	}

	public String id;
	public String accountId;
	public String firstName;
	public String lastName;
	public UserStatus status;
	public String phone1;
	public String phone2;
	public String fax;
	public String email;
	public String address1;
	public String address2;
	public String city;
	public String state;
	public String zip;
	public String latitude;
	public String longitude;
	public String title;
	public String bio;
	public String avatar;
	public String notes;
	public String mlsId;
	/**
	 * Holds -1 after load when the JSON has no comission value, and 0 when the object was built
	 * with the no-argument constructor and never loaded.
	 */
	public int comission;
	public String username;
	public boolean isPublic;
	public boolean canAddRental;
	public boolean canAddLead;
	public boolean canAddLandlord;
	public boolean canSearchFullLandlords;
	public boolean showIsSplit;
	public JSONObject cityNeighborhoodSelection;
	public String creator;
	public Time createDate;
	public String updater;
	public Time updateDate;
	public boolean isPremium;
	public boolean isShareAll;
	public boolean hasUnclaimeCounter;

	public User(JSONObject json) {
		load(json);
	}

	public User() {
	}

	/**
	 * Can be called again on an existing User, since setDefaults clears the earlier values first.
	 * It does not reset canAddRental, canAddLead, canAddLandlord, canSearchFullLandlords or
	 * showIsSplit, so those keep their previous values when the new JSON lacks them. json must be
	 * non-null.
	 */
	public void load(JSONObject json) {

		setDefaults();

		// getString, getInt and getBoolean throw JSONException when a value cannot be read as that
		// type. The catch wraps the whole block, so one bad key skips every key after it. For
		// example, a non-boolean isPublic leaves cityNeighborhoodSelection, the dates and the
		// later flags untouched.
		try {

			if (!json.isNull("id")) {
				this.id = json.getString("id");
			}

			if (!json.isNull("accountId")) {
				this.accountId = json.getString("accountId");
			}

			if (!json.isNull("firstName")) {
				this.firstName = json.getString("firstName");
			}

			if (!json.isNull("lastName")) {
				this.lastName = json.getString("lastName");
			}

			// An absent or null status leaves status null, while an unrecognised code gives
			// UNKNOWN, so null and UNKNOWN are separate cases.
			if (!json.isNull("status")) {
				this.status = UserStatus.parseString(json.getString("status"));
			}

			if (!json.isNull("phone1")) {
				this.phone1 = json.getString("phone1");
			}

			if (!json.isNull("phone2")) {
				this.phone2 = json.getString("phone2");
			}

			if (!json.isNull("fax")) {
				this.fax = json.getString("fax");
			}

			if (!json.isNull("email")) {
				this.email = json.getString("email");
			}

			if (!json.isNull("address1")) {
				this.address1 = json.getString("address1");
			}

			if (!json.isNull("address2")) {
				this.address2 = json.getString("address2");
			}

			if (!json.isNull("city")) {
				this.city = json.getString("city");
			}

			if (!json.isNull("state")) {
				this.state = json.getString("state");
			}

			if (!json.isNull("zip")) {
				this.zip = json.getString("zip");
			}

			if (!json.isNull("latitude")) {
				this.latitude = json.getString("latitude");
			}

			if (!json.isNull("longitude")) {
				this.longitude = json.getString("longitude");
			}

			if (!json.isNull("title")) {
				this.title = json.getString("title");
			}

			if (!json.isNull("bio")) {
				this.bio = json.getString("bio");
			}

			if (!json.isNull("avatar")) {
				this.avatar = json.getString("avatar");
			}

			if (!json.isNull("notes")) {
				this.notes = json.getString("notes");
			}

			if (!json.isNull("mlsId")) {
				this.mlsId = json.getString("mlsId");
			}

			if (!json.isNull("comission")) {
				this.comission = json.getInt("comission");
			}

			if (!json.isNull("username")) {
				this.username = json.getString("username");
			}

			if (!json.isNull("isPublic")) {
				this.isPublic = json.getBoolean("isPublic");
			}

			if (!json.isNull("canAddRental")) {
				this.canAddRental = json.getBoolean("canAddRental");
			}

			if (!json.isNull("canAddLead")) {
				this.canAddLead = json.getBoolean("canAddLead");
			}

			if (!json.isNull("canAddLandlord")) {
				this.canAddLandlord = json.getBoolean("canAddLandlord");
			}

			if (!json.isNull("canSearchFullLandlords")) {
				this.canSearchFullLandlords = json
						.getBoolean("canSearchFullLandlords");
			}

			if (!json.isNull("showIsSplit")) {
				this.showIsSplit = json.getBoolean("showIsSplit");
			}

			// Kept as the raw JSON object and not parsed further.
			if (!json.isNull("cityNeighborhoodSelection")) {
				this.cityNeighborhoodSelection = json
						.getJSONObject("cityNeighborhoodSelection");
			}

			if (!json.isNull("creator")) {
				this.creator = json.getString("creator");
			}

			if (!json.isNull("createDate")) {
				this.createDate = Tools.stringToTime(json
						.getString("createDate"));
			}

			if (!json.isNull("updater")) {
				this.updater = json.getString("updater");
			}

			if (!json.isNull("updateDate")) {
				this.updateDate = Tools.stringToTime(json
						.getString("updateDate"));
			}

			if (!json.isNull("isPremium")) {
				this.isPremium = json.getBoolean("isPremium");
			}

			if (!json.isNull("isShareAll")) {
				this.isShareAll = json.getBoolean("isShareAll");
			}

			if (!json.isNull("hasUnclaimeCounter")) {
				this.hasUnclaimeCounter = json.getBoolean("hasUnclaimeCounter");
			}

		} catch (JSONException e) {
		}
	}

	/**
	 * Sets the values load falls back to: null for references, -1 for comission and false for
	 * isPublic, isPremium, isShareAll and hasUnclaimeCounter.
	 */
	private void setDefaults() {
		this.id = null;
		this.accountId = null;
		this.firstName = null;
		this.lastName = null;
		this.status = null;
		this.phone1 = null;
		this.phone2 = null;
		this.fax = null;
		this.email = null;
		this.address1 = null;
		this.address2 = null;
		this.city = null;
		this.state = null;
		this.zip = null;
		this.latitude = null;
		this.longitude = null;
		this.title = null;
		this.bio = null;
		this.avatar = null;
		this.notes = null;
		this.mlsId = null;
		this.comission = -1;
		this.username = null;
		this.isPublic = false;
		this.cityNeighborhoodSelection = null;
		this.creator = null;
		this.createDate = null;
		this.updater = null;
		this.updateDate = null;
		this.isPremium = false;
		this.isShareAll = false;
		this.hasUnclaimeCounter = false;
	}

}
