/*
 * Shows NameValuePair items in a spinner. ArrayAdapter builds and recycles the rows, for both the
 * closed spinner and its drop-down, and then the row's text view is overwritten with the pair's
 * value.
 */
package com.rentenex.yougotlistings.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Spinner adapter showing each pair's value (the label); callers send the name.
 */
public class NameValuePairAdapter extends ArrayAdapter<NameValuePair> {

	private int mTextViewResourceId;

	public NameValuePairAdapter(Context context, int resource, int textViewResourceId, List<NameValuePair> objects) {
		super(context, resource, textViewResourceId, objects);
		mTextViewResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Left alone, ArrayAdapter would show the pair's toString(); showValue replaces it.
		return showValue(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return showValue(super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * The id given to the constructor must name a TextView inside each row layout.
	 */
	private View showValue(View view, int position) {
		((TextView) view.findViewById(mTextViewResourceId)).setText(getItem(position).getValue());
		return view;
	}
}
