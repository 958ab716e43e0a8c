/*
 * Holds a post read from JSON: an agent id, title, content and comments, with comments kept as a
 * raw JSONArray. load resets all four to null before copying the keys that are present and not
 * null. A JSONException is dropped without logging, so the fields after the failing key stay null.
 */
package com.rentenex.yougotlistings.data;

import java.io.Serializable;

import org.richfaces.json.JSONArray;
import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class AgencyPost implements Serializable {

	private static final long serialVersionUID = -7807776642338935623L;

	public String agentId;
	public JSONArray comments;
	public String content;
	public String title;

	public AgencyPost() {}
	
	public AgencyPost(JSONObject jsonAgencyPost) {
		load(jsonAgencyPost);
	}
	
	public void load(JSONObject jsonAgencyPost) {
		setDefaults();
		try {
			if (!jsonAgencyPost.isNull("agentId")) agentId = jsonAgencyPost.getString("agentId");
			if (!jsonAgencyPost.isNull("comments")) comments = jsonAgencyPost.getJSONArray("comments");
			if (!jsonAgencyPost.isNull("content")) content = jsonAgencyPost.getString("content");
			if (!jsonAgencyPost.isNull("title")) title = jsonAgencyPost.getString("title");
		} catch (JSONException e) {}
	}
	
	private void setDefaults() {
		agentId = null;
		comments = null;
		content = null;
		title = null;
	}
}
