/*
 * Reads a first and last name from JSON after resetting both to null; a JSONException is printed
 * and stops reading.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class AgentInfo {

	public String firstName;
	public String lastName;

	public AgentInfo() {}
	
	public AgentInfo(JSONObject agentInfo) {
		load(agentInfo);
	}
	
	public void load(JSONObject agentInfo) {
		setDefaults();
		try {
			if (!agentInfo.isNull("firstName")) firstName = agentInfo.getString("firstName");
			if (!agentInfo.isNull("lastName")) lastName = agentInfo.getString("lastName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setDefaults() {
		firstName = null;
		lastName = null;
	}
	
	@Override
	public String toString() {
		return firstName + " " + lastName;
	}

}
