/*
 * Builds a rental search form and turns it into a search request. onCreateView binds the form,
 * then picks which rental-source checkboxes to show from the shared
 * ApplicationYgl.mUserConfigInfo.rentalSource. If that config is missing or incomplete,
 * ConfigAsyncTask loads it in the background and applies the same visibility rules when it
 * finishes. The search button packs every field into Intent extras and opens Rentals. Header
 * buttons open the Dashboard menu, EditRental or PushedRentals. The beds spinner and the source
 * checkboxes both depend on process-wide state in ApplicationYgl, which this class reads and the
 * task refreshes.
 */
package com.rentenex.yougotlistings.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentenex.yougotlistings.Dashboard;
import com.rentenex.yougotlistings.EditRental;
import com.rentenex.yougotlistings.PushedRentals;
import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.Rentals;
import com.rentenex.yougotlistings.adapters.AvailableDateAdapter;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.manager.SpinnerController;
import com.rentenex.yougotlistings.tools.Tools;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.richfaces.json.JSONObject;

public class RentalsFragment extends Fragment {

	private static final String TAG = "RentalsFragment";
	private SettingsManager mSettingsManager;
	public Button mSearchRentalBtn;


	private CustomHeadView mCustomHeadView;
	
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
	public TextView mSourcePrompt;
	
	/**
	 * Copy of ApplicationYgl.bedList that backs the beds spinner; it is filled at the end of
	 * onCreateView and refilled by ConfigAsyncTask.onPostExecute.
	 */
	private ArrayList<NameValuePair> dealWithBedList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_rentals, null);
		mSettingsManager = SettingsManager.getInstance(getActivity());
		
		mCustomHeadView = (CustomHeadView)v.findViewById(R.id.customHeadView);
		mStreetNumber=(EditText)v.findViewById(R.id.mStreetNumber);
		mStreetName=(EditText)v.findViewById(R.id.mStreetName);
		mCityNeighborhoods=(Spinner)v.findViewById(R.id.mCityNeighborhoods);
		mRentMin=(EditText)v.findViewById(R.id.mRentMin);
		mRentMax=(EditText)v.findViewById(R.id.mRentMax);
		mBeds=(Spinner)v.findViewById(R.id.mBeds);
		mAvailableFrom=(Spinner)v.findViewById(R.id.mAvailableFrom);
		mAvailableTo=(Spinner)v.findViewById(R.id.mAvailableTo);
		mLandlord=(EditText)v.findViewById(R.id.mLandlord);
		// The landlord filter is hidden for users who share everything but are not premium;
		// startSearch still sends its text, which stays empty unless it was typed earlier.
		if (mSettingsManager.getUser().isShareAll && !mSettingsManager.getUser().isPremium) {
			mLandlord.setVisibility(View.GONE);
		}
		mId=(EditText)v.findViewById(R.id.mId);	
		Typeface face= Typeface.createFromAsset(getActivity().getAssets(),"fonts/HelveticaNeueLight.ttf");
		mStatusOnMarket=(CheckBox)v.findViewById(R.id.mStatusOnMarket);
		mStatusPending=(CheckBox)v.findViewById(R.id.mStatusPending);
		mStatusOffMarket=(CheckBox)v.findViewById(R.id.mStatusOffMarket);
		mStatusOnMarket.setTypeface(face);
		mStatusPending.setTypeface(face);
		mStatusOffMarket.setTypeface(face);
		mSourcePrompt=(TextView)v.findViewById(R.id.mSourcePrompt);
		mSourceYgl=(CheckBox)v.findViewById(R.id.mSourceYgl);
		mSourceShared=(CheckBox)v.findViewById(R.id.mSourceShared);
		mSourceInternal=(CheckBox)v.findViewById(R.id.mSourceInternal);
		mSourceMls=(CheckBox)v.findViewById(R.id.mSourceMls);
		mSourceYgl.setTypeface(face);
		mSourceShared.setTypeface(face);
		mSourceInternal.setTypeface(face);
		mSourceMls.setTypeface(face);	
		mSearchRentalBtn = (Button) v.findViewById(R.id.mSearchRentalBtn);
		mSearchRentalBtn.setTypeface(face);
		mSearchRentalBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearch();
			}
		});
		// The config is loaded when the shared object is missing, when it has no rentalSource, or
		// when any of the four source keys reads as null; the checkbox visibility is then set in
		// ConfigAsyncTask.onPostExecute instead of here.
		if(ApplicationYgl.mUserConfigInfo == null ){
			new ConfigAsyncTask().execute();
		}else {
			if(ApplicationYgl.mUserConfigInfo.rentalSource == null){
				new ConfigAsyncTask().execute();
			}else{
				if(ApplicationYgl.mUserConfigInfo.rentalSource.optString("Y") != null 
						&& ApplicationYgl.mUserConfigInfo.rentalSource.optString("S") != null
						&& ApplicationYgl.mUserConfigInfo.rentalSource.optString("MLS") != null
						&& ApplicationYgl.mUserConfigInfo.rentalSource.optString("F") != null){
					// If every source value is empty, no source can be chosen, so the prompt and
					// all four checkboxes are hidden.
					if(ApplicationYgl.mUserConfigInfo.rentalSource.optString("Y").equals("") 
							&& ApplicationYgl.mUserConfigInfo.rentalSource.optString("S").equals("")
							&& ApplicationYgl.mUserConfigInfo.rentalSource.optString("MLS").equals("")
							&& ApplicationYgl.mUserConfigInfo.rentalSource.optString("F").equals("")){
						mSourcePrompt.setVisibility(View.GONE);
						mSourceYgl.setVisibility(View.GONE);
						mSourceShared.setVisibility(View.GONE);
						mSourceInternal.setVisibility(View.GONE);
						mSourceMls.setVisibility(View.GONE);
					}else{
						// Each checkbox is shown only when its key has a non-empty value: Y maps
						// to mSourceYgl, S to mSourceShared, F to mSourceInternal and MLS to
						// mSourceMls. setNotBelongToLandlords may then hide them all again.
						mSourcePrompt.setVisibility(View.VISIBLE);
						if(!ApplicationYgl.mUserConfigInfo.rentalSource.optString("Y").equals("") ){
							mSourceYgl.setVisibility(View.VISIBLE);
						}else{
							mSourceYgl.setVisibility(View.GONE);
						}
						if(!ApplicationYgl.mUserConfigInfo.rentalSource.optString("S").equals("") ){
							mSourceShared.setVisibility(View.VISIBLE);
						}else{
							mSourceShared.setVisibility(View.GONE);
						}
						if(!ApplicationYgl.mUserConfigInfo.rentalSource.optString("F").equals("") ){
							mSourceInternal.setVisibility(View.VISIBLE);
						}else{
							mSourceInternal.setVisibility(View.GONE);
						}
						if(!ApplicationYgl.mUserConfigInfo.rentalSource.optString("MLS").equals("") ){
							mSourceMls.setVisibility(View.VISIBLE);
						}else{
							mSourceMls.setVisibility(View.GONE);
						}
						setNotBelongToLandlords();
					}
				}else{
					new ConfigAsyncTask().execute();
				}
			}
		}
		setHeadView();
		
		updateAvailableFromToSpinners();
		SpinnerController.initCityListSpinner(getActivity(), mCityNeighborhoods);		

		// ConfigAsyncTask may already have been started above, but its onPostExecute clears this
		// list. That is fine because onPostExecute runs on the UI thread after onCreateView
		// returns, so the list is assigned before it is used.
		dealWithBedList = new ArrayList<NameValuePair>();
		// The beds spinner gets an adapter only when a bed list is cached. Otherwise it stays
		// empty until the config task refills it, and startSearch then sends null for searchBeds.
		if (ApplicationYgl.bedList != null && ApplicationYgl.bedList.size() != 0) {
			dealWithBedList.clear();
			for (int i = 0; i < ApplicationYgl.bedList.size(); i++) {
				dealWithBedList.add(ApplicationYgl.bedList.get(i));
			}
			
			SpinnerController.initBedsSpinner(getActivity(), mBeds, dealWithBedList);			
		}
		
		return v;
	}
	
	private void setHeadView() {
		// The back view serves as the menu button and has no navigation-back behavior.
		mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
		mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		mCustomHeadView.mTitleImageView.setText("Search Rentals");
		mCustomHeadView.mSearchEditView.setBackgroundResource(R.drawable.general_dynamic);

		// INVISIBLE rather than GONE, so the view keeps its place to the left of the add button
		// and its click listener stays attached, though it cannot be seen.
		mCustomHeadView.mSearchEditView.setVisibility(View.INVISIBLE);
	
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.LEFT_OF, mCustomHeadView.mAddDeleteCameraView.getId());
		lp4.setMargins(0,getActivity().getResources().getDimensionPixelSize(R.dimen.headview_dynamic_topmargin),0 ,0);
		mCustomHeadView.mSearchEditView.setLayoutParams(lp4);
		mCustomHeadView.mSearchEditView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchRentalFeeds();
			}
		});
		// The add button only appears for users allowed to add rentals. Its image and listener are
		// set either way.
		if (mSettingsManager.getUser().canAddRental) {
			mCustomHeadView.mAddDeleteCameraView.setVisibility(View.VISIBLE);
		} else {
			mCustomHeadView.mAddDeleteCameraView.setVisibility(View.GONE);
		}
		mCustomHeadView.mAddDeleteCameraView.setImageResource(R.drawable.general_add);
		mCustomHeadView.mAddDeleteCameraView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addRental();
			}
		});
	}
	
	
	private void showMenu() {
		// The menu only opens when the host activity is a Dashboard; in any other host the tap
		// does nothing.
		if (getActivity() != null && getActivity() instanceof Dashboard) {
			Dashboard dashboard = (Dashboard)getActivity();
			dashboard.showMenu();
		}
	}

	/**
	 * Both date spinners share one list of 26 entries: a null "no date" entry, today, then 24
	 * half-month steps, so the choices cover about a year.
	 */
	private void updateAvailableFromToSpinners() {
		ArrayList<Time> dates = new ArrayList<Time>();
		
		dates.add(null);
		
		Time now = new Time();
		now.setToNow();
		
		dates.add(now);
		
		// Each step copies the previous Time before changing it, so every list entry is its own
		// object. Moving a day below 15 jumps to the 15th, and any other day jumps to the 1st of
		// the next month.
		Time time = new Time(now);
		
		for (int i=0; i < 24; i++) {
			time = new Time(time);
			
			// Example: from March 10 the steps run March 15, April 1, April 15 and so on. From
			// December 20 the next step is January 1, because month is zero-based and 12 wraps to
			// 0 with the year raised by one.
			if (time.monthDay < 15) {
				time.monthDay = 15;
			} else {
				time.monthDay = 1;
				time.month++;
				if (time.month > 11) {
					time.month = 0;
					time.year++;
				}
			}
			
			dates.add(time);
		}
		
		AvailableDateAdapter adapter = new AvailableDateAdapter(getActivity(), R.layout.string_item, R.id.mStringItemText, dates);
		
		mAvailableFrom.setAdapter(adapter);
		mAvailableTo.setAdapter(adapter);
	}

	/**
	 * Returns null for the leading "no date" entry or any non-Time item. Otherwise it returns the
	 * Time formatted by Tools.timeToAmericanDate.
	 */
	public String getAvailDateValue(Object objectTimeOrNull) {
		String value = null;
		
		if ((objectTimeOrNull != null) && (objectTimeOrNull instanceof Time)) {
			Time time = (Time)objectTimeOrNull;
			value = Tools.timeToAmericanDate(time, null);
		}
		
		return value;
	}

	/**
	 * Every field is sent as a named extra, with text fields as raw strings (possibly empty) and
	 * checkboxes as booleans. The city is sent as the NameValuePair's name, not its value.
	 */
	private void startSearch() {
		Intent intent = new Intent(getActivity(), Rentals.class);
		intent.putExtra("search", true);
		intent.putExtra("searchStreetNumber", mStreetNumber.getText().toString());
		intent.putExtra("searchStreetName", mStreetName.getText().toString());
		intent.putExtra("searchCityNeighborhoods", ((NameValuePair)mCityNeighborhoods.getSelectedItem()).getName());
		intent.putExtra("searchRentMin", mRentMin.getText().toString());
		intent.putExtra("searchRentMax", mRentMax.getText().toString());
		NameValuePair selectedBed = (NameValuePair)mBeds.getSelectedItem();
		// The selected bed can be null when the beds spinner never got an adapter.
		intent.putExtra("searchBeds", selectedBed != null ? selectedBed.getName() : null);
		intent.putExtra("searchAvailableFrom", getAvailDateValue(mAvailableFrom.getSelectedItem()));
		intent.putExtra("searchAvailableTo", getAvailDateValue(mAvailableTo.getSelectedItem()));
		intent.putExtra("searchLandlord", mLandlord.getText().toString());
		intent.putExtra("searchId", mId.getText().toString());
		intent.putExtra("searchStatusOnMarket", mStatusOnMarket.isChecked());
		intent.putExtra("searchStatusPending", mStatusPending.isChecked());
		intent.putExtra("searchStatusOffMarket", mStatusOffMarket.isChecked());
		
		intent.putExtra("searchSourceYgl",mSourceYgl.isChecked());
		intent.putExtra("searchSourceShared",mSourceShared.isChecked());
		intent.putExtra("searchSourceInternal",mSourceInternal.isChecked());
		intent.putExtra("searchSourceMls",mSourceMls.isChecked());

		startActivity(intent);
	}
	
	/**
	 * Both header actions open their screens with the same left-push animation.
	 * overridePendingTransition must follow startActivity to apply to that transition.
	 */
	private void addRental() {
		Intent intent = new Intent(getActivity(), EditRental.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void searchRentalFeeds() {
		Intent intent = new Intent(getActivity(), PushedRentals.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	// Hides the source choice when at most one rental source is available
	private void setNotBelongToLandlords(){
		// Empty and null values both count as missing here, because TextUtils.isEmpty accepts
		// null.
		JSONObject rentalSource = ApplicationYgl.mUserConfigInfo.rentalSource;
		String Y = rentalSource.optString("Y");
		String S = rentalSource.optString("S");
		String MLS = rentalSource.optString("MLS");
		String F = rentalSource.optString("F");
		Log.e("@", "Y = " + Y + ", S = " + S + ", MLS = " + MLS + ", F = " + F);
		Set<String> set =new HashSet<String>();
		if(TextUtils.isEmpty(Y)){
			set.add("Y");
		}
		if(TextUtils.isEmpty(S)){
			set.add("S");
		}
		if(TextUtils.isEmpty(MLS)){
			set.add("MLS");
		}
		if(TextUtils.isEmpty(F)){
			set.add("F");
		}
		// When three or four sources are missing, at most one is left, so there is nothing to
		// choose between. Example: Y set and S, MLS, F empty gives a set of size 3, and all source
		// controls are hidden. This also covers the all-empty case, with size 4.
		if(set.size()>=3){
			mSourcePrompt.setVisibility(View.GONE);
			mSourceYgl.setVisibility(View.GONE);
			mSourceShared.setVisibility(View.GONE);
			mSourceInternal.setVisibility(View.GONE);
			mSourceMls.setVisibility(View.GONE);
		}
	}
	/**
	 * Fetches the user config and agent users off the UI thread and stores them in ApplicationYgl.
	 * It then reapplies the source checkbox rules and the beds spinner on the UI thread.
	 */
	private class ConfigAsyncTask extends AsyncTask<Void, Void, Void> {
		private CustomProgressDialog mDialogLoading;
		private ProgressDialog mDialogLoggingIn;
		/**
		 * The API level is parsed from the string form in Build.VERSION.SDK; it chooses which
		 * loading dialog is used.
		 */
		public final int SDK_INT = Integer.valueOf(Build.VERSION.SDK);
		@Override
		protected void onPreExecute() {
			mSettingsManager = SettingsManager.getInstance(getActivity());
			// The settings secret is copied into ConnectionManager before the background calls
			// run, if no secret is set there yet.
			if (ConnectionManager.metaSecret == null) {
				ConnectionManager.metaSecret = mSettingsManager.getSecret();
			}
			
			
			// Above API level 10, a non-cancelable indeterminate ProgressDialog with a custom
			// animation is shown. Otherwise a CustomProgressDialog is created only if this task
			// has none yet.
			if (SDK_INT > 10) {
				mDialogLoggingIn = new ProgressDialog(getActivity(), R.style.CustomLoginDialog);
				mDialogLoggingIn.setCancelable(false);
				mDialogLoggingIn.setIndeterminate(true);
				mDialogLoggingIn.setIndeterminateDrawable(getResources().getDrawable(
						R.anim.progress_dialog_icon_drawable_animation));
				mDialogLoggingIn.show();
			} else if (mDialogLoading == null) {
				mDialogLoading = CustomProgressDialog.createDialog(getActivity());
			}
		}

		@Override
		protected Void doInBackground(Void... urls) {
			// Config and agent users are only fetched when a secret is available, either in
			// ConnectionManager or in settings; both branches make the same calls. Without a
			// secret, the shared fields keep their earlier values.
			if (ConnectionManager.getInstance(getActivity()).getSecret() != null) {
				ApplicationYgl.mUserConfigInfo = ConnectionManager.getInstance(getActivity()).getUserConfigInfo();
				ApplicationYgl.mAgentUsers = ConnectionManager.getInstance(getActivity()).getAgentUsers();
				
			} else if (mSettingsManager.getSecret() != null) {
				ApplicationYgl.mUserConfigInfo = ConnectionManager.getInstance(getActivity()).getUserConfigInfo();
				ApplicationYgl.mAgentUsers = ConnectionManager.getInstance(getActivity()).getAgentUsers();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismissal is wrapped in try/catch so that a missing dialog or an exception from
			// dismiss cannot stop the form update below.
			if (SDK_INT > 10) {
				try {
					mDialogLoggingIn.dismiss();
				} catch (Exception e) {
				}
			} else {
				try {
					mDialogLoading.dismiss();
				} catch (Exception e) {
				}
			}
			// initUserConfigInfo runs only when a config object exists, before rentalSource is
			// read.
			if(ApplicationYgl.mUserConfigInfo != null ){
				ApplicationYgl.initUserConfigInfo();
			}
			
			// These are the same per-key visibility rules as in onCreateView, but without the
			// all-empty check. setNotBelongToLandlords hides everything in that case, since the
			// set then has four entries.
			if(ApplicationYgl.mUserConfigInfo != null && ApplicationYgl.mUserConfigInfo.rentalSource != null){
				mSourcePrompt.setVisibility(View.VISIBLE);
				if(!ApplicationYgl.mUserConfigInfo.rentalSource.optString("Y").equals("") ){
					mSourceYgl.setVisibility(View.VISIBLE);
				}else{
					mSourceYgl.setVisibility(View.GONE);
				}
				if(!ApplicationYgl.mUserConfigInfo.rentalSource.optString("S").equals("") ){
					mSourceShared.setVisibility(View.VISIBLE);
				}else{
					mSourceShared.setVisibility(View.GONE);
				}
				if(!ApplicationYgl.mUserConfigInfo.rentalSource.optString("F").equals("") ){
					mSourceInternal.setVisibility(View.VISIBLE);
				}else{
					mSourceInternal.setVisibility(View.GONE);
				}
				if(!ApplicationYgl.mUserConfigInfo.rentalSource.optString("MLS").equals("") ){
					mSourceMls.setVisibility(View.VISIBLE);
				}else{
					mSourceMls.setVisibility(View.GONE);
				}
				setNotBelongToLandlords();
			}else{
				// Without a config or a rentalSource, every source control is hidden.
				mSourcePrompt.setVisibility(View.GONE);
				mSourceYgl.setVisibility(View.GONE);
				mSourceShared.setVisibility(View.GONE);
				mSourceInternal.setVisibility(View.GONE);
				mSourceMls.setVisibility(View.GONE);
			}
			// The bed list may have been filled by the config load, so the spinner is rebuilt from
			// a fresh copy. If the list is still empty, the spinner keeps whatever adapter it
			// already had.
			if (ApplicationYgl.bedList != null && ApplicationYgl.bedList.size() != 0) {
				Log.i(TAG, "ApplicationYgl.bedList != null");
				dealWithBedList.clear();
				for (int i = 0; i < ApplicationYgl.bedList.size(); i++) {
					dealWithBedList.add(ApplicationYgl.bedList.get(i));
				}
				SpinnerController.initBedsSpinner(getActivity(), mBeds, dealWithBedList);
			}
			
		}
		
		
	}
}
