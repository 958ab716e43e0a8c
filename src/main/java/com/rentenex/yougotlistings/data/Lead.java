/*
 * Lead record parsed from JSON that builds a display name and sorts by first name through
 * Comparable. Its id and personId are Integer and the rest are strings, each left null when the
 * key is missing or JSON null. getSourceAsText turns the source code into readable text through
 * FormatSource.
 */
package com.rentenex.yougotlistings.data;

import android.content.Context;

import com.rentenex.yougotlistings.dataformats.FormatSource;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class Lead extends ExtendedDataObject  implements Comparable<Lead> {
	public String agencyId;
	public String agentId;
	public String createDate;
	public String email;
	public String firstName;
	public Integer id;
	public String lastName;
	public String listingGroupId;
	public String note;
	public Integer personId;
	public String phone1;
	public String phone2;
	public String phone3;
	public String source;
	public String status;
	public String updateDate;

	public Lead() {}

	public Lead(JSONObject o) {
		load(o);
	}

	/**
	 * This is private and called only from the JSON constructor, so there is no reset step: unread
	 * fields are still at their initial null. A JSONException, for example from getInt on a
	 * non-numeric id, ends the reading and is swallowed, so later keys stay null.
	 */
	private void load(JSONObject o) {
		try {
			if ( !o.isNull("id") ) {
				id = o.getInt("id");
			}
			if ( !o.isNull("status") ) {
				status = o.getString("status");
			}
			if ( !o.isNull("agentId") ) {
				agentId = o.getString("agentId");
			}
			if ( !o.isNull("note") ) {
				note = o.getString("note");
			}
			if ( !o.isNull("listingGroupId") ) {
				listingGroupId = o.getString("listingGroupId");
			}
			if ( !o.isNull("source") ) {
				source = o.getString("source");
			}
			if ( !o.isNull("personId") ) {
				personId = o.getInt("personId");
			}
			if ( !o.isNull("agencyId") ) {
				agencyId = o.getString("agencyId");
			}
			if ( !o.isNull("firstName") ) {
				firstName = o.getString("firstName");
			}
			if ( !o.isNull("lastName") ) {
				lastName = o.getString("lastName");
			}
			if ( !o.isNull("updateDate") ) {
				updateDate = o.getString("updateDate");
			}
			if ( !o.isNull("createDate") ) {
				createDate = o.getString("createDate");
			}
			if ( !o.isNull("phone1") ) {
				phone1 = o.getString("phone1");
			}
			if ( !o.isNull("phone2") ) {
				phone2 = o.getString("phone2");
			}
			if ( !o.isNull("phone3") ) {
				phone3 = o.getString("phone3");
			}
			if ( !o.isNull("email") ) {
				email = o.getString("email");
			}
		} catch (JSONException e) {}
	}
	
	public String getFullName() {
		// A null part becomes an empty string but the space is always kept: firstName Ann with
		// lastName null gives "Ann ", and both null give a single space.
		return new StringBuilder(firstName == null ? "" : firstName).append(" ").append(lastName == null ? "" : lastName).toString();
	}
	
	public String getSourceAsText( Context context, String defaul ) {
		// Falls back to defaul when FormatSource.codeToName returns null.
		String s = FormatSource.codeToName(context, source);
		return s != null ? s : defaul;
	}

	/* ExtendedDataObject */
	@Override
	public String getId() {
		// Always returns null; the Integer id field is not returned through this method.
		return null;
	}
	
	/* Comparable<Lead> */
	@Override
	public int compareTo(Lead another) {
		// A null argument sorts this Lead after it. Otherwise a null firstName sorts before a
		// non-null one, and the comparison is String.compareTo, which is case-sensitive.
		if ( another == null ) return 1;
		if ( firstName == null ) return another.firstName == null ? 0 : -1;
		if ( another.firstName == null ) return 1;
		return firstName.compareTo(another.firstName);
	}
}
