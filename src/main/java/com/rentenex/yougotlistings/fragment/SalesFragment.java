/*
 * Builds the sales search form, then packs its fields into an Intent and opens the Sales screen
 * with them as string extras. onCreateView inflates the layout and styles the checkboxes and
 * button. It also wires the header back button to the Dashboard menu and sets up the city spinner
 * straight away. The beds spinner is filled from the shared ApplicationYgl.bedList when that list
 * already has entries. Otherwise ConfigAsyncTask fetches configuration into ApplicationYgl static
 * fields and fills the spinner when it finishes. Both paths filter the bed list the same way
 * before handing it to SpinnerController.
 */
package com.rentenex.yougotlistings.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.rentenex.yougotlistings.Dashboard;
import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.Sales;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.manager.SpinnerController;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.CustomProgressDialog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class SalesFragment extends Fragment {
	/**
	 * Bed options actually shown: ApplicationYgl.bedList without the names that end in "s". It is
	 * rebuilt as a new list on each fill and never edited in place.
	 */
	private ArrayList<NameValuePair> dealWithBedList;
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
	public Button mSearchSalesBtn;
	private CustomHeadView mCustomHeadView;
	private SettingsManager mSettingsManager;

	/**
	 * Display density in pixels per dp, read in onCreateView and used to convert the 5 dp checkbox
	 * padding to pixels.
	 */
	float scale;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_sales, null);

		mSettingsManager = SettingsManager.getInstance(getActivity());
		mCustomHeadView = (CustomHeadView) v.findViewById(R.id.customHeadView);

		scale = getResources().getDisplayMetrics().density;

		mStreetNumber = (EditText) v.findViewById(R.id.mStreetNumber);
		mStreetName = (EditText) v.findViewById(R.id.mStreetName);
		mCityNeighborhoods = (Spinner) v.findViewById(R.id.mCityNeighborhoods);
		mMinPrice = (EditText) v.findViewById(R.id.mMinPrice);
		mMaxPrice = (EditText) v.findViewById(R.id.mMaxPrice);
		mBeds = (Spinner) v.findViewById(R.id.mBeds);
		mPropId = (EditText) v.findViewById(R.id.mPropId);

		// The same typeface, loaded from the app assets, is applied to all three checkboxes and
		// the search button.
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLight.ttf");

		mCondominium = (CheckBox) v.findViewById(R.id.mCondominium);
		mCondominium.setTypeface(face);
		// Adds 5 dp of extra left padding, converted to pixels and rounded to the nearest pixel.
		// At density 2.0, 5*2.0+0.5 = 10.5 truncates to 10 px; at density 1.5 it gives 8.0, so 8
		// px.
		mCondominium.setPadding(mCondominium.getPaddingLeft() + (int) (5.0f * scale + 0.5f), mCondominium.getPaddingTop(), mCondominium.getPaddingRight(), mCondominium.getPaddingBottom());

		mSingleFamily = (CheckBox) v.findViewById(R.id.mSingleFamily);
		mSingleFamily.setTypeface(face);
		mSingleFamily.setPadding(mSingleFamily.getPaddingLeft() + (int) (5.0f * scale + 0.5f), mSingleFamily.getPaddingTop(), mSingleFamily.getPaddingRight(), mSingleFamily.getPaddingBottom());

		mMultiFamily = (CheckBox) v.findViewById(R.id.mMultiFamily);
		mMultiFamily.setTypeface(face);
		mMultiFamily.setPadding(mMultiFamily.getPaddingLeft() + (int) (5.0f * scale + 0.5f), mMultiFamily.getPaddingTop(), mMultiFamily.getPaddingRight(), mMultiFamily.getPaddingBottom());

		mSearchSalesBtn = (Button) v.findViewById(R.id.mSearchSalesBtn);
		mSearchSalesBtn.setTypeface(face);
		mSearchSalesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startSearch();
			}
		});
		setHeadView();
		// City spinner setup runs on every creation, independent of the bed list check below.
		SpinnerController.initCityListSpinner(getActivity(), mCityNeighborhoods);

		// A missing or empty cached bed list starts the network fetch, and the beds spinner is
		// then filled in onPostExecute rather than here.
		if (ApplicationYgl.bedList == null || ApplicationYgl.bedList.size() == 0) {
			new ConfigAsyncTask().execute();
		} else {
			dealWithBedList = new ArrayList<NameValuePair>();
			for (int i = 0; i < ApplicationYgl.bedList.size(); i++) {
				// Keeps only names that do not end in "s"; for names "1", "2" and "2s" the spinner
				// gets "1" and "2". onPostExecute applies the same filter, so both paths show the
				// same options.
				if (!ApplicationYgl.bedList.get(i).getName().endsWith("s")) {
					dealWithBedList.add(ApplicationYgl.bedList.get(i));
				}
			}
			SpinnerController.initBedsSpinner(getActivity(), mBeds, dealWithBedList);
		}
		return v;
	}

	private void setHeadView() {
		mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
		mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		mCustomHeadView.mTitleImageView.setText("Search Sales");
	}

	private void showMenu() {
		if (getActivity() != null && getActivity() instanceof Dashboard) {
			Dashboard dashboard = (Dashboard) getActivity();
			dashboard.showMenu();
		}
	}

	/**
	 * Reads every form field at click time and passes each one as a String extra, so empty fields
	 * travel as "" rather than being left out. agentId comes from the stored user.
	 */
	private void startSearch() {
		Intent intent = new Intent(getActivity(), Sales.class);
		intent.putExtra("agentId", mSettingsManager.getUser().id);
		intent.putExtra("streetNumber", mStreetNumber.getText().toString());
		intent.putExtra("streetName", mStreetName.getText().toString());

		String cityNeighborhoods = "";
		// The city extra is "state:name", using the account's state; state "S" with city name "N"
		// gives "S:N". A selection with a blank name sends "".
		if (!((NameValuePair) mCityNeighborhoods.getSelectedItem()).getName().equals("")) {

			cityNeighborhoods += ApplicationYgl.mAccount.state + ":";
			cityNeighborhoods += ((NameValuePair) mCityNeighborhoods.getSelectedItem()).getName();

		}

		intent.putExtra("cityNeighborhoods", cityNeighborhoods);

		intent.putExtra("minPrice", mMinPrice.getText().toString());
		intent.putExtra("maxPrice", mMaxPrice.getText().toString());
		// Sends the name of the selected NameValuePair; an empty spinner sends "", the blank
		// (any) choice.
		NameValuePair selectedBed = (NameValuePair) mBeds.getSelectedItem();
		intent.putExtra("beds", selectedBed != null ? selectedBed.getName() : "");
		intent.putExtra("propertyIds", mPropId.getText().toString());

		// Builds a comma-separated list of the checked types in the fixed order Condominium,
		// Single-Family, Multi-Family, with commas only between entries. Condominium and
		// Multi-Family checked give "Condominium,Multi-Family"; nothing checked gives "".
		StringBuilder propType = new StringBuilder();

		if (mCondominium.isChecked()) {
			propType.append("Condominium");
			if (mSingleFamily.isChecked()) {
				propType.append(",");
				propType.append("Single-Family");
				if (mMultiFamily.isChecked()) {
					propType.append(",");
					propType.append("Multi-Family");
				}
			} else {
				if (mMultiFamily.isChecked()) {
					propType.append(",");
					propType.append("Multi-Family");
				}
			}
		} else {
			if (mSingleFamily.isChecked()) {
				propType.append("Single-Family");
				if (mMultiFamily.isChecked()) {
					propType.append(",");
					propType.append("Multi-Family");
				}
			} else {
				if (mMultiFamily.isChecked()) {
					propType.append("Multi-Family");
				}
			}
		}

		intent.putExtra("propertyTypes", propType.toString());

		startActivity(intent);
	}

	/**
	 * Loads user configuration, agent users, features and POIs in the background and stores them
	 * in ApplicationYgl static fields. A progress dialog is prepared meanwhile. onPreExecute and
	 * onPostExecute touch the fragment's activity and views, so the task runs while the fragment
	 * is attached.
	 */
	private class ConfigAsyncTask extends AsyncTask<Void, Void, Void> {
		private CustomProgressDialog mDialogLoading;
		private ProgressDialog mDialogLoggingIn;
		/**
		 * API level parsed from the Build.VERSION.SDK string. Values above 10 (API 11 and up) use
		 * the themed ProgressDialog; lower values use CustomProgressDialog.
		 */
		public final int SDK_INT = Integer.valueOf(android.os.Build.VERSION.SDK);

		@Override
		protected void onPreExecute() {
			// Seeds the static ConnectionManager.metaSecret from stored settings before
			// doInBackground runs, and only when it has not been set yet.
			mSettingsManager = SettingsManager.getInstance(getActivity());
			if (ConnectionManager.metaSecret == null) {
				ConnectionManager.metaSecret = mSettingsManager.getSecret();
			}
			if (SDK_INT > 10) {
				mDialogLoggingIn = new ProgressDialog(getActivity(), R.style.CustomLoginDialog);
				mDialogLoggingIn.setCancelable(false);// 设置为false，按返回键和Menu键的时候Dialog不会消失
				mDialogLoggingIn.setIndeterminate(true);
				mDialogLoggingIn.setIndeterminateDrawable(getResources().getDrawable(R.anim.progress_dialog_icon_drawable_animation));
				mDialogLoggingIn.show();
			} else {
				if (mDialogLoading == null) {
					mDialogLoading = CustomProgressDialog.createDialog(getActivity());
				}
			}

		}

		@Override
		protected Void doInBackground(Void... urls) {
			// Fetching happens only when the connection manager or the stored settings holds a
			// secret, and both branches make the same four calls. With neither secret nothing is
			// fetched, and the ApplicationYgl fields keep their earlier values.
			if (ConnectionManager.getInstance(getActivity()).getSecret() != null) {

				ApplicationYgl.mUserConfigInfo = ConnectionManager.getInstance(getActivity()).getUserConfigInfo();
				ApplicationYgl.mAgentUsers = ConnectionManager.getInstance(getActivity()).getAgentUsers();

				ApplicationYgl.mFeatures = ConnectionManager.getInstance(getActivity()).getFeatures();
				ApplicationYgl.mPois = ConnectionManager.getInstance(getActivity()).getPois();

			} else if (mSettingsManager.getSecret() != null) {

				ApplicationYgl.mUserConfigInfo = ConnectionManager.getInstance(getActivity()).getUserConfigInfo();
				ApplicationYgl.mAgentUsers = ConnectionManager.getInstance(getActivity()).getAgentUsers();

				ApplicationYgl.mFeatures = ConnectionManager.getInstance(getActivity()).getFeatures();
				ApplicationYgl.mPois = ConnectionManager.getInstance(getActivity()).getPois();

			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			if (SDK_INT > 10) {
				try {
					// Exceptions from dismiss are swallowed so the config merge and the spinner
					// fill below still run.
					mDialogLoggingIn.dismiss();
				} catch (Exception e) {

				}
			} else {
				try {
					mDialogLoading.dismiss();
				} catch (Exception e) {

				}
			}

			// When a config was returned, the fetched features and POIs are attached to it before
			// initUserConfigInfo runs.
			if (ApplicationYgl.mUserConfigInfo != null) {
				ApplicationYgl.mUserConfigInfo.setFeatures(ApplicationYgl.mFeatures);
				ApplicationYgl.mUserConfigInfo.setPois(ApplicationYgl.mPois);
				ApplicationYgl.initUserConfigInfo();
			}

			dealWithBedList = new ArrayList<NameValuePair>();
			// ApplicationYgl.bedList may still be null here when the fetch was skipped or failed.
			for (int i = 0; ApplicationYgl.bedList != null && i < ApplicationYgl.bedList.size(); i++) {
				if (!ApplicationYgl.bedList.get(i).getName().endsWith("s")) {
					dealWithBedList.add(ApplicationYgl.bedList.get(i));
				}
			}
			// Called even when the filtered list is empty; startSearch copes with a spinner that
			// has no selection.
			SpinnerController.initBedsSpinner(getActivity(), mBeds, dealWithBedList);

		}
	}
}
