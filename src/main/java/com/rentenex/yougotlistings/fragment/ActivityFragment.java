/*
 * Shows one lead's activity history in a pull-to-refresh list, with the lead id and an optional
 * preloaded LeadActivity taken from the bundle built by create. Histories are fetched from
 * ConnectionManager.getLeadHistory either by the AsyncOperation callbacks or by a pull refresh
 * running RefreshActivitiesInfoAsyncTask. Each display path turns the histories into LeadHistory
 * items and writes them into the ActivityAdapter's data list, followed by an End marker. It then
 * merges the city, neighborhood, task, agent and rental maps into the adapter and calls
 * notifyDataSetChanged. mLeadActivity holds whichever load ran last.
 */
package com.rentenex.yougotlistings.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.adapters.ActivityAdapter;
import com.rentenex.yougotlistings.data.LeadActivity;
import com.rentenex.yougotlistings.data.LeadHistory;
import com.rentenex.yougotlistings.data.RentalAddress;
import com.rentenex.yougotlistings.data.User;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.tools.AsyncOperation;
import com.rentenex.yougotlistings.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class ActivityFragment extends Fragment implements
		AsyncOperation.AsyncOperationPartner, CustomListView.CustomListViewListener {

	private static final String TAG = "ActivityFragment";

	/**
	 * The only operation id handled by getOperationName, onOperation and onOperationCompleted.
	 */
	private final int OPERATION_GET_LEADHISTORY = 1;
	public static final String LEAD_ID = "lead_id";
	private int mLeadId;
	private int mPageNumber;
	private Handler mHandler;
	private CustomListView mActivityListView;
	private SettingsManager mSettingsManager;
	/**
	 * mDestroyed and mPaused track the lifecycle and are reported through isDestroyed and
	 * isPaused.
	 */
	private boolean mDestroyed;
	private boolean mPaused;
	/**
	 * True only between onRefresh and onLoad. While it is set, showActivities clears the adapter
	 * data before adding; otherwise it appends.
	 */
	private boolean readyToRefreshActivity = false;
	public static final String ARG_PAGE = "page";
	private LeadActivity mLeadActivity;
	public static final String LEAD_ACTIVITY = "leadactivity";
	/**
	 * Scratch list rebuilt from mLeadActivity.histories on each display. It is created in
	 * onCreateView, so that method must run before any display path.
	 */
	private ArrayList<LeadHistory> mLeadHistories;
	ListAdapter adapter ; 

	/**
	 * Packs the arguments that onCreate reads back. leadActivity may be null, in which case
	 * onResume shows nothing until a load sets it.
	 */
	public static ActivityFragment create(int pageNumber, int leadId,
			LeadActivity leadActivity) {
		ActivityFragment mActivityPageFragment = new ActivityFragment();
		Bundle args = new Bundle();
		args.putInt(LEAD_ID, leadId);
		args.putInt(ARG_PAGE, pageNumber);
		args.putSerializable(LEAD_ACTIVITY, leadActivity);
		mActivityPageFragment.setArguments(args);
		return mActivityPageFragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the preloaded LeadActivity, so onResume can fill the list without a network
		// call.
		mLeadId = getArguments().getInt(LEAD_ID);
		mPageNumber = getArguments().getInt(ARG_PAGE);
		mLeadActivity = (LeadActivity) getArguments().getSerializable(LEAD_ACTIVITY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.activity_slide_page, container, false);
		Log.i(TAG, "onCreateView");
		mHandler = new Handler();
		mSettingsManager = SettingsManager.getInstance(getActivity());
		mActivityListView = (CustomListView) rootView
				.findViewById(R.id.mActivityPageListView);
		// The list starts with an empty adapter, which the display paths fill in place through
		// getData and the map getters rather than replacing it.
		adapter = getDataAdapter();
		mActivityListView.setPullLoadEnable(true);
		mActivityListView.setAdapter(adapter);
		mActivityListView.setCustomListViewListener(this);

		mLeadHistories = new ArrayList<LeadHistory>();
	
		return rootView;
	}
	
	/**
	 * Returns an ActivityAdapter over a new empty list, which showActivities and onResume later
	 * fill in place.
	 */
	public ListAdapter getDataAdapter(){
		return new ActivityAdapter(getActivity(),
				new ArrayList<Object>(), null, null, null, null, null);

	}

	/**
	 * Returns the host activity, which is null while the fragment is not attached.
	 */
	public Context getContext() {
		return getActivity();
	}

	@Override
	public String getOperationName(int operationId) {
		// Gives the loading text for the history operation and null for any other id.
		String operationName = null;
		switch (operationId) {
		case OPERATION_GET_LEADHISTORY:
			operationName = getString(R.string.loading);
			break;
		}
		return operationName;
	}

	@Override
	public boolean isDestroyed() {

		return mDestroyed;
	}

	@Override
	public boolean isPaused() {

		return mPaused;
	}

	@Override
	public void onOperation(int operationId) {
		User u = mSettingsManager.getUser();
		switch (operationId) {
		case OPERATION_GET_LEADHISTORY:
			// Cleared first, so a lead id of 0 leaves it null and onOperationCompleted then leaves
			// the list as it is. A missing user or user id is sent as an empty string.
			mLeadActivity = null;
			if (mLeadId != 0) {
				mLeadActivity = ConnectionManager.getInstance(getActivity())
						.getLeadHistory(
								(u == null || u.id == null) ? "" : u.id,
								String.valueOf(mLeadId));
			}
			break;
		}

	}

	@Override
	public void onOperationCompleted(int operationId) {
		switch (operationId) {
		case OPERATION_GET_LEADHISTORY:
			// Nothing changes on screen when the fetch gave null or an empty histories array. The
			// loop here fills mLeadHistories, and showActivities then rebuilds it from the same
			// array.
			if (mLeadActivity != null) {
				if (mLeadActivity.histories != null
						&& mLeadActivity.histories.length() > 0) {

					mLeadHistories.clear();
					for (int j = 0; j < mLeadActivity.histories.length(); j++) {
						// A history entry that is not an object is logged and skipped, so
						// mLeadHistories can hold fewer items than the array.
						try {
							mLeadHistories.add(new LeadHistory(
									mLeadActivity.histories.getJSONObject(j)));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					showActivities();
				}
			}
		}

	}

	/**
	 * Writes mLeadActivity into the adapter in place. It needs onCreateView to have run, since it
	 * reads mActivityListView and mLeadHistories.
	 */
	private void showActivities() {
		
		if (mLeadActivity != null) {
			if (mLeadActivity.histories != null
					&& mLeadActivity.histories.length() > 0) {

				mLeadHistories.clear();
				for (int j = 0; j < mLeadActivity.histories.length(); j++) {
					try {
						mLeadHistories.add(new LeadHistory(
								mLeadActivity.histories.getJSONObject(j)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// The cast assumes the list view wraps the adapter set in onCreateView in a
				// HeaderViewListAdapter. getWrappedAdapter returns that ActivityAdapter, whose
				// data list and maps are edited directly.
				ActivityAdapter activityAdapter =(ActivityAdapter)((HeaderViewListAdapter)mActivityListView.getAdapter()).getWrappedAdapter();
		
				List<Object> data = activityAdapter.getData();

				HashMap<String, String> cities = activityAdapter.getCities();
				HashMap<String, String> neighborhoods = activityAdapter
						.getNeighborhoods();
				HashMap<String, String> tasks = activityAdapter.getTasks();
				HashMap<String, String> agents = activityAdapter.getAgents();
				HashMap<String, RentalAddress> rentals = activityAdapter
						.getRentals();

				// Without a pending pull refresh, new items go after the existing ones. For
				// example, 2 entries already shown plus 3 histories gives 5, and the End marker
				// makes 6.
				if(readyToRefreshActivity){
					data.clear();
				}		
				for (int i = 0; i < mLeadHistories.size(); i++) {
					data.add(mLeadHistories.get(i));
				}

			
				// Added only when the list holds something, so an empty list has no closing entry.
				if (data.size() > 0) {
					Log.i(TAG, "addLastData");
					// marker entry closing the list
					data.add(new LeadHistory(null, null, null, null,
							"End", null, null, null, null));
				}
				
	
				// Lookup maps are merged, not replaced: put overwrites keys that come again, and
				// keys from earlier loads remain. Values are stored as the string form of each
				// JSON value.
				if (mLeadActivity.cities != null) {
					Iterator<String> keys = mLeadActivity.cities.keys();
					while (keys.hasNext()) {
						try {
							String key = keys.next();
							String value = mLeadActivity.cities.get(key)
									.toString();
							cities.put(key, value);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				if (mLeadActivity.neighborhoods != null) {
					Iterator<String> keys = mLeadActivity.neighborhoods.keys();
					while (keys.hasNext()) {
						try {
							String key = keys.next();
							String value = mLeadActivity.neighborhoods.get(key)
									.toString();
							neighborhoods.put(key, value);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				if (mLeadActivity.tasks != null) {
					Iterator<String> keys = mLeadActivity.tasks.keys();
					while (keys.hasNext()) {
						try {
							String key = keys.next();
							String value = mLeadActivity.tasks.get(key)
									.toString();
							tasks.put(key, value);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				if (mLeadActivity.agents != null) {
					Iterator<String> keys = mLeadActivity.agents.keys();
					while (keys.hasNext()) {
						try {
							String key = keys.next();
							String value = mLeadActivity.agents.get(key)
									.toString();
							agents.put(key, value);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				// Rentals are stored as RentalAddress objects built from each JSON object value
				// rather than as strings.
				if (mLeadActivity.rentals != null) {
					Iterator<String> keys = mLeadActivity.rentals.keys();
					while (keys.hasNext()) {
						try {
							String key = keys.next();
							RentalAddress value = new RentalAddress(
									(JSONObject) mLeadActivity.rentals.get(key));
							rentals.put(key, value);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				// Tells the list to redraw after the in-place edits; without it the new rows would
				// not appear.
				activityAdapter.notifyDataSetChanged();

			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mPaused = false;
		Log.i(TAG, "onResume");
		// Does the same work as showActivities but always clears the data first. Each resume
		// therefore rebuilds the list from the last mLeadActivity, which on the first resume is
		// the one from the arguments.
		if (mLeadActivity != null) {
			if (mLeadActivity.histories != null
					&& mLeadActivity.histories.length() > 0) {

				mLeadHistories.clear();
				for (int j = 0; j < mLeadActivity.histories.length(); j++) {
					try {
						mLeadHistories.add(new LeadHistory(
								mLeadActivity.histories.getJSONObject(j)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			
				ActivityAdapter activityAdapter =(ActivityAdapter)((HeaderViewListAdapter)mActivityListView.getAdapter()).getWrappedAdapter();
				
				
				List<Object> data = activityAdapter.getData();
				
				HashMap<String, String> cities = activityAdapter.getCities();
				HashMap<String, String> neighborhoods = activityAdapter
						.getNeighborhoods();
				HashMap<String, String> tasks = activityAdapter.getTasks();
				HashMap<String, String> agents = activityAdapter.getAgents();
				HashMap<String, RentalAddress> rentals = activityAdapter
						.getRentals();

				// Unlike showActivities, the clear here is unconditional, so resuming does not
				// append the same histories again.
				data.clear();

				for (int i = 0; i < mLeadHistories.size(); i++) {
					data.add(mLeadHistories.get(i));
				}

				if (data.size() > 0) {
					Log.i(TAG, "onResume + lastData");
					// marker entry closing the list
					data.add(new LeadHistory(null, null, null, null,
							"End", null, null, null, null));
				}

				if (mLeadActivity.cities != null) {
					Iterator<String> keys = mLeadActivity.cities.keys();
					while (keys.hasNext()) {
						try {
							String key = keys.next();
							String value = mLeadActivity.cities.get(key)
									.toString();
							cities.put(key, value);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				if (mLeadActivity.neighborhoods != null) {
					Iterator<String> keys = mLeadActivity.neighborhoods.keys();
					while (keys.hasNext()) {
						try {
							String key = keys.next();
							String value = mLeadActivity.neighborhoods.get(key)
									.toString();
							neighborhoods.put(key, value);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				if (mLeadActivity.tasks != null) {
					Iterator<String> keys = mLeadActivity.tasks.keys();
					while (keys.hasNext()) {
						try {
							String key = keys.next();
							String value = mLeadActivity.tasks.get(key)
									.toString();
							tasks.put(key, value);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				if (mLeadActivity.agents != null) {
					Iterator<String> keys = mLeadActivity.agents.keys();
					while (keys.hasNext()) {
						try {
							String key = keys.next();
							String value = mLeadActivity.agents.get(key)
									.toString();
							agents.put(key, value);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				if (mLeadActivity.rentals != null) {
					Iterator<String> keys = mLeadActivity.rentals.keys();
					while (keys.hasNext()) {
						try {
							String key = keys.next();
							RentalAddress value = new RentalAddress(
									(JSONObject) mLeadActivity.rentals.get(key));
							rentals.put(key, value);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				activityAdapter.notifyDataSetChanged();

			}

		}

	}

	@Override
	public void onPause() {
		super.onPause();

		mPaused = true;

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		mDestroyed = true;
	}

	private void refreshActivities() {
		new RefreshActivitiesInfoAsyncTask().execute();
	}

	/**
	 * doInBackground writes mLeadActivity off the main thread, and onPostExecute then shows it and
	 * ends the refresh on the main thread. Unlike onOperation, it does not skip a lead id of 0.
	 */
	class RefreshActivitiesInfoAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			User u = mSettingsManager.getUser();
			mLeadActivity = ConnectionManager.getInstance(getActivity())
					.getLeadHistory(
							(u == null || u.id == null) ? "" : u.id,
							String.valueOf(mLeadId));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			showActivities();
			onLoad();
		}
	}

	@Override
	public void onRefresh() {
		// Set before the task starts, so the following showActivities replaces the list instead of
		// appending.
		readyToRefreshActivity = true;
		refreshActivities();

	}

	/**
	 * History is fetched without paging, so a load-more request is ended at once, marked as having
	 * no more data and the footer hidden.
	 */
	@Override
	public void onLoadMore() {

		mActivityListView.stopLoadMore(false);
		mActivityListView.setNoMoreData(true);
		mActivityListView.goneFootView(true);
	}

	/**
	 * Ends the pull refresh state and clears readyToRefreshActivity so later displays append
	 * again.
	 */
	private void onLoad() {

		mActivityListView.stopRefresh();
		readyToRefreshActivity = false;
		mActivityListView.stopLoadMore(false);

	}

}
