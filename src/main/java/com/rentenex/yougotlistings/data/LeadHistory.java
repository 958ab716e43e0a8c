/*
 * One history entry for a lead, filled either from a JSON object or directly through the
 * nine-argument constructor. The nested object value stays a raw JSONObject. The public load
 * resets every field before reading, so it can refill a reused instance.
 */
package com.rentenex.yougotlistings.data;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class LeadHistory {
	public String _id;
	public String action;
	public String actionDate;
	public String assetId;
	public String assetType;
	public String id;
	public String mgoCollection;
	public JSONObject object;
	public String userId;

	public LeadHistory() {}

	public LeadHistory(JSONObject o) {
		load(o);
	}

	public LeadHistory( String _id, String action, String actionDate, String assetId, String assertType, String id, String mgoCollection, JSONObject object, String userId ) {
		// this() runs the empty constructor, which sets nothing; the parameter assertType is
		// stored in the assetType field.
		this();
		this._id = _id;
		this.action = action;
		this.actionDate = actionDate;
		this.assetId = assetId;
		this.assetType = assertType;
		this.id = id;
		this.mgoCollection = mgoCollection;
		this.object = object;
		this.userId = userId;
	}

	public void load(JSONObject o) {
		// Without this reset, keys absent from o would keep values from the constructor or from an
		// earlier load.
		setDefaults();
		try {
			if ( !o.isNull("_id") ) {
				_id = o.getString("_id");
			}
			if ( !o.isNull("action") ) {
				action = o.getString("action");
			}
			if ( !o.isNull("actionDate") ) {
				actionDate = o.getString("actionDate");
			}
			if ( !o.isNull("assetId") ) {
				assetId = o.getString("assetId");
			}
			if ( !o.isNull("assetType") ) {
				assetType = o.getString("assetType");
			}
			if ( !o.isNull("id") ) {
				id = o.getString("id");
			}
			if ( !o.isNull("mgoCollection") ) {
				mgoCollection = o.getString("mgoCollection");
			}
			if ( !o.isNull("object") ) {
				object = o.getJSONObject("object");
			}
			if ( !o.isNull("userId") ) {
				userId = o.getString("userId");
			}
		} catch (JSONException e) {
			// Keys after the one that threw stay null; the error is printed and not rethrown.
			e.printStackTrace();
		}
	}

	private void setDefaults() {
		_id = null;
		action = null;
		actionDate = null;
		assetId = null;
		assetType = null;
		id = null;
		mgoCollection = null;
		object = null;
		userId = null;
	}
}
