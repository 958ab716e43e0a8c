/*
 * Renders the rows of a sales list whose entries are either Sale records or ExtendedLoading
 * placeholders, using the inflater, layout resource, data list and context held by
 * ExtendedDynamicListAdapter. getView unwraps a placeholder that carries a Sale and draws it as
 * that sale. A placeholder without one gets the loading layout, and any other object gets a large
 * "Error" label. Every call inflates a new row and fills it from the Sale's fields, using "-" for
 * missing values.
 */
package com.rentenex.yougotlistings.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.data.ExtendedLoading;
import com.rentenex.yougotlistings.data.Sale;
import com.rentenex.yougotlistings.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class SalesAdapter extends ExtendedDynamicListAdapter {

	public SalesAdapter(Context context, List<?> data) {
		// Copying into an ArrayList<Object> lets the list hold Sale and ExtendedLoading entries
		// side by side, whatever the caller's element type.
		super(context, R.layout.sale_item, R.id.mStreetName, 
				new ArrayList<Object>(data));
	}
	
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		View mView = null;
		
		Object object = mData.get(i);
		
		if (object instanceof ExtendedLoading) {
			// A placeholder whose mPreviousObject is a Sale is drawn as that sale; otherwise it
			// falls through to the loading layout below.
			Object prevObj = ((ExtendedLoading) object).mPreviousObject;
			if (prevObj instanceof Sale)
				object = prevObj;
		}
		
		if (object instanceof Sale) {
			mView = this.mInflater.inflate(this.mResource, null);
			
			ViewHolderLandlord viewHolder = new ViewHolderLandlord();
			viewHolder.mStreetName = (TextView) mView.findViewById(R.id.mStreetName);
			viewHolder.mCity = (TextView) mView.findViewById(R.id.mCity);
			viewHolder.mSource = (TextView) mView.findViewById(R.id.mSource);
			viewHolder.mPrice = (TextView) mView.findViewById(R.id.mPrice);
			viewHolder.mBeds = (TextView) mView.findViewById(R.id.mBeds);
			viewHolder.mBaths = (TextView) mView.findViewById(R.id.mBaths);
			viewHolder.mType = (TextView) mView.findViewById(R.id.mType);
			mView.setTag(viewHolder);
			
			Sale salesHead = (Sale) object;
			// Number, name and unit are joined, e.g. "12", "Main St", "3" gives "12 Main St, #3";
			// a missing street name shows "-" in its place.
			viewHolder.mStreetName.setText((Tools.hasData(salesHead.streetNumber) ? salesHead.streetNumber + " " : "") +
					(Tools.hasData(salesHead.streetName) ? salesHead.streetName : "-") +
							(Tools.hasData(salesHead.unit) ? ", #" + salesHead.unit : ""));
			// City and neighborhood are joined by a dash, e.g. "Springfield-Downtown"; with no
			// city the text starts with "-".
			viewHolder.mCity.setText((Tools.hasData(salesHead.city) ? salesHead.city : "-") + 
					(((Tools.hasData(salesHead.neighborhood))) ? "-" + salesHead.neighborhood : ""));
			// Only the source code "M" is shown as "MLS"; any other value, null included, shows
			// "-" because equals is called on the literal.
			viewHolder.mSource.setText("M".equals(salesHead.source) ? "MLS" : "-");
			viewHolder.mPrice.setText((salesHead.price != null) ? Tools.formatDollars(salesHead.price.intValue()) : "-");
			// Only counts above one are plural: 2 gives "2 beds", while both 1 and 0 give "bed".
			viewHolder.mBeds.setText((salesHead.beds != null) ? String.valueOf(salesHead.beds) + " " + ((salesHead.beds.intValue() > 1) ? "beds" : "bed") : "-");
			viewHolder.mBaths.setText((salesHead.baths != null) ? String.valueOf(salesHead.baths) + " " + ((salesHead.baths.intValue() > 1) ? "baths" : "bath") : "-");
			viewHolder.mType.setText((Tools.hasData(salesHead.type)) ? salesHead.type : "-");
		
		} else if (object instanceof ExtendedLoading) {
			mView = this.mInflater.inflate(R.layout.loading_item, null);
		} else {
			TextView error = new TextView(mContext);
			error.setText("Error");
			error.setTextSize(30);
			mView = error;
		}

		return mView;
	}
	
	public class ViewHolderLandlord {
		public TextView mStreetName, mCity, mSource, mPrice, mBeds, mBaths, mType;
	}
}
