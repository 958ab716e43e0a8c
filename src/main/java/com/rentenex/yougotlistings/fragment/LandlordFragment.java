/*
 * Builds a landlord search form and launches the Landlords activity with the entered name, phone,
 * email, id and checked source flags as search extras. Which source checkboxes appear depends on
 * ApplicationYgl.mUserConfigInfo.rentalSource. When that config is not loaded yet, ConfigAsyncTask
 * fetches it in the background and then applies the same visibility rules on the UI thread. The
 * header's back view opens the Dashboard side menu.
 */
package com.rentenex.yougotlistings.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rentenex.yougotlistings.Dashboard;
import com.rentenex.yougotlistings.Landlords;
import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.tools.Tools;
import com.rentenex.yougotlistings.view.CustomHeadView;

import org.richfaces.json.JSONObject;

public class LandlordFragment extends Fragment {
	private static final String TAG = LandlordFragment.class.getSimpleName();

	// Top
	private CustomHeadView mCustomHeadView;
	// Search
	public TextView mName, mPhone, mEmail, mId;
	public TextView mSourcePrompt;
	public CheckBox mSourceYgl, mSourceShared, mSourceInternal, mSourceMls;
	public Button mSearchLandlordsBtn;

	private SettingsManager mSettingsManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so the layout root's XML layout parameters are not applied.
		View v = inflater.inflate(R.layout.search_landlords, null);

		// Search
		mName = (TextView) v.findViewById(R.id.landlordName);
		mPhone = (TextView) v.findViewById(R.id.landlordPhone);
		mEmail = (TextView) v.findViewById(R.id.landlordEmail);
		mId = (TextView) v.findViewById(R.id.landlordID);

		mSourcePrompt = (TextView) v.findViewById(R.id.mSourcePrompt);
		mSourceYgl = (CheckBox) v.findViewById(R.id.mSourceYgl);
		mSourceShared = (CheckBox) v.findViewById(R.id.mSourceShared);
		mSourceInternal = (CheckBox) v.findViewById(R.id.mSourceInternal);
		mSourceMls = (CheckBox) v.findViewById(R.id.mSourceMls);

		// The font is loaded from assets each time the view is created and is applied only to the
		// checkboxes and the button.
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/HelveticaNeueLight.ttf");
		mSourceYgl.setTypeface(face);
		mSourceShared.setTypeface(face);
		mSourceInternal.setTypeface(face);
		mSourceMls.setTypeface(face);

		mSearchLandlordsBtn = (Button) v.findViewById(R.id.mSearchLandlordsBtn);
		mSearchLandlordsBtn.setTypeface(face);

		mSearchLandlordsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearch();
			}
		});

		// Head
		mCustomHeadView = (CustomHeadView) v.findViewById(R.id.customHeadView);
		setHeadView();

		setLandlordSource();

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
		mCustomHeadView.mTitleImageView.setText("Search Landlords");
	}

	private void setLandlordSource() {
		// A source key counts as enabled when its optString value is non-empty; optString returns
		// "" for a missing key. For example, when only "Y" and "F" are non-empty, the prompt, Ygl
		// and Internal show while Shared and Mls stay hidden.
		if (ApplicationYgl.mUserConfigInfo != null
				&& ApplicationYgl.mUserConfigInfo.rentalSource != null) {
			if (ApplicationYgl.mUserConfigInfo.rentalSource.optString("Y")
					.equals("")
					&& ApplicationYgl.mUserConfigInfo.rentalSource
							.optString("S").equals("")
					&& ApplicationYgl.mUserConfigInfo.rentalSource
							.optString("MLS").equals("")
					&& ApplicationYgl.mUserConfigInfo.rentalSource
							.optString("F").equals("")) {
				mSourcePrompt.setVisibility(View.GONE);
				mSourceYgl.setVisibility(View.GONE);
				mSourceShared.setVisibility(View.GONE);
				mSourceInternal.setVisibility(View.GONE);
				mSourceMls.setVisibility(View.GONE);
			} else {
				// An "MLS" value alone still shows the prompt, but the Mls checkbox is hidden in
				// every branch.
				mSourcePrompt.setVisibility(View.VISIBLE);
				if (!ApplicationYgl.mUserConfigInfo.rentalSource.optString("Y")
						.equals("")) {
					mSourceYgl.setVisibility(View.VISIBLE);
				} else {
					mSourceYgl.setVisibility(View.GONE);
				}
				if (!ApplicationYgl.mUserConfigInfo.rentalSource.optString("S")
						.equals("")) {
					mSourceShared.setVisibility(View.VISIBLE);
				} else {
					mSourceShared.setVisibility(View.GONE);
				}
				// The "F" key controls the Internal checkbox.
				if (!ApplicationYgl.mUserConfigInfo.rentalSource.optString("F")
						.equals("")) {
					mSourceInternal.setVisibility(View.VISIBLE);
				} else {
					mSourceInternal.setVisibility(View.GONE);
				}
				mSourceMls.setVisibility(View.GONE);
				// Only logs the four source values.
				setNotBelongToLandlords();
			}
		} else {
			Log.e(TAG, "setLandlordSource(), 从网络重新获取");
			// The views stay as inflated until the task's onPostExecute sets their visibility.
			new ConfigAsyncTask().execute();
		}
	}

	private void startSearch() {
		Intent search = new Intent(getActivity(), Landlords.class);
		search.putExtra("search", true);

		search.putExtra("searchName", mName.getText()
				.toString());
		search.putExtra("searchPhone", mPhone.getText()
				.toString());
		search.putExtra("searchEmail", mEmail.getText()
				.toString());
		// The "MC" prefix is added only when Tools.hasData accepts the id text; otherwise no
		// searchId extra is sent.
		if (Tools.hasData(mId.getText().toString())) {
			search.putExtra("searchId", "MC"
					+ mId.getText().toString());
		}

		// Only three source flags are passed on; the Mls checkbox state is not sent.
		search.putExtra("searchSourceYgl",
				mSourceYgl.isChecked());
		search.putExtra("searchSourceShared",
				mSourceShared.isChecked());
		search.putExtra("searchSourceInternal",
				mSourceInternal.isChecked());

		startActivity(search);
	}

	private void showMenu() {
		// The instanceof check also covers a detached fragment whose getActivity() is null.
		if (getActivity() != null && getActivity() instanceof Dashboard) {
			Dashboard activity = (Dashboard) getActivity();
			activity.showMenu();
		}
	}

	private void setNotBelongToLandlords() {
		JSONObject rentalSource = ApplicationYgl.mUserConfigInfo.rentalSource;
		String Y = rentalSource.optString("Y");
		String S = rentalSource.optString("S");
		String MLS = rentalSource.optString("MLS");
		String F = rentalSource.optString("F");
		Log.e(TAG, "Y = " + Y + ", S = " + S + ", MLS = " + MLS + ", F = " + F);
	}

	private class ConfigAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Assigned on the UI thread before doInBackground reads it.
			mSettingsManager = SettingsManager.getInstance(getActivity());
		}

		@Override
		protected Void doInBackground(Void... urls) {
			// Config is fetched when either the ConnectionManager or the SettingsManager holds a
			// secret. If neither does, the config stays null and onPostExecute hides every source
			// control.
			if (ConnectionManager.getInstance(getActivity()).getSecret() != null) {
				ApplicationYgl.mUserConfigInfo = ConnectionManager.getInstance(
						getActivity()).getUserConfigInfo();
			} else {
				if (mSettingsManager.getSecret() != null) {
					ApplicationYgl.mUserConfigInfo = ConnectionManager
							.getInstance(getActivity()).getUserConfigInfo();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (ApplicationYgl.mUserConfigInfo != null
					&& ApplicationYgl.mUserConfigInfo.rentalSource != null) {
				JSONObject source = ApplicationYgl.mUserConfigInfo.rentalSource;
				// Applies the same rule as setLandlordSource, with the all-empty test computed
				// once.
				boolean noSource = source.optString("Y").equals("")
						&& source.optString("S").equals("")
						&& source.optString("MLS").equals("")
						&& source.optString("F").equals("");
				mSourcePrompt.setVisibility(noSource ? View.GONE : View.VISIBLE);
				if (!ApplicationYgl.mUserConfigInfo.rentalSource.optString("Y")
						.equals("")) {
					mSourceYgl.setVisibility(View.VISIBLE);
				} else {
					mSourceYgl.setVisibility(View.GONE);
				}
				if (!ApplicationYgl.mUserConfigInfo.rentalSource.optString("S")
						.equals("")) {
					mSourceShared.setVisibility(View.VISIBLE);
				} else {
					mSourceShared.setVisibility(View.GONE);
				}
				if (!ApplicationYgl.mUserConfigInfo.rentalSource.optString("F")
						.equals("")) {
					mSourceInternal.setVisibility(View.VISIBLE);
				} else {
					mSourceInternal.setVisibility(View.GONE);
				}
				mSourceMls.setVisibility(View.GONE);
				setNotBelongToLandlords();
			} else {
				// With no config after the fetch, every source control is hidden and no further
				// fetch is started.
				mSourcePrompt.setVisibility(View.GONE);
				mSourceYgl.setVisibility(View.GONE);
				mSourceShared.setVisibility(View.GONE);
				mSourceInternal.setVisibility(View.GONE);
				mSourceMls.setVisibility(View.GONE);
			}
		}
	}

}
