/*
 * Splits an agent feeds response into the feed array and three raw JSON objects for agents, emails
 * and leads. load resets them to null, copies the keys that are present and not null, and drops
 * any JSONException, which leaves the later keys unread.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONArray;
import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class AgentFeeds {

	public JSONObject agents;
	public JSONArray feeds;
	public JSONObject emails;
	public JSONObject leads;
	
	public AgentFeeds() {}
	
	public AgentFeeds(JSONObject jsonAgentFeeds) {
		load(jsonAgentFeeds);
	}
	
	public void load(JSONObject jsonAgentFeeds) {
		setDefaults();
		try {
			if (!jsonAgentFeeds.isNull("agents")) agents = jsonAgentFeeds.getJSONObject("agents");
			if (!jsonAgentFeeds.isNull("feeds")) feeds = jsonAgentFeeds.getJSONArray("feeds");
			if (!jsonAgentFeeds.isNull("emails")) emails = jsonAgentFeeds.getJSONObject("emails");
			if (!jsonAgentFeeds.isNull("leads")) leads = jsonAgentFeeds.getJSONObject("leads");
		} catch (JSONException e) {}
	}
	
	private void setDefaults() {
		agents = null;
		feeds = null;
		emails = null;
		leads = null;
	}
}
