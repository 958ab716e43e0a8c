/*
 * Shows a list of strings, one TextView per row. Rows are recycled through a ViewHolder stored in
 * the view's tag. The strings live in this adapter's own mData, and both the row count and the row
 * text come from it rather than from ArrayAdapter's storage.
 */
package com.rentenex.yougotlistings.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rentenex.yougotlistings.R;

import java.util.List;

public class MoreSearchLandlordsAdapter extends ArrayAdapter<String> {
	protected Context mContext;
	protected List<String> mData;
	protected LayoutInflater mInflater;
	protected int mResource;

    public static class ViewHolder {
        public TextView mSearchLandlordsText;
    }

	public MoreSearchLandlordsAdapter(Context context, int resource,
			int textViewResourceId, List<String> mName) {
		// No list is passed to super, so ArrayAdapter's own storage stays empty. That is why
		// getCount and getView are driven by mData.
		super(context, resource, textViewResourceId);
		this.mContext = context;
		mInflater = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.mResource = resource;
		this.mData = mName;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return mData == null ? 0 : mData.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A new view is inflated and gets its holder only when nothing is being recycled. A
		// recycled view brings its holder back through getTag.
		if (convertView == null) {
			view = mInflater.inflate(mResource, null);
		    holder = new ViewHolder();
		    holder.mSearchLandlordsText = (TextView) view.findViewById(R.id.mSearchText);
		    view.setTag(holder);
	    } else {
		    view = convertView;
		    holder = (ViewHolder) view.getTag();
	    }
		
		Log.i("MoreMore1","herehere1"); 

		// This guard keeps setText from being reached with a null or empty list.
		if(mData != null && mData.size () > 0) {
			Log.i("MoreMore2","herehere2"); 
		    holder.mSearchLandlordsText.setText((CharSequence)mData.get(position));
	    }
		return view;
	}

}
