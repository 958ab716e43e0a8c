/*
 * Reads just a name from JSON. The private load runs only from the constructor, so there is no
 * reset, and a missing or null name stays null.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class AgentForEmail {

	public String name;

	public AgentForEmail() {}
	
	public AgentForEmail(JSONObject jsonAgentToSingle) {
		load(jsonAgentToSingle);
	}
	
	private void load(JSONObject jsonAgentToSingle) {
		try {
			if (!jsonAgentToSingle.isNull("name")) name = jsonAgentToSingle.getString("name");
		} catch (JSONException e) {}
	}
	
}
