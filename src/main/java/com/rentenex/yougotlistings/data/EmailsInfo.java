/*
 * Reads agents as a JSON object, emails as a JSON array, and two strings from a JSON response,
 * leaving each field null when its key is missing or JSON null.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONArray;
import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class EmailsInfo {
	public JSONObject agents;
	public String downloadUrl;
	public String emailReceiver;
	public JSONArray emails;
	
	public EmailsInfo() {
	}

	public EmailsInfo(JSONObject o) {
		load(o);
	}

	private void load(JSONObject o) {
		try {
			if ( !o.isNull("agents") ) {
				agents = o.getJSONObject("agents");
			}
			if ( !o.isNull("emailReceiver") ) {
				emailReceiver = o.getString("emailReceiver");
			}
			if ( !o.isNull("downloadUrl") ) {
				downloadUrl = o.getString("downloadUrl");
			}
			if ( !o.isNull("emails") ) {
				// emails is read last, so a type error on any earlier key leaves emails null too.
				emails = o.getJSONArray("emails");
			}
		} catch (JSONException e) {}
	}
}
