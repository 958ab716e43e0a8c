/*
 * Landlord record built by Gson from a JSON string. Through getId and getName, which return id and
 * name, it can be used wherever a DataObject is expected.
 */
package com.rentenex.yougotlistings.data;

import android.content.Context;

import com.google.gson.Gson;
import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.tools.PairList;

public class Landlord extends DataObject {
	public String addressLine1;
	public String addressLine2;
	public String brokerNotes;
	public String city;
	public String contact;
	public String email;
	public String id;
	public String internalNotes;
	public String latitude;
	public String listingAgentId;
	public String longitude;
	public String name;
	public String primaryFax;
	public String primaryPhone;
	public String secondaryFax;
	public String secondaryPhone;
	public String source;
	public String state;
	public String status;
	public String website;
	public String zip;
	public boolean canDelete;
	public boolean canEdit;

	public static Landlord fromJson(String json) {
		// Gson matches JSON keys to these field names and ignores unknown keys. A field with no
		// matching key keeps its default, null or false.
		Gson gson = new Gson();
		return gson.fromJson(json, Landlord.class);
	}

	public String getSourceAsText(Context context) {
		// Passes the stored source through PairList with the R.array.source resource; what comes
		// back for a null or unknown source depends on PairList.
		return PairList.nameToValue(context, R.array.source, source);
	}
	/* DataObject */
	@Override
	public String getId() {
		return id;
	}
	@Override
	public String getName() {
		return name;
	}
}
