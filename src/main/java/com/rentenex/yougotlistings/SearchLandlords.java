/*
 * Builds a landlord search form and starts the landlord list with the entered criteria as intent
 * extras. onCreate inflates the layout, then findViews binds the fields and shows or hides the
 * source checkboxes from the user's configured rental sources, then setHeadView wires the header.
 * The header's search button calls startSearch. Touch dispatch hides the soft keyboard when a tap
 * lands outside the focused text field.
 */
package com.rentenex.yougotlistings;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.core.CoreActivity;
import com.rentenex.yougotlistings.tools.Tools;
import com.rentenex.yougotlistings.view.CustomHeadView;

public class SearchLandlords extends CoreActivity {

	public TextView mName;
	public TextView mPhone;
	public TextView mEmail;
	public TextView mId;
	public TextView mSourcePrompt;
	public CheckBox mSourceYgl;
	public CheckBox mSourceShared;
	public CheckBox mSourceInternal;
	public CheckBox mSourceMls;
	public CustomHeadView mCustomHeadView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_landlords);
		findViews();
		setHeadView();
	}

	private void findViews() {
		mName = (TextView) findViewById(R.id.landlordName);
		mPhone = (TextView) findViewById(R.id.landlordPhone);
		mEmail = (TextView) findViewById(R.id.landlordEmail);
		mId = (TextView) findViewById(R.id.landlordID);
		mSourcePrompt = (TextView) findViewById(R.id.mSourcePrompt);
		mSourceYgl = (CheckBox) findViewById(R.id.mSourceYgl);
		mSourceShared = (CheckBox) findViewById(R.id.mSourceShared);
		mSourceInternal = (CheckBox) findViewById(R.id.mSourceInternal);
		mSourceMls = (CheckBox) findViewById(R.id.mSourceMls);

		mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);

		
		// The prompt and all four checkboxes are hidden when none of the keys Y, S, MLS and F has
		// a non-empty value.
		if(ApplicationYgl.mUserConfigInfo.rentalSource.optString("Y") .equals("")&&
				ApplicationYgl.mUserConfigInfo.rentalSource.optString("S").equals("")&&
				ApplicationYgl.mUserConfigInfo.rentalSource.optString("MLS").equals("")&&
				ApplicationYgl.mUserConfigInfo.rentalSource.optString("F").equals("")){
			mSourcePrompt.setVisibility(View.GONE);
			mSourceYgl.setVisibility(View.GONE);
			mSourceShared.setVisibility(View.GONE);
			mSourceInternal.setVisibility(View.GONE);
			mSourceMls.setVisibility(View.GONE);
		}else{
			// Otherwise the prompt shows, and each checkbox is visible only if its own key is
			// non-empty: Y for mSourceYgl, S for mSourceShared, F for mSourceInternal and MLS for
			// mSourceMls.
			mSourcePrompt.setVisibility(View.VISIBLE);
			if(!ApplicationYgl.mUserConfigInfo.rentalSource.optString("Y") .equals("")){
				mSourceYgl.setVisibility(View.VISIBLE);
			}else{
				mSourceYgl.setVisibility(View.GONE);
			}
			if(!ApplicationYgl.mUserConfigInfo.rentalSource.optString("S").equals("")){
				mSourceShared.setVisibility(View.VISIBLE);
			}else{
				mSourceShared.setVisibility(View.GONE);
			}
			if(!ApplicationYgl.mUserConfigInfo.rentalSource.optString("F").equals("")){
				mSourceInternal.setVisibility(View.VISIBLE);
			}else{
				mSourceInternal.setVisibility(View.GONE);
			}
			if(!ApplicationYgl.mUserConfigInfo.rentalSource.optString("MLS").equals("")){
				mSourceMls.setVisibility(View.VISIBLE);
			}else{
				mSourceMls.setVisibility(View.GONE);
			}
		}
	}

	private void setHeadView() {
		mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
		mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		// The title comes from a drawable set as the view's background rather than from text.
		mCustomHeadView.mTitleImageView.setBackgroundResource(R.drawable.general_title_searchlandlords);
		mCustomHeadView.mTitleImageView.getPaint().setFakeBoldText(true);
		mCustomHeadView.mAddDeleteCameraView
				.setImageResource(R.drawable.general_search);
		mCustomHeadView.mAddDeleteCameraView.setVisibility(View.VISIBLE);
		mCustomHeadView.mAddDeleteCameraView
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startSearch();
					}
				});
	}

	/**
	 * The "search" flag marks the launch as a search, and each field is sent as typed, including
	 * empty strings.
	 */
	private void startSearch() {
		Intent intent = new Intent(this, Landlords.class);

		intent.putExtra("search", true);
		intent.putExtra("searchName", mName.getText().toString());
		intent.putExtra("searchPhone", mPhone.getText().toString());
		intent.putExtra("searchEmail", mEmail.getText().toString());
		// The id is sent only when the field has data, with "MC" in front, so typing 123 sends
		// MC123.
		if (Tools.hasData(mId.getText().toString())) {
			intent.putExtra("searchId", "MC" + mId.getText().toString());
		}
        // The checkbox states are sent whether or not the box is visible, so a hidden box sends
        // whatever checked state it holds.
        intent.putExtra("searchSourceYgl", mSourceYgl.isChecked());
        intent.putExtra("searchSourceShared", mSourceShared.isChecked());
        intent.putExtra("searchSourceInternal", mSourceInternal.isChecked());
        intent.putExtra("searchSourceMls", mSourceMls.isChecked());
        
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);


	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a finger-down can close the keyboard, and the event is always passed on to super so
		// normal touch handling still happens.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * This is true only when the focused view is an EditText and the touch falls outside its
	 * window bounds. The comparisons are strict, so for a field with left 10 and width 100, x of
	 * 50 keeps the keyboard and x of 110 or 120 hides it.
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
		// A view with no window token is skipped, so there is nothing to hide.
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
