package com.rentenex.yougotlistings.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.rentenex.yougotlistings.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Spinner that picks several labels in a multi-choice dialog and shows them joined by ", ".
 */
public class MultiSelectSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

	private String[] mItems = new String[0];
	private boolean[] mSelected = new boolean[0];
	private ArrayAdapter<String> mAdapter;

	public MultiSelectSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A single row that holds the joined selection.
		mAdapter = new ArrayAdapter<String>(context, R.layout.string_item, R.id.mStringItemText);
		super.setAdapter(mAdapter);
	}

	@Override
	public boolean performClick() {
		new AlertDialog.Builder(getContext()).setTitle(getPrompt())
				.setMultiChoiceItems(mItems, mSelected, this).setPositiveButton("OK", null).show();
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		mSelected[which] = isChecked;
		refresh();
	}

	/**
	 * Replaces the labels and clears the selection.
	 */
	public void setItems(String[] items) {
		mItems = items;
		mSelected = new boolean[items.length];
		refresh();
	}

	/**
	 * Selects exactly the items whose labels are given; unknown labels are ignored.
	 */
	public void setSelection(String[] labels) {
		List<String> list = Arrays.asList(labels);
		for (int i = 0; i < mItems.length; i++) {
			mSelected[i] = list.contains(mItems[i]);
		}
		refresh();
	}

	public List<String> getSelectedStrings() {
		List<String> selected = new ArrayList<String>();
		for (int i = 0; i < mItems.length; i++) {
			if (mSelected[i]) {
				selected.add(mItems[i]);
			}
		}
		return selected;
	}

	private void refresh() {
		mAdapter.clear();
		mAdapter.add(TextUtils.join(", ", getSelectedStrings()));
	}
}
