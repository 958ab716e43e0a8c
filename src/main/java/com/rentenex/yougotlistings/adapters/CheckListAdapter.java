/*
 * Shows name/value pairs as checkboxes labelled with each pair's value, and keeps a parallel
 * mChecked list of booleans indexed like mData. Callers preselect rows by name with
 * setSelectedNames and read back the names of checked rows with getSelectedNames, while clicks
 * write into mChecked. getDropDownView reuses getView.
 */
package com.rentenex.yougotlistings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.rentenex.yougotlistings.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class CheckListAdapter extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<NameValuePair> mData;
	private int mResource;
	/**
	 * Index i holds the checked state of mData item i; the constructor fills one false per item.
	 */
	private ArrayList<Boolean> mChecked;

	public static class ViewHolder
	{
		public CheckBox mSelectCitiesCheck;
	}

	/**
	 * The list is held by reference, and mChecked is sized to it only here and in
	 * setSelectedNames.
	 */
	public CheckListAdapter(Context context, int resource, List<NameValuePair> list)
	{
		mContext = context;
		mResource = resource;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData = list;

		mChecked = new ArrayList<Boolean>();
		for (int i = 0; i < mData.size(); i++)
		{
			mChecked.add(false);
		}

	}

	/**
	 * Rebuilds mChecked so that an entry is true when the pair's name equals any given name. For
	 * example, names a, b, c with input [c, a] give true, false, true. A null argument leaves the
	 * state untouched.
	 */
	public void setSelectedNames(String[] names)
	{
		if (names != null && mData != null)
		{
			mChecked.clear();
			for (int i = 0; i < mData.size(); i++)
			{
				boolean checked = false;
				for (int j = 0; j < names.length; j++)
					if (mData.get(i).getName().equals(names[j]))
					{
						checked = true;
						break;
					}
				mChecked.add(checked);
			}
			notifyDataSetChanged();
		}
	}

	public String[] getSelectedNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		// Bounded by both sizes, so items beyond mChecked are never reported.
		for (int i = 0; i < mData.size() && i < mChecked.size(); i++)
		{
			if (mChecked.get(i))
				names.add(mData.get(i).getName());
		}
		return names.toArray(new String[0]);
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public NameValuePair getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;

		if (convertView == null)
		{
			convertView = mInflater.inflate(mResource, null);
			holder = new ViewHolder();
			holder.mSelectCitiesCheck = (CheckBox) convertView.findViewById(R.id.mCheckBox);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mSelectCitiesCheck.setText(mData.get(position).getValue());
		// Rows past the end of mChecked get neither a checked state nor a click listener.
		if (position < mChecked.size())
		{
			holder.mSelectCitiesCheck.setChecked(mChecked.get(position));
			// The listener is replaced on every bind, so its captured position always matches the
			// row the view now shows.
			holder.mSelectCitiesCheck.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// v is the clicked CheckBox itself, and findViewById returns the view itself
					// when its own id matches.
					CheckBox cb = (CheckBox) v.findViewById(R.id.mCheckBox);
					mChecked.set(position, cb.isChecked());

				}
			});
		}
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return getView(position, convertView, parent);
	}
}
