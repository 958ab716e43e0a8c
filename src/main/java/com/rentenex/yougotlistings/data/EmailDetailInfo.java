/*
 * Reads the agent name, lead name, email receiver, download URL and a nested email object from
 * JSON. The nested object stays a raw JSONObject.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class EmailDetailInfo {
	public String agentName;
	public String downloadUrl;
	public JSONObject email;
	public String emailReceiver;
	public String leadName;

	public EmailDetailInfo() {
	}

	public EmailDetailInfo(JSONObject o) {
		load(o);
	}

	private void load(JSONObject o) {
		try {
			if ( !o.isNull("agentName") ) {
				agentName = o.getString("agentName");
			}
			if ( !o.isNull("leadName") ) {
				leadName = o.getString("leadName");
			}
			if ( !o.isNull("emailReceiver") ) {
				emailReceiver = o.getString("emailReceiver");
			}
			if ( !o.isNull("downloadUrl") ) {
				downloadUrl = o.getString("downloadUrl");
			}
			if ( !o.isNull("email") ) {
				// getJSONObject throws if email is present but is not an object. The empty catch
				// then ends loading, which skips nothing else because email is the last key.
				email = o.getJSONObject("email");
			}
		} catch (JSONException e) {}
	}
}
