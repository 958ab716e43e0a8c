/*
 * Renders a landlord list. A Loading entry that wraps a Landlord is drawn as that Landlord, other
 * Loading entries get a landlord-specific loading layout, and any other item type becomes an
 * "Error" text. A landlord row shows only the name.
 */
package com.rentenex.yougotlistings.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.data.Landlord;
import com.rentenex.yougotlistings.data.Loading;

import java.util.ArrayList;
import java.util.List;

// RestrictLandlord的适配器
public class RestrictLandlordsAdapter extends DynamicListAdapter {

	public RestrictLandlordsAdapter(Context context, List<?> data) {
		// The incoming list is copied, so the caller's list is not changed by adapter edits.
		super(context, R.layout.restrict_landlord_item, R.id.mText, new ArrayList<Object>(data));
	}

	public class ViewHolderLandlord {
		public TextView mText;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Object datum = mData.get(position);
		// A loading entry whose previous object is a Landlord is unwrapped, so the row keeps
		// showing that landlord.
		if(datum instanceof Loading && ((Loading)datum).mPreviousObject instanceof Landlord) {
		    datum = ((Loading)datum).mPreviousObject;
		}
		View view;
		if(datum instanceof Landlord) {
			// A new row is inflated on every call, and convertView is not reused.
			view = mInflater.inflate(mResource, null);
		    ViewHolderLandlord holder = new ViewHolderLandlord();
		    holder.mText = (TextView) view.findViewById(R.id.mText);
		    view.setTag(holder);
		    Landlord data = (Landlord)datum;
		    
		    holder.mText.setText(data.name);
		    String[] ss = new String[]{data.primaryPhone, data.email};
		}else if(datum instanceof Loading) {
			// Plain loading entries use loading_item_landlord rather than the shared loading_item
			// layout.
			view = mInflater.inflate(R.layout.loading_item_landlord, null);
		}else {
			// Any unknown item type is drawn as a large "Error" text.
			TextView error = new TextView(mContext);
			error.setText("Error");
			error.setTextSize(30);
			return error;
		}
		return view;
	}

}
