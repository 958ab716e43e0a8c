/*
 * Builds each landlord row fresh, without reusing convertView. A Landlord, or a Loading
 * placeholder that still holds one, shows the name and the contact line. A Loading without a
 * landlord shows the loading_item layout. Anything else, such as a null slot added by setSizeMin,
 * becomes a large "Error" text.
 */
package com.rentenex.yougotlistings.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.data.Landlord;
import com.rentenex.yougotlistings.data.Loading;
import com.rentenex.yougotlistings.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class LandlordsAdapter extends DynamicListAdapter {

	/**
	 * Copies the given items into a new list owned by the adapter.
	 */
	public LandlordsAdapter(Context context, List<?> objects) {
		super(context, R.layout.landlord_item, R.id.mText,
				new ArrayList<Object>(objects));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;

		Object object = mData.get(position);

		// Unwrapping lets a range marked by setLoading keep showing the old landlord instead of
		// the loading layout.
		if (object instanceof Loading
				&& ((Loading) object).mPreviousObject instanceof Landlord) {
			object = ((Loading) object).mPreviousObject;
		}

		if (object instanceof Landlord) {
	        v = mInflater.inflate(mResource, null);

	        ViewHolderLandlord holder = new ViewHolderLandlord();
	        holder.mText = (TextView) v.findViewById(R.id.mText);
	        holder.mComment = (TextView) v.findViewById(R.id.mComment);
	        holder.mIcon = (ImageView) v.findViewById(R.id.mIcon);
	        v.setTag(holder);

			Landlord landlord = (Landlord) object;

			holder.mText.setText(landlord.name);
			holder.mComment.setText(Tools.uniteStringsSkipNulls(new String[]{landlord.primaryPhone, landlord.email}, " | "));

		} else if (object instanceof Loading) {
			v = mInflater.inflate(R.layout.loading_item, null);
		} else {
			TextView t = new TextView(mContext);
			t.setText("Error");
			t.setTextSize(30);
			v = t;
		}

		return v;
	}

	public class ViewHolderLandlord {
		public TextView mComment;
		public TextView mText;
		public ImageView mIcon;
	}

}
