/*
 * Settings screen with one checkbox that mirrors the boolean "push_state" in the private
 * "settings" SharedPreferences. The value defaults to true when it has never been stored. The box
 * starts from the stored value, and every toggle writes the new state back. The header back button
 * opens the Dashboard menu.
 */
package com.rentenex.yougotlistings.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.rentenex.yougotlistings.Dashboard;
import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.view.CustomHeadView;

public class SettingsFragment extends Fragment {
	private static final String TAG = "SettingsFragment";
	public static final String PUSH_STATE = "push_state";
	public CheckBox mCheckNotification;
	private CustomHeadView mCustomHeadView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.settings, null);
		mCustomHeadView = (CustomHeadView) v.findViewById(R.id.customHeadView);
		mCheckNotification = (CheckBox) v.findViewById(R.id.mCheckNotification);
		// The box is set before the listener is attached, so restoring the stored value does not
		// trigger a write.
		mCheckNotification.setChecked(getPushState(getActivity()));
		setHeadView();

		mCheckNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				storePushState(getActivity());

			}
		});

		return v;
	}

	/**
	 * Reads the host activity's preferences, not those of the passed context, so the fragment must
	 * be attached when this is called.
	 */
	public SharedPreferences getPushPreferences(Context context) {
		return getActivity().getSharedPreferences("settings", android.content.Context.MODE_PRIVATE);
	}

	public void storePushState(Context context) {
		SharedPreferences prefs = getPushPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PUSH_STATE, mCheckNotification.isChecked());
		// commit writes synchronously on the calling thread, here the UI thread.
		editor.commit();
	}

	public boolean getPushState(Context context) {
		SharedPreferences prefs = getPushPreferences(context);
		boolean pushState = prefs.getBoolean(PUSH_STATE, true);
		return pushState;
	}

	private void setHeadView() {
		mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
		mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		mCustomHeadView.mTitleImageView.setText("Settings");
	}

	private void showMenu() {
		if (getActivity() != null && getActivity() instanceof Dashboard) {
			Dashboard dashboard = (Dashboard) getActivity();
			dashboard.showMenu();
		}

	}

}
