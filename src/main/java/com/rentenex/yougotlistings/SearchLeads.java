/*
 * Builds a lead search form and starts the lead list with the entered criteria and a chosen status
 * as intent extras. onCreate inflates the layout, binds the fields and header, then fills the
 * status spinner from the app's list for lead searches. The header's search button calls
 * startSearch through onSearchClick. Touch dispatch hides the soft keyboard when a tap lands
 * outside the focused text field.
 */
package com.rentenex.yougotlistings;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.core.CoreActivity;
import com.rentenex.yougotlistings.manager.SpinnerController;
import com.rentenex.yougotlistings.view.CustomHeadView;

import org.apache.http.NameValuePair;

public class SearchLeads extends CoreActivity {

	public TextView mName;
	public TextView mPhone;
	public TextView mEmail;
	public TextView mLeadId;
	public Spinner mLeadStatus;
	public CustomHeadView mCustomHeadView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.search_leads);
		findViews();
		setHeadView();
		// This must run after findViews, since it needs mLeadStatus bound.
		SpinnerController.initLeadStatusSpinner(this, mLeadStatus,ApplicationYgl.leadStatusListForSearchLead);
	}

	private void findViews() {
		mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
		mName = (TextView) findViewById(R.id.leadName);
		mPhone = (TextView) findViewById(R.id.leadPhone);
		mEmail = (TextView) findViewById(R.id.leadEmail);
		mLeadId = (TextView) findViewById(R.id.leadId);
		mLeadStatus = (Spinner) findViewById(R.id.mSearchLeadStatus);		
	}

	private void setHeadView() {
		mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
		mCustomHeadView.mBackView
				.setImageResource(R.drawable.general_back);
		mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		mCustomHeadView.mTitleImageView.setText("SEARCH LEADS");
		mCustomHeadView.mAddDeleteCameraView
				.setImageResource(R.drawable.general_search);
		mCustomHeadView.mAddDeleteCameraView.setVisibility(View.VISIBLE);
		mCustomHeadView.mAddDeleteCameraView
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onSearchClick(v);
					}
				});
	}

	/**
	 * This is public with a View parameter, so it can also serve as a click handler; it ignores
	 * the view and only starts the search.
	 */
	public void onSearchClick(View v) {
		startSearch();
	}

	private void startSearch() {
		Intent intent = new Intent(this, Leads.class);

		intent.putExtra("search", true);
		intent.putExtra("searchName", mName.getText().toString());
		intent.putExtra("searchPhone", mPhone.getText().toString());
		intent.putExtra("searchEmail", mEmail.getText().toString());
		// Unlike the landlord search, the id is sent exactly as typed, with no prefix and no empty
		// check.
		intent.putExtra("searchId", mLeadId.getText().toString());
		
		// The spinner's items must be NameValuePair objects, and the pair's name, not its value,
		// is what gets sent as the status.
		NameValuePair statusLeadInput = (NameValuePair) mLeadStatus.getSelectedItem();
		String leadStatus = statusLeadInput.getName();
		intent.putExtra("status", leadStatus);
		
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a finger-down can close the keyboard, and the event is always passed on to super.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * This is true only when the focused view is an EditText and the touch lies outside its
	 * bounds; a touch exactly on an edge counts as outside.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && v instanceof EditText) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {

				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		// With a null token the call is skipped and the keyboard stays as it is.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
