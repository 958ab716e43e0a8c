/*
 * Detailed lead record read from JSON and marked Serializable. Besides the contact strings and
 * status, it keeps groupListings, rentalCards and saleCards as raw JSON arrays, and it holds id as
 * an Integer so an absent id stays null.
 */
package com.rentenex.yougotlistings.data;

import java.io.Serializable;

import org.richfaces.json.JSONArray;
import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class LeadExtend implements Serializable {
	/**
	 * A fixed serialVersionUID; changing it would stop earlier serialized instances from
	 * deserializing.
	 */
	private static final long serialVersionUID = 3968643085350502773L;
	public String agencyId;
	public String agentId;
	public String deactivateComments;
	public String deactivateReason;
	public String email;
	public String emailReceiver;
	public String firstName;
	public JSONArray groupListings;
	public Integer id;
	public String lastName;
	public String note;
	public String phone;
	public JSONArray rentalCards;
	public JSONArray saleCards;
	public String source;
	public String status;

	public LeadExtend() {}

	public LeadExtend(JSONObject o) {
		load(o);
	}

	/**
	 * Keys are read in alphabetical order. There is no reset because this runs only from the JSON
	 * constructor on fresh fields.
	 */
	private void load(JSONObject o) {
		try {
			if ( !o.isNull("agencyId") ) {
				agencyId = o.getString("agencyId");
			}
			if ( !o.isNull("agentId") ) {
				agentId = o.getString("agentId");
			}
			if ( !o.isNull("deactivateComments") ) {
				deactivateComments = o.getString("deactivateComments");
			}
			if ( !o.isNull("deactivateReason") ) {
				deactivateReason = o.getString("deactivateReason");
			}
			if ( !o.isNull("email") ) {
				email = o.getString("email");
			}
			if ( !o.isNull("emailReceiver") ) {
				emailReceiver = o.getString("emailReceiver");
			}
			if ( !o.isNull("firstName") ) {
				firstName = o.getString("firstName");
			}
			if ( !o.isNull("groupListings") ) {
				groupListings = o.getJSONArray("groupListings");
			}
			if ( !o.isNull("id") ) {
				// getInt throws when id cannot be read as an int. The catch then prints the trace,
				// and every key after id, from lastName to status, stays null.
				id = o.getInt("id");
			}
			if ( !o.isNull("lastName") ) {
				lastName = o.getString("lastName");
			}
			if ( !o.isNull("note") ) {
				note = o.getString("note");
			}
			if ( !o.isNull("phone") ) {
				phone = o.getString("phone");
			}
			if ( !o.isNull("rentalCards") ) {
				rentalCards = o.getJSONArray("rentalCards");
			}
			if ( !o.isNull("saleCards") ) {
				saleCards = o.getJSONArray("saleCards");
			}
			if ( !o.isNull("source") ) {
				source = o.getString("source");
			}
			if ( !o.isNull("status") ) {
				status = o.getString("status");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
