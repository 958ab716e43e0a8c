/*
 * Base ArrayAdapter for lists whose rows are built by subclasses such as NoteAdapter. It keeps the
 * context, inflater, row layout id and the backing list in protected fields.
 */
package com.rentenex.yougotlistings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.List;

public class PushedDynamicListAdapter extends ArrayAdapter<Object> {

    protected Context mContext;
    protected List<Object> mData;
    protected LayoutInflater mInflater;
    protected int mResource;

    public PushedDynamicListAdapter(Context context, int resource, int textViewResourceId, List<Object> data) {
        // The same list is given to ArrayAdapter, so add and remove on the adapter change mData
        // too.
        super(context, resource, textViewResourceId, data);
        mContext = context;
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResource = resource;
        mData = data;
    }

    public List<Object> getData() {
        return mData;
    }
}
