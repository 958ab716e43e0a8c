/*
 * Base adapter over a list of AgencyPostComments that keeps the context, an inflater and the row
 * layout id so subclasses can build rows from them.
 */
package com.rentenex.yougotlistings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.rentenex.yougotlistings.data.AgencyPostComments;

import java.util.ArrayList;

public class ExPushedDynamicListAdapter extends ArrayAdapter<AgencyPostComments> {
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected int mResource;

	protected ArrayList<AgencyPostComments> mData;

	public ExPushedDynamicListAdapter(Context context, int resource,
			int textViewResourceId, ArrayList<AgencyPostComments> objects) {
		super(context, resource, textViewResourceId, objects);
		mContext = context;
		mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mResource = resource;
		// The same list object is handed to ArrayAdapter, so changes made through getData show up
		// after notifyDataSetChanged.
		mData = objects;
	}

	public ArrayList<AgencyPostComments> getData() {
		return mData;
	}
	
}
