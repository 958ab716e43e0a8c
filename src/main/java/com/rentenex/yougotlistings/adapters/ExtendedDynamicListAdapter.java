/*
 * Holds a mutable row list that callers can trim, pad with nulls, or mark as loading by replacing
 * a range with ExtendedLoading placeholders that keep any ExtendedDataObject already there.
 */
package com.rentenex.yougotlistings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.rentenex.yougotlistings.data.ExtendedDataObject;
import com.rentenex.yougotlistings.data.ExtendedLoading;

import java.util.List;

public class ExtendedDynamicListAdapter extends ArrayAdapter<Object> {
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected int mResource;

	protected List<Object> mData;

	public ExtendedDynamicListAdapter(Context context, int resource,
			int textViewResourceId, List<Object> objects) {
		super(context, resource, textViewResourceId, objects);
		mContext = context;
		mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mResource = resource;
		mData = objects;
	}

	public List<Object> getData() {
		return mData;
	}

	/**
	 * Removing index size over and over drops the tail: 5 items with size 3 removes index 3 twice.
	 */
	public void setSizeMax(int size) {
		while (mData.size() > size) {
			mData.remove(size);
		}
		notifyDataSetChanged();
	}

	public void setSizeMin(int size) {
		while (mData.size() < size) {
			mData.add(null);
		}
		notifyDataSetChanged();
	}

	/**
	 * Pads to max first so the loop's indices exist; min must not be negative. Slots min to max-1
	 * become placeholders.
	 */
	public void setLoading(int min, int max) {
		setSizeMin(max);

		Object o;
		for (int i = min; i < max; i++) {
			o = mData.get(i);
			if (o instanceof ExtendedDataObject) {
				mData.set(i, new ExtendedLoading((ExtendedDataObject) o));
			} else {
				mData.set(i, new ExtendedLoading(null));
			}
		}
	}
}
