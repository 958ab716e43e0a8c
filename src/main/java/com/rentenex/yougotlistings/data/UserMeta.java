/*
 * Reads total, datetime and secret from a JSON object after resetting them to -1 and null. Keys
 * that are absent or null keep those values.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class UserMeta {

	public int total;
	public String datetime;
	public String secret;

	public UserMeta(JSONObject json) {
		load(json);
	}

	public UserMeta() {

	}

	public void load(JSONObject json) {

		setDefaults();

		try {

			// Has its own try, so a non-integer total only leaves -1 while datetime and secret
			// still load.
			if (!json.isNull("total")) {
				try {
					this.total = json.getInt("total");
				} catch (JSONException e) {
				}
			}

			if (!json.isNull("datetime")) {
				this.datetime = json.getString("datetime");
			}

			if (!json.isNull("secret")) {
				this.secret = json.getString("secret");
			}
		} catch (JSONException e) {
		}
	}

	private void setDefaults() {

		total = -1;
		datetime = null;
		secret = null;
	}
}
