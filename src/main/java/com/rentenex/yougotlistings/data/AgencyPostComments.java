/*
 * Carries an agent id, post id and comment text as three strings. load fills them from JSON, or
 * the constructor fills them from arguments. The object is flattened to an Android Parcel as those
 * three strings in a fixed order.
 */
package com.rentenex.yougotlistings.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class AgencyPostComments implements Parcelable {

	public String agentId;
	public String postId;
	public String comments;
	
	public AgencyPostComments() {}
	
	public AgencyPostComments(String agentId, String postId, String comments) {
		this.agentId = agentId;
		this.postId = postId;
		this.comments = comments;
	}
	
	public AgencyPostComments(JSONObject jsonAgencyPostComments) {
		load(jsonAgencyPostComments);
	}

	public static final Parcelable.Creator<AgencyPostComments> CREATOR = new Parcelable.Creator<AgencyPostComments>() {
		public AgencyPostComments createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the three readString calls return
			// agentId, postId and comments in the order writeToParcel wrote them. Reordering
			// either side would swap the values.
			return new AgencyPostComments(in.readString(), in.readString(), in.readString());
		}
		
		public AgencyPostComments[] newArray(int size) {
			return new AgencyPostComments[size];
		}
	};
	
	public void load(JSONObject jsonAgencyPostComments) {
		setDefaults();
		try {
			if (!jsonAgencyPostComments.isNull("agentId")) agentId = jsonAgencyPostComments.getString("agentId");
			if (!jsonAgencyPostComments.isNull("postId")) postId = jsonAgencyPostComments.getString("postId");
			if (!jsonAgencyPostComments.isNull("comments")) comments = jsonAgencyPostComments.getString("comments");
		} catch (JSONException e) {}
	}
	
	private void setDefaults() {
		agentId = null;
		postId = null;
		comments = null;
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written into the parcel, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(agentId);
		dest.writeString(postId);
		dest.writeString(comments);
	}
}
