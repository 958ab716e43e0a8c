/*
 * Builds a property-sale search form and sends its answers as Intent extras to the Sales screen.
 * onCreate finds the views, sets up the header and fills the city spinner and a filtered beds
 * spinner. The header's search action calls startSearch. startSearch adds the current user's id, a
 * "state:city" string and a comma-joined list of property types. As on the rental form, touching
 * outside the focused EditText hides the soft keyboard, and back finishes with a right-push
 * animation.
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
import android.widget.Spinner;

import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.core.CoreActivity;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.manager.SpinnerController;
import com.rentenex.yougotlistings.view.CustomHeadView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class SearchSales extends CoreActivity {
    public EditText mStreetNumber;
    public EditText mStreetName;
    public Spinner mCityNeighborhoods;
    public EditText mMinPrice;
    public EditText mMaxPrice;
    public Spinner mBeds;
    public EditText mPropId;
    public CheckBox mCondominium;
    public CheckBox mSingleFamily;
    public CheckBox mMultiFamily;
    private SettingsManager mSettingsManager;
    /**
     * Screen density, set at the start of findViews; it is used to turn 5 dp into pixels for the
     * checkbox padding.
     */
    float scale;
    public CustomHeadView mCustomHeadView;
    /**
     * Bed entries whose names do not end in "s"; these back the beds spinner instead of the full
     * ApplicationYgl.bedList.
     */
    private ArrayList<NameValuePair> dealWithBedList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_sales);
        // startSearch later reads the user id from this manager.
        mSettingsManager = SettingsManager.getInstance(this);
        findViews();
        setHeadView();

        SpinnerController.initCityListSpinner(this, mCityNeighborhoods);
        dealWithBedList = new ArrayList<NameValuePair>();
        // Same suffix filter as the rental form: names "3" and "3s" keep only "3".
        for(int i = 0; i < ApplicationYgl.bedList.size(); i++){
			if(!ApplicationYgl.bedList.get(i).getName().endsWith("s")){
				dealWithBedList.add(ApplicationYgl.bedList.get(i));
			}
		}
		SpinnerController.initBedsSpinner(this, mBeds, dealWithBedList);
    }

    private void findViews() {
        scale = getResources().getDisplayMetrics().density;
        mStreetNumber = (EditText) findViewById(R.id.mStreetNumber);
        mStreetName = (EditText) findViewById(R.id.mStreetName);
        mCityNeighborhoods = (Spinner) findViewById(R.id.mCityNeighborhoods);
        mMinPrice = (EditText) findViewById(R.id.mMinPrice);
        mMaxPrice = (EditText) findViewById(R.id.mMaxPrice);
        mBeds = (Spinner) findViewById(R.id.mBeds);
        mPropId = (EditText) findViewById(R.id.mPropId);
        mCondominium = (CheckBox) findViewById(R.id.mCondominium);
        // Adds 5 dp, rounded, to the left padding. At density 2.0 this is (int)(10.5) = 10 px; at
        // 1.5 it is (int)(8.0) = 8 px.
        mCondominium.setPadding(mCondominium.getPaddingLeft() + (int)(scale * 5 + 0.5f), mCondominium.getPaddingTop(), mCondominium.getPaddingRight(), mCondominium.getPaddingBottom());
        mSingleFamily = (CheckBox) findViewById(R.id.mSingleFamily);
        mSingleFamily.setPadding(mSingleFamily.getPaddingLeft() + (int)(scale * 5 + 0.5f), mSingleFamily.getPaddingTop(), mSingleFamily.getPaddingRight(), mSingleFamily.getPaddingBottom());
        mMultiFamily = (CheckBox) findViewById(R.id.mMultiFamily);
        mMultiFamily.setPadding(mMultiFamily.getPaddingLeft() + (int)(scale * 5 + 0.5f), mMultiFamily.getPaddingTop(), mMultiFamily.getPaddingRight(), mMultiFamily.getPaddingBottom());
        mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
    }
    
    /**
     * The only header actions are back, which finishes with a right-push animation, and a search
     * icon on the add view that calls startSearch.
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
        mCustomHeadView.mTitleImageView.setBackgroundResource(R.drawable.general_title_searchsales);
        mCustomHeadView.mAddDeleteCameraView.setImageResource(R.drawable.general_search);
        mCustomHeadView.mAddDeleteCameraView.setVisibility(View.VISIBLE);
        mCustomHeadView.mAddDeleteCameraView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSearch();
			}
		});
    }

    private void startSearch() {
        Intent intent = new Intent(this, Sales.class);

        // The agent id comes from the stored user, not from the form.
        intent.putExtra("agentId", mSettingsManager.getUser().id);
        intent.putExtra("streetNumber", mStreetNumber.getText().toString());
        intent.putExtra("streetName", mStreetName.getText().toString());
    	// An empty city name sends an empty string. Otherwise the account state is prefixed with a
    	// colon: state "X" and city "Y" give "X:Y".
    	String cityNeighborhoods = "";
        if (!((NameValuePair) mCityNeighborhoods.getSelectedItem()).getName().equals("")){
        	cityNeighborhoods += ApplicationYgl.mAccount.state;
        	cityNeighborhoods += ":";
        	cityNeighborhoods += ((NameValuePair) mCityNeighborhoods.getSelectedItem()).getName();
        }
        intent.putExtra("cityNeighborhoods", cityNeighborhoods);
        intent.putExtra("minPrice", mMinPrice.getText().toString());
        intent.putExtra("maxPrice", mMaxPrice.getText().toString());
        // Sends the selected bed entry's name.
        intent.putExtra("beds", ((NameValuePair) mBeds.getSelectedItem()).getName());
        intent.putExtra("propertyIds", mPropId.getText().toString());
    	// The nested branches join the checked types in the fixed order Condominium,
    	// Single-Family, Multi-Family, with commas only between them. For example, Condominium and
    	// Multi-Family give "Condominium,Multi-Family", and nothing checked gives "".
    	StringBuilder propType =  new StringBuilder();
    	if(mCondominium.isChecked()){
    		propType.append("Condominium");
    		if(mSingleFamily.isChecked()){
    			propType.append(",");
    			propType.append("Single-Family");
    			if(mMultiFamily.isChecked()){
        			propType.append(",");
        			propType.append("Multi-Family");
    			}
    		}
    		else if(mMultiFamily.isChecked()){
    			propType.append(",");
    			propType.append("Multi-Family");
    		}
    	}
    	else if(mSingleFamily.isChecked()){
    		propType.append("Single-Family");
    		if(mMultiFamily.isChecked()){
    			propType.append(",");
    			propType.append("Multi-Family");
    		}
    	}
    	else if(mMultiFamily.isChecked()){
    		propType.append("Multi-Family");
    	}
        intent.putExtra("propertyTypes", propType.toString());
        startActivity(intent);
    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    /**
     * Hides the keyboard on ACTION_DOWN when the touch falls outside the focused EditText, then
     * always passes the event to super.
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
     * Strict comparison with the view's window rectangle; a touch on the exact edge counts as
     * outside, and a non-EditText focus never hides the keyboard.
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
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // A null token means the view has no window, so the hide call is skipped.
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
