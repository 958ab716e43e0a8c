package com.rentenex.yougotlistings.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter showing each string as it is.
 */
public class StringAdapter extends ArrayAdapter<String> {

	public StringAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
		super(context, resource, textViewResourceId, objects);
	}
}
