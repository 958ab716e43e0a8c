/*
 * Reads a user's profile fields from JSON into strings: names, phones, fax, email, status, title,
 * bio, avatar, username, visibility and last update date. load resets every field to null, then
 * copies each key that is present and not null.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class AgentUser {

	public String id;
	public String firstName;
	public String lastName;
	public String phone1;
	public String phone2;
	public String fax;
	public String email;
	public String status;
	public String title;
	public String bio;
	public String avatar;
	public String username;
	/**
	 * Unlike Account, isPublic here is a String filled by getString, so it holds text rather than
	 * a boolean, and any test on it has to compare strings.
	 */
	public String isPublic;
	public String lastUpdateDate;
	
	public AgentUser() {}
	
	public AgentUser(JSONObject jsonAgentUser) {
		load(jsonAgentUser);
	}
	
	/**
	 * A JSONException is printed and ends reading at that key, so the fields after it stay null. A
	 * null argument throws NullPointerException, which is not caught.
	 */
	public void load(JSONObject jsonAgentUser) {
		setDefaults();
		try {
			if (!jsonAgentUser.isNull("id")) id = jsonAgentUser.getString("id");
			if (!jsonAgentUser.isNull("firstName")) firstName = jsonAgentUser.getString("firstName");
			if (!jsonAgentUser.isNull("lastName")) lastName = jsonAgentUser.getString("lastName");
			if (!jsonAgentUser.isNull("phone1")) phone1 = jsonAgentUser.getString("phone1");
			if (!jsonAgentUser.isNull("phone2")) phone2 = jsonAgentUser.getString("phone2");
			if (!jsonAgentUser.isNull("fax")) fax = jsonAgentUser.getString("fax");
			if (!jsonAgentUser.isNull("email")) email = jsonAgentUser.getString("email");
			if (!jsonAgentUser.isNull("status")) status = jsonAgentUser.getString("status");
			if (!jsonAgentUser.isNull("title")) title = jsonAgentUser.getString("title");
			if (!jsonAgentUser.isNull("bio")) bio = jsonAgentUser.getString("bio");
			if (!jsonAgentUser.isNull("avatar")) avatar = jsonAgentUser.getString("avatar");
			if (!jsonAgentUser.isNull("username")) username = jsonAgentUser.getString("username");
			if (!jsonAgentUser.isNull("isPublic")) isPublic = jsonAgentUser.getString("isPublic");
			if (!jsonAgentUser.isNull("lastUpdateDate")) lastUpdateDate = jsonAgentUser.getString("lastUpdateDate");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A new field needs a reset here as well. Otherwise a second load would keep the earlier
	 * user's value whenever the new JSON lacks that key.
	 */
	private void setDefaults() {
		id = null;
		firstName = null;
		lastName = null;
		phone1 = null;
		phone2 = null;
		fax = null;
		email = null;
		status = null;
		title = null;
		bio = null;
		avatar = null;
		username = null;
		isPublic = null;
		lastUpdateDate = null;
	}

}
