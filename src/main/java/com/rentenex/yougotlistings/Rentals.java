/*
 * Shows a paged list of rentals, fetched in one of three modes chosen by the launching intent: the
 * fields of a search form, a fixed set of ids, or no filter at all. The base list activity asks
 * getAsyncTask for one loader per page. LoadRentalPageTask runs requestPage off the UI thread,
 * stores the result in the activity's mResult, and then calls receivePage on the UI thread. If the
 * fee map is still empty on the first receivePage call, display waits for ConfigAsyncTask, which
 * loads user configuration and agent users and then replays receivePage with the same mResult.
 */
package com.rentenex.yougotlistings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentenex.yougotlistings.adapters.RentalsAdapter;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.core.DynamicListActivity;
import com.rentenex.yougotlistings.data.DataObject;
import com.rentenex.yougotlistings.data.Rental;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.tools.Tools;
import com.rentenex.yougotlistings.view.CustomHeadView;

import java.util.ArrayList;
import java.util.List;

import org.richfaces.json.JSONException;

public class Rentals extends DynamicListActivity {

	@Override
	protected int getMyContentView() {
		return R.layout.rentals;
	}

	@Override
	protected ListView getListView() {
		return (ListView) findViewById(R.id.mRentalsListView);
	}

	@Override
	protected AsyncTask<Void, Void, Void> getAsyncTask(int pageIndexOneBased) {
		// The one-based index is stored on the task so that requestPage asks for that page. Each
		// call builds a fresh task because an AsyncTask instance can be executed only once.
		LoadRentalPageTask task = new LoadRentalPageTask();
		task.mPageIndexOneBased = pageIndexOneBased;
		return task;
	}

	/**
	 * Written on the background thread by LoadRentalPageTask and read again by ConfigAsyncTask, so
	 * a deferred display uses the latest page result.
	 */
	public ConnectionManager.RentalsResult mResult;

	/**
	 * Limits ConfigAsyncTask to one launch per activity instance. Once set, receivePage always
	 * takes the display path, even if the fee map is still empty.
	 */
	private boolean mConfigRequested = false;

	/**
	 * Runs on the background thread and blocks on the network call. Every mode asks for pages of
	 * 20, which matches the 20-slot offset arithmetic in receivePage; receivePage handles both a
	 * null and an unsuccessful result.
	 */
	protected ConnectionManager.RentalsResult requestPage(int pageIndex) {
		boolean search = getIntent().getBooleanExtra("search", false);

		String[] ids = getIntent().getStringArrayExtra("ids");

		ConnectionManager.RentalsResult result;

		// Seeds the static metaSecret from stored settings when it has not been set yet, so the
		// connection manager holds the stored secret before the request.
		mSettingsManager = SettingsManager.getInstance(this);
		if (ConnectionManager.metaSecret == null) {
			ConnectionManager.metaSecret = mSettingsManager.getSecret();
		}

		// The search flag wins over ids: when both extras are present, the ids are ignored. String
		// extras that are absent arrive as null, and absent flags arrive as false.
		if (search) {
			String streetNo = getIntent().getStringExtra("searchStreetNumber");
			String streetName = getIntent().getStringExtra("searchStreetName");
			String cityNeighborhoods = getIntent().getStringExtra("searchCityNeighborhoods");
			String rentMinimum = getIntent().getStringExtra("searchRentMin");
			String rentMaximum = getIntent().getStringExtra("searchRentMax");
			String beds = getIntent().getStringExtra("searchBeds");
			String availFromDate = getIntent().getStringExtra("searchAvailableFrom");
			String availToDate = getIntent().getStringExtra("searchAvailableTo");
			String landlord = getIntent().getStringExtra("searchLandlord");
			String id = getIntent().getStringExtra("searchId");
			boolean statusOnMarket = getIntent().getBooleanExtra("searchStatusOnMarket", false);
			boolean statusPending = getIntent().getBooleanExtra("searchStatusPending", false);
			boolean statusOffMarket = getIntent().getBooleanExtra("searchStatusOffMarket", false);
			boolean sourceYgl = getIntent().getBooleanExtra("searchSourceYgl", false);
			boolean sourceShared = getIntent().getBooleanExtra("searchSourceShared", false);
			boolean sourceInternal = getIntent().getBooleanExtra("searchSourceInternal", false);
			boolean sourceMls = getIntent().getBooleanExtra("searchSourceMls", false);
			result = ConnectionManager.getInstance(this).getRentals(pageIndex, 20, null, streetNo, streetName,
					cityNeighborhoods, rentMinimum, rentMaximum, beds, availFromDate, availToDate, landlord, id,
					statusOnMarket, statusPending, statusOffMarket, sourceYgl, sourceShared, sourceInternal, sourceMls);

		} else if (ids != null) {
			// the array to string
			String ids_str = Tools.uniteStringsSkipNulls(ids, ",");

			// with the ids
			result = ConnectionManager.getInstance(this).getRentals(pageIndex, 20, ids_str, null, null, null, null,
					null, null, null, null, null, null, false, false, false, false, false, false, false);

			// no search and no ids
		} else {
			// Neither search nor ids: every filter argument is null or false.
			result = ConnectionManager.getInstance(this).getRentals(pageIndex, 20, null, null, null, null, null, null,
					null, null, null, null, null, false, false, false, false, false, false, false);
		}
		return result;
	}

	protected void receivePage(ConnectionManager.RentalsResult result) {
		// On the first arrival with no fee map, the page is not shown yet. ConfigAsyncTask calls
		// this method again with mResult, and that call falls to the else branch because
		// mConfigRequested is now true.
		if ((ApplicationYgl.feeMap == null || ApplicationYgl.feeMap.size() == 0) && !mConfigRequested) {
			mConfigRequested = true;
			ConfigAsyncTask task = new ConfigAsyncTask();
			task.execute();
		} else {
			if (result != null) {

				if (result.successful) {
					getListView().setVisibility(View.VISIBLE);
					noNetworkConnection.setVisibility(View.GONE);
					// Defaults to page 1 when meta has no pageIndex, so the results land at the
					// top of the list.
					int pageIndex = 1;
					try {
						if (result.meta != null) {
							if (!result.meta.isNull("grandtotal")) {
								// The server's grandtotal becomes the base class's full list size.
								setFullListSize(result.meta.getInt("grandtotal"));
							}
							if (!result.meta.isNull("pageIndex")) {
								pageIndex = result.meta.getInt("pageIndex");
							}
						} else {
							Tools.messageToast(this, "DEBUG: meta is null");
						}
					} catch (JSONException jsone) {

					}

					if (getListView().getAdapter() != null) {
						RentalsAdapter adapter = (RentalsAdapter) getListView().getAdapter();
						List<Object> data = adapter.getData();
						// Each page owns a fixed 20-slot window, so page 3 starts at index 40. If
						// only page 1 (20 items) is loaded, the inner loop pads indexes 20 through
						// 40 with nulls and then overwrites index 40, leaving slots 20 to 39 null
						// until page 2 arrives.
						int addToPointer = (pageIndex - 1) * 20;
						for (int i = 0; i < result.rentals.size(); i++) {
							while (data.size() <= addToPointer) {
								data.add(null);
							}
							data.set(addToPointer, result.rentals.get(i));
							addToPointer++;
						}

						if (data != null) {
							// Reached only when the list was empty and this page brought no
							// rentals, for example a search with no matches.
							if (data.size() == 0) {
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setMessage("No Rentals Found.").setPositiveButton("OK", null);
								AlertDialog alert = builder.create();
								alert.show();
							}
						}

						adapter.notifyDataSetChanged();
					} else {
						// With no adapter attached yet, the base class builds the list instead of
						// merging here.
						initListView();
					}
				} else {
					// Online with an unsuccessful result means the server side failed, so the
					// settings shortcut is hidden. When offline it is shown, so a tap on the panel
					// can open wireless settings.
					if (isConnectInternet()) {
						getListView().setVisibility(View.GONE);
						noNetworkConnection.setVisibility(View.VISIBLE);
						noNetworkPrompt.setVisibility(View.VISIBLE);
						noNetworkPrompt.setText("Server cannot be reached. Please try again later.");
						noNetworkJump.setVisibility(View.GONE);
					} else {
						getListView().setVisibility(View.GONE);
						noNetworkConnection.setVisibility(View.VISIBLE);
						noNetworkPrompt.setVisibility(View.VISIBLE);
						noNetworkPrompt.setText("No internet access. Please try again when internet restores.");
						noNetworkJump.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// A null result gets the same two-way error handling as an unsuccessful one.
				if (isConnectInternet()) {
					getListView().setVisibility(View.GONE);
					noNetworkConnection.setVisibility(View.VISIBLE);
					noNetworkPrompt.setVisibility(View.VISIBLE);
					noNetworkPrompt.setText("Server cannot be reached. Please try again later.");
					noNetworkJump.setVisibility(View.GONE);
				} else {
					getListView().setVisibility(View.GONE);
					noNetworkConnection.setVisibility(View.VISIBLE);
					noNetworkPrompt.setVisibility(View.VISIBLE);
					noNetworkPrompt.setText("No internet access. Please try again when internet restores.");
					noNetworkJump.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected DataObject getSelectedObject() {
		// Assumes the selected item is a Rental; any other type throws ClassCastException.
		return (Rental) mSelectedObject;
	}

	@Override
	protected void openDetails(DataObject object) {
		// The type check also skips the null placeholders that stand for pages not yet loaded.
		if (object instanceof Rental) {
			Rental rental = (Rental) object;
			Intent intent = new Intent(this, RentalDetails.class);
			intent.putExtra("id", rental.id);
			startActivity(intent);
			// Pairs with the push_right animations used when leaving this screen.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	protected ListAdapter getDataAdapter() {
		return new RentalsAdapter(this, new ArrayList<Object>());
	}

	@Override
	protected void setHeadView() {
		mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
		mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
		mCustomHeadView.mBackView.setImageResource(R.drawable.general_back);
		mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		mCustomHeadView.mTitleImageView.setText("Rentals");

	}

	@Override
	public void onBackPressed() {

		// The system back key finishes with the same animation as the header back button.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void findViews() {
		// get views
		noNetworkPrompt = (TextView) this.findViewById(R.id.noNetworkPrompt);
		noNetworkJump = (ImageView) this.findViewById(R.id.noNetworkJump);
		noNetworkConnection = (View) this.findViewById(R.id.noNetworkConnection);

		// set listeners
		noNetworkConnection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// if not connect internet, jump to system settings
				if (!isConnectInternet()) {
					// Taps while online do nothing, so the server-error panel never opens
					// settings.
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * True only when an active network exists and reports itself available; this says nothing
	 * about whether the server answers.
	 */
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * Each instance loads one page: doInBackground runs off the UI thread and onPostExecute runs
	 * on it.
	 */
	class LoadRentalPageTask extends AsyncTask<Void, Void, Void> {

		public int mPageIndexOneBased;

		@Override
		protected Void doInBackground(Void... urls) {
			mResult = requestPage(mPageIndexOneBased);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			receivePage(mResult);
		}
	}

	private class ConfigAsyncTask extends AsyncTask<Void, Void, Void> {

		public final int SDK_INT = Integer.valueOf(android.os.Build.VERSION.SDK).intValue();

		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before the network work, so the secret is in place when
			// doInBackground starts.
			mSettingsManager = SettingsManager.getInstance(Rentals.this);
			if (ConnectionManager.metaSecret == null) {
				ConnectionManager.metaSecret = mSettingsManager.getSecret();
			}

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Fetches configuration when either the connection manager or the stored settings has
			// a secret. Otherwise both static fields keep their earlier values.
			if (ConnectionManager.getInstance(Rentals.this).getSecret() != null) {
				ApplicationYgl.mUserConfigInfo = ConnectionManager.getInstance(Rentals.this).getUserConfigInfo();
				ApplicationYgl.mAgentUsers = ConnectionManager.getInstance(Rentals.this).getAgentUsers();
			} else if (mSettingsManager.getSecret() != null) {
				ApplicationYgl.mUserConfigInfo = ConnectionManager.getInstance(Rentals.this).getUserConfigInfo();
				ApplicationYgl.mAgentUsers = ConnectionManager.getInstance(Rentals.this).getAgentUsers();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void e) {
			// initUserConfigInfo runs only for a non-null configuration. receivePage is called
			// either way, so the waiting page is still displayed.
			if (ApplicationYgl.mUserConfigInfo != null) {

				ApplicationYgl.initUserConfigInfo();

			}
			receivePage(mResult);
		}
	}

}
