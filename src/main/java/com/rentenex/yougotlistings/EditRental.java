/*
 * Shows a five-tab form that creates a new rental listing or edits an existing one, then sends it
 * to the server. onCreate finds the views, sets up the header and the tabs, and fills the spinners
 * and checklists from shared lists in ApplicationYgl. When the features list is null or empty, it
 * first runs ConfigAsyncTask to fetch those lists, and that task's onPostExecute repeats the same
 * setup. Both paths end in loadRentalByIntent. An "id" intent extra selects edit mode: it starts a
 * background fetch whose result fills the form through loadRental, and it later makes saving
 * update the rental instead of posting a new one. Network work runs through AsyncOperation, which
 * calls onOperation for the request and onOperationCompleted to act on the result; mRental,
 * mUserInput and mSaveSucessed carry data between those two calls.
 */
package com.rentenex.yougotlistings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.rentenex.yougotlistings.adapters.CheckListAdapter;
import com.rentenex.yougotlistings.controls.DateButton;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.core.CoreTabActivity;
import com.rentenex.yougotlistings.data.Rental;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.manager.SpinnerController;
import com.rentenex.yougotlistings.tools.AsyncOperation;
import com.rentenex.yougotlistings.tools.Tools;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Runs the form as a tab activity and acts as AsyncOperation's partner. It supplies the context,
 * the progress labels, the lifecycle flags and the two operation callbacks.
 */
public class EditRental extends CoreTabActivity implements AsyncOperation.AsyncOperationPartner {

	/**
	 * Request code passed to startActivityForResult in showLandlord and matched again in
	 * onActivityResult.
	 */
	private static final int CALL_SELECT_LANDLORD = 1;
	
	private static final String TAG = "EditRental";
	
	/**
	 * Operation ids handed to AsyncOperation and switched on in getOperationName, onOperation and
	 * onOperationCompleted, so the three values must stay distinct.
	 */
	private static final int OPERATION_GET_RENTAL = 1;
	private static final int OPERATION_POST_NEW_RENTAL = 2;
	private static final int OPERATION_UPDATE_RENTAL = 3;
	
	/**
	 * Set on the worker thread by OPERATION_GET_RENTAL and read in onOperationCompleted, where
	 * null is treated as a failed fetch.
	 */
	public Rental mRental;
	private SettingsManager mSettingsManager;
	
	/**
	 * loadRentalByIntent shows exactly one of these two buttons: the clickable selector for a new
	 * rental, or the read-only label for an existing one.
	 */
	public Button mEditRentalOwnerSelector;
	public Button mEditRentalOwnerReadOnly;
	public EditText mEditRentalStreetNo;
	public EditText mEditRentalStreetName;
	public EditText mEditRentalUnit;
	public Spinner mEditRentalCity;
	public EditText mEditRentalZipCode;
	public Spinner mEditRentalStatus;
	public EditText mEditRentalRent;
	public DateButton mEditRentalAvailable;
	public Spinner mEditRentalBeds;
	public Spinner mEditRentalBaths;
	public Spinner mEditRentalFeePaid;
	public Spinner mEditRentalPetPolicy;
	public EditText mEditRentalCurrentContacts;
	public CheckBox mEditRentalHotWater;
	public CheckBox mEditRentalGas;
	public CheckBox mEditRentalElectricity;
	public CheckBox mEditRentalHeat;
	public CheckBox mEditRentalAllUtilities;
	public Spinner mEditRentalBuildingType;
	public Spinner mEditRentalParking;
	public Spinner mEditRentalStudentPolicy;
	public Spinner mEditRentalHeatSource;
	public Spinner mEditRentalUnitLevel;
	public EditText mEditRentalSquareFootage;
	public EditText mEditRentalKeyInfo;
	public EditText mEditRentalNotes;
	public TextView mEditRentalNotesPrompt;
    public ListView mEditRentalFeatures;
    public ListView mEditRentalPoi;
    public CustomHeadView mCustomHeadView;
    /**
     * noNetworkConnection, noNetworkPrompt and noNetworkJump form an error banner that
     * onOperationCompleted reveals when a fetch or save fails.
     */
    public TextView noNetworkPrompt;
    public ImageView noNetworkJump;
    public View noNetworkConnection;
	
	/**
	 * Cleared at the start of every save click and set in onOperation from the server reply.
	 * onOperationCompleted reads it to choose between leaving the screen and showing the error
	 * banner.
	 */
	boolean mSaveSucessed;
	/**
	 * Landlord id returned by the selector screen and passed to postNewRental; it stays null until
	 * a landlord is picked.
	 */
	private String mSelectedOwnerId;
	
    /**
     * Point at the ApplicationYgl string lists that seed the features and POI checklists.
     */
    List<String> mFeaturesList;
    List<String> mPoiList;
    
    /**
     * Lifecycle flags that AsyncOperation reads through isDestroyed and isPaused.
     */
    private boolean mDestroyed;
    private boolean mPaused;
    
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before findViews, because every findViewById lookup depends
		// on it.
		setContentView(R.layout.edit_rental);
		
		// Must be set before findViews, which reads the user's isShareAll and isPremium flags
		// through it.
		mSettingsManager = SettingsManager.getInstance(this);
		
		findViews();
		
		setHeadView();
		
		createTabs();
		
		// A null or empty features list means the shared configuration has not been loaded yet, so
		// ConfigAsyncTask fetches it and does the setup in onPostExecute. The else branch mirrors
		// that method and must be kept in step with it.
		if(ApplicationYgl.mFeaturesList == null || ApplicationYgl.mFeaturesList.size() == 0) {
			new ConfigAsyncTask().execute();
		}else {
			//init spinner list data
			SpinnerController.initCityListSpinner(this, mEditRentalCity);
			SpinnerController.initStatusSpinner(this, mEditRentalStatus);
			// Rebuilds dealWithBedList as a fresh copy of bedList, entry by entry; the beds
			// spinner itself is given ApplicationYgl.bedList directly.
			dealWithBedList = new ArrayList<NameValuePair>();
			for(int i=0;i<ApplicationYgl.bedList.size();i++) {
				dealWithBedList.add(ApplicationYgl.bedList.get(i));
			}
			SpinnerController.initBedsSpinner(this, mEditRentalBeds, ApplicationYgl.bedList);
			SpinnerController.initBathsSpinner(this, mEditRentalBaths,  ApplicationYgl.bathList);
			SpinnerController.initLandlordFeeSpinner(this, mEditRentalFeePaid, ApplicationYgl.feeList);
			SpinnerController.initPetPolicySpinner(this, mEditRentalPetPolicy);
			SpinnerController.initBuildingTypeSpinner(this, mEditRentalBuildingType, ApplicationYgl.buildingTypeList);
			SpinnerController.initParkingSpinner(this, mEditRentalParking, ApplicationYgl.parkingList);
			SpinnerController.initStudentPolicySpinner(this, mEditRentalStudentPolicy);
			SpinnerController.initHeatSourceSpinner(this, mEditRentalHeatSource);
			SpinnerController.initUnitLevelSpinner(this, mEditRentalUnitLevel);
			initFeaturesListView();
			initPoisListView();
			
	        // Attached before loadRentalByIntent so that setChecked in loadRental fires the
	        // listener and greys out the four single-utility boxes when all utilities are
	        // included.
	        mEditRentalAllUtilities.setOnCheckedChangeListener(mAllUtilitiesChangeListener);        
			
			// Clears every load flag before the rental load starts.
			onLoaded(LOADED_NOTHING);
			loadRentalByIntent();
		}
	}
	
	private void findViews() {
		mEditRentalOwnerSelector = (Button)this.findViewById(R.id.mEditRentalOwnerSelector);
		// The font is loaded once here and shared by both owner buttons and all five utility
		// checkboxes.
		Typeface face = Typeface.createFromAsset(getAssets(),
                "fonts/HelveticaNeueLight.ttf");
		mEditRentalOwnerSelector.setTypeface(face);
		
		mEditRentalOwnerSelector.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLandlord();
			}
			
		});
		mEditRentalOwnerReadOnly = (Button)this.findViewById(R.id.mEditRentalOwnerReadOnly);
		mEditRentalOwnerReadOnly.setTypeface(face);
		
		mEditRentalStreetNo = (EditText)this.findViewById(R.id.mEditRentalStreetNo);
		mEditRentalStreetName = (EditText)this.findViewById(R.id.mEditRentalStreetName);
		mEditRentalUnit = (EditText)this.findViewById(R.id.mEditRentalUnit);
		mEditRentalCity = (Spinner)this.findViewById(R.id.mEditRentalCity);
		mEditRentalZipCode = (EditText)this.findViewById(R.id.mEditRentalZipCode);
		mEditRentalStatus = (Spinner)this.findViewById(R.id.mEditRentalStatus);
		mEditRentalRent = (EditText)this.findViewById(R.id.mEditRentalRent);
		mEditRentalAvailable = (DateButton)this.findViewById(R.id.mEditRentalAvailable);
		mEditRentalBeds = (Spinner)this.findViewById(R.id.mEditRentalBeds);
		mEditRentalBaths = (Spinner)this.findViewById(R.id.mEditRentalBaths);
		mEditRentalFeePaid = (Spinner)this.findViewById(R.id.mEditRentalFeePaid);
		mEditRentalPetPolicy = (Spinner)this.findViewById(R.id.mEditRentalPetPolicy);
		mEditRentalCurrentContacts = (EditText)this.findViewById(R.id.mEditRentalCurrentContacts);
		mEditRentalAllUtilities = (CheckBox)findViewById(R.id.mEditRentalAllUtilities);
		mEditRentalHotWater = (CheckBox)findViewById(R.id.mEditRentalHotWater);
		mEditRentalGas = (CheckBox)findViewById(R.id.mEditRentalGas);
		mEditRentalElectricity = (CheckBox)findViewById(R.id.mEditRentalElectricity);
		mEditRentalHeat = (CheckBox)findViewById(R.id.mEditRentalHeat);
		
		mEditRentalBuildingType = (Spinner)findViewById(R.id.mEditRentalBuildingType);
		mEditRentalParking = (Spinner)findViewById(R.id.mEditRentalParking);
		mEditRentalStudentPolicy = (Spinner)findViewById(R.id.mEditRentalStudentPolicy);
		mEditRentalHeatSource = (Spinner)findViewById(R.id.mEditRentalHeatSource);
		mEditRentalUnitLevel = (Spinner)findViewById(R.id.mEditRentalUnitLevel);
		mEditRentalSquareFootage = (EditText)findViewById(R.id.mEditRentalSquareFootage);
		mEditRentalKeyInfo = (EditText)findViewById(R.id.mEditRentalKeyInfo);
		// Share-all users without premium do not see the key info field. collectUserInput still
		// reads it, so "key" is sent with whatever text the hidden field holds.
		if(mSettingsManager.getUser().isShareAll && !mSettingsManager.getUser().isPremium){
			mEditRentalKeyInfo.setVisibility(View.GONE);
		}
		mEditRentalAllUtilities.setTypeface(face);
		mEditRentalHotWater.setTypeface(face);
		mEditRentalGas.setTypeface(face);
		mEditRentalElectricity.setTypeface(face);
		mEditRentalHeat.setTypeface(face);
		
		mEditRentalNotesPrompt = (TextView)findViewById(R.id.mEditRentalNotesPrompt);
		mEditRentalNotes = (EditText)findViewById(R.id.mEditRentalNotes);
		// The same user condition relabels the notes prompt. loadRental uses it again to pick
		// brokerNotes over unitNotes, so the two checks belong together.
		if(mSettingsManager.getUser().isShareAll && !mSettingsManager.getUser().isPremium){
			mEditRentalNotesPrompt.setText("Brokers Unit Notes");
		}
		mEditRentalFeatures = (ListView)findViewById(R.id.mEditRentalFeatures);
		mEditRentalPoi = (ListView)findViewById(R.id.mEditRentalPoi);
		
		mCustomHeadView = (CustomHeadView)this.findViewById(R.id.customHeadView);
		noNetworkPrompt = (TextView) findViewById(R.id.noNetworkPrompt);
		noNetworkJump = (ImageView) findViewById(R.id.noNetworkJump);
		noNetworkConnection = (View)findViewById(R.id.noNetworkConnection);
		// Tapping the banner opens the wireless settings only while there is no active network;
		// when online, the tap does nothing.
		noNetworkConnection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!isConnectInternet()){
					Intent intentWifi = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intentWifi);
				}
			}
		});
	}
	
	/**
	 * Sets up the header: the back arrow asks for confirmation before discarding the form, and the
	 * save icon routes to onSaveClick.
	 */
	private void setHeadView() {
		mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
		mCustomHeadView.mBackView.setImageResource(R.drawable.general_back);
		mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK finishes the activity with a slide-right animation; Cancel has a null
				// listener, so it only dismisses the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(EditRental.this);
				builder.setMessage("Navigating away will discard entered info.")
				       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				           @Override
				           public void onClick(DialogInterface dialog, int which) {
				        	   EditRental.this.finish();
				        	   overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				           }
				       })
				       .setNegativeButton("Cancel", null);
				AlertDialog alert = builder.create();
				alert.show();
			}
			
		});
		mCustomHeadView.mAddDeleteCameraView.setImageResource(R.drawable.general_save);
		mCustomHeadView.mAddDeleteCameraView.setVisibility(View.VISIBLE);
		mCustomHeadView.mAddDeleteCameraView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSaveClick(v);
			}
			
		});
		
	}
	
	/**
	 * onResume and onPause toggle mPaused, which AsyncOperation reads through isPaused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mPaused = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mPaused = true;
	}
	
	/**
	 * Builds five tabs, each from the tab_indicator layout, whose first child is taken as the icon
	 * ImageView. Tab order fixes the indexes that onSaveClick jumps to: 0 is location and 1 is
	 * info.
	 */
	private void createTabs() {
		getResources();
		TabHost tabHost = getTabHost();
		TabHost.TabSpec spec;
		
		TabWidget tabWidget = (TabWidget) findViewById (android.R.id.tabs);
		tabWidget.setDividerDrawable(null);
		RelativeLayout tabIndicatorLocation = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.tab_indicator, tabWidget, false);
		ImageView ivTabLocation = (ImageView) tabIndicatorLocation.getChildAt(0);
		ivTabLocation.setBackgroundResource(R.drawable.tab_editrental_location);
		
		RelativeLayout tabIndicatorInfo = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.tab_indicator, tabWidget, false);
		ImageView ivTabInfo = (ImageView) tabIndicatorInfo.getChildAt(0);
		ivTabInfo.setBackgroundResource(R.drawable.tab_editrental_info);
		
		RelativeLayout tabIndicatorNotes = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.tab_indicator, tabWidget, false);
		ImageView ivTabNotes = (ImageView) tabIndicatorNotes.getChildAt(0);
		ivTabNotes.setBackgroundResource(R.drawable.tab_editrental_notes);
		
		RelativeLayout tabIndicatorFeatures = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.tab_indicator, tabWidget, false);
		ImageView ivTabFeatures = (ImageView) tabIndicatorFeatures.getChildAt(0);
		ivTabFeatures.setBackgroundResource(R.drawable.tab_editrental_features);
		
		
		RelativeLayout tabIndicatorPOI = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.tab_indicator, tabWidget, false);
		ImageView ivTabPOI = (ImageView) tabIndicatorPOI.getChildAt(0);
		ivTabPOI.setBackgroundResource(R.drawable.tab_editrental_poi);
		
		// These tag strings must match the ones compared in onTabChanged, or the header title will
		// not follow the tab.
		spec = tabHost.newTabSpec("location").setIndicator(tabIndicatorLocation).setContent(R.id.mEditRentalLocationFrame);
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("info").setIndicator(tabIndicatorInfo).setContent(R.id.mEditRentalInfoFrame);
		tabHost.addTab(spec);
		  
		spec = tabHost.newTabSpec("notes").setIndicator(tabIndicatorNotes).setContent(R.id.mEditRentalNotesFrame);
		tabHost.addTab(spec);
		  
		spec = tabHost.newTabSpec("features").setIndicator(tabIndicatorFeatures).setContent(R.id.mEditRentalFeaturesFrame);
		tabHost.addTab(spec);
		  
		spec = tabHost.newTabSpec("poi").setIndicator(tabIndicatorPOI).setContent(R.id.mEditRentalPoiFrame);
		tabHost.addTab(spec);
		  
		tabHost.setCurrentTab(0);
		// The title is set by hand because the change listener is registered only afterwards, so
		// selecting tab 0 here never reaches it.
		mCustomHeadView.mTitleImageView.setText("Location");
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Each tag maps to one header title; an unmatched tag leaves the current title
				// unchanged.
				if(tabId.equals("location")){
					mCustomHeadView.mTitleImageView.setText("Location");
				}
				if(tabId.equals("info")){
					mCustomHeadView.mTitleImageView.setText("Info");
				}
				if(tabId.equals("notes")){
					mCustomHeadView.mTitleImageView.setText("Notes");
				}
				if(tabId.equals("features")){
					mCustomHeadView.mTitleImageView.setText("Feature");
				}
				if(tabId.equals("poi")){
					mCustomHeadView.mTitleImageView.setText("POI");
				}
				
			}
		});
	}
	
	/**
	 * Wraps each feature string as both the name and the value of a pair, e.g. "Pool" becomes
	 * (Pool, Pool). The checklist can then be read back by name in collectUserInput and set by
	 * name in loadRental.
	 */
	private void initFeaturesListView() {
		mFeaturesList = ApplicationYgl.mFeaturesList;
		ArrayList<NameValuePair> allFeatures = new ArrayList<NameValuePair>();
		for (int i=0; i<mFeaturesList.size(); i++)
			allFeatures.add(new BasicNameValuePair(mFeaturesList.get(i), mFeaturesList.get(i)));
		CheckListAdapter adapter = new CheckListAdapter(this, R.layout.checkbox_item, allFeatures);
		mEditRentalFeatures.setAdapter(adapter);
	}
    
	/**
	 * Same scheme as initFeaturesListView, fed from ApplicationYgl.mPiosList.
	 */
	private void initPoisListView() {
		mPoiList = ApplicationYgl.mPiosList;
		ArrayList<NameValuePair> allPois = new ArrayList<NameValuePair>();
		for (int i=0; i<mPoiList.size(); i++)
			allPois.add(new BasicNameValuePair(mPoiList.get(i), mPoiList.get(i)));
		CheckListAdapter adapter = new CheckListAdapter(this, R.layout.checkbox_item, allPois);
		mEditRentalPoi.setAdapter(adapter);
	}
	
	/**
	 * LOADED_RENTAL is an index into mLoadedItems; LOADED_NOTHING is a sentinel that resets every
	 * slot.
	 */
	private final int LOADED_RENTAL = 0;
	private final int LOADED_NOTHING = -1;
	private boolean[] mLoadedItems = new boolean[3];
	
	/**
	 * LOADED_NOTHING clears all flags, and an index from 0 to 2 sets one flag. Any other value
	 * changes nothing, e.g. onLoaded(5) leaves the array as it was. The loop afterwards returns at
	 * the first flag that is still false.
	 */
	private void onLoaded(int what) {
		int i;
		if ( LOADED_NOTHING == what) {
			for (i = 0; i < mLoadedItems.length; i++) {
				mLoadedItems[i] = false;
			}
		} else {
			if ( what >= 0 && what < mLoadedItems.length ) {
				mLoadedItems[what] = true;
			}
		}
		
		for (i = 0; i < mLoadedItems.length; i++) {
			if ( !mLoadedItems[i] )
				return ;
		}
		
		
	}
	
	private ArrayList<NameValuePair> dealWithBedList;
	
	/**
	 * With an "id" extra, it starts the fetch that ends in onOperationCompleted and locks the
	 * owner to the read-only label. Without one, it marks the rental slot loaded at once and
	 * offers the landlord selector.
	 */
	private void loadRentalByIntent() {
		String id = this.getIntent().getStringExtra("id");
		if ( null != id ) {
			final AsyncOperation async = new AsyncOperation(this, OPERATION_GET_RENTAL);
			async.start(true);
			mEditRentalOwnerSelector.setVisibility(View.GONE);
			mEditRentalOwnerReadOnly.setVisibility(View.VISIBLE);
		} else {
			onLoaded(LOADED_RENTAL);
			mEditRentalOwnerSelector.setVisibility(View.VISIBLE);
			mEditRentalOwnerReadOnly.setVisibility(View.GONE);
		}
	}

	/**
	 * Validates in two stages that match the tabs: first the location fields (street number,
	 * street name, city), then the info fields (rent, beds, baths, fee). An empty pair name is
	 * treated as an unselected spinner.
	 */
	public void onSaveClick(View v){
		mSaveSucessed = false;
		if(mEditRentalStreetNo.getText().toString().isEmpty() || 
				mEditRentalStreetName.getText().toString().isEmpty() ||
				((NameValuePair)mEditRentalCity.getSelectedItem()).getName().equals("")
				){
			// Switches to the location tab only when the owner button for the current mode has
			// empty text; otherwise the alert appears without changing tabs.
			String id = this.getIntent().getStringExtra("id");
			if(id == null){
				if(mEditRentalOwnerSelector.getText().equals("")){
					TabHost tabHost = getTabHost();
					tabHost.setCurrentTab(0);
				}
			}else {
				if(mEditRentalOwnerReadOnly.getText().equals("")){
					TabHost tabHost = getTabHost();
					tabHost.setCurrentTab(0);
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Required fields should be filled in order to submit.")
			       .setPositiveButton("OK", null);
			AlertDialog alert = builder.create();
			alert.show();
		}else if(mEditRentalRent.getText().toString().isEmpty() || 
				((NameValuePair)mEditRentalBeds.getSelectedItem()).getName().equals("") || 
				((NameValuePair)mEditRentalBaths.getSelectedItem()).getName().equals("") || 
				((NameValuePair)mEditRentalFeePaid.getSelectedItem()).getName().equals("")
				){
			// The rent, beds, baths and fee fields live on tab 1, so the form jumps there before
			// warning.
			TabHost tabHost = getTabHost();
			tabHost.setCurrentTab(1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Required fields should be filled in order to submit.")
			       .setPositiveButton("OK", null);
			AlertDialog alert = builder.create();
			alert.show();
		}else{
			// Snapshots the form into mUserInput on the UI thread, so onOperation can send it from
			// the worker thread without touching views.
			mUserInput = collectUserInput();
			String id = this.getIntent().getStringExtra("id");
			
			// The id extra decides the operation: absent means post a new rental, present means
			// update that rental.
			if ( null == id ) {
				final AsyncOperation async = new AsyncOperation(this, OPERATION_POST_NEW_RENTAL);
				async.start(true);
			} else {
				final AsyncOperation async = new AsyncOperation(this, OPERATION_UPDATE_RENTAL);
				async.start(true);
			}
		}
	}
	
	ArrayList<NameValuePair> mUserInput;
	
	/**
	 * Builds the request body as name/value pairs from every field. Spinners backed by
	 * NameValuePair contribute the selected item's name; the other spinners contribute the
	 * selected String itself.
	 */
	private ArrayList<NameValuePair> collectUserInput() {
		ArrayList<NameValuePair> input = new ArrayList<NameValuePair>();
		
		input.add(new BasicNameValuePair("streetNumber", mEditRentalStreetNo.getText().toString()));
		input.add(new BasicNameValuePair("streetName", mEditRentalStreetName.getText().toString()));
		input.add(new BasicNameValuePair("unit", mEditRentalUnit.getText().toString()));
		// A city entry is stored as "city:neighborhood", e.g. "Springfield:Downtown" yields city
		// Springfield and neighborhood Downtown. An entry without a colon yields only a city pair.
		String[] cityNeigh = ((NameValuePair)mEditRentalCity.getSelectedItem()).getName().split(":");
		if(cityNeigh.length > 0) {
			input.add(new BasicNameValuePair("city", cityNeigh[0]));
		}
		if(cityNeigh.length > 1) {
			input.add(new BasicNameValuePair("neighborhood", cityNeigh[1]));
		}
		input.add(new BasicNameValuePair("zip", mEditRentalZipCode.getText().toString()));
		input.add(new BasicNameValuePair("status", ((NameValuePair)mEditRentalStatus.getSelectedItem()).getName()));
		input.add(new BasicNameValuePair("rent", mEditRentalRent.getText().toString()));
		input.add(new BasicNameValuePair("availableDate", mEditRentalAvailable.getText().toString()));
		input.add(new BasicNameValuePair("beds", ((NameValuePair)mEditRentalBeds.getSelectedItem()).getName()));
		input.add(new BasicNameValuePair("baths", ((NameValuePair)mEditRentalBaths.getSelectedItem()).getName()));
		input.add(new BasicNameValuePair("landlordFee", ((NameValuePair)mEditRentalFeePaid.getSelectedItem()).getName()));
		// The pet, student policy, heat source and unit level spinners hold plain Strings, so the
		// casts here must match the adapters that SpinnerController builds.
		input.add(new BasicNameValuePair("pet", (String)mEditRentalPetPolicy.getSelectedItem()));
		input.add(new BasicNameValuePair("currentContacts", mEditRentalCurrentContacts.getText().toString()));
		// The all-utilities box overrides each single flag. For example, with all utilities
		// checked and gas unchecked, includeGas is still "true".
		boolean includeHotWater = mEditRentalHotWater.isChecked() || mEditRentalAllUtilities.isChecked();
		boolean includeGas = mEditRentalGas.isChecked() || mEditRentalAllUtilities.isChecked();
		boolean includeElectricity = mEditRentalElectricity.isChecked() || mEditRentalAllUtilities.isChecked();
		boolean includeHeat = mEditRentalHeat.isChecked() || mEditRentalAllUtilities.isChecked();
		
		input.add(new BasicNameValuePair("includeGas", Boolean.toString(includeGas)));
		input.add(new BasicNameValuePair("includeHeat", Boolean.toString(includeHeat)));
		input.add(new BasicNameValuePair("includeElectricity", Boolean.toString(includeElectricity)));
		input.add(new BasicNameValuePair("includeHotWater", Boolean.toString(includeHotWater)));
		
		input.add(new BasicNameValuePair("buildingType", ((NameValuePair)mEditRentalBuildingType.getSelectedItem()).getName()));
		input.add(new BasicNameValuePair("parking_availability", ((NameValuePair)mEditRentalParking.getSelectedItem()).getName()));
		input.add(new BasicNameValuePair("studentPolicy", (String)mEditRentalStudentPolicy.getSelectedItem()));
		input.add(new BasicNameValuePair("heatSource", (String)mEditRentalHeatSource.getSelectedItem()));
		input.add(new BasicNameValuePair("unitLevel", (String)mEditRentalUnitLevel.getSelectedItem()));
		input.add(new BasicNameValuePair("squareFootage", mEditRentalSquareFootage.getText().toString()));
		input.add(new BasicNameValuePair("key", mEditRentalKeyInfo.getText().toString()));
		input.add(new BasicNameValuePair("notes", mEditRentalNotes.getText().toString()));
		
		// FEATURES
		CheckListAdapter adapterFeatures = ((CheckListAdapter)mEditRentalFeatures.getAdapter());
		// Selected feature names are joined with "|" and nulls skipped; the pair is left out
		// entirely when the list has no adapter.
		if (null != adapterFeatures)
			input.add(new BasicNameValuePair("features", Tools.uniteStringsSkipNulls(adapterFeatures.getSelectedNames(), "|")));
		
		// POI
		CheckListAdapter adapterPoi = ((CheckListAdapter)mEditRentalPoi.getAdapter());
		if (null != adapterPoi)
			input.add(new BasicNameValuePair("poi", Tools.uniteStringsSkipNulls(adapterPoi.getSelectedNames(), "|")));
		
		return input;
	}

	/**
	 * Reverses collectUserInput, rebuilding each spinner label from the rental's fields so
	 * selectItemInSpinner can match it. A null rental leaves the form untouched.
	 */
	private void loadRental(Rental rental) {
		if(rental != null){
			mEditRentalOwnerReadOnly.setText(rental.landlordName);
			mEditRentalStreetNo.setText(rental.streetNumber);
			mEditRentalStreetName.setText(rental.streetName);
			mEditRentalUnit.setText(rental.unit);
			// Appends ":neighborhood" only when the neighborhood is non-empty, matching the split
			// in collectUserInput.
			String fullCityName = rental.city;
			if ((null != rental.neighborhood) && (rental.neighborhood.length()>0))
				fullCityName = fullCityName + ":" + rental.neighborhood;
			SpinnerController.selectItemInSpinner(mEditRentalCity, fullCityName);
			mEditRentalZipCode.setText(rental.zip);
			SpinnerController.selectItemInSpinner(mEditRentalStatus, rental.status);
			// A null rent clears the field instead of showing the text "null".
			mEditRentalRent.setText(null != rental.rent ? rental.rent.toString() : null);
			mEditRentalAvailable.setDate(rental.availableDate);
			// bedInfo is replaced with "" when null or empty, so the concatenation below never
			// inserts "null".
			rental.bedInfo = TextUtils.isEmpty(rental.bedInfo) ? "" : rental.bedInfo;
			// The label is the formatted bed count plus bedInfo plus "s" for a split unit. For
			// example, if the count formats as 2, bedInfo is empty and isSplit is true, the label
			// is "2s".
			String bedStr = Tools.doubleToStringNoZero(rental.beds.doubleValue()) + rental.bedInfo + (rental.isSplit ? "s" : "");
			SpinnerController.selectItemInSpinner(mEditRentalBeds, bedStr);
			SpinnerController.selectItemInSpinner(mEditRentalBaths, Tools.doubleToStringNoZero(rental.baths));
			SpinnerController.selectItemInSpinner(mEditRentalFeePaid, rental.landlordFee);
			SpinnerController.selectItemInSpinner(mEditRentalPetPolicy, rental.pet);
			mEditRentalCurrentContacts.setText(rental.currentContacts);
			
			// All utilities is checked only when all four flags are true. This fires the listener,
			// which disables the single boxes while they still receive their own values below.
			mEditRentalAllUtilities.setChecked(rental.isIncludeElectricity && rental.isIncludeGas && rental.isIncludeHeat && rental.isIncludeHotWater);
			mEditRentalElectricity.setChecked(rental.isIncludeElectricity);
			mEditRentalGas.setChecked(rental.isIncludeGas);
			mEditRentalHeat.setChecked(rental.isIncludeHeat);
			mEditRentalHotWater.setChecked(rental.isIncludeHotWater);
			
			SpinnerController.selectItemInSpinner(mEditRentalBuildingType, rental.buildingType);
			// A null parking value selects the "" entry instead of passing null to the spinner
			// helper.
			if ( null != rental.parking_availability ) {
				SpinnerController.selectItemInSpinner(mEditRentalParking, rental.parking_availability);
			} else {
				SpinnerController.selectItemInSpinner(mEditRentalParking, "");
			}
			SpinnerController.selectItemInSpinner(mEditRentalStudentPolicy, rental.studentPolicy);
			SpinnerController.selectItemInSpinner(mEditRentalHeatSource, rental.heatSource);
			SpinnerController.selectItemInSpinner(mEditRentalUnitLevel, rental.unitLevel);
			// Converts the square footage to a String by concatenation; null leaves the field
			// empty.
			mEditRentalSquareFootage.setText(null != rental.squareFootage ? "" + rental.squareFootage : null);
			mEditRentalKeyInfo.setText(rental.keyInfo);
			// Same share-all and non-premium test as in findViews: those users edit brokerNotes,
			// everyone else edits unitNotes.
			if(mSettingsManager.getUser().isShareAll && !mSettingsManager.getUser().isPremium){
				mEditRentalNotes.setText(rental.brokerNotes);
			}else {
				mEditRentalNotes.setText(rental.unitNotes);	
			}
			
			// FEATURES
			CheckListAdapter adapterFeatures = ((CheckListAdapter)mEditRentalFeatures.getAdapter());
			if (null != adapterFeatures)
			adapterFeatures.setSelectedNames(rental.getAllFeatures());
			
			// POI
			CheckListAdapter adapterPoi = ((CheckListAdapter)mEditRentalPoi.getAdapter());
			if (null != adapterPoi)
			adapterPoi.setSelectedNames(rental.getPoi());
		}
	}
	
	/**
	 * Fetches user configuration, agent users, features and POIs off the UI thread behind a
	 * progress dialog, then builds the form on the UI thread.
	 */
	private class ConfigAsyncTask extends AsyncTask<Void, Void, Void> {
		private CustomProgressDialog mDialogLoading; 
		private ProgressDialog mDialogLoggingIn;
		/**
		 * Parsed from the string Build.VERSION.SDK. Values above 10 use a styled ProgressDialog,
		 * and lower values use CustomProgressDialog.
		 */
		public final int SDK_INT = Integer.valueOf(Build.VERSION.SDK);
		@Override
		protected void onPreExecute() {
			mSettingsManager = SettingsManager.getInstance(EditRental.this);
			// Seeds the shared ConnectionManager secret from saved settings when it has not been
			// set yet.
			if(ConnectionManager.metaSecret == null){
				ConnectionManager.metaSecret = mSettingsManager.getSecret();
			}
			if(SDK_INT > 10){
				mDialogLoggingIn = new ProgressDialog(EditRental.this, R.style.CustomLoginDialog);
				mDialogLoggingIn.setCancelable(false);
				mDialogLoggingIn.setIndeterminate(true);
				mDialogLoggingIn.setIndeterminateDrawable(getResources().getDrawable(R.anim.progress_dialog_icon_drawable_animation));
				mDialogLoggingIn.show();
			} else {
				if ( null == mDialogLoading ) {
					mDialogLoading = CustomProgressDialog.createDialog(EditRental.this);
				}
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			
			// Both branches make the same four fetches. They run only when either
			// ConnectionManager or the saved settings hold a secret; otherwise the ApplicationYgl
			// fields keep their previous values.
			if(ConnectionManager.getInstance(EditRental.this).getSecret() != null){
				ApplicationYgl.mUserConfigInfo = ConnectionManager.getInstance(EditRental.this).getUserConfigInfo();
				ApplicationYgl.mAgentUsers = ConnectionManager.getInstance(EditRental.this).getAgentUsers();
				ApplicationYgl.mFeatures = ConnectionManager.getInstance(EditRental.this).getFeatures();
				ApplicationYgl.mPois = ConnectionManager.getInstance(EditRental.this).getPois();
			}else if(mSettingsManager.getSecret() != null){
				ApplicationYgl.mUserConfigInfo = ConnectionManager.getInstance(EditRental.this).getUserConfigInfo();
				ApplicationYgl.mAgentUsers = ConnectionManager.getInstance(EditRental.this).getAgentUsers();
				ApplicationYgl.mFeatures = ConnectionManager.getInstance(EditRental.this).getFeatures();
				ApplicationYgl.mPois = ConnectionManager.getInstance(EditRental.this).getPois();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Any exception from dismiss is swallowed, so the form setup below still runs.
			if(SDK_INT > 10){
				try { 
					mDialogLoggingIn.dismiss(); 
				} catch (Exception e) { }
			}else{
				try { 
					mDialogLoading.dismiss(); 
				} catch (Exception e) { }
			}
			
			// Attaches the fetched features and POIs to the config and calls initUserConfigInfo
			// before the spinners and checklists read the ApplicationYgl lists.
			if(ApplicationYgl.mUserConfigInfo != null){
				ApplicationYgl.mUserConfigInfo.setFeatures(ApplicationYgl.mFeatures);
				ApplicationYgl.mUserConfigInfo.setPois(ApplicationYgl.mPois);
				ApplicationYgl.initUserConfigInfo();
			}
			
			//	init spinner list
			SpinnerController.initCityListSpinner(EditRental.this, mEditRentalCity);
			SpinnerController.initStatusSpinner(EditRental.this, mEditRentalStatus);
			dealWithBedList = new ArrayList<NameValuePair>();
			for(int i=0;i<ApplicationYgl.bedList.size();i++) {
				dealWithBedList.add(ApplicationYgl.bedList.get(i));
			}
			SpinnerController.initBedsSpinner(EditRental.this, mEditRentalBeds, ApplicationYgl.bedList);
			SpinnerController.initBathsSpinner(EditRental.this, mEditRentalBaths,  ApplicationYgl.bathList);
			SpinnerController.initLandlordFeeSpinner(EditRental.this, mEditRentalFeePaid, ApplicationYgl.feeList);
			SpinnerController.initPetPolicySpinner(EditRental.this, mEditRentalPetPolicy);
			SpinnerController.initBuildingTypeSpinner(EditRental.this, mEditRentalBuildingType, ApplicationYgl.buildingTypeList);
			SpinnerController.initParkingSpinner(EditRental.this, mEditRentalParking, ApplicationYgl.parkingList);
			SpinnerController.initStudentPolicySpinner(EditRental.this, mEditRentalStudentPolicy);
			SpinnerController.initHeatSourceSpinner(EditRental.this, mEditRentalHeatSource);
			SpinnerController.initUnitLevelSpinner(EditRental.this, mEditRentalUnitLevel);
			initFeaturesListView();
			initPoisListView();
			
			mEditRentalAllUtilities.setOnCheckedChangeListener(mAllUtilitiesChangeListener);
			 
			onLoaded(LOADED_NOTHING);
			loadRentalByIntent();
		}
	}
	
	/**
	 * While all utilities is checked, the four single boxes are disabled and drawn light grey;
	 * unchecking enables them and turns them black again. Their checked states are left alone, and
	 * collectUserInput ORs them with the master box.
	 */
	private CompoundButton.OnCheckedChangeListener mAllUtilitiesChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mEditRentalElectricity.setEnabled(!isChecked);
			mEditRentalGas.setEnabled(!isChecked);
			mEditRentalHeat.setEnabled(!isChecked);
			mEditRentalHotWater.setEnabled(!isChecked);
			
			mEditRentalElectricity.setTextColor(isChecked ? Color.LTGRAY : Color.BLACK);
			mEditRentalGas.setTextColor(isChecked ? Color.LTGRAY : Color.BLACK);
			mEditRentalHeat.setTextColor(isChecked ? Color.LTGRAY : Color.BLACK);
			mEditRentalHotWater.setTextColor(isChecked ? Color.LTGRAY : Color.BLACK);
		}
	};

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Supplies the progress text for each operation; an unknown id returns null.
	 */
	@Override
	public String getOperationName(int operationId) {
		String operationName = null;
		switch (operationId) {
		case OPERATION_GET_RENTAL:
			operationName = getString(R.string.loading) + "...";
			break;
		case OPERATION_POST_NEW_RENTAL:
			operationName = getString(R.string.posting_new_rental) + "...";
			break;
		case OPERATION_UPDATE_RENTAL:
			operationName = getString(R.string.saving_rental) + "...";
			break;
		default:
			operationName = null;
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

	/**
	 * Runs on AsyncOperation's worker thread, as the comment inside notes. A successful post
	 * writes the new id back into the intent, so onOperationCompleted can open the matching
	 * details screen.
	 */
	@Override
	public void onOperation(int operationId) {
		String id = this.getIntent().getStringExtra("id");
		boolean success;
		switch (operationId) {
		case OPERATION_GET_RENTAL:
			mRental = ConnectionManager.getInstance(this).getRental(id);
			break;
		case OPERATION_POST_NEW_RENTAL:
			// Premium or share-all users post with no local limit.
			if(mSettingsManager.getUser().isPremium || mSettingsManager.getUser().isShareAll){
				 id = ConnectionManager.getInstance(this).postNewRental(mUserInput, mSelectedOwnerId);
				 this.getIntent().putExtra("id", id);
				 mSaveSucessed = (id != null);
				 break;
			}else{
			        // Other users are capped by a count kept in the "local_user_info" preferences.
			        // At 49 the post goes ahead and the count becomes 50; the next attempt reaches
			        // the 50 check and is refused. The count is committed before the post request
			        // is made.
			        SharedPreferences localUserInfo = getSharedPreferences("local_user_info", MODE_PRIVATE);
			        int hasAddRentalNumber = localUserInfo.getInt("add_rental_num", 0);
			        
					if(hasAddRentalNumber >= 50){
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage("Your account has reached to the 50 listings limit. Please upgrade!")
						       .setPositiveButton("OK", null);
						// onOperation runs on a worker thread, so the dialog is shown on the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								builder.create().show();
							}
						});
						// When refused, mSaveSucessed keeps the false value set by onSaveClick.
						break;
					}else{
						hasAddRentalNumber = hasAddRentalNumber + 1;
						localUserInfo.edit().putInt("add_rental_num", hasAddRentalNumber).commit();
						
						id = ConnectionManager.getInstance(this).postNewRental(mUserInput, mSelectedOwnerId);
						this.getIntent().putExtra("id", id);
						mSaveSucessed = (id != null);
						break;

					}
			}
		// Updates the rental named by the intent's id and records the boolean result for
		// onOperationCompleted.
		case OPERATION_UPDATE_RENTAL:
			success = ConnectionManager.getInstance(this).updateRental(mUserInput, id);
			mSaveSucessed = success;
			break;
		}
	}

	/**
	 * Acts on each result on the UI thread. On failure it shows the banner: a "server cannot be
	 * reached" message without the settings arrow when a network is active, or a "no internet"
	 * message with the arrow when offline.
	 */
	@Override
	public void onOperationCompleted(int operationId) {
		switch (operationId) {
		case OPERATION_GET_RENTAL:
			if(mRental != null){
				loadRental(mRental);
				onLoaded(LOADED_RENTAL);
			} else {
				if(EditRental.this.isConnectInternet()){
					noNetworkConnection.setVisibility(View.VISIBLE);
					noNetworkPrompt.setVisibility(View.VISIBLE);
					noNetworkPrompt.setText("Server cannot be reached. Please try again later.");
					noNetworkJump.setVisibility(View.GONE);
				} else {
					noNetworkConnection.setVisibility(View.VISIBLE);
					noNetworkPrompt.setVisibility(View.VISIBLE);
					noNetworkPrompt.setText("No internet access. Please try again when internet restores.");
					noNetworkJump.setVisibility(View.VISIBLE);
				}
			}
			break;
		case OPERATION_POST_NEW_RENTAL:
			if ( mSaveSucessed ) {
				// Opens the details screen for the saved id unless this screen was launched with
				// caller "RentalDetails"; in that case finishing alone returns to the screen
				// beneath.
				String caller = this.getIntent().getStringExtra("caller");
				if(caller == null || !caller.equals(RentalDetails.class.getSimpleName())){
					rentalDetails(this.getIntent().getStringExtra("id"));
				}
				EditRental.this.finish();
			} else {
				if(EditRental.this.isConnectInternet()){
					noNetworkConnection.setVisibility(View.VISIBLE);
					noNetworkPrompt.setVisibility(View.VISIBLE);
					noNetworkPrompt.setText("Server cannot be reached. Please try again later.");
					noNetworkJump.setVisibility(View.GONE);
				} else {
					noNetworkConnection.setVisibility(View.VISIBLE);
					noNetworkPrompt.setVisibility(View.VISIBLE);
					noNetworkPrompt.setText("No internet access. Please try again when internet restores.");
					noNetworkJump.setVisibility(View.VISIBLE);
				}
			}
			break;
		case OPERATION_UPDATE_RENTAL:
			if ( mSaveSucessed ) {
				// Only an update shows a confirmation toast and the slide-right exit; a successful
				// post finishes without either.
				Toast.makeText(this, R.string.rental_saved_ok, Toast.LENGTH_LONG).show();
				
				String caller = this.getIntent().getStringExtra("caller");
				if(caller == null || !caller.equals(RentalDetails.class.getSimpleName())){
					rentalDetails(this.getIntent().getStringExtra("id"));
				}
				EditRental.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				if(EditRental.this.isConnectInternet()){
					noNetworkConnection.setVisibility(View.VISIBLE);
					noNetworkPrompt.setVisibility(View.VISIBLE);
					noNetworkPrompt.setText("Server cannot be reached. Please try again later.");
					noNetworkJump.setVisibility(View.GONE);
				} else {
					noNetworkConnection.setVisibility(View.VISIBLE);
					noNetworkPrompt.setVisibility(View.VISIBLE);
					noNetworkPrompt.setText("No internet access. Please try again when internet restores.");
					noNetworkJump.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
	}
	
	/**
	 * Opens RentalDetails for the given id with a slide-left animation.
	 */
	private void rentalDetails(String rentalId) {
		Intent intent = new Intent(this, RentalDetails.class);
		intent.putExtra("id", rentalId);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Opens RestrictLandlords in selector mode; the chosen landlord arrives in onActivityResult
	 * under request code CALL_SELECT_LANDLORD.
	 */
	private void showLandlord() {
		Intent intent = new Intent(this, RestrictLandlords.class);
		intent.putExtra("EXTRA_BOOLEAN_RUN_AS_SELECTOR", true);
		startActivityForResult(intent, CALL_SELECT_LANDLORD);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ( requestCode == CALL_SELECT_LANDLORD ) {
			if ( resultCode == RESULT_OK ) {
				// Only RESULT_OK updates the owner, so backing out of the selector keeps any
				// earlier choice and its button text.
				mSelectedOwnerId = data.getStringExtra("EXTRA_STRING_SELECTED_ID");
				mEditRentalOwnerSelector.setText(data.getStringExtra("EXTRA_STRING_SELECTED_NAME"));
			}
		}
	}
	
	/**
	 * On every ACTION_DOWN, it hides the soft keyboard if the focused EditText was touched outside
	 * its bounds. The event is always passed on, so the touch still reaches its target.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
  	  if (ev.getAction() == MotionEvent.ACTION_DOWN) {
  	   View v = getCurrentFocus();
  	   if (isShouldHideInput(v, ev)) {
  	    hideSoftInput(v.getWindowToken());
  	   }
  	  }
  	  return super.dispatchTouchEvent(ev);
  	 }
  	 
	  private boolean isShouldHideInput(View v, MotionEvent event) {
		  if (v != null && (v instanceof EditText)) {
			  // Compares the touch with the view's position in the window using strict
			  // inequalities, so a touch exactly on an edge counts as outside. For example, a
			  // 200x50 view at (10,100) contains only touches where 10<x<210 and 100<y<150.
			  int[] l = {0, 0};
			  v.getLocationInWindow(l);
			  int left = l[0], 
			  top = l[1], 
			  bottom = top + v.getHeight(), 
			  right = left + v.getWidth();
			  if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				  // 点击EditText的事件，忽略它。
				  return false;
			  } else {
				  return true;
			  }
		  }
		  // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点
		  return false;
	  }
	  
	  // 获取InputMethodManager，隐藏软键盘
	  private void hideSoftInput(IBinder token) {
		  if (token != null) {
			  InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			  im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		  }
	  }
	  
	  /**
	   * Unlike the header back arrow, the hardware back key leaves at once, with no discard
	   * confirmation.
	   */
	  @Override
	  public void onBackPressed() {
				EditRental.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	  }
	  
	  /**
	   * Reports whether the active network is available; it returns false when there is no active
	   * network at all.
	   */
	  public boolean isConnectInternet(){
			boolean netSataus = false;  
			ConnectivityManager cwjManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);  
			NetworkInfo networkInfo = cwjManager.getActiveNetworkInfo();  
			if(networkInfo!=null) {  
				netSataus = networkInfo.isAvailable();  
			}
			return netSataus;  
		}
}
