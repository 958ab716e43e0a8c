/*
 * Holds one agent's agency id, avatar and name, filled from JSON, from four strings, or from a
 * Parcel. writeToParcel and CREATOR must agree on field order, and toString joins the two names.
 */
package com.rentenex.yougotlistings.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class Agents implements Parcelable {
	public String agencyId;
	public String avatar;
	public String firstName;
	public String lastName;
	
	public Agents() {}

	public Agents(String agencyId, String avatar, String firstName,
			String lastName) {
		super();
		this.agencyId = agencyId;
		this.avatar = avatar;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public Agents(JSONObject o) {
		load(o);
	}

	/**
	 * Resets every field first, so a reload never keeps old values. Keys that are missing or JSON
	 * null stay null, and a JSONException ends the reading with the later keys left null.
	 */
	public void load(JSONObject o) {
		setDefaults();
		try {
			if ( !o.isNull("agencyId") ) {
				agencyId = o.getString("agencyId");
			}
			if ( !o.isNull("avatar") ) {
				avatar = o.getString("avatar");
			}
			if ( !o.isNull("firstName") ) {
				firstName = o.getString("firstName");
			}
			if ( !o.isNull("lastName") ) {
				lastName = o.getString("lastName");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setDefaults() {
		agencyId = null;
		avatar = null;
		firstName = null;
		lastName = null;
	}
	
	@Override
	public String toString() {
		// A null part prints as the text null, so firstName Ann with lastName null gives "Ann
		// null".
		return firstName + " " + lastName;
	}
	
	/* Parcelable */
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(agencyId);
		dest.writeString(avatar);
		dest.writeString(firstName);
		dest.writeString(lastName);
	}
	public static final Parcelable.Creator<Agents> CREATOR = 
        new Parcelable.Creator<Agents>() {
            @Override
            public Agents createFromParcel(Parcel in) {
                // Java evaluates arguments left to right, so the four reads match the write order
                // agencyId, avatar, firstName, lastName.
                return new Agents(in.readString(), in.readString(), in.readString(), in.readString());
            }

            @Override
            public Agents[] newArray(int size) {
                return new Agents[size];
            }
        };
}
