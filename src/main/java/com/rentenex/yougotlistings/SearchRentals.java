/*
 * Builds a rental search form whose answers are packed into Intent extras for the Rentals screen.
 * The form fills the city, bed and availability-date spinners and shows only the listing-source
 * checkboxes that the user configuration enables. A search starts from the header's search view or
 * its add view, or from the search button; all three call startSearch. onCreate must set
 * mSettingsManager before findViews, and findViews must run before setHeadView, because each later
 * step reads what the earlier one assigned. A touch outside the focused EditText hides the soft
 * keyboard, and leaving uses a right-push animation.
 */
package com.rentenex.yougotlistings;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentenex.yougotlistings.adapters.AvailableDateAdapter;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.core.CoreActivity;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.manager.SpinnerController;
import com.rentenex.yougotlistings.tools.Tools;
import com.rentenex.yougotlistings.view.CustomHeadView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class SearchRentals extends CoreActivity {
    public EditText mStreetNumber;
    public EditText mStreetName;
    public Spinner mCityNeighborhoods;
    public EditText mRentMin;
    public EditText mRentMax;
    public Spinner mBeds;
    public Spinner mAvailableFrom;
    public Spinner mAvailableTo;
    public EditText mLandlord;
    public EditText mId;
    public CheckBox mStatusOnMarket;
    public CheckBox mStatusPending;
    public CheckBox mStatusOffMarket;
    public CheckBox mSourceYgl;
    public CheckBox mSourceShared;
    public CheckBox mSourceInternal;
    public CheckBox mSourceMls;
    public Button mSearchRentalBtn;
    public CustomHeadView mCustomHeadView;
    public TextView mSourcePrompt;
    private SettingsManager mSettingsManager;
    /**
     * Entries of ApplicationYgl.bedList whose names do not end in "s", kept in their original
     * order; this list, not the full one, backs the beds spinner.
     */
    private ArrayList<NameValuePair> dealWithBedList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_rentals);

        // Must be assigned before findViews, which reads the current user from it to decide
        // whether the landlord field is shown.
        mSettingsManager = SettingsManager.getInstance(this);
        findViews();
        // setHeadView dereferences mCustomHeadView, which findViews assigns only at its end.
        setHeadView();
        // Needs both date spinners, so it also has to follow findViews.
        updateAvailableFromToSpinners();

        SpinnerController.initCityListSpinner(this, mCityNeighborhoods);
        dealWithBedList = new ArrayList<NameValuePair>();
        // Filters by name suffix: for example, entries named "2" and "2s" leave only "2" in
        // dealWithBedList.
        for(int i = 0; i < ApplicationYgl.bedList.size(); i++){
        	if(!ApplicationYgl.bedList.get(i).getName().endsWith("s")){
        		dealWithBedList.add(ApplicationYgl.bedList.get(i));
        	}
        }
        SpinnerController.initBedsSpinner(this, mBeds, dealWithBedList);
    }

    private void findViews() {
        mStreetNumber = (EditText) findViewById(R.id.mStreetNumber);
        mStreetName = (EditText) findViewById(R.id.mStreetName);
        mCityNeighborhoods = (Spinner) findViewById(R.id.mCityNeighborhoods);
        mRentMin = (EditText) findViewById(R.id.mRentMin);
        mRentMax = (EditText) findViewById(R.id.mRentMax);
        mBeds = (Spinner) findViewById(R.id.mBeds);
        mAvailableFrom = (Spinner) findViewById(R.id.mAvailableFrom);
        mAvailableTo = (Spinner) findViewById(R.id.mAvailableTo);
        mLandlord = (EditText) findViewById(R.id.mLandlord);
        // The landlord field is hidden only for a user who shares all and is not premium.
        // startSearch still reads its text.
        if(mSettingsManager.getUser().isShareAll && !mSettingsManager.getUser().isPremium){
        	mLandlord.setVisibility(View.GONE);
        }
        mId = (EditText) findViewById(R.id.mId);
        mStatusOnMarket = (CheckBox) findViewById(R.id.mStatusOnMarket);
        mStatusPending = (CheckBox) findViewById(R.id.mStatusPending);
        mStatusOffMarket = (CheckBox) findViewById(R.id.mStatusOffMarket);
        mSourcePrompt = (TextView) findViewById(R.id.mSourcePrompt);
        mSourceYgl = (CheckBox) findViewById(R.id.mSourceYgl);
        mSourceShared = (CheckBox) findViewById(R.id.mSourceShared);
        mSourceInternal = (CheckBox) findViewById(R.id.mSourceInternal);
        mSourceMls = (CheckBox) findViewById(R.id.mSourceMls);
        mSearchRentalBtn = (Button) findViewById(R.id.mSearchRentalBtn);
        mSearchRentalBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSearchClick(v);
			}
		});
        // A source counts as disabled when optString gives an empty string for its key. When all
        // four keys Y, S, MLS and F are empty, the prompt and every source checkbox are hidden.
        if(ApplicationYgl.mUserConfigInfo.rentalSource.optString("Y").equals("") &&
        		ApplicationYgl.mUserConfigInfo.rentalSource.optString("S").equals("") &&
        		ApplicationYgl.mUserConfigInfo.rentalSource.optString("MLS").equals("") &&
        		ApplicationYgl.mUserConfigInfo.rentalSource.optString("F").equals("")){
        	mSourcePrompt.setVisibility(View.GONE);
        	mSourceYgl.setVisibility(View.GONE);
        	mSourceShared.setVisibility(View.GONE);
        	mSourceInternal.setVisibility(View.GONE);
        	mSourceMls.setVisibility(View.GONE);
        }
        else{
	        // Otherwise the prompt shows, and each checkbox follows its own key: Y for mSourceYgl,
	        // S for mSourceShared, F for mSourceInternal and MLS for mSourceMls. A hidden checkbox
	        // still sends its checked state in startSearch.
	        mSourcePrompt.setVisibility(View.VISIBLE);
	        if(!ApplicationYgl.mUserConfigInfo.rentalSource.optString("Y").equals(""))
	        	mSourceYgl.setVisibility(View.VISIBLE);
	        else
	        	mSourceYgl.setVisibility(View.GONE);
	        if(!ApplicationYgl.mUserConfigInfo.rentalSource.optString("S").equals(""))
	        	mSourceShared.setVisibility(View.VISIBLE);
	        else
	        	mSourceShared.setVisibility(View.GONE);
	        if(!ApplicationYgl.mUserConfigInfo.rentalSource.optString("F").equals(""))
	        	mSourceInternal.setVisibility(View.VISIBLE);
	        else
	        	mSourceInternal.setVisibility(View.GONE);
	        if(!ApplicationYgl.mUserConfigInfo.rentalSource.optString("MLS").equals(""))
	        	mSourceMls.setVisibility(View.VISIBLE);
	        else
	        	mSourceMls.setVisibility(View.GONE);
        }
        
        
        // Looked up last, but setHeadView depends on it.
        mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
    }

    /**
     * Wires the header so the back view leaves the screen with a right-push animation. The search
     * edit view and the add view both start the same search as the form button.
     */
    private void setHeadView() {
        mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
        mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
    	        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
        mCustomHeadView.mTitleImageView.setText("SEARCH RENTALS");
        mCustomHeadView.mSearchEditView.setBackgroundResource(R.drawable.general_search);
        mCustomHeadView.mSearchEditView.setVisibility(View.VISIBLE);
        mCustomHeadView.mSearchEditView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSearchClick(v);
			}
		});
        mCustomHeadView.mAddDeleteCameraView.setImageResource(R.drawable.general_add);
        mCustomHeadView.mAddDeleteCameraView.setVisibility(View.VISIBLE);
        mCustomHeadView.mAddDeleteCameraView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSearchClick(v);
			}
		});
    }

    // Initializes from and to spinners with relevant availability dates starting from current date
    private void updateAvailableFromToSpinners() {
        ArrayList<Time> dates = new ArrayList<Time>();
        // The leading null entry is the "no date" choice; getAvailDateValue turns it into a null
        // extra.
        dates.add(null);
        Time now = new Time();      // current date
        now.setToNow();
        dates.add(now);
        Time aDate = new Time(now);
        // Adds 24 dates that alternate between the 15th and the 1st of the next month. For
        // example, today the 10th gives the 15th, then the 1st of next month, then that month's
        // 15th, and so on. Today the 20th starts at the 1st of next month. The list holds 26 items
        // in all.
        for (int i = 0; i < 24; i++) {
            // Each step needs its own Time object; reusing one would make every list entry point
            // at the last date.
            aDate = new Time(aDate);        // make a copy
            if (aDate.monthDay < 15) {
                aDate.monthDay = 15;
            } else {
                aDate.monthDay = 1;
                aDate.month++;
                // Time months run from 0 to 11, so a step from December rolls over to January (0)
                // of the next year.
                if (aDate.month > 11) {
                    aDate.month = 0;
                    aDate.year++;
                }
            }
            dates.add(aDate);
        }

        // One adapter backs both spinners, so the from and to choices are the same list.
        AvailableDateAdapter adapter = new AvailableDateAdapter(this, R.layout.string_item, R.id.mStringItemText, dates);
        mAvailableFrom.setAdapter(adapter);
        mAvailableTo.setAdapter(adapter);
    }


    public void onSearchClick(View view) {
        startSearch();
    }

    /**
     * Every extra key except the boolean "search" flag is prefixed "search". Text fields are sent
     * as raw strings, even when empty.
     */
    private void startSearch() {
        Intent intent = new Intent(this, Rentals.class);
        intent.putExtra("search", true);
        intent.putExtra("searchStreetNumber", mStreetNumber.getText().toString());
        intent.putExtra("searchStreetName", mStreetName.getText().toString());
        // The city spinner holds NameValuePair items, and only the name is sent.
        intent.putExtra("searchCityNeighborhoods", ((NameValuePair) mCityNeighborhoods.getSelectedItem()).getName());
        intent.putExtra("searchRentMin", mRentMin.getText().toString());
        intent.putExtra("searchRentMax", mRentMax.getText().toString());
        // A null bed selection is sent as a null extra rather than failing.
        NameValuePair selectedBed = (NameValuePair) mBeds.getSelectedItem();
        intent.putExtra("searchBeds", selectedBed != null ? selectedBed.getName() : null);
        // Dates go through Tools.timeToAmericanDate; the leading null entry yields null.
        intent.putExtra("searchAvailableFrom", getAvailDateValue(mAvailableFrom.getSelectedItem()));
        intent.putExtra("searchAvailableTo", getAvailDateValue(mAvailableTo.getSelectedItem()));
        intent.putExtra("searchLandlord", mLandlord.getText().toString());
        intent.putExtra("searchId", mId.getText().toString());
        intent.putExtra("searchStatusOnMarket", mStatusOnMarket.isChecked());
        intent.putExtra("searchStatusPending", mStatusPending.isChecked());
        intent.putExtra("searchStatusOffMarket", mStatusOffMarket.isChecked());
        // Source flags are sent for all four checkboxes, including hidden ones.
        intent.putExtra("searchSourceYgl", mSourceYgl.isChecked());
        intent.putExtra("searchSourceShared", mSourceShared.isChecked());
        intent.putExtra("searchSourceInternal", mSourceInternal.isChecked());
        intent.putExtra("searchSourceMls", mSourceMls.isChecked());
        startActivity(intent);
    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Returns null both for the null "no date" entry and for any item that is not a Time.
     */
    public String getAvailDateValue(Object objectTimeOrNull) {
        if (objectTimeOrNull != null && objectTimeOrNull instanceof Time) {
            return Tools.timeToAmericanDate((Time)objectTimeOrNull, null);
        }
        return null;
    }


    /**
     * On each ACTION_DOWN it checks whether the touch landed outside the focused EditText, and if
     * so hides the keyboard. The event is always passed on to super, so the touched view still
     * gets it.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the touch point with the view's rectangle from getLocationInWindow. The bounds are
     * strict, so a touch exactly on an edge counts as outside. Example: a field at left 100 with
     * width 200 keeps the keyboard for x = 150 but hides it for x = 50 or x = 300.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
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
        // With no focused view, or a focused view that is not an EditText, the keyboard is left
        // alone.
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // The token is null for a view that is not attached to a window; then nothing is hidden.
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
