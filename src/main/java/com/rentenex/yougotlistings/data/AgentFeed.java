/*
 * Reads one agent feed entry from JSON: the inherited _id, date and type, plus two agent ids and
 * the lead, email and task fields. Any key an entry lacks stays null.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class AgentFeed extends Feed {

	private static final long serialVersionUID = 2252401704023191567L;

	public String agentId;
	public String fromAgentId;
	
	// Leads
	public String leadId;
	
	// Emails
	public String emailId;
	
	// For Tasks
	public String taskCount;

	public AgentFeed() {}
	
	public AgentFeed(JSONObject agentFeed) {
		load(agentFeed);
	}
	
	/**
	 * taskCount is stored as a String, not a number. A JSONException on any key ends reading
	 * without logging, and the fields after it stay null.
	 */
	public void load(JSONObject jsonAgentFeed) {
		setDefaults();
		try {
			if (!jsonAgentFeed.isNull("_id")) _id = jsonAgentFeed.getString("_id");
			if (!jsonAgentFeed.isNull("date")) date = jsonAgentFeed.getString("date");
			if (!jsonAgentFeed.isNull("type")) type = jsonAgentFeed.getString("type");
			if (!jsonAgentFeed.isNull("agentId")) agentId = jsonAgentFeed.getString("agentId");
			if (!jsonAgentFeed.isNull("fromAgentId")) fromAgentId = jsonAgentFeed.getString("fromAgentId");
			// Lead info
			if (!jsonAgentFeed.isNull("leadId")) leadId = jsonAgentFeed.getString("leadId");
			// Email info
			if (!jsonAgentFeed.isNull("emailId")) emailId = jsonAgentFeed.getString("emailId");
			// Task info
			if (!jsonAgentFeed.isNull("taskCount")) taskCount = jsonAgentFeed.getString("taskCount");
		} catch (JSONException e) {}
	}
	
	/**
	 * Resets the inherited fields too, so a second load cannot keep the previous entry's _id, date
	 * or type.
	 */
	private void setDefaults() {
		_id = null;
		date = null;
		type = null;
		agentId = null;
		fromAgentId = null;
		leadId = null;
		emailId = null;
		taskCount = null;
	}
}
