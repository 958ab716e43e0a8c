/*
 * Copies an email record's string fields and its attachmentsInfo and receiverAgents arrays from a
 * JSON object. The arrays are kept as JSONArray and are not turned into typed objects here.
 */
package com.rentenex.yougotlistings.data;

import java.io.Serializable;

import org.richfaces.json.JSONArray;
import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class EmailDetail implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the class stays
	 * compatible; changing it makes earlier serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = -3933343855593994173L;
	public JSONArray attachmentsInfo;
	public String createDate;
	public String creater;
	public String id;
	public String leadId;
	public String message;
	public JSONArray receiverAgents;
	public String source;
	public String subject;

	public EmailDetail() {
	}

	public EmailDetail(JSONObject o) {
		load(o);
	}
	
	private void load(JSONObject o) {
		// Keys are read in the order below. If one throws, the empty catch silently skips every
		// later key and leaves it null.
		try {
			if ( !o.isNull("id") ) {
				id = o.getString("id");
			}
			if ( !o.isNull("leadId") ) {
				leadId = o.getString("leadId");
			}
			if ( !o.isNull("creater") ) {
				creater = o.getString("creater");
			}
			if ( !o.isNull("subject") ) {
				subject = o.getString("subject");
			}
			if ( !o.isNull("message") ) {
				message = o.getString("message");
			}
			if ( !o.isNull("createDate") ) {
				createDate = o.getString("createDate");
			}
			if ( !o.isNull("source") ) {
				source = o.getString("source");
			}
			if ( !o.isNull("attachmentsInfo") ) {
				attachmentsInfo = o.getJSONArray("attachmentsInfo");
			}
			if ( !o.isNull("receiverAgents") ) {
				receiverAgents = o.getJSONArray("receiverAgents");
			}
		} catch (JSONException e) {}
	}
}
