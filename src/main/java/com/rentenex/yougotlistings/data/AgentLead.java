/*
 * Reads a source, first and last name and agent id from JSON into a Serializable object. All four
 * are reset to null before the present keys are copied, and any JSONException is printed and ends
 * reading at that key.
 */
package com.rentenex.yougotlistings.data;

import java.io.Serializable;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class AgentLead implements Serializable {

	private static final long serialVersionUID = -3948924475750587558L;

	public String source;
	public String firstName;
	public String lastName;
	public String agentId;

	public AgentLead() {}
	
	public AgentLead(JSONObject agentLead) {
		load(agentLead);
	}
	
	public void load(JSONObject agentLead) {
		setDefaults();
		try {
			if (!agentLead.isNull("source")) source = agentLead.getString("source");
			if (!agentLead.isNull("firstName")) firstName = agentLead.getString("firstName");
			if (!agentLead.isNull("lastName")) lastName = agentLead.getString("lastName");
			if (!agentLead.isNull("agentId")) agentId = agentLead.getString("agentId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setDefaults() {
		source = null;
		firstName = null;
		lastName = null;
		agentId = null;
	}
	
	@Override
	public String toString() {
		return firstName + " " + lastName;
	}

}
