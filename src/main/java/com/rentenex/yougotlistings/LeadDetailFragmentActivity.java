/*
 * Shows one lead's details: a header with ID, name, owner, status and source, call and email
 * buttons, and a ViewPager whose pages come from ScreenSlidePagerAdapter. onCreate builds the
 * views and starts an AsyncOperation for OPERATION_GET_LEAD. onOperation fetches the lead, email
 * info, alerts and comments through ConnectionManager into fields. onOperationCompleted then fills
 * the header and hands those fields to the adapter, or shows a permission dialog or a network
 * error panel when no lead came back. RefreshHandler is given to the adapter so its pages can post
 * messages that reload the lead or toggle the error panel. When owner names or status labels are
 * not yet cached in ApplicationYgl, ConfigAsyncTask loads configuration and redraws the header.
 */
package com.rentenex.yougotlistings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentenex.yougotlistings.adapters.ScreenSlidePagerAdapter;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.data.EmailsInfo;
import com.rentenex.yougotlistings.data.LeadActivity;
import com.rentenex.yougotlistings.data.LeadExtend;
import com.rentenex.yougotlistings.data.User;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.tools.AsyncOperation;
import com.rentenex.yougotlistings.tools.Tools;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.TitlePageIndicator;
import com.rentenex.yougotlistings.view.internal.PageIndicator;

import org.richfaces.json.JSONException;

public class LeadDetailFragmentActivity extends FragmentActivity implements
		AsyncOperation.AsyncOperationPartner {
	private static final String TAG = "LeadDetailFragmentActivity";
	/**
	 * Both flags are set by the lifecycle callbacks below and reported through isDestroyed and
	 * isPaused, which AsyncOperation reads from its partner.
	 */
	private boolean mDestroyed;
	private boolean mPaused;

	ViewPager mPager;
	private ScreenSlidePagerAdapter mPagerAdapter;
	PageIndicator mIndicator;
	/**
	 * The loaded lead; null until a fetch succeeds and reset to null at the start of every fetch,
	 * so the click handlers and showLead must null-check it.
	 */
	LeadExtend mLeadExtend;

	private SettingsManager mSettingsManager;
	/**
	 * This field and the three after it hold the results of the last fetch; onOperationCompleted
	 * passes them unchanged to the adapter.
	 */
	private EmailsInfo mEmailsInfo;
	private ConnectionManager.ApiCallResultForJsonArray mAlertJsonArray;
	private LeadActivity mLeadActivity;
	private ConnectionManager.ApiCallResultForJsonArray mCommentJsonArray;

	/**
	 * Operation id given to AsyncOperation and switched on in getOperationName, onOperation and
	 * onOperationCompleted.
	 */
	private final int OPERATION_GET_LEAD = 1;
	/**
	 * lead head
	 */
	CustomHeadView mCustomHeadView;
	/**
	 * Page the indicator selects once the adapter is attached; it comes from the "page" extra, or
	 * the adapter's middle page when that extra is absent.
	 */
	private int page = 0;
	private RefreshHandler mRefreshHandler;

	public TextView mLeadID;
	public TextView mLeadName;
	public TextView mLeadOwner;
	public TextView mLeadDetailsStatus;
	public Button mLeadDetailsPhoneNumber;
	public Button mLeadDetailsEmail;
	public TextView mLeadDetailsSource;

	public View mLeadContent;
	public TextView noNetworkPrompt;
	public ImageView noNetworkJump;
	public View noNetworkConnection;
	/**
	 * Message codes for RefreshHandler; pages reach the handler through the adapter's setHandler.
	 */
	private final static int REFRESH_LEADDETAIL = 1;
	private final static int NO_NETWORK = 2;
	private final static int OK_NETWORK = 3;
	TitlePageIndicator indicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lead_detail_fragment);
		mSettingsManager = SettingsManager.getInstance(this);
		mRefreshHandler = new RefreshHandler();
		findViews();
		setHeadView();
		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new ScreenSlidePagerAdapter(
				getSupportFragmentManager());

		page = getIntent().getIntExtra("page", mPagerAdapter.getMiddlePageIndex());

		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.i(TAG, "setOnPageChangeListener");
				// Each time the selected page changes, the adapter is asked to refresh its pages.
				mPagerAdapter.notifyDataSetChanged();
			}
		});
		indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
		mIndicator = indicator;

		// The fetch starts only after the views, adapter and indicator exist, because
		// onOperationCompleted uses all of them. mLeadExtend is still null at this point, so true
		// is passed.
		final AsyncOperation async = new AsyncOperation(this,
				OPERATION_GET_LEAD);
		async.start(mLeadExtend == null);
	}

	private void findViews() {
		mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
		mLeadID = (TextView) findViewById(R.id.mLeadID);
		mLeadName = (TextView) findViewById(R.id.mLeadName);
		mLeadOwner = (TextView) findViewById(R.id.mLeadOwner);
		mLeadDetailsStatus = (TextView) findViewById(R.id.mLeadDetailsStatus);
		mLeadDetailsSource = (TextView) findViewById(R.id.mLeadDetailsSource);
		mLeadDetailsPhoneNumber = (Button) findViewById(R.id.mLeadDetailsPhoneNumber);
		mLeadDetailsEmail = (Button) findViewById(R.id.mLeadDetailsEmail);

		mLeadDetailsPhoneNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is only made visible by showLead when the phone has data; ACTION_CALL
				// places the call directly rather than opening the dialer.
				if (mLeadExtend != null
						&& Tools.hasData(mLeadExtend.phone)) {
					Intent intent = new Intent(
							Intent.ACTION_CALL,
							Uri.parse("tel:" + mLeadExtend.phone));
					startActivity(intent);
				}
			}
		});

		mLeadDetailsEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The recipient is emailReceiver from the fetched email info, not the lead's own
				// email field. If the email info failed to load, the tap does nothing.
				if(mLeadExtend != null){
					if(mEmailsInfo != null){
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_EMAIL,
								new String[] { mEmailsInfo.emailReceiver });
						intent.putExtra(Intent.EXTRA_SUBJECT, "");
						intent.putExtra(Intent.EXTRA_TEXT,
								"");
						startActivity(Intent.createChooser(intent, null));
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
					
				}else{
					Toast.makeText(LeadDetailFragmentActivity.this, "Lead Detail Is Null", Toast.LENGTH_SHORT).show();
				}
			}
			
		});

		noNetworkPrompt = (TextView) findViewById(R.id.noNetworkPrompt);
		noNetworkJump = (ImageView) findViewById(R.id.noNetworkJump);
		noNetworkConnection = findViewById(R.id.noNetworkConnection);
		noNetworkConnection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the error panel opens wireless settings only when offline; when online
				// but the server failed, the tap has no effect.
				if(isConnectInternet() == false){
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(intent);
		        }
			}
		});
		mLeadContent = findViewById(R.id.leadContent);
	}

	private void setHeadView() {

		mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
		mCustomHeadView.mBackView.setImageResource(R.drawable.general_back);
		mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Closing uses the right-push animation, the mirror of the left-push used when
				// screens are opened.
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		mCustomHeadView.mTitleImageView.setText("Lead");
		// The search/edit slot of the header is hidden on this screen.
		mCustomHeadView.mSearchEditView.setVisibility(View.INVISIBLE);
		mCustomHeadView.mSearchEditView.setImageResource(R.drawable.general_edit);
		mCustomHeadView.mSearchEditView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getIntent().getIntExtra("id", 0);
			}
		});

		mCustomHeadView.mAddDeleteCameraView.setVisibility(View.VISIBLE);
		mCustomHeadView.mAddDeleteCameraView
				.setImageResource(R.drawable.general_edit);
		mCustomHeadView.mAddDeleteCameraView
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Edit opens EditLead for the "id" extra and is ignored when that extra is
						// missing, which reads as 0.
						int leadId = getIntent().getIntExtra("id", 0);
						if(leadId != 0){
							editLead(leadId);
						}
						
					}
				});

	}

	private void editLead(int id) {
		Intent intent = new Intent(LeadDetailFragmentActivity.this,EditLead.class);
		intent.putExtra("id", id);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
	
	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public String getOperationName(int operationId) {
		// Returns the loading text for the lead fetch and null for any other id.
		String result = null;
		switch (operationId) {
		case OPERATION_GET_LEAD:
			result = getString(R.string.loading);
			break;
		default:
			break;
		}
		return result;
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
		// The "id" extra wins. The id of an already loaded lead is used only when the extra is
		// missing or 0; for example, an absent extra and a loaded lead with id 42 give 42.
		int mLeadId = getIntent().getIntExtra("id", 0);
		if(mLeadExtend != null && mLeadExtend.id != 0 && mLeadId == 0){
			mLeadId = mLeadExtend.id;
		}
		
		mSettingsManager = SettingsManager.getInstance(this);
		switch (operationId) {
		case OPERATION_GET_LEAD:

			// Clearing first means that an id of 0 or a failed call leaves mLeadExtend null, which
			// onOperationCompleted treats as failure.
			mLeadExtend = null;

			if (mLeadId != 0) {
				Log.i("mLead", mLeadId + "");

				User user = mSettingsManager.getUser();

				// An empty string stands in for the user id when no user or user id is stored.
				mLeadExtend = ConnectionManager.getInstance(this)
						.getLeadExtend(String.valueOf(mLeadId), user!= null && user.id!=null ? user.id: "");
				
				
				
				mEmailsInfo = ConnectionManager.getInstance(this).getEmailsInfo(
						mSettingsManager.getUser().id, String.valueOf(mLeadId));
				
				// Alerts and comments are fetched for the same user and lead id; each call's
				// result replaces the previous one.
				mAlertJsonArray = null;
				mAlertJsonArray = ConnectionManager.getInstance(this)
						.getAlerts(user!=null && user.id!=null ? user.id : "",
								String.valueOf(mLeadId), "NLD", "ACT");

				mCommentJsonArray = null;

				mCommentJsonArray = ConnectionManager.getInstance(this)
						.getComments(user!=null && user.id!=null ? user.id: "",
								String.valueOf(mLeadId), "NLD");

				mLeadActivity = null;

			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onOperationCompleted(int operationId) {
		switch (operationId) {
		case OPERATION_GET_LEAD:

			// Success path: the header is filled and the adapter is loaded with every result and
			// the handler before it is attached. The indicator is bound to the pager before
			// setCurrentItem, so the indicator has a pager to move.
			if (mLeadExtend != null) {
				mLeadContent.setVisibility(View.VISIBLE);
				showLead(mLeadExtend);

				mPagerAdapter.setLeadId(mLeadExtend.id);
				// Tab title name is first and last name joined by one space.
				mPagerAdapter.setLeadName(new StringBuilder().append(
						mLeadExtend.firstName).append(" ").append(mLeadExtend.lastName).toString());

				mPagerAdapter.setLead(mLeadExtend);

				mPagerAdapter.setEmails(mEmailsInfo);
				
				mPagerAdapter.setAlerts(mAlertJsonArray);

				mPagerAdapter.setNotes(mCommentJsonArray);

				mPagerAdapter.setActivities(mLeadActivity);
				
				mPagerAdapter.setHandler(mRefreshHandler);
				
				mPager.setAdapter(mPagerAdapter);

				indicator.setViewPager(mPager);
				
				mIndicator.setCurrentItem(page);
			} else {
				// A status code of 400 recorded by ConnectionManager shows a permission dialog
				// whose OK finishes the screen; the error panel below is still set up behind it.
				if(ConnectionManager.getInstance(this).leadDetailStatusCode == 400){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
	                builder.setMessage("You do not have the permission to this lead.")
	                       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                           public void onClick(DialogInterface dialog, int id) {
	                               finish();
	                       		overridePendingTransition(R.anim.push_right_in,
	            						R.anim.push_right_out);
	                           }
	                       });
	                AlertDialog alert = builder.create();
	                alert.show();
				}
				
				// Online but with no lead means the server failed, so the message omits the
				// settings arrow. Offline shows the arrow, and tapping the panel then opens
				// wireless settings.
				if(isConnectInternet() == true){
					noNetworkConnection.setVisibility(View.VISIBLE);;
					noNetworkPrompt.setVisibility(View.VISIBLE);
					noNetworkPrompt.setText("Server cannot be reached. Please try again later.");
					noNetworkJump.setVisibility(View.GONE);
					mLeadContent.setVisibility(View.GONE);
				}else{
					noNetworkConnection.setVisibility(View.VISIBLE);
					noNetworkPrompt.setVisibility(View.VISIBLE);
					noNetworkPrompt.setText("No internet access. Please try again when internet restores.");
					noNetworkJump.setVisibility(View.VISIBLE);
					mLeadContent.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mPaused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPaused = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
	}
	
	private class ConfigAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work. It seeds
			// ConnectionManager.metaSecret from the stored secret when none is set yet, so the
			// calls that follow can use it.
			mSettingsManager = SettingsManager.getInstance(LeadDetailFragmentActivity.this);
			if(ConnectionManager.metaSecret == null){
				ConnectionManager.metaSecret = mSettingsManager.getSecret();
			}
		}

		@Override
		protected Void doInBackground(Void... urls) {
			// User config, agent users, features and POIs are loaded into ApplicationYgl statics
			// only when a secret exists in ConnectionManager or in settings; otherwise nothing is
			// loaded and the statics keep their values.
			if(ConnectionManager.getInstance(LeadDetailFragmentActivity.this).getSecret() != null){
				ApplicationYgl.mUserConfigInfo = ConnectionManager.getInstance(LeadDetailFragmentActivity.this).getUserConfigInfo();
				ApplicationYgl.mAgentUsers = ConnectionManager.getInstance(LeadDetailFragmentActivity.this).getAgentUsers();
				ApplicationYgl.mFeatures = ConnectionManager.getInstance(LeadDetailFragmentActivity.this).getFeatures();
				ApplicationYgl.mPois = ConnectionManager.getInstance(LeadDetailFragmentActivity.this).getPois();
			}else if(mSettingsManager.getSecret() != null){
				ApplicationYgl.mUserConfigInfo = ConnectionManager.getInstance(LeadDetailFragmentActivity.this).getUserConfigInfo();
				ApplicationYgl.mAgentUsers = ConnectionManager.getInstance(LeadDetailFragmentActivity.this).getAgentUsers();
				ApplicationYgl.mFeatures = ConnectionManager.getInstance(LeadDetailFragmentActivity.this).getFeatures();
				ApplicationYgl.mPois = ConnectionManager.getInstance(LeadDetailFragmentActivity.this).getPois();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Back on the UI thread, features and POIs are attached to the user config before
			// initUserConfigInfo runs. The lead is then redrawn so the owner and status can use
			// the refreshed data.
			if (ApplicationYgl.mUserConfigInfo != null) {
				ApplicationYgl.mUserConfigInfo.setFeatures(ApplicationYgl.mFeatures);
				ApplicationYgl.mUserConfigInfo.setPois(ApplicationYgl.mPois);
				ApplicationYgl.initUserConfigInfo();
			}
			
			if (mLeadExtend != null) {
				showLead(mLeadExtend);
			}
		}
	}

	/**
	 * The parameter shadows the field. Both callers pass the field, and the phone and email checks
	 * read the parameter too.
	 */
	private void showLead(LeadExtend mLeadExtend) {
		if (mLeadExtend != null) {
			// The owner row appears only when the lead belongs to another agent. The name is
			// looked up in mAgentUsersMap by agentId; if the map or the entry is missing, a config
			// reload starts and the row stays as it was until that reload calls showLead again.
			if (!mLeadExtend.agentId.equals(mSettingsManager.getUser().id)) {
				if (ApplicationYgl.mAgentUsersMap == null) {
					new ConfigAsyncTask().execute();
				} else if (ApplicationYgl.mAgentUsersMap.get(mLeadExtend.agentId) == null) {
					new ConfigAsyncTask().execute();
				} else {

					String agentId = Tools.hasData(mLeadExtend.agentId) ? (String) ApplicationYgl.mAgentUsersMap
							.get(mLeadExtend.agentId) : "-";
					mLeadOwner.setText(agentId);
					((View) mLeadOwner.getParent()).setVisibility(View.VISIBLE);
				}
			} else {
				((View) mLeadOwner.getParent()).setVisibility(View.GONE);
			}

			// These checks only make the buttons visible and never hide them, so a button shown
			// for one lead stays shown on a later redraw.
			if(Tools.hasData(mLeadExtend.phone)){
				mLeadDetailsPhoneNumber.setVisibility(View.VISIBLE);
			}
			if(Tools.hasData(mLeadExtend.email)){
				mLeadDetailsEmail.setVisibility(View.VISIBLE);
			}
			
			mLeadID.setText(mLeadExtend.id + "");
			mLeadName.setText(mLeadExtend.firstName + " "
					+ (Tools.hasData(mLeadExtend.lastName)? mLeadExtend.lastName:"")
					);
			
			// "NEW" is shown as is. Any other status is built from maps: for example, a status
			// mapped to "Deactivate", a reason mapped to "Moved" and comments "call later" give
			// "Deactivated: Moved: call later". A reason with no mapped label is skipped.
			if("NEW".equals(mLeadExtend.status)){
				mLeadDetailsStatus.setText(mLeadExtend.status);
			}else{
				if (ApplicationYgl.leadStatusMap1 != null) {
					StringBuilder leadStatus = new StringBuilder();
					if (mLeadExtend.status != null) {
						if ("Deactivate".equals(ApplicationYgl.leadStatusMap1.get(mLeadExtend.status))) {
							leadStatus.append("Deactivated");
						} else {
							leadStatus.append(ApplicationYgl.leadStatusMap1.get(mLeadExtend.status));
						}
					}
					if (!TextUtils.isEmpty(mLeadExtend.deactivateReason)) {
						String deactivateReason = ApplicationYgl.leadInactiveReasonsMap1.get(mLeadExtend.deactivateReason);
						if (!TextUtils.isEmpty(deactivateReason)) {
							leadStatus.append(": ");
							leadStatus.append(deactivateReason);
						}
					}
					if (!TextUtils.isEmpty(mLeadExtend.deactivateComments)) {
						leadStatus.append(": ");
						leadStatus.append(mLeadExtend.deactivateComments);
					}
					mLeadDetailsStatus.setText("");
					mLeadDetailsStatus.setText(leadStatus.toString());
				} else {
					// Without the status map, the status text is left unchanged and a config
					// reload is started.
					new ConfigAsyncTask().execute();
				}
			}
			// Shows a dash when the lead has no source.
			mLeadDetailsSource.setText(Tools.hasData(mLeadExtend.source) ? mLeadExtend.source : "-");
		}
	}

	/**
	 * Collects the lead's groupListings as string ids and opens Rentals with them and "search"
	 * false. An entry that throws JSONException stays null in the array, and an empty list opens
	 * nothing.
	 */
	private void searchRelatedRental() {
		if (mLeadExtend != null) {
			String rentalIds[] = new String[mLeadExtend.groupListings.length()];
			if (mLeadExtend.groupListings.length() > 0) {
				for (int i = 0; i < mLeadExtend.groupListings.length(); i++) {
					try {
						rentalIds[i] = String.valueOf(
								(Integer) mLeadExtend.groupListings.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent(LeadDetailFragmentActivity.this,
						Rentals.class);
				intent.putExtra("search", false);
				intent.putExtra("ids", rentalIds);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}
	}
	//-----------Handler---------------------------------------------------------------------
	class RefreshHandler extends Handler
	{
		public RefreshHandler(){
			super();
		}
		public RefreshHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			// The handler is created in onCreate with the no-argument constructor, so it runs on
			// that thread's looper, the UI thread, and may touch views.
			switch(msg.what)
			{
				case REFRESH_LEADDETAIL:
				{
					// Reruns the same fetch used at startup.
					refreshLeadDetail();
					break;
				}
				case NO_NETWORK:
				{
					Log.i(TAG, "NO_NETWORK");
					// Same two branches as the failure path in onOperationCompleted: server
					// message without the arrow when online, offline message with the arrow
					// otherwise.
					if(isConnectInternet() == true){
						noNetworkConnection.setVisibility(View.VISIBLE);;
						noNetworkPrompt.setVisibility(View.VISIBLE);
						noNetworkPrompt.setText("Server cannot be reached. Please try again later.");
						noNetworkJump.setVisibility(View.GONE);
						mLeadContent.setVisibility(View.GONE);
					}else{
						noNetworkConnection.setVisibility(View.VISIBLE);
						noNetworkPrompt.setVisibility(View.VISIBLE);
						noNetworkPrompt.setText("No internet access. Please try again when internet restores.");
						noNetworkJump.setVisibility(View.VISIBLE);
						mLeadContent.setVisibility(View.GONE);
					}
					break;
				}
				case OK_NETWORK:
				{
					// Shows the lead content again and hides every part of the error panel.
					mLeadContent.setVisibility(View.VISIBLE);
					noNetworkConnection.setVisibility(View.GONE);
					noNetworkPrompt.setVisibility(View.GONE);
					noNetworkJump.setVisibility(View.GONE);
					break;
				}
				
			}

		}
	}
	private void refreshLeadDetail() {
		Log.i("TAG", "refreshLeadDetail");
		AsyncOperation async = new AsyncOperation(this, OPERATION_GET_LEAD);
		// The flag passed is true only when no lead is loaded at the moment of the refresh.
		async.start(mLeadExtend == null);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Only ACTION_DOWN is checked, and the event is always passed on to super, so hiding the
		// keyboard never consumes the touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Judged whether closes the input method.
	 * 
	 * @param v
	 *            Current focus view.
	 * @param event
	 *            Motion event.
	 * @return if you need to close the input, returns true; Otherwise
	 *         returns false.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			// The touch is compared against the rectangle from getLocationInWindow and the view
			// size. The comparisons are strict, so with left 10 and width 100 (right 110), a touch
			// at x 110 counts as outside and hides the keyboard.
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// Click in the EditText area, do not apply the hidden input
				// tools.
				return false;
			} else {
				return true;
			}
		}
		// If the current focus is not a EditText, do not apply the hidden input
		// tools.
		return false;
	}

	/**
	 * Hidden input.
	 * 
	 * @param token
	 *            Focus View window token.
	 */
	private void hideSoftInput(IBinder token) {
		// A null token, such as from a view not attached to a window, skips hiding.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	public boolean isConnectInternet() {
		boolean netSataus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, getActiveNetworkInfo returns null and the method reports false;
		// otherwise it reports the network's isAvailable value.
		NetworkInfo networkInfo = cwjManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			netSataus = networkInfo.isAvailable();
		}
		return netSataus;
	}
}
