package com.rentenex.yougotlistings.adapters;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rentenex.yougotlistings.tools.Tools;

import java.util.List;

/**
 * Spinner adapter showing dates as MM/dd/yyyy, the form the search sends. A null entry means no
 * date and shows blank.
 */
public class AvailableDateAdapter extends ArrayAdapter<Time> {

	private int mResource;
	private int mTextViewResourceId;

	public AvailableDateAdapter(Context context, int resource, int textViewResourceId, List<Time> objects) {
		super(context, resource, textViewResourceId, objects);
		mResource = resource;
		mTextViewResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getDropDownView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Built here, because ArrayAdapter's own rows fail on the null entry.
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(mResource, parent, false);
		((TextView) view.findViewById(mTextViewResourceId)).setText(Tools.timeToAmericanDate(getItem(position), ""));
		return view;
	}
}
