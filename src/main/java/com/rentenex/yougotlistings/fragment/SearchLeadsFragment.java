/*
 * Lead search screen: a form with name, phone, email, id and status that opens the Leads list in
 * search mode. Header buttons open the Dashboard menu and the PushedLeads feed, and also the
 * EditLead screen for users allowed to add leads. The status spinner is filled from the cached
 * ApplicationYgl.leadStatusListForSearchLead. When that list is null or empty, ConfigAsyncTask
 * fetches user config and agent users into ApplicationYgl static fields, then fills the spinner if
 * the list has entries by then. Each startActivity call is followed by the push-left transition.
 */
package com.rentenex.yougotlistings.fragment;

import android.app.ProgressDialog;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentenex.yougotlistings.Dashboard;
import com.rentenex.yougotlistings.EditLead;
import com.rentenex.yougotlistings.Leads;
import com.rentenex.yougotlistings.PushedLeads;
import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.manager.SpinnerController;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.CustomProgressDialog;

import org.apache.http.NameValuePair;

public class SearchLeadsFragment extends Fragment {
	/**
	 * Log tag used by the background task.
	 */
	private static final String TAG = "SearchLeadsFragment";
	public CustomHeadView mCustomHeadView;
	public TextView mName;
	public TextView mPhone;
	public TextView mEmail;
	public TextView mLeadId;
	public Spinner mLeadStatus;
	public Button mSearchLeadsBtn;

	private SettingsManager mSettingsManager;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_leads, null);

		// setHeadView reads the current user's canAddLead flag through this manager, so it must be
		// set before setHeadView runs.
		mSettingsManager = SettingsManager.getInstance(getActivity());

		mName = (TextView) v.findViewById(R.id.leadName);
		mPhone = (TextView) v.findViewById(R.id.leadPhone);
		mEmail = (TextView) v.findViewById(R.id.leadEmail);
		mLeadId = (TextView) v.findViewById(R.id.leadId);
		mLeadStatus = (Spinner) v.findViewById(R.id.mSearchLeadStatus);
		mSearchLeadsBtn = (Button) v.findViewById(R.id.mSearchLeadsBtn);
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLight.ttf");
		mSearchLeadsBtn.setTypeface(face);

		mSearchLeadsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchClick(v);
			}
		});

		mCustomHeadView = (CustomHeadView) v.findViewById(R.id.customHeadView);
		setHeadView();

		// A null list and an empty list both start the fetch; only a list with entries fills the
		// spinner directly.
		if (ApplicationYgl.leadStatusListForSearchLead == null) {
			new ConfigAsyncTask().execute();
		} else if (ApplicationYgl.leadStatusListForSearchLead.size() == 0) {
			new ConfigAsyncTask().execute();
		} else {
			SpinnerController.initLeadStatusSpinner(getActivity(), mLeadStatus, ApplicationYgl.leadStatusListForSearchLead);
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
		mCustomHeadView.mTitleImageView.setText("Search Leads");
		// The search view is styled and positioned but left INVISIBLE; its click handler opens the
		// pushed-lead feed.
		mCustomHeadView.mSearchEditView.setBackgroundResource(R.drawable.general_dynamic);
		mCustomHeadView.mSearchEditView.setVisibility(View.INVISIBLE);
		// Places the search view to the left of the add button, with a top margin taken from
		// dimension resources. These params replace whatever layout params the view had from XML.
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		lp4.addRule(RelativeLayout.LEFT_OF, mCustomHeadView.mAddDeleteCameraView.getId());
		lp4.setMargins(0, getActivity().getResources().getDimensionPixelSize(R.dimen.headview_dynamic_topmargin), 0, 0);
		mCustomHeadView.mSearchEditView.setLayoutParams(lp4);

		mCustomHeadView.mSearchEditView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchLeadFeeds();
			}
		});

		// The add button's visibility follows the user's canAddLead flag, while its image and
		// click handler are set in either case.
		if (mSettingsManager.getUser().canAddLead) {
			mCustomHeadView.mAddDeleteCameraView.setVisibility(View.VISIBLE);
		} else {
			mCustomHeadView.mAddDeleteCameraView.setVisibility(View.GONE);
		}

		mCustomHeadView.mAddDeleteCameraView.setImageResource(R.drawable.general_add);
		mCustomHeadView.mAddDeleteCameraView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addLead();
			}
		});

	}

	private void addLead() {
		Intent intent = new Intent(getActivity(), EditLead.class);
		startActivity(intent);
		// overridePendingTransition is called right after startActivity so that the animation
		// applies to this transition.
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Public and takes the clicked View, matching an onClick handler signature; it only forwards
	 * to startSearch.
	 */
	public void onSearchClick(View v) {
		startSearch();
	}

	private void startSearch() {
		// Leads is started with search=true and the raw text of each field, so empty fields are
		// sent as "".
		Intent intent = new Intent(getActivity(), Leads.class);

		intent.putExtra("search", true);
		intent.putExtra("searchName", mName.getText().toString());
		intent.putExtra("searchPhone", mPhone.getText().toString());
		intent.putExtra("searchEmail", mEmail.getText().toString());
		intent.putExtra("searchId", mLeadId.getText().toString());
		// An unfilled status spinner sends no status, like the blank choice.
		NameValuePair selectedStatus = (NameValuePair) mLeadStatus.getSelectedItem();
		intent.putExtra("status", selectedStatus != null ? selectedStatus.getName() : null);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Only a Dashboard host can open the side menu. In any other activity, or when detached, the
	 * back button does nothing.
	 */
	private void showMenu() {
		if (getActivity() != null && getActivity() instanceof Dashboard) {
			Dashboard dashboard = (Dashboard) getActivity();
			dashboard.showMenu();
		}

	}

	private void searchLeadFeeds() {
		Intent intent = new Intent(getActivity(), PushedLeads.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Background fetch of user configuration and agent users into ApplicationYgl static fields. A
	 * non-cancelable ProgressDialog is shown on API 11 and up, and a CustomProgressDialog is
	 * created on older levels.
	 */
	private class ConfigAsyncTask extends AsyncTask<Void, Void, Void> {
		private CustomProgressDialog mDialogLoading;
		private ProgressDialog mDialogLoggingIn;
		public final int SDK_INT = Integer.valueOf(android.os.Build.VERSION.SDK);

		@Override
		protected void onPreExecute() {
			mSettingsManager = SettingsManager.getInstance(getActivity());
			// Copies the stored secret into the static ConnectionManager.metaSecret once, before
			// the background requests run.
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
			// Both branches make the same two requests. Nothing is fetched when neither the
			// connection manager nor the stored settings has a secret.
			if (ConnectionManager.getInstance(getActivity()).getSecret() != null) {

				ApplicationYgl.mUserConfigInfo = ConnectionManager.getInstance(getActivity()).getUserConfigInfo();
				ApplicationYgl.mAgentUsers = ConnectionManager.getInstance(getActivity()).getAgentUsers();
			} else if (mSettingsManager.getSecret() != null) {
				Log.i(TAG, "mSettingsManager.getSecret() != null");
				ApplicationYgl.mUserConfigInfo = ConnectionManager.getInstance(getActivity()).getUserConfigInfo();
				ApplicationYgl.mAgentUsers = ConnectionManager.getInstance(getActivity()).getAgentUsers();
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			// Exceptions from dismiss are ignored so the config init and the spinner fill below
			// still run.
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
			// initUserConfigInfo runs only when a config arrived, and the status list is checked
			// after it. If the list is still null or empty, the spinner is left unfilled.
			if (ApplicationYgl.mUserConfigInfo != null) {
				ApplicationYgl.initUserConfigInfo();
			}
			if (ApplicationYgl.leadStatusListForSearchLead != null && ApplicationYgl.leadStatusListForSearchLead.size() != 0) {
				SpinnerController.initLeadStatusSpinner(getActivity(), mLeadStatus, ApplicationYgl.leadStatusListForSearchLead);
			}
		}
	}
}
