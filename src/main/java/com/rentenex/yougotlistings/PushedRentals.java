/*
 * Shows a paged, pull-to-refresh list of agency feed items of types RS, UP and BP, and opens the
 * matching rental screens when a row is tapped. Items are fetched 20 at a time through
 * ConnectionManager. Background tasks store each response in mAgencyFeeds and pass it to
 * showAgencyFeeds, which appends or replaces rows in the AgencyFeedsAdapter and caches the
 * landlord, rental and building objects each row refers to. Those tasks, the pull and touch
 * handlers and onLoad share the refresh and paging flags and the loadingTime cursor; onLoad resets
 * the flags after every refresh or page. A broadcast receiver registered in isRefresh lets another
 * screen start a touch refresh, and onDestroy unregisters it.
 */
package com.rentenex.yougotlistings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rentenex.yougotlistings.adapters.AgencyFeedsAdapter;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.core.PushedListActivity;
import com.rentenex.yougotlistings.data.AgencyFeed;
import com.rentenex.yougotlistings.data.AgencyFeeds;
import com.rentenex.yougotlistings.data.AgencyLandlord;
import com.rentenex.yougotlistings.data.AgencyRental;
import com.rentenex.yougotlistings.data.AgencyRentalBuildings;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.CustomListView;
import com.rentenex.yougotlistings.view.CustomPopupWindow;
import com.rentenex.yougotlistings.view.CustomProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.richfaces.json.JSONException;

public class PushedRentals extends PushedListActivity {

	/**
	 * Empty-state views: noRental is shown when a fetch returns no feeds and the list is still
	 * empty, and addAListing is shown with it only when the user may add rentals.
	 */
	private TextView noRental, addAListing; 
	public ImageView noNetworkJump;
	public TextView noNetworkPrompt;
	/**
	 * Error panel shown when a fetch returns nothing. noNetworkPrompt carries the message, and
	 * noNetworkJump is visible only while the device is offline, when tapping the panel leads to
	 * the wireless settings.
	 */
	public View noNetworkConnection;
	
	/**
	 * Chooser popup, built anew for each tapped RS row that has more than one non-empty id group;
	 * itemsOnClick dismisses it.
	 */
	public CustomPopupWindow menuWindow;
	
	/**
	 * Rental ids of the last tapped RS row. idsList holds all of them in on-market, pending,
	 * off-market order, and the other three lists hold one group each for the popup handlers to
	 * read later.
	 */
	ArrayList<String> idsList;
	ArrayList<String> idsListOnMarket;
	ArrayList<String> idsListPending;
	ArrayList<String> idsListOffMarket;
	
	/**
	 * Latest paged response, written in a task's doInBackground and read in its onPostExecute on
	 * the UI thread; null means the fetch returned nothing.
	 */
	private AgencyFeeds mAgencyFeeds;
	/**
	 * Newest page fetched by RefreshAgencyFeedsAsyncTask, used only to compare its first entry
	 * with the top row shown.
	 */
	private AgencyFeeds newAgencyFeeds;
	
	List<AgencyFeed> agencyFeedData = new ArrayList<AgencyFeed>();
	
	private AgencyFeed newAgencyFeed;
	
	/**
	 * The cancel-reminder action is broadcast when a pull refresh starts; the second-click action
	 * triggers onTouchRefresh once isRefresh has registered the receiver.
	 */
	public static final String BORADCAST_ACTION_RENTALS_CANCEL_REMINDER = "com.rentenex.yougotlistings.rentals.cancel.reminder";
	public static final String BORADCAST_ACTION_RENTALS_SECOND_CLICK = "com.rentenex.yougotlistings.rentals.second.click";
	
	@Override
	protected int getMyContentView() {
		return R.layout.pushed_rentals;
	}

	@Override
	protected CustomListView getListView() {
		return (CustomListView) findViewById(R.id.mPushedRentalsListView);
	}

	@Override
	protected void getPushedData() {
		// Initial load: while the adapter is empty, the task requests the first page with no
		// cursor.
		new LoadAgencyFeedsAsyncTask().execute();
	}

	/**
	 * Renders a response into the list or into the empty or error views. A null response is
	 * treated as a failed fetch. A response with no feeds shows the empty state only if the
	 * adapter holds nothing yet, so a final empty page keeps the rows already shown. Otherwise
	 * rows are appended, or on a refresh the old rows are replaced, and the lookups for every row
	 * are rebuilt into the adapter's maps.
	 */
	private void showAgencyFeeds(AgencyFeeds agencyFeeds) {
		if (agencyFeeds != null) {
			noNetworkConnection.setVisibility(View.GONE);
			noRental.setVisibility(View.GONE);
			addAListing.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
			if (agencyFeeds.feeds != null && agencyFeeds.feeds.length() > 0) {
				// The list's adapter is a HeaderViewListAdapter wrapping the AgencyFeedsAdapter.
				// data and the maps below are that adapter's own instances, so changes here alter
				// what it renders.
				AgencyFeedsAdapter adapter = (AgencyFeedsAdapter) ((HeaderViewListAdapter) getListView()
						.getAdapter()).getWrappedAdapter();
				List<Object> data = adapter.getData();
				HashMap<String, AgencyLandlord> agencyLandlord = adapter.getAgencyLandlord();
				HashMap<String, AgencyRental> agencyRental = adapter.getAgencyRental();
				HashMap<String, String> mCurrentTime = adapter.getLoadingTime();
				HashMap<String, AgencyRentalBuildings> mAgencyRentalBuildings = adapter.getAgencyRentalBuildings();
				HashMap<String, Integer> mRefreshNum = adapter.getRefreshNum();
				AgencyFeed localTemp = null;
				
				// A refresh replaces the whole list. The old top row is kept first so the count
				// below can tell how many new rows are newer than it.
				if (readyToRefresh) {
					if (data != null && data.size() > 0) {
						localTemp = (AgencyFeed) data.get(0);
					}
					data.clear();
				}
				
				// A row whose JSON cannot be read is logged and skipped, so data can gain fewer
				// entries than feeds holds.
				for (int i = 0; i < agencyFeeds.feeds.length(); i++) {
					try {
						data.add(new AgencyFeed(agencyFeeds.feeds
								.getJSONObject(i)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// refreshNum counts the rows dated after the old top row. For example, an old top
				// of 12:00:00 and new rows at 12:05:00, 12:02:00 and 11:58:00 give 2. With no
				// earlier rows, localTemp is null and the count stays 0; a date that fails to
				// parse is not counted.
				if (readyToRefresh) {
					int refreshNum = 0;
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					for (int j = 0; j < data.size(); j++) {
						AgencyFeed newTemp = (AgencyFeed) data.get(j);
						if (localTemp != null) {
							try {
								Date oldDate = formatter.parse(localTemp.date);
								Date newDate = formatter.parse(newTemp.date);
								if (oldDate.getTime() < newDate.getTime()) {
									refreshNum++;
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
					
					mRefreshNum.put("refreshNum", refreshNum);
				}
				
				// The first loading time is stored once, and later calls keep it.
				if (mCurrentTime.get("loadingTime") == null) {
					mCurrentTime.put("loadingTime", loadingTime);
				}
				// The first row's date is published to ApplicationYgl.rentalRefreshTime.
				if (data.size() > 0) {
					ApplicationYgl.rentalRefreshTime = ((AgencyFeed) data.get(0)).date;
				}
				// Each row's landlord, rental and building ids are looked up in the response's
				// keyed objects and cached in the adapter's maps. Each lookup has its own try, so
				// a JSONException from one leaves the others in place. The loop covers every row,
				// including rows from earlier pages, whose cached entries are only replaced when
				// the current response holds the same id.
				AgencyFeed temp;
				for (int i = 0; i < data.size(); i++) {
					temp = (AgencyFeed) data.get(i);
					if (temp != null) {
						try {
							if (agencyFeeds.landlords != null) {
								if (temp.landlordId != null) {
									agencyLandlord.put(temp.landlordId, new AgencyLandlord(agencyFeeds.landlords.getJSONObject(temp.landlordId)));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							if (agencyFeeds.rentals != null) {
								if (temp.rentalId != null) {
									agencyRental.put(temp.rentalId, new AgencyRental(agencyFeeds.rentals.getJSONObject(temp.rentalId)));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							if (agencyFeeds.rentalBuildings != null) {
								if (temp.buildingId != null) {
									mAgencyRentalBuildings.put(temp.buildingId, new AgencyRentalBuildings(agencyFeeds.rentalBuildings.getJSONObject(temp.buildingId)));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				if (readyToRefresh) {
					adapter.notifyDataSetChanged();
					// A touch-triggered refresh jumps to position 1, the first row after the
					// list's header.
					if (readyToRefreshByTouch) {
						getListView().setSelection(1);
					}
				} else{
					adapter.notifyDataSetChanged();
				}
			} else {
				AgencyFeedsAdapter adapter = (AgencyFeedsAdapter) ((HeaderViewListAdapter) getListView()
						.getAdapter()).getWrappedAdapter();
				List<Object> data = adapter.getData();
				if (data != null && data.size() > 0) {
				
				} else {
					noRental.setVisibility(View.VISIBLE);
					if (mSettingsManager.getUser().canAddRental) {
						addAListing.setVisibility(View.VISIBLE);
					} else {
						addAListing.setVisibility(View.GONE);
					}
					getListView().setVisibility(View.GONE);					
				}				
			}
		} else {
			getListView().setVisibility(View.GONE);
			if (isConnectInternet()) {
				noNetworkConnection.setVisibility(View.VISIBLE);
				noNetworkPrompt.setVisibility(View.VISIBLE);
				noNetworkPrompt
						.setText("Server cannot be reached. Please try again later.");
				noNetworkJump.setVisibility(View.GONE);
			} else {
				noNetworkConnection.setVisibility(View.VISIBLE);
				noNetworkPrompt.setVisibility(View.VISIBLE);
				noNetworkPrompt
						.setText("No internet access. Please try again when internet restores.");
				noNetworkJump.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void setHeadView() {
		// Sets up the title bar with a back arrow that closes the screen with a slide-right
		// animation.
		mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);

		mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
		mCustomHeadView.mBackView.setImageResource(R.drawable.general_back);
		mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PushedRentals.this.finish();
				PushedRentals.this
						.overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
			}
		});
		 mCustomHeadView.mTitleImageView.setText("Rentals");
	}

	@Override
	protected void initListView() {
		// mHandler is created here, so postDelay can only be used after the list is set up.
		mHandler = new Handler();
		ListAdapter adapter = getDataAdapter();

		// This activity is its own CustomListView listener and receives onRefresh and onLoadMore.
		getListView().setPullLoadEnable(true);
		getListView().setAdapter(adapter);
		getListView().setCustomListViewListener(this);
		getListView().setClickable(true);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts the header row, so it is resolved through the wrapping adapter
				// that the list passes as parent.
				openDetails(getAgencyFeedAtPos(parent, position));
			}
		});
	}

	/**
	 * Starts with an empty row list and null for the other constructor arguments; showAgencyFeeds
	 * fills the data and maps later.
	 */
	public ListAdapter getDataAdapter() {
		return new AgencyFeedsAdapter(this, new ArrayList<Object>(), null, null, null, null, null);
	}

	/**
	 * Returns null when the item at position is not an AgencyFeed, such as a header or footer row;
	 * openDetails then does nothing.
	 */
	protected AgencyFeed getAgencyFeedAtPos(AdapterView<?> parent, int position) {
		Object object = ((Adapter) parent.getAdapter()).getItem(position);
		AgencyFeed agencyFeed = null;
		if (object instanceof AgencyFeed) {
			agencyFeed = (AgencyFeed) object;
		}
		return agencyFeed;
	}
	
	/**
	 * Opens a screen for the tapped row based on its type. RS rows open a list of rentals, UP rows
	 * open the details of one rental, and BP rows open a street search for the row's building. Any
	 * other type, or a null row or type, is ignored.
	 */
	private void openDetails(AgencyFeed agencyFeed) {
		if (agencyFeed != null && agencyFeed.type != null) {
			if (agencyFeed.type.equals("RS")) {
				idsListOnMarket = new ArrayList<String>();
				idsListPending = new ArrayList<String>();
				idsListOffMarket = new ArrayList<String>();
				idsList = new ArrayList<String>();
				// totalType counts how many of the three id groups are non-empty, which decides
				// between opening the list at once and offering the chooser.
				int totalType = 0;
				menuWindow = new CustomPopupWindow(PushedRentals.this,
						itemsOnClick);
				
				// Each id is added to its group list and to idsList; an id that cannot be read is
				// logged and skipped.
				if (agencyFeed.OnMarketRentalIds.length() > 0) {
					for (int i = 0; i < agencyFeed.OnMarketRentalIds.length(); i++) {
						try {
							idsListOnMarket.add(agencyFeed.OnMarketRentalIds
									.getString(i));
							idsList.add(agencyFeed.OnMarketRentalIds
									.getString(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					totalType++;
				}
				
				if (agencyFeed.PendingRentalIds.length() > 0) {
					for (int i = 0; i < agencyFeed.PendingRentalIds.length(); i++) {
						try {
							idsListPending.add(agencyFeed.PendingRentalIds
									.getString(i));
							idsList.add(agencyFeed.PendingRentalIds
									.getString(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					totalType++;
				}
				
				if (agencyFeed.OffMarketRentalIds.length() > 0) {
					for (int i = 0; i < agencyFeed.OffMarketRentalIds.length(); i++) {
						try {
							idsListOffMarket.add(agencyFeed.OffMarketRentalIds
									.getString(i));
							idsList.add(agencyFeed.OffMarketRentalIds
									.getString(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					totalType++;
				}
				for (int i = 0; i < idsList.size(); i++) {
					Log.i("idsList", idsList.get(i));
				}
				// With one non-empty group, idsList equals that group, so Rentals opens with it
				// directly. For example, two on-market ids and no others give totalType 1 and an
				// ids array of length 2.
				if (totalType == 1) {
					String[] ids = new String[idsList.size()];
					for (int i = 0; i < idsList.size(); i++) {
						ids[i] = idsList.get(i);
					}
					Intent intent = new Intent(PushedRentals.this,
							Rentals.class);
					intent.putExtra("search", false);
					intent.putExtra("ids", ids);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					// With two or more groups, the popup hides the buttons of the empty groups;
					// for example, on-market and pending ids with no off-market ids hide
					// btn_Rented.
					if (agencyFeed.OnMarketRentalIds.length() <= 0) {
						menuWindow.btn_NewListings.setVisibility(View.GONE);
					}
					
					if (agencyFeed.PendingRentalIds.length() <= 0) {
						menuWindow.btn_Pending.setVisibility(View.GONE);
					}
					
					if (agencyFeed.OffMarketRentalIds.length() <= 0) {
						menuWindow.btn_Rented.setVisibility(View.GONE);
					}
					menuWindow.showAtLocation(
							(View) findViewById(R.id.pushedRentals),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
			
			if (agencyFeed.type.equals("UP")) {
				Intent intent = new Intent(PushedRentals.this,
						RentalDetails.class);
				intent.putExtra("id", agencyFeed.rentalId);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			
			// BP rows need the building cached by showAgencyFeeds; without it the tap returns
			// without opening anything.
			if (agencyFeed.type.equals("BP")) {
				AgencyFeedsAdapter adapter = (AgencyFeedsAdapter) ((HeaderViewListAdapter) getListView()
						.getAdapter()).getWrappedAdapter();
				HashMap<String, AgencyRentalBuildings> agencyRentalBuildings = adapter.getAgencyRentalBuildings();
				if (agencyRentalBuildings.get(agencyFeed.buildingId) == null) {
					return;
				}
				Intent intent = new Intent(PushedRentals.this,
						Rentals.class);
				intent.putExtra("search", true);
				// The street number is always passed; the street name and city are added only when
				// present.
				intent.putExtra("searchStreetNumber", agencyRentalBuildings.get(agencyFeed.buildingId).streetNumber);
				if (agencyRentalBuildings.get(agencyFeed.buildingId).streetName != null) {
					intent.putExtra("searchStreetName", agencyRentalBuildings.get(agencyFeed.buildingId).streetName);
				}
				if (agencyRentalBuildings.get(agencyFeed.buildingId).city != null) {
					intent.putExtra("searchCityNeighborhoods", agencyRentalBuildings.get(agencyFeed.buildingId).city);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}
	}

	@Override
	protected void downloadMoreFeeds() {
		// Both pull refresh and paging run this task; readyToRefresh decides which request it
		// makes.
		new LoadMoreAgencyFeedsAsyncTask().execute();
	}

	@Override
	protected void reloadFeeds() {

	}
	
	/**
	 * Dismisses the popup, then opens Rentals with the id group of the chosen button. The groups
	 * are the ones stored by the last RS tap in openDetails.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_new_listings:
				openDetailsNewListings();
				break;
			case R.id.btn_pending:
				openDetailsPending();
				break;
			case R.id.btn_rented:
				openDetailsRented();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Opens Rentals with the on-market ids of the last RS row, passed as a String array with
	 * search off. The two methods below do the same for the pending and off-market groups.
	 */
	private void openDetailsNewListings() {
		String[] ids = new String[idsListOnMarket.size()];
		for (int i = 0; i < idsListOnMarket.size(); i++) {
			ids[i] = idsListOnMarket.get(i);
		}
		Intent intent = new Intent(PushedRentals.this,
				Rentals.class);
		intent.putExtra("search", false);
		intent.putExtra("ids", ids);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
	
	private void openDetailsPending() {
		String[] ids = new String[idsListPending.size()];
		for (int i = 0; i < idsListPending.size(); i++) {
			ids[i] = idsListPending.get(i);
		}
		Intent intent = new Intent(PushedRentals.this,
				Rentals.class);
		intent.putExtra("search", false);
		intent.putExtra("ids", ids);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
	
	private void openDetailsRented() {
		String[] ids = new String[idsListOffMarket.size()];
		for (int i = 0; i < idsListOffMarket.size(); i++) {
			ids[i] = idsListOffMarket.get(i);
		}
		Intent intent = new Intent(PushedRentals.this,
				Rentals.class);
		intent.putExtra("search", false);
		intent.putExtra("ids", ids);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
	
	@Override
	protected int getCount() {
		int count = 0;
		count = ((HeaderViewListAdapter) getListView()
				.getAdapter()).getWrappedAdapter().getCount();
		return count;
	}
	
	@Override
	protected void findViews() {
		noRental = (TextView) findViewById(R.id.noRental);
		addAListing = (TextView) findViewById(R.id.addAListing);
		addAListing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addRental();
			}
		});
		
		noNetworkPrompt = (TextView) findViewById(R.id.noNetworkPrompt);
		noNetworkJump = (ImageView) findViewById(R.id.noNetworkJump);
		noNetworkConnection = findViewById(R.id.noNetworkConnection);
		// Tapping the error panel opens the wireless settings only while no network is available;
		// while online it does nothing.
		noNetworkConnection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isConnectInternet()) {
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
				}
			}
		});
	}
	
	private void searchRentals() {
		Intent intent = new Intent(PushedRentals.this,
				SearchRentals.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void addRental() {
		Intent intent = new Intent(PushedRentals.this,
				EditRental.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	protected void isRefresh() {
		IntentFilter chatsFilter = new IntentFilter();
		chatsFilter.addAction(BORADCAST_ACTION_RENTALS_SECOND_CLICK);
		PushedRentals.this.registerReceiver(mRentalsBoradcastReceiver, chatsFilter);
		new RefreshAgencyFeedsAsyncTask().execute();
	}
	
	/**
	 * First load of the screen, with a progress dialog that is dismissed once the response is
	 * rendered.
	 */
	class LoadAgencyFeedsAsyncTask extends AsyncTask<Void, Void, Void> {

		private CustomProgressDialog mDialogLoading;

		@Override
		protected void onPreExecute() {
			if (mDialogLoading == null) {
				mDialogLoading = CustomProgressDialog
						.createDialog(PushedRentals.this);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Subtracting the zone and daylight-saving offsets shifts the instant, so formatting
			// it in the device zone prints the UTC wall time. For example, with a +8 hour zone and
			// no daylight saving, a local 16:00:00 becomes 08:00:00. curDate holds that shifted
			// instant.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Calendar cal = Calendar.getInstance();
			int zoneOffset = cal.get(Calendar.ZONE_OFFSET); 
			int dstOffset = cal.get(Calendar.DST_OFFSET); 
			cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
			curDate = new Date(cal.getTimeInMillis());
			AgencyFeedsAdapter adapter = (AgencyFeedsAdapter) ((HeaderViewListAdapter) getListView()
					.getAdapter()).getWrappedAdapter();
			List<Object> data = adapter.getData();
			HashMap<String, String> mCurrentTime = adapter.getLoadingTime();
			
			// There are three request cases. A refresh over existing rows asks for feeds from the
			// current time, paging asks from the oldest row shown, and an empty list asks with no
			// cursor.
			if (data != null && data.size() > 0) {
				if (readyToRefresh) {
					loadingTime = mCurrentTime.get("loadingTime");

					loadingTime = formatter.format(curDate);
					Log.i("loadingTime", loadingTime);
					
					mAgencyFeeds = ConnectionManager.getInstance(PushedRentals.this).getAgencyFeeds(mSettingsManager.getUser().id, 
									loadingTime, 20, new String[]{"RS", "UP", "BP"});
				} else {
					// Moves loadingTime back to the earliest row date. Each row is compared with
					// the running value, so a cursor of 12:00:00 and rows at 11:50:00 and 11:40:00
					// end at 11:40:00. A date that fails to parse is skipped.
					for (int i = 0; i < data.size(); i++) {
						try {
							Date loadDate = formatter.parse(loadingTime);
							Date lastDate = formatter.parse(((AgencyFeed)data.get(i)).date);
							if (loadDate.getTime() > lastDate.getTime()) {
								loadingTime = ((AgencyFeed)data.get(i)).date;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					mAgencyFeeds = ConnectionManager.getInstance(
							PushedRentals.this).getAgencyFeeds(
									mSettingsManager.getUser().id, loadingTime, 20, new String[]{"RS", "UP", "BP"});
				}
			} else {
				// loadingTime still receives the current time here, although the request itself
				// passes no cursor.
				loadingTime = formatter.format(curDate);
				Log.i("loadingTime", loadingTime);
				
				mAgencyFeeds = ConnectionManager.getInstance(
						PushedRentals.this).getAgencyFeeds(
								mSettingsManager.getUser().id, null, 20, new String[]{"RS", "UP", "BP"});
			}
			// The result reaches onPostExecute through mAgencyFeeds, not through the task's return
			// value.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mDialogLoading != null) {
				mDialogLoading.dismiss();
				mDialogLoading = null;
			}
			showAgencyFeeds(mAgencyFeeds);
		}
	}

	/**
	 * Runs both pull refreshes and load-more pages, with no dialog. Its request rules follow the
	 * first load, plus the end-of-data check below.
	 */
	class LoadMoreAgencyFeedsAsyncTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Calendar cal = Calendar.getInstance();
			int zoneOffset = cal.get(Calendar.ZONE_OFFSET); 
			int dstOffset = cal.get(Calendar.DST_OFFSET); 
			cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
			curDate = new Date(cal.getTimeInMillis());
			AgencyFeedsAdapter adapter = (AgencyFeedsAdapter) ((HeaderViewListAdapter) getListView()
					.getAdapter()).getWrappedAdapter();
			List<Object> data = adapter.getData();
			HashMap<String, String> mCurrentTime = adapter.getLoadingTime();
			
			if (data != null && data.size() > 0) {
				if (readyToRefresh) {
					if (mCurrentTime.get("loadingTime") != null) {
						mCurrentTime.put("loadingTime", loadingTime);
						mCurrentTime.remove("loadingTime");
					}
					loadingTime = formatter.format(curDate);				
					mAgencyFeeds = ConnectionManager.getInstance(PushedRentals.this).getAgencyFeeds(mSettingsManager.getUser().id, 
									loadingTime, 20, new String[]{"RS", "UP", "BP"});
				} else {
					for (int i = 0; i < data.size(); i++) {
						try {
							Date loadDate = formatter.parse(loadingTime);
							Date lastDate = formatter.parse(((AgencyFeed)data.get(i)).date);
							if (loadDate.getTime() > lastDate.getTime()) {
								loadingTime = ((AgencyFeed)data.get(i)).date;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					mAgencyFeeds = ConnectionManager.getInstance(
							PushedRentals.this).getAgencyFeeds(
									mSettingsManager.getUser().id, loadingTime, 20, new String[]{"RS", "UP", "BP"});
					
					// A response that arrives with no feeds marks the end of paging. A null
					// response leaves noLoadMoreData unchanged, so a later attempt can try again.
					if (mAgencyFeeds != null && (mAgencyFeeds.feeds == null || (mAgencyFeeds.feeds != null && mAgencyFeeds.feeds.length() == 0))) {
						noLoadMoreData = true;
					}
				}
			} else {
				loadingTime = formatter.format(curDate);
				Log.i("loadingTime", loadingTime);
				
				mAgencyFeeds = ConnectionManager.getInstance(
						PushedRentals.this).getAgencyFeeds(
								mSettingsManager.getUser().id, null, 20, new String[]{"RS", "UP", "BP"});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Renders before onLoad, because showAgencyFeeds reads readyToRefresh and
			// readyToRefreshByTouch, and onLoad clears them. isRefreshing is cleared only for a
			// refresh, the only path here that sets it.
			showAgencyFeeds(mAgencyFeeds);
			if (readyToRefresh) {
				onLoad();
				isRefreshing = false;
			} else{
				onLoad();
			}
		}
	}
	
	/**
	 * Refresh started by the second-click broadcast through onTouchRefresh. Its dialog is created
	 * on the parent activity, and in refresh mode it requests the first page with no cursor
	 * instead of the current time.
	 */
	class LoadMoreAgencyFeedsByTouchAsyncTask extends AsyncTask<Void, Void, Void> {
		private CustomProgressDialog mDialogLoading;

		@Override
		protected void onPreExecute() {
			if (mDialogLoading == null) {
				mDialogLoading = CustomProgressDialog
						.createDialog(PushedRentals.this.getParent());
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Calendar cal = Calendar.getInstance();
			int zoneOffset = cal.get(Calendar.ZONE_OFFSET); 
			int dstOffset = cal.get(Calendar.DST_OFFSET); 
			cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
			System.out.println("UTC:" + new Date(cal.getTimeInMillis()));
			curDate = new Date(cal.getTimeInMillis());
			
			AgencyFeedsAdapter adapter = (AgencyFeedsAdapter) ((HeaderViewListAdapter) getListView()
					.getAdapter()).getWrappedAdapter();
			List<Object> data = adapter.getData();
			HashMap<String, String> mCurrentTime = adapter.getLoadingTime();
			
			if (data != null && data.size() > 0) {
				if (readyToRefresh) {
					if (mCurrentTime.get("loadingTime") != null) {
						mCurrentTime.put("loadingTime", loadingTime);
						mCurrentTime.remove("loadingTime");
					}
					loadingTime = formatter.format(curDate);				
					mAgencyFeeds = ConnectionManager.getInstance(PushedRentals.this).getAgencyFeeds(mSettingsManager.getUser().id, 
									null, 20, new String[]{"RS", "UP", "BP"});
				} else {
					for (int i = 0; i < data.size(); i++) {
						try {
							Date loadDate = formatter.parse(loadingTime);
							Date lastDate = formatter.parse(((AgencyFeed)data.get(i)).date);
							if (loadDate.getTime() > lastDate.getTime()) {
								loadingTime = ((AgencyFeed)data.get(i)).date;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					mAgencyFeeds = ConnectionManager.getInstance(
							PushedRentals.this).getAgencyFeeds(
									mSettingsManager.getUser().id, loadingTime, 20, new String[]{"RS", "UP", "BP"});
				}
			} else {
				loadingTime = formatter.format(curDate);				
				mAgencyFeeds = ConnectionManager.getInstance(
						PushedRentals.this).getAgencyFeeds(
								mSettingsManager.getUser().id, null, 20, new String[]{"RS", "UP", "BP"});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mDialogLoading != null) {
				mDialogLoading.dismiss();
				mDialogLoading = null;
			}
			// Same order as the paging task: render first, then onLoad clears the flags that
			// showAgencyFeeds reads.
			showAgencyFeeds(mAgencyFeeds);
			onLoad();
			isRefreshing = false;
		}
	}
	
	/**
	 * Ends a refresh or paging round. It stops the header, clears the refresh and loading flags,
	 * and resets the adapter's new-row count to 0. It also hides the footer once no more data is
	 * left and stamps the header with the local time as HH:mm.
	 */
	private void onLoad() {
		getListView().stopRefresh();
		readyToRefresh = false;
		readyToRefreshByTouch = false;

		AgencyFeedsAdapter adapter = (AgencyFeedsAdapter) ((HeaderViewListAdapter) getListView()
				.getAdapter()).getWrappedAdapter();
		HashMap<String, Integer> mRefreshNum = adapter.getRefreshNum();		
		mRefreshNum.put("refreshNum",
				0);
		
		getListView().stopLoadMore(noLoadMoreData);
		if (noLoadMoreData) {
			getListView().goneFootView(true);
		} else {
			getListView().goneFootView(false);
		}
		readyToLoading = false;
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String fd = df.format(new java.util.Date());
		getListView().setRefreshTime(fd);
	}

	@Override
	public void onRefresh() {
		// Ignored while a page or refresh is running, so this path never overlaps two requests.
		// readyToRefresh makes downloadMoreFeeds replace the list, and clearing noLoadMoreData
		// lets paging work again after the refresh.
		if (!readyToLoading && !isRefreshing) {
			isRefreshing = true;
			readyToRefresh = true;
			noLoadMoreData = false;
			getListView().setNoMoreData(noLoadMoreData);
			
			Intent intent = new Intent();
			// Announces the refresh by broadcasting the cancel-reminder action.
			intent.setAction(BORADCAST_ACTION_RENTALS_CANCEL_REMINDER);
			sendBroadcast(intent);

			downloadMoreFeeds();
		}
	}

	@Override
	public void onLoadMore() {
		// Paging is ignored during a refresh. Once the end has been reached, the footer is stopped
		// without sending a request.
		if (!isRefreshing) {
			if (!noLoadMoreData) {
				readyToLoading = true;
				downloadMoreFeeds();
			} else {
				getListView().stopLoadMore(false);
			}
		}
	}
	
	/**
	 * Calls onLoad after one second on mHandler.
	 */
	public void postDelay() {
		/** 刷新结束之后，弹回loading */
        mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		},1000);
	}
	
	public void onTouchRefresh() {
		// Same guard as onRefresh. readyToRefreshByTouch also makes showAgencyFeeds scroll to the
		// first row afterwards.
		if (readyToLoading || isRefreshing) {
			return;
		}
		isRefreshing = true;
		readyToRefresh = true;
		readyToRefreshByTouch = true;
		noLoadMoreData = false;
		getListView().setNoMoreData(noLoadMoreData);
		new LoadMoreAgencyFeedsByTouchAsyncTask().execute();
	}
	
	private BroadcastReceiver mRentalsBoradcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the second-click action triggers a refresh.
			if (intent.getAction().equals(BORADCAST_ACTION_RENTALS_SECOND_CLICK)) {
				onTouchRefresh();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRentalsBoradcastReceiver);
	}
	
	/**
	 * Returns true only when an active network exists and reports itself available.
	 */
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager
				.getActiveNetworkInfo();
		boolean netSataus = false;
		if (networkInfo != null) {
			netSataus = networkInfo.isAvailable();
		}
		return netSataus;
	}
	
	/**
	 * Fetches the first page and compares its first entry with the top row shown. A newer date
	 * sets isRefresh and ApplicationYgl.isRefreshRentals, an equal or older one clears them, and
	 * backToFront is set in both cases. If the response has no feeds, the list is empty or a date
	 * fails to parse, no flag changes.
	 */
	private class RefreshAgencyFeedsAsyncTask extends
	AsyncTask<Void, Void, Void> {
		AgencyFeed oldAgencyFeed;
		
		@Override
		protected Void doInBackground(Void... params) {
			newAgencyFeeds = ConnectionManager.getInstance(PushedRentals.this)
					.getAgencyFeeds(
							mSettingsManager.getUser().id, null, 20, new String[]{"RS", "UP", "BP"});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (newAgencyFeeds != null && newAgencyFeeds.feeds != null && newAgencyFeeds.feeds.length() > 0) {
					newAgencyFeed = new AgencyFeed(newAgencyFeeds.feeds.getJSONObject(0));
					List<Object> newFeedableList = new ArrayList<Object>();
					AgencyFeedsAdapter adapter = (AgencyFeedsAdapter) ((HeaderViewListAdapter) getListView()
							.getAdapter()).getWrappedAdapter();
					List<Object> data = adapter.getData();
					if (data != null && data.size() > 0) {
						oldAgencyFeed = (AgencyFeed) data.get(0);
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						try {
							Date oldDate = formatter.parse(oldAgencyFeed.date);
							Date newDate = formatter.parse(newAgencyFeed.date);
							if (oldDate.getTime() < newDate.getTime()) {
								isRefresh = true;
								ApplicationYgl.isRefreshRentals = true;
								ApplicationYgl.backToFront = true;
							} else {
								isRefresh = false;
								ApplicationYgl.isRefreshRentals = false;
								ApplicationYgl.backToFront = true;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} 
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
	}
}
