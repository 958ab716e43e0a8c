/*
 * Holds a sale JSON object's agentInfo and sale objects and photos array as raw JSON. Each is
 * copied only when its key holds a non-null value. A type mismatch stops loading silently and
 * leaves the later fields null.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONArray;
import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class SaleInfo {

	public JSONObject agentInfo;
	public JSONObject sale;
	public JSONArray photos;

	public SaleInfo(JSONObject json) {
		load(json);
	}

	public SaleInfo() {

	}

	private void load(JSONObject json) {

		try {

			if (!json.isNull("agentInfo")) {
				agentInfo = json.getJSONObject("agentInfo");
			}

			if (!json.isNull("sale")) {
				sale = json.getJSONObject("sale");
			}

			if (!json.isNull("photos")) {
				photos = json.getJSONArray("photos");
			}

		} catch (JSONException e) {
		}
	}
}
