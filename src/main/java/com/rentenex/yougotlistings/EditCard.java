/*
 * Runs a three-tab form (criteria, cities, POI) that creates a new rental card or edits an
 * existing one. onCreate builds the views and tabs. If the shared POI list in ApplicationYgl is
 * still empty, it first fetches configuration in ConfigAsyncTask; otherwise it fills the bed, city
 * and POI lists at once. Both paths end in loadLeadByIntent, which must run after the list
 * adapters are set, because loadCard selects items through them. Saving validates the form and
 * stores the input in mUserInput. It then starts an AsyncOperation whose onOperation sends the
 * data, and onOperationCompleted reacts using the shared mSaveSuccessed flag.
 */
package com.rentenex.yougotlistings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.rentenex.yougotlistings.adapters.CheckListAdapter;
import com.rentenex.yougotlistings.controls.DateButton;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.core.CoreTabActivity;
import com.rentenex.yougotlistings.data.RentalCard;
import com.rentenex.yougotlistings.data.User;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.manager.SpinnerController;
import com.rentenex.yougotlistings.tools.AsyncOperation;
import com.rentenex.yougotlistings.tools.Tools;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.CustomMultiSpinner;
import com.rentenex.yougotlistings.view.CustomProgressDialog;
import com.rentenex.yougotlistings.view.MultiSelectSpinner;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is its own AsyncOperation partner: it supplies the context, the lifecycle flags,
 * the background work and the completion handling for both save operations.
 */
public class EditCard extends CoreTabActivity implements AsyncOperation.AsyncOperationPartner,
        CustomMultiSpinner.MultiSpinnerListener {
    /**
     * Operation ids passed to AsyncOperation and used as switch cases in getOperationName,
     * onOperation and onOperationCompleted; being final and initialised with constants makes them
     * valid case labels.
     */
    public final int OPERATION_POST_NEW_CARD = 1;
    public final int OPERATION_UPDATE_CARD = 2;

    // ===========================================================
    // Fields
    // ===========================================================
    public CheckBox mEditCardCat;
    public CheckBox mEditCardDog;
    public DateButton mEditCardMoveInFrom;
    public DateButton mEditCardMoveInTo;
    public EditText mEditCardRentMax;
    public EditText mEditCardRentMin;
    /**
     * Banner views for save failures; onOperationCompleted makes them visible and picks the
     * message.
     */
    public TextView noNetworkPrompt;
    public ImageView noNetworkJump;
    public View noNetworkConnection;

    /**
     * Holds the same list object as ApplicationYgl.mPiosList, assigned in initPoisListView.
     */
    List<String> mPoiList;
    ListView mEditCardCities;
    ListView mEditCardPoi;

    public MultiSelectSpinner mEditCardMultiBeds;
    public CustomHeadView mCustomHeadView;
    /**
     * Set by the lifecycle callbacks below and reported to AsyncOperation through isDestroyed and
     * isPaused.
     */
    private boolean mDestroyed;
    private boolean mPaused;
    /**
     * Written by onOperation and read by onOperationCompleted; onSaveClick resets it to false
     * before each attempt.
     */
    boolean mSaveSuccessed;// AsyncOperation
    /**
     * Built on the UI thread in onSaveClick before the operation starts, then read by onOperation.
     */
    ArrayList<NameValuePair> mUserInput;

    private SettingsManager mSettingsManager;

    /**
     * Passing LOADED_NOTHING to onLoaded clears every flag; LOADED_CARD is the index of the card
     * flag in mLoadedItems.
     */
    private final int LOADED_NOTHING = -1;
    private final int LOADED_CARD = 0;

    /**
     * One flag per loadable item, indexed by the LOADED_ constants; only index 0 has a named
     * constant.
     */
    private boolean[] mLoadedItems = new boolean[2];// items loaded flag

    /**
     * Only assigned when the intent carries a nonzero "cardId".
     */
    RentalCard mRentalCard;

    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_card);
        mSettingsManager = SettingsManager.getInstance(this);
        findViews();
        setHeadView();
        createTabs();

        // Without cached POIs the lists are filled later by ConfigAsyncTask.onPostExecute, which
        // repeats this else branch once the fetch is done.
        if (ApplicationYgl.mPiosList == null || ApplicationYgl.mPiosList.size() == 0) {
            new ConfigAsyncTask().execute();
        } else {
            initCitiesListView();
            // The first bedList entry is skipped, so bedList must be non-null with at least one
            // entry here; with five entries, beds gets four values taken from entries 1 to 4.
            String[] beds = new String[ApplicationYgl.bedList.size() - 1];
            for (int i = 1; i < ApplicationYgl.bedList.size(); i++) {
                beds[i - 1] = ApplicationYgl.bedList.get(i).getValue();
            }
            mEditCardMultiBeds.setItems(beds);
            mEditCardMultiBeds.getSelectedStrings();
            initPoisListView();
            // Must come after the adapters and bed items are set, since loadCard selects values
            // through them.
            loadLeadByIntent();
        }
    }

    private void findViews() {
        mEditCardRentMin = (EditText) findViewById(R.id.mEditLeadRentMin);
        mEditCardRentMax = (EditText) findViewById(R.id.mEditLeadRentMax);
        mEditCardMoveInFrom = (DateButton) findViewById(R.id.mEditLeadMoveInFrom);
        mEditCardMoveInTo = (DateButton) findViewById(R.id.mEditLeadMoveInTo);
        mEditCardMultiBeds = (MultiSelectSpinner) findViewById(R.id.mEditLeadMultiBeds);
        mEditCardCat = (CheckBox) findViewById(R.id.mEditLeadCat);
        mEditCardDog = (CheckBox) findViewById(R.id.mEditLeadDog);
        mEditCardCities = (ListView) findViewById(R.id.mEditLeadCities);
        mEditCardPoi = (ListView) findViewById(R.id.mEditLeadPoi);
        mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
        noNetworkPrompt = (TextView) findViewById(R.id.noNetworkPrompt);
        noNetworkJump = (ImageView) findViewById(R.id.noNetworkJump);
        noNetworkConnection = findViewById(R.id.noNetworkConnection);
        // The banner only acts when there is no connection, opening the wireless settings; after a
        // server failure with a live connection, tapping it does nothing.
        noNetworkConnection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isConnectInternet()) {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * The header's back icon asks for confirmation before discarding input, and the save icon runs
     * the same validation and save path as onSaveClick.
     */
    private void setHeadView() {
        mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
        mCustomHeadView.mBackView.setImageResource(R.drawable.general_back);
        mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditCard.this);
                builder.setMessage("Navigating away will discard entered info.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Finishing first and then overriding the transition gives the
                                // right-slide exit animation.
                                EditCard.this.finish();
                                EditCard.this.overridePendingTransition(R.anim.push_right_in,
                                        R.anim.push_right_out);
                            }
                        }).setNegativeButton("Cancel", null);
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
     * Adds three tabs with the tags "criteria", "cities" and "poi", each with an inflated
     * indicator. The same tag strings are matched in onTabChanged to set the header title.
     */
    private void createTabs() {
        getResources();
        // Initialize a TabSpec for each tab and add it to the TabHost
        TabHost tabHost = getTabHost();

        TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        tabWidget.setDividerDrawable(null);
        RelativeLayout tabIndicatorCriteria = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.tab_indicator, tabWidget, false);
        // Relies on the first child of the tab_indicator layout being an ImageView.
        ImageView icon = (ImageView) tabIndicatorCriteria.getChildAt(0);
        icon.setBackgroundResource(R.drawable.tab_editlead_criteria);

        RelativeLayout tabIndicatorCities = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.tab_indicator, tabWidget, false);
        icon = (ImageView) tabIndicatorCities.getChildAt(0);
        icon.setBackgroundResource(R.drawable.tab_editlead_cities);

        RelativeLayout tabIndicatorPOI = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.tab_indicator, tabWidget, false);
        icon = (ImageView) tabIndicatorPOI.getChildAt(0);
        icon.setBackgroundResource(R.drawable.tab_editlead_poi);

        TabHost.TabSpec spec = tabHost
                .newTabSpec("criteria")
                .setIndicator(tabIndicatorCriteria)
                .setContent(R.id.mEditLeadCriteriaFrame);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("cities").setIndicator(tabIndicatorCities)
                .setContent(R.id.mEditLeadCitiesFrame);
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("poi").setIndicator(tabIndicatorPOI)
                .setContent(R.id.mEditLeadPoiFrame);
        tabHost.addTab(spec);

        tabHost.setCurrentTab(0);

        // Set by hand because the change listener is attached only after tab 0 is already current,
        // so it never fires for the first tab.
        mCustomHeadView.mTitleImageView.setText("Criteria");
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals("criteria")) {
                    mCustomHeadView.mTitleImageView.setText("Criteria");
                }
                if (tabId.equals("cities")) {
                    mCustomHeadView.mTitleImageView.setText("Cities");
                }
                if (tabId.equals("poi")) {
                    mCustomHeadView.mTitleImageView.setText("POI");
                }

            }
        });

    }

    /**
     * Sets an adapter only when the stored user has a city/neighborhood selection. Without one,
     * the cities list has no adapter, and onSaveClick then refuses to save with the "City is
     * required" message.
     */
    private void initCitiesListView() {
        if (mSettingsManager.getUser() != null
                && mSettingsManager.getUser().cityNeighborhoodSelection != null) {
            Log.i("cityNeighborhoodSelection",
                    mSettingsManager.getUser().cityNeighborhoodSelection.toString());
            List<NameValuePair> allCities = SpinnerController
                    .citiesJsonToPairList(mSettingsManager.getUser().cityNeighborhoodSelection);
            CheckListAdapter adapter = new CheckListAdapter(this, R.layout.checkbox_item,
                    allCities);
            mEditCardCities.setAdapter(adapter);
        }

    }

    /**
     * Each POI string serves as both name and value of its pair; a null shared list gives an empty
     * adapter instead of failing.
     */
    private void initPoisListView() {
        mPoiList = ApplicationYgl.mPiosList;
        ArrayList<NameValuePair> allPois = new ArrayList<NameValuePair>();
        for (int i = 0; mPoiList != null && i < mPoiList.size(); i++) {
            allPois.add(new BasicNameValuePair(mPoiList.get(i), mPoiList.get(i)));
        }
        CheckListAdapter adapter = new CheckListAdapter(this, R.layout.checkbox_item, allPois);
        mEditCardPoi.setAdapter(adapter);
    }

    /**
     * A "cardId" extra of 0, or none, means a new card and leaves the form empty; any other value
     * loads the serialized "rentalCard" extra. Both branches mark the card as loaded.
     */
    private void loadLeadByIntent() {
        int leadId = getIntent().getIntExtra("cardId", 0);
        if (leadId != 0) {
            mRentalCard = (RentalCard) getIntent().getSerializableExtra("rentalCard");
            loadCard(mRentalCard);

            onLoaded(LOADED_CARD);
        } else {
            onLoaded(LOADED_CARD);

        }
    };

    /**
     * LOADED_NOTHING clears all flags, and an in-range index sets its flag; any other value
     * changes nothing. It then scans whether every flag is set.
     */
    private void onLoaded(int what) {
        if (what == LOADED_NOTHING) {
            // Reset all load flags
            for (int i = 0; i < mLoadedItems.length; i++) {
                mLoadedItems[i] = false;
            }
        } else if (what >= LOADED_CARD && what < mLoadedItems.length) {
            mLoadedItems[what] = true;
        }

        boolean loadingFinished = true;
        for (int i = 0; i < mLoadedItems.length; i++) {
            if (!mLoadedItems[i]) {
                loadingFinished = false;
                break;
            }
        }
        if (loadingFinished) {
        }
    }

    // onClick...
    // Save button
    public void onSaveClick(View v) {
        // Cleared so that a success from an earlier attempt cannot be read by onOperationCompleted
        // after a failed one.
        mSaveSuccessed = false;

        // Check fields
        CheckListAdapter adapterCities = (CheckListAdapter) mEditCardCities.getAdapter();
        // Checks run in order: rent max, beds, then city. The first failure shows its own dialog
        // and nothing is sent. Rent min and dates are not checked here.
        if (mEditCardRentMax.getText().toString().isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EditCard.this);
            builder.setMessage("Rent Max is required in order to submit.").setPositiveButton("OK",
                    null);
            AlertDialog alert = builder.create();
            alert.show();
        } else if (mEditCardMultiBeds.getSelectedStrings().size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EditCard.this);
            builder.setMessage("Beds is required in order to submit.").setPositiveButton("OK",
                    null);
            AlertDialog alert = builder.create();
            alert.show();
        } else if (adapterCities == null || adapterCities.getSelectedNames().length == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EditCard.this);
            builder.setMessage("City is required in order to submit.").setPositiveButton("OK",
                    null);
            AlertDialog alert = builder.create();
            alert.show();
        } else {

            // Collect changes by user
            mUserInput = collectUserInput();
            // The same "cardId" extra as in loadLeadByIntent chooses between posting a new card
            // (0) and updating an existing one.
            int leadId = getIntent().getIntExtra("cardId", 0);
            if (leadId == 0) {
                // Add new card
                AsyncOperation async = new AsyncOperation(this, OPERATION_POST_NEW_CARD);
                async.start(true);
            } else {
                // Update card
                AsyncOperation async = new AsyncOperation(this, OPERATION_UPDATE_CARD);
                async.start(true);
            }

        }
    }

    // Collect changes by user
    private ArrayList<NameValuePair> collectUserInput() {
        // Turns the form into request pairs. An empty rent min is sent as "0", while rent max is
        // sent as typed, because onSaveClick has already ensured it is not empty.
        ArrayList<NameValuePair> input = new ArrayList<NameValuePair>();
        // Min rent
        if (mEditCardRentMin.getText().toString().isEmpty()) {
            input.add(new BasicNameValuePair("rentMin", "0"));
        } else {
            input.add(new BasicNameValuePair("rentMin", mEditCardRentMin.getText().toString()));
        }
        // Max rent
        input.add(new BasicNameValuePair("rentMax", mEditCardRentMax.getText().toString()));
        // Move in from
        input.add(new BasicNameValuePair("moveFromDate", Tools.timeFormat(mEditCardMoveInFrom
                .getText().toString())));
        // Move in to
        input.add(new BasicNameValuePair("moveToDate", Tools.timeFormat(mEditCardMoveInTo.getText()
                .toString())));
        // Beds
        List<String> selected = mEditCardMultiBeds.getSelectedStrings();
        // Joins the mapped bed values with commas, writing the last one after the loop so there is
        // no trailing comma; selections "A" and "B" mapped to a and b give "a,b". This relies on
        // at least one selection, which onSaveClick guarantees.
        StringBuilder beds = new StringBuilder();
        for (int i = 0; i < (selected.size() - 1); i++) {
            beds.append(ApplicationYgl.bedMap1.get(selected.get(i)));
            beds.append(",");
        }
        beds.append(ApplicationYgl.bedMap1.get(selected.get(selected.size() - 1)));
        input.add(new BasicNameValuePair("beds", beds.toString()));
        // Cat
        input.add(new BasicNameValuePair("hasCat", Boolean.toString(mEditCardCat.isChecked())));
        // Dog
        input.add(new BasicNameValuePair("hasDog", Boolean.toString(mEditCardDog.isChecked())));
        // City and neighborhood
        CheckListAdapter adapterCities = (CheckListAdapter) mEditCardCities.getAdapter();
        Log.i("cityNeighborhoods",
                "" + Tools.uniteStringsSkipNulls(adapterCities.getSelectedNames(), ","));
        if (adapterCities != null) {

            // Passes the account state together with the selected city names to Tools, producing
            // the "cityNeighborhoods" value.
            input.add(new BasicNameValuePair("cityNeighborhoods", Tools
                    .uniteStringsSkipNullsAddState(ApplicationYgl.mAccount.state,
                            adapterCities.getSelectedNames(), ",")));
        }
        // Poi
        CheckListAdapter adapterPoi = (CheckListAdapter) mEditCardPoi.getAdapter();
        // The POI pair is added only when the POI list has an adapter.
        if (adapterPoi != null) {
            input.add(new BasicNameValuePair("poi", Tools.uniteStringsSkipNulls(adapterPoi
                    .getSelectedNames(), ",")));
        }

        return input;
    }

    // 'paused' flag
    @Override
    protected void onResume() {
        // Cleared on resume so AsyncOperation sees the activity as active again.
        super.onResume();
        mPaused = false;
    }

    // 'destroyed' flag
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stays true once set; nothing clears it.
        mDestroyed = true;
    }

    // 'paused' flag
    @Override
    protected void onPause() {
        super.onPause();
        // Set whenever the activity leaves the foreground, read through isPaused.
        mPaused = true;
    }

    // ===========================================================
    // Implementation of AsyncOperationPartner
    // ===========================================================

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getOperationName(int operationId) {
        // Gives the progress text for each operation; an unknown id returns null.
        String name = null;
        switch (operationId) {
            case OPERATION_POST_NEW_CARD:
                name = getString(R.string.posting_new_criteria) + "...";
                break;
            case OPERATION_UPDATE_CARD:
                name = getString(R.string.saving_criteria) + "...";
                break;
        }
        return name;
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
        // Network operation
        User user = mSettingsManager.getUser();
        // The "id" extra is separate from "cardId"; both requests send it, and
        // onOperationCompleted later opens the details screen for it.
        int id = getIntent().getIntExtra("id", 0);
        switch (operationId) {
            case OPERATION_POST_NEW_CARD:
                int cardId;
                // The user id falls back to an empty string when there is no stored user or it has
                // no id.
                cardId = ConnectionManager.getInstance(this).postNewCard(mUserInput,
                        String.valueOf(id) != null ? String.valueOf(id) : "",
                        user != null && user.id != null ? user.id : "");
                // A nonzero id returned by the connection manager counts as a successful save.
                mSaveSuccessed = (cardId != 0);
                break;
            case OPERATION_UPDATE_CARD:
                // Unlike posting, the update also sends the card's own "cardId" from the intent.
                cardId = ConnectionManager.getInstance(this).updateCard(mUserInput,
                        String.valueOf(id) != null ? String.valueOf(id) : "",
                        String.valueOf(getIntent().getIntExtra("cardId", 0)),
                        user != null && user.id != null ? user.id : "");
                mSaveSuccessed = (cardId != 0);

                break;
        }

    }

    @Override
    public void onOperationCompleted(int operationId) {
        // UI Thread
        switch (operationId) {
            case OPERATION_POST_NEW_CARD:
            case OPERATION_UPDATE_CARD:
                // Both operations share this handling. On success, details are opened unless this
                // screen was started from LeadDetails; in that case just finishing returns to it.
                if (mSaveSuccessed) {
                    // Open details
                    String caller = getIntent().getStringExtra("caller");
                    if (caller == null || !caller.equals(LeadDetails.class.getSimpleName())) {
                        leadDetails(getIntent().getIntExtra("id", 0));
                    }
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    // On failure, the connection state picks the message. With a network, the
                    // server is blamed and the settings shortcut is hidden; without one, the
                    // shortcut is shown so tapping the banner opens wireless settings.
                    if (isConnectInternet()) {
                        noNetworkConnection.setVisibility(View.VISIBLE);
                        noNetworkPrompt.setVisibility(View.VISIBLE);
                        noNetworkPrompt.setText("Server cannot be reached. Please try again later.");
                        noNetworkJump.setVisibility(View.GONE);

                    } else {
                        noNetworkConnection.setVisibility(View.VISIBLE);
                        noNetworkPrompt.setVisibility(View.VISIBLE);
                        noNetworkPrompt
                                .setText("No internet access. Please try again when internet restores.");
                        noNetworkJump.setVisibility(View.VISIBLE);

                    }
                }
                break;
        }
    }

    // load card and display
    private void loadCard(RentalCard card) {
        // A null card leaves the form untouched. Cities and POIs are selected only when their
        // lists already have adapters.
        if (card != null) {
            // A null rent clears the field; otherwise the number is shown as text.
            mEditCardRentMin.setText(card.rentMin != null ? card.rentMin + "" : null);
            mEditCardRentMax.setText(card.rentMax != null ? card.rentMax + "" : null);
            mEditCardMoveInFrom.setDate(card.moveFromDate);
            mEditCardMoveInTo.setDate(card.moveToDate);
            SpinnerController.selectMultiItemInSpinner(mEditCardMultiBeds, card.beds);
            mEditCardCat.setChecked(card.hasCat);
            mEditCardDog.setChecked(card.hasDog);
            CheckListAdapter adapterCities = (CheckListAdapter) mEditCardCities.getAdapter();
            if (adapterCities != null) {
                // The stored city entries carry a leading part that getCities strips, so the
                // adapter can match them against its names.
                adapterCities.setSelectedNames(getCities(card.cityNeighborhoods));
            }
            CheckListAdapter adapterPoi = (CheckListAdapter) mEditCardPoi.getAdapter();
            if (adapterPoi != null) {
                adapterPoi.setSelectedNames(card.getPoi());
            }

        }
    }

    // Drops the leading part of each comma-separated "a:b[:c]" entry
    public String[] getCities(String cityNeighborhoods) {
        // For example, "X:Y:Z,P:Q,R" gives ["Y:Z", "Q", ""]: three parts keep the last two, two
        // parts keep the second, and any other count becomes an empty string. A null input gives
        // an empty array.
        String[] result = null;
        if (cityNeighborhoods != null) {
            Log.i("cityNeighborhoods", "" + cityNeighborhoods);
            result = cityNeighborhoods.split(",");
            for (int i = 0; i < result.length; i++) {
                String[] temp = result[i].split(":");
                StringBuilder cn = new StringBuilder();
                if (temp.length == 3) {
                    cn.append(temp[1]);
                    cn.append(":");
                    cn.append(temp[2]);
                    result[i] = cn.toString();
                } else if (temp.length == 2) {
                    result[i] = temp[1];
                } else {
                    result[i] = "";
                }
            }
        } else {
            result = new String[0];
        }
        return result;
    }

    private void leadDetails(int id) {
        // CLEAR_TOP reuses an existing details activity on the back stack, closing whatever sits
        // above it.
        Intent intent = new Intent(this, LeadDetailFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("id", id);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    // Hide soft keyboard when touching outside the focused text field
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on the initial touch down, and the event is always passed on to super, so
        // normal touch handling continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * bounds, taken from getLocationInWindow. The comparisons are strict, so a touch exactly on an
     * edge counts as outside. For a field at left 10 and width 100, x = 50 keeps the keyboard and
     * x = 110 hides it.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {
                    0, 0
            };
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // Click in area, keyboard don't hide
                return false;
            } else {
                // Click in the other area, keyboard hide
                return true;
            }
        }
        return false;
    }

    /**
     * Hide soft keyboard
     * 
     * @param Token window token of the focused view
     */
    private void hideSoftInput(IBinder Token) {
        // A view without a window token gives null, and then nothing is done.
        if (Token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
            manager.hideSoftInputFromWindow(Token, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    @Override
    public void onItemsSelected(boolean[] selected) {

    }

    @Override
    public void onBackPressed() {
        // The system back key closes the screen at once, without the discard confirmation that the
        // header back icon shows.
        finish();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Loads configuration into the static fields of ApplicationYgl in the background behind a
     * progress dialog. It then fills the bed, city and POI lists and loads the card, just as
     * onCreate does when the data is already cached.
     */
    private class ConfigAsyncTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mDialogLoggingIn;
        /**
         * Parsed from the string SDK field; levels above 10 use a styled ProgressDialog, and lower
         * levels use CustomProgressDialog.
         */
        public final int SDK_INT = Integer.valueOf(Build.VERSION.SDK);
        private CustomProgressDialog mDialogLoading;

        @Override
        protected void onPreExecute() {
            mSettingsManager = SettingsManager.getInstance(EditCard.this);
            // Makes sure ConnectionManager has the stored secret before the background requests
            // run.
            if (ConnectionManager.metaSecret == null) {
                ConnectionManager.metaSecret = mSettingsManager.getSecret();
            }
            if (SDK_INT > 10) {
                mDialogLoggingIn = new ProgressDialog(EditCard.this, R.style.CustomLoginDialog);
                mDialogLoggingIn.setCancelable(false);
                mDialogLoggingIn.setIndeterminate(true);
                mDialogLoggingIn.setIndeterminateDrawable(getResources().getDrawable(
                        R.anim.progress_dialog_icon_drawable_animation));
                mDialogLoggingIn.show();
            } else {
                if (mDialogLoading == null) {
                    mDialogLoading = CustomProgressDialog.createDialog(EditCard.this);
                }
            }

        }

        @Override
        protected Void doInBackground(Void... urls) {
            // The four fetches run when either ConnectionManager or the settings holds a secret.
            // If neither does, nothing is fetched and the static fields keep their earlier values.
            if (ConnectionManager.getInstance(EditCard.this).getSecret() != null) {
                ApplicationYgl.mUserConfigInfo = ConnectionManager.getInstance(EditCard.this)
                        .getUserConfigInfo();
                ApplicationYgl.mAgentUsers = ConnectionManager.getInstance(EditCard.this)
                        .getAgentUsers();
                ApplicationYgl.mFeatures = ConnectionManager.getInstance(EditCard.this)
                        .getFeatures();
                ApplicationYgl.mPois = ConnectionManager.getInstance(EditCard.this).getPois();
            } else {
                if (mSettingsManager.getSecret() != null) {
                    ApplicationYgl.mUserConfigInfo = ConnectionManager.getInstance(EditCard.this)
                            .getUserConfigInfo();
                    ApplicationYgl.mAgentUsers = ConnectionManager.getInstance(EditCard.this)
                            .getAgentUsers();
                    ApplicationYgl.mFeatures = ConnectionManager.getInstance(EditCard.this)
                            .getFeatures();
                    ApplicationYgl.mPois = ConnectionManager.getInstance(EditCard.this).getPois();
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Any exception from dismiss is swallowed, so the list setup below still runs.
            if (SDK_INT > 10) {
                try {
                    mDialogLoggingIn.dismiss();
                } catch (Exception e) {
                    // nothing
                }
            } else {
                try {
                    mDialogLoading.dismiss();
                } catch (Exception e) {
                }
            }

            // POIs are attached to the config before initUserConfigInfo is called, and only when a
            // config was received.
            if (ApplicationYgl.mUserConfigInfo != null) {
                ApplicationYgl.mUserConfigInfo.setPois(ApplicationYgl.mPois);
                ApplicationYgl.initUserConfigInfo();
            }
            initPoisListView();
            initCitiesListView();
            // Unlike onCreate, a null bedList is tolerated here and gives an empty bed choice.
            String[] beds = new String[ApplicationYgl.bedList == null ? 0 : ApplicationYgl.bedList.size() - 1];
            for (int i = 1; ApplicationYgl.bedList != null && i < ApplicationYgl.bedList.size(); i++) {
                beds[i - 1] = ApplicationYgl.bedList.get(i).getValue();
            }
            mEditCardMultiBeds.setItems(beds);
            mEditCardMultiBeds.getSelectedStrings();
            // Runs last, after all three lists have items, so loadCard can select values in them.
            loadLeadByIntent();

        }
    }

    /**
     * Returns true only when an active network exists and reports itself available; this does not
     * show that the server can be reached.
     */
    public boolean isConnectInternet() {
        boolean netSataus = false;
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            netSataus = networkInfo.isAvailable();
        }
        return netSataus;

    }
}
