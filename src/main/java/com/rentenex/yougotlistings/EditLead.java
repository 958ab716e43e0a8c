/*
 * Runs the screen that creates a new lead or edits an existing one, keyed on the intent's "id"
 * extra, where 0 means a new lead. onCreate makes sure the shared agent list is loaded, running
 * ConfigAsyncTask first when it is missing, then fills the agent spinner and calls
 * loadLeadByIntent. Network work goes through AsyncOperation: onOperation makes the
 * ConnectionManager call for an operation id, and onOperationCompleted applies the result to the
 * form, opens the detail page or shows the error banner. Saving captures the form with
 * collectUserInput into mUserInput before starting a post or update. Leaving compares the current
 * form with the snapshot stored by onLoaded, when one exists.
 */
package com.rentenex.yougotlistings;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentenex.yougotlistings.adapters.CheckListAdapter;
import com.rentenex.yougotlistings.controls.DateButton;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.core.CoreActivity;
import com.rentenex.yougotlistings.data.LeadExtend;
import com.rentenex.yougotlistings.data.User;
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
 * Implements AsyncOperation.AsyncOperationPartner, so AsyncOperation can call back into
 * getOperationName, onOperation, onOperationCompleted, isDestroyed and isPaused with the
 * OPERATION_* ids below.
 */
public class EditLead extends
		CoreActivity 
		implements AsyncOperation.AsyncOperationPartner {

	/**
	 * Request code for the LeadStatus selector, started by showLeadStatus and matched in
	 * onActivityResult.
	 */
	private static final int CALL_SELECT_LEADSTATUS = 1;
	
	/**
	 * Intent extra keys shared with the LeadStatus selector; EXTRA_STRING_SELECTED_NAME carries
	 * the chosen status text back.
	 */
	public static final String EXTRA_BOOLEAN_RUN_AS_SELECTOR = "EXTRA_BOOLEAN_RUN_AS_SELECTOR";
	public static final String EXTRA_STRING_SELECTED_NAME = "EXTRA_STRING_SELECTED_NAME";
	/**
	 * Despite the STRING in its name, it is put into the update result as a boolean that is true
	 * when the agent changed.
	 */
	public static final String EXTRA_STRING_SELECTED_AGENT = "EXTRA_STRING_SELECTED_AGENT";
	public static final String EXTRA_STRING_SELECTED_ID = "EXTRA_STRING_SELECTED_ID";
 
	public EditText mEditLeadFirstName;
	public EditText mEditLeadLastName;
	public EditText mEditLeadPhone;
	public EditText mEditLeadEmail;
	public EditText mEditLeadSource;
	public EditText mEditLeadRentMin;
	public EditText mEditLeadRentMax;
	public Spinner mEditLeadBeds;
	public DateButton mEditLeadMoveInFrom;
	public DateButton mEditLeadMoveInTo;
	public CheckBox mEditLeadCat;
	public CheckBox mEditLeadDog;
	public TextView mStatusPrompt;
	public Button mEditLeadStatus;
	public TextView mAgentPrompt;
	public Spinner mEditLeadAgent;
	public EditText mEditLeadNotes;
	ListView mEditLeadCities;
	ListView mEditLeadPoi;
	List<String> mPoiList;
	CustomHeadView mCustomHeadView;
	
	/**
	 * Both flags are set from the lifecycle callbacks and read by AsyncOperation through
	 * isDestroyed and isPaused.
	 */
	private boolean mDestroyed;
	private boolean mPaused;
	private final int LOADED_NOTHING = -1;
	private final int LOADED_LEAD = 0;
	/**
	 * One slot per loadable part, indexed by the LOADED_* constants; onLoaded stores the
	 * modification snapshot only when every slot is true.
	 */
	private boolean[] mLoadedItems = new boolean[2];

	/**
	 * Operation ids passed to AsyncOperation and switched on in getOperationName, onOperation and
	 * onOperationCompleted.
	 */
	final int OPERATION_GET_LEAD = 1;
	final int OPERATION_POST_NEW_LEAD = 2;
	final int OPERATION_UPDATE_LEAD = 3;
	/**
	 * Sent as the "page" extra when towardsLeadDetailInfo opens LeadDetailFragmentActivity.
	 */
	public static final int LEAD = 2;

	/**
	 * Tools.listAsString of collectUserInput at load time; it stays null until onLoaded sees all
	 * slots loaded, and onCloseQuery treats null as "not modified".
	 */
	private String mOriginalLeadData;
	/**
	 * Filled on the UI side in onSaveClick so that onOperation sends the form exactly as it was
	 * when Save was pressed.
	 */
	ArrayList<NameValuePair> mUserInput;
	/**
	 * Reset to false on each save click and set in onOperation from the returned id, where 0 means
	 * failure.
	 */
	boolean mSaveSuccessed;
	LeadExtend mLeadExtend;
	/**
	 * Agent id of the lead as loaded; on a successful update, the selected agent is compared with
	 * it to choose between returning a result and opening the detail page.
	 */
	private String oldAgentId;
	
	static final String TAG = "EditLead";

	/**
	 * The content view must be set before findViews, and mSettingsManager must be assigned before
	 * ConfigAsyncTask or any operation reads the user.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_lead);

		mSettingsManager = SettingsManager.getInstance(this);
		
		findViews();
		setHeadView();
		
		// A null or an empty cached agent list both trigger ConfigAsyncTask, whose onPostExecute
		// then fills the spinner and calls loadLeadByIntent, the same two steps as the else
		// branch.
		if(ApplicationYgl.mAgentUsersPairList == null)
		{
			new ConfigAsyncTask().execute();
		}
		else if(ApplicationYgl.mAgentUsersPairList.size() == 0)
		{
			new ConfigAsyncTask().execute();
		}
		else
		{
			SpinnerController.initAgentSpinner(this, mEditLeadAgent, ApplicationYgl.mAgentUsersPairList);
			loadLeadByIntent();
		}
	}

	private void findViews() {
		mEditLeadFirstName = (EditText) findViewById(R.id.mEditLeadFirstName);
		mEditLeadLastName = (EditText) findViewById(R.id.mEditLeadLastName);
		mEditLeadPhone = (EditText) findViewById(R.id.mEditLeadPhone);
		mEditLeadEmail = (EditText) findViewById(R.id.mEditLeadEmail);
		mEditLeadSource = (EditText) findViewById(R.id.mEditLeadSource);
		mStatusPrompt = (TextView) findViewById(R.id.mStatusPrompt);
		mEditLeadStatus = (Button) findViewById(R.id.mEditLeadStatus);
		mAgentPrompt = (TextView) findViewById(R.id.agentPrompt);
		mEditLeadAgent = (Spinner) findViewById(R.id.mEditLeadAgentUser);
		mEditLeadNotes = (EditText) findViewById(R.id.mEditLeadNotes);
		mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
		// Status and agent stay hidden for a new lead because collectUserInput and loadLead only
		// read or fill them when id is non-zero.
		if (getIntent().getIntExtra("id", 0) == 0) {
			/* Add new Lead, Don't show status && agent infor */
			mAgentPrompt.setVisibility(View.GONE);
			mEditLeadAgent.setVisibility(View.GONE);
			mStatusPrompt.setVisibility(View.GONE);
			mEditLeadStatus.setVisibility(View.GONE);
		}
		mEditLeadStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLeadStatus();

			}
		});
		noNetworkPrompt = (TextView) findViewById(R.id.noNetworkPrompt);
		noNetworkJump = (ImageView) findViewById(R.id.noNetworkJump);
		noNetworkConnection = findViewById(R.id.noNetworkConnection);
		// A tap on the error banner opens the wireless settings only while there is no connection;
		// otherwise it does nothing.
		noNetworkConnection.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (!isConnectInternet()) {
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
				}
			}
		});
	}
	
	private void setHeadView(){
		/* 设置标题头部左侧按钮：返回 */
		mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
		mCustomHeadView.mBackView.setImageResource(R.drawable.general_back);
		mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for confirmation every time, without checking for changes; OK leaves
				// through towardsLeadDetailInfo, and Cancel only closes the dialog.
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(EditLead.this);
				builder.setMessage("Navigating away will discard entered info.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				    	towardsLeadDetailInfo();
				    }
				})
				.setNegativeButton("Cancel", null);
				android.app.AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		/* 设置标题文字 */
		mCustomHeadView.mTitleImageView.setText("Lead Info");
		/* 设置标题头部右侧按钮：保存 */
		mCustomHeadView.mAddDeleteCameraView.setImageResource(R.drawable.general_save);
		mCustomHeadView.mAddDeleteCameraView.setVisibility(View.VISIBLE);
		// The save icon runs the same path as the dialog's Save button, onSaveClick.
		mCustomHeadView.mAddDeleteCameraView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSaveClick(v);
			}
		});
	}
	
	/**
	 * For an existing lead it opens that lead's detail page with page LEAD and does not call
	 * finish; a new lead has no detail page, so the screen just finishes.
	 */
	@SuppressWarnings("deprecation")
	private void towardsLeadDetailInfo(){
		if (getIntent().getIntExtra("id", 0) != 0)
		{
			Intent intent = new Intent(EditLead.this, LeadDetailFragmentActivity.class);
			// Integer.valueOf(...).intValue() yields the same int as the extra itself.
			intent.putExtra("id", Integer.valueOf(getIntent().getIntExtra(
					"id", 0)).intValue());
			intent.putExtra("page", EditLead.LEAD);
			intent.addFlags(0x4000000);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		else
		{
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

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
	 * An existing lead is fetched through OPERATION_GET_LEAD; a new lead has nothing to fetch, so
	 * LOADED_LEAD is marked at once and the snapshot logic in onLoaded runs right away.
	 */
	private void loadLeadByIntent() {
		if (getIntent().getIntExtra("id", 0) != 0) {
			AsyncOperation async = new AsyncOperation(this, OPERATION_GET_LEAD);
			async.start(true);
		} else
			onLoaded(LOADED_LEAD);
	}
	

	/**
	 * Builds one checkbox row per pair that SpinnerController derives from the user's
	 * cityNeighborhoodSelection; it does nothing when there is no user or no selection.
	 */
	private void initCitiesListView() {
		if (mSettingsManager.getUser() == null
				|| mSettingsManager.getUser().cityNeighborhoodSelection == null)
			return;
		List<NameValuePair> allCities = SpinnerController
				.citiesJsonToPairList(mSettingsManager.getUser().cityNeighborhoodSelection);
		CheckListAdapter adapter = new CheckListAdapter(EditLead.this,
				R.layout.checkbox_item, allCities);
		mEditLeadCities.setAdapter(adapter);
	}

	private SettingsManager mSettingsManager;

	/**
	 * The View argument is unused, so the Save dialog listener can pass null.
	 */
	public void onSaveClick(View v) {
		mSaveSuccessed = false;
		if (mEditLeadFirstName.getText().toString().isEmpty()) {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(EditLead.this);
			builder.setMessage("First Name is required in order to submit.")
			.setPositiveButton("OK", null);
			android.app.AlertDialog alert = builder.create();
			alert.show();
		} else {
			mUserInput = collectUserInput();
			int id = getIntent().getIntExtra("id", 0);
			// After a successful post, onOperation writes the new id into the intent, so a later
			// save of the same screen takes the update branch.
			if (id == 0) {
				AsyncOperation async = new AsyncOperation(this,
						OPERATION_POST_NEW_LEAD);
				async.start(true);
			} else {
				AsyncOperation async = new AsyncOperation(this,
						OPERATION_UPDATE_LEAD);
				async.start(true);
			}
		}
	}

	@SuppressLint("NewApi")
	private ArrayList<NameValuePair> collectUserInput() {
		// The field order matters: onLoaded and onCloseQuery both serialize this list with
		// Tools.listAsString and compare the strings, so both must come from this one method.
		ArrayList<NameValuePair> input = new ArrayList<NameValuePair>();
		input.add(new BasicNameValuePair("firstName",
				mEditLeadFirstName.getText().toString()));
		input.add(new BasicNameValuePair("lastName",
				mEditLeadLastName.getText().toString()));
		input.add(new BasicNameValuePair("phone",
				mEditLeadPhone.getText().toString()));
		input.add(new BasicNameValuePair("email",
				mEditLeadEmail.getText().toString()));
		input.add(new BasicNameValuePair("source",
				mEditLeadSource.getText().toString()));
		// Agent, status and deactivation fields are only sent when editing an existing lead, which
		// matches the views hidden in findViews.
		if (getIntent().getIntExtra("id", 0) != 0) {
			// The selected spinner item's name is sent as agentId; it is the same value compared
			// with oldAgentId after an update.
			input.add(new BasicNameValuePair("agentId",((NameValuePair)mEditLeadAgent.getSelectedItem()).getName()));
			// The status button text has the form "Label: Reason: Comments", as built by loadLead
			// or returned by the status selector. For example, "Deactivated: X: moved" sends
			// status leadStatusMap.get("Deactivate"), deactivateReason
			// leadInactiveReasonsMap.get("X") and deactivateComments "moved". The split stops at
			// three parts, so comments that themselves contain ": " are sent whole.
			String statusParts[] = mEditLeadStatus.getText().toString().split(": ", 3);
			// String.split always returns at least one element, so a status is added whenever this
			// branch runs, even when the button text is empty.
			if(statusParts.length>0)
			{
				// "Deactivated" is the display label that loadLead builds; it is mapped back to
				// the "Deactivate" key that leadStatusMap uses.
				if(statusParts[0].equals("Deactivated")){
					input.add(new BasicNameValuePair("status",ApplicationYgl.leadStatusMap.get("Deactivate")));
				}else{
					input.add(new BasicNameValuePair("status",ApplicationYgl.leadStatusMap.get(statusParts[0])));
				}
			}
			// The reason parsed from the button text wins; the loaded lead's reason is sent only
			// where the button names none.
			if(statusParts.length>1)
				input.add(new BasicNameValuePair("deactivateReason",ApplicationYgl.leadInactiveReasonsMap.get(statusParts[1])));
			else if(mLeadExtend!=null && !TextUtils.isEmpty(mLeadExtend.deactivateReason))
				input.add(new BasicNameValuePair("deactivateReason", mLeadExtend.deactivateReason));
			if(statusParts.length==3)
				input.add(new BasicNameValuePair("deactivateComments",statusParts[2]));
		}
		// Notes are added for both new and existing leads, after the optional status fields.
		input.add(new BasicNameValuePair("notes", mEditLeadNotes.getText().toString()));
		return input;
	}

	/**
	 * load selected lead to the info page.
	 * 
	 * @param selectedLead
	 */
	@SuppressLint("NewApi")
	private void loadLead(LeadExtend selectedLead) {
		// A null lead leaves the form as it is, which is the case when the fetch in onOperation
		// failed.
		if(selectedLead==null)
			return;
		mEditLeadFirstName.setText(selectedLead.firstName);
		mEditLeadLastName.setText(selectedLead.lastName);
		mEditLeadPhone.setText(selectedLead.phone);
		mEditLeadEmail.setText(selectedLead.email);
		mEditLeadSource.setText(selectedLead.source);
		/*
		 * 若id!=0 说明不是创建新lead操作，则加载agent和status等信息，否则不加载
		 */
		if (getIntent().getIntExtra("id", 0) != 0) {
			// The agent spinner must already be filled, which onCreate and ConfigAsyncTask ensure
			// before loadLeadByIntent runs.
			SpinnerController.selectItemInSpinner(mEditLeadAgent, selectedLead.agentId);
			oldAgentId = selectedLead.agentId;
			// "NEW" is shown as it is; any other status is rebuilt as "Label[: Reason][:
			// Comments]" through the reverse maps leadStatusMap1 and leadInactiveReasonsMap1, so
			// collectUserInput can split it again. For example, a code mapping to "Deactivate"
			// with a mapped reason "X" and comments "moved" gives "Deactivated: X: moved".
			if(selectedLead.status.equals("NEW")){
				mEditLeadStatus.setText(selectedLead.status);
			}else{
				StringBuilder sb = new StringBuilder();
				if(selectedLead.status != null)
				{
					String temp = ApplicationYgl.leadStatusMap1.get(selectedLead.status);
					if("Deactivate".equals(temp)){
						sb.append("Deactivated");
					}else{
						if (!TextUtils.isEmpty(temp))
							sb.append(temp);
					}
				}
				// The reason is appended only when it maps to a non-empty label.
				if(!TextUtils.isEmpty(selectedLead.deactivateReason))
				{
					String temp = ApplicationYgl.leadInactiveReasonsMap1.get(selectedLead.deactivateReason);
					if (!TextUtils.isEmpty(temp))
						sb.append(": ").append(temp);
				}
				if(!TextUtils.isEmpty(selectedLead.deactivateComments))
				{
					sb.append(": ").append(selectedLead.deactivateComments);
				}
				mEditLeadStatus.setText(sb.toString());
			}
		}
		mEditLeadNotes.setText(selectedLead.note);

	}

	/**
	 * Mark the loaded item as true, when all load completed, check modification
	 * status.
	 * 
	 * @param what
	 */
	private void onLoaded(int what) {
		// LOADED_NOTHING clears every slot; an index outside the array changes nothing, but the
		// all-loaded check still runs.
		if (what == LOADED_NOTHING) {
			for (int i = 0; i < mLoadedItems.length; i++)
				mLoadedItems[i] = false;
		} else if (what >= 0 && what < mLoadedItems.length)
			mLoadedItems[what] = true;

		// Check all items is loaded or not.
		boolean isAllLoaded = true;
		for (int i = 0; i < mLoadedItems.length; i++)
			if (!mLoadedItems[i])
				isAllLoaded = false;

		// Taken with the same collectUserInput as onCloseQuery, so an untouched form serializes to
		// an equal string.
		if (isAllLoaded)
			mOriginalLeadData = Tools.listAsString(collectUserInput());
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * For GET_LEAD it fills the form from whatever mLeadExtend holds and marks the lead loaded,
	 * returning null; the two save operations return a progress label such as "Saving lead..."
	 * taken from resources.
	 */
	@Override
	public String getOperationName(int operationId) {
		Context context = this;
		String operationName = null;
		switch (operationId) {

		case OPERATION_GET_LEAD:
			loadLead(mLeadExtend);
			onLoaded(LOADED_LEAD);
			break;
		case OPERATION_POST_NEW_LEAD:
			operationName = context.getString(R.string.posting_new_lead) + "...";
			break;
		case OPERATION_UPDATE_LEAD:
			operationName = context.getString(R.string.saving_lead) + "...";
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
		int id = getIntent().getIntExtra("id", 0);// 0:new lead, otherwise leadExtend.id
		User u = mSettingsManager.getUser();

		Log.e(TAG, "operationId = "+operationId);
		switch (operationId) {
		case OPERATION_GET_LEAD:
			mLeadExtend = null;
			if (id != 0) {
				Log.i("mLead", ""+id);
				mLeadExtend = ConnectionManager.getInstance(EditLead.this).getLeadExtend(String.valueOf(id),
						u == null || u.id == null ? "" : u.id);
			}
			break;
		case OPERATION_POST_NEW_LEAD:
			// postNewLead returns the new lead's id, and 0 means failure; the id is stored in the
			// intent even on failure, where it stays 0, so navigation and later saves use it.
			int tempId = ConnectionManager.getInstance(EditLead.this).postNewLead(
					mUserInput, u == null || u.id == null ? "" : u.id);
			getIntent().putExtra("id", tempId);
			mSaveSuccessed = tempId == 0 ? false : true;
			break;
		case OPERATION_UPDATE_LEAD:
			// The update also passes the status of the lead as loaded, or null when no lead was
			// loaded; a non-zero return counts as success.
			tempId = ConnectionManager.getInstance(EditLead.this).updateLeadExtend(mUserInput,
					String.valueOf(id), u == null || u.id == null ? "" : u.id, mLeadExtend == null ? null : mLeadExtend.status);
			mSaveSuccessed = tempId == 0 ? false : true;

			break;
		}
		Log.e(TAG,"Save Success = "+mSaveSuccessed);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onOperationCompleted(int operationId) {
		switch (operationId) {
		case OPERATION_POST_NEW_LEAD:
			if (mSaveSuccessed) {
				String action = getIntent().getStringExtra("caller");
				// The detail page is opened unless the "caller" extra names
				// LeadDetailFragmentActivity; either way the editor finishes.
				if(action == null || !action.equals(LeadDetailFragmentActivity.class.getSimpleName()))
					leadDetails(getIntent().getIntExtra("id", 0));
				finish();
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
			else {
				if(isConnectInternet()){
					noNetworkConnection.setVisibility(View.VISIBLE);
					noNetworkPrompt.setVisibility(View.VISIBLE);
					noNetworkPrompt.setText("Server cannot be reached. Please try again later.");
					noNetworkJump.setVisibility(View.GONE);
				}else{
					noNetworkConnection.setVisibility(View.VISIBLE);
					noNetworkPrompt.setVisibility(View.VISIBLE);
					noNetworkPrompt.setText("No internet access. Please try again when internet restores.");
					noNetworkJump.setVisibility(View.VISIBLE);
				}
			}
			break;
		case OPERATION_GET_LEAD:
			// A null lead means the fetch failed, so the form stays empty and the banner is shown
			// instead.
			if (mLeadExtend!= null){
				loadLead(mLeadExtend);
				onLoaded(LOADED_LEAD);
			}else{
				if(isConnectInternet()){
					noNetworkConnection.setVisibility(View.VISIBLE);
					noNetworkPrompt.setVisibility(View.VISIBLE);
					noNetworkPrompt.setText("Server cannot be reached. Please try again later.");
					noNetworkJump.setVisibility(View.GONE);
				}else{
					noNetworkConnection.setVisibility(View.VISIBLE);
					noNetworkPrompt.setVisibility(View.VISIBLE);
					noNetworkPrompt.setText("No internet access. Please try again when internet restores.");
					noNetworkJump.setVisibility(View.VISIBLE);
				}
			}
			break;
		case OPERATION_UPDATE_LEAD:
			if (mSaveSuccessed){
				// When the agent changed, the screen returns RESULT_OK with a true
				// EXTRA_STRING_SELECTED_AGENT to its caller and does not open the detail page;
				// otherwise it follows the same caller rule as a post.
				if(!((NameValuePair)mEditLeadAgent.getSelectedItem()).getName().equals(oldAgentId))
				{
					Intent data = new Intent();
					data.putExtra(EXTRA_STRING_SELECTED_AGENT, !((NameValuePair)mEditLeadAgent.getSelectedItem()).getName().equals(oldAgentId));
					setResult(RESULT_OK, data);

					finish();
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}
				else
				{
					String action = getIntent().getStringExtra("caller");
					if(action == null || !action.equals(LeadDetailFragmentActivity.class.getSimpleName()))
						leadDetails(getIntent().getIntExtra("id", 0));
					finish();
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}
			}
			else {
				if(isConnectInternet()){
					noNetworkConnection.setVisibility(View.VISIBLE);
					noNetworkPrompt.setVisibility(View.VISIBLE);
					noNetworkPrompt.setText("Server cannot be reached. Please try again later.");
					noNetworkJump.setVisibility(View.GONE);
				}else{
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
	 * Unlike towardsLeadDetailInfo, it sends no "page" extra.
	 */
	private void leadDetails(int id){
		Intent intent = new Intent(EditLead.this, LeadDetailFragmentActivity.class);
		intent.putExtra("id", id);
		intent.addFlags(0x4000000);
		startActivity(intent);
	}

	/**
	 * The hardware back key goes straight to towardsLeadDetailInfo, with no discard prompt and no
	 * modification check.
	 */
	public  boolean onKeyDown(int keyCode,  KeyEvent event) {
		// 判断是否按下返回 
		if (keyCode == KeyEvent.KEYCODE_BACK){		
			// 调用返回的事件处理
			//Actually the code here does the job. Simply return false without a super.
			towardsLeadDetailInfo(); 
			return false;
		} else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Routes back navigation through the modification check in onCloseQuery.
	 */
	@Override
	public void onBackPressed() {
		onCloseQuery();
	}

	/**
	 * Dialog Save runs the normal save path, including the first-name check.
	 */
	private DialogInterface.OnClickListener mSaveClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			onSaveClick(null);
		}
	};

	/**
	 * Dialog Discard leaves without saving and without opening the detail page.
	 */
	private DialogInterface.OnClickListener mDiscardClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
	};

	/**
	 * Leaves at once when the serialized form equals the snapshot or no snapshot exists; otherwise
	 * it offers Save, Discard or Continue, where Continue only closes the dialog.
	 */
	private void onCloseQuery() {
		// Check modification status by compare the original data and current
		// data.
		String currData = Tools.listAsString(collectUserInput());
		if (currData.equals(mOriginalLeadData) || mOriginalLeadData == null) {
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		} else {
			new AlertDialog.Builder(this).setTitle("Lead was modified")
					.setMessage("Save changes?")
					.setPositiveButton("Save", mSaveClickListener)
					.setNeutralButton("Discard", mDiscardClickListener)
					.setNegativeButton("Continue", null).create().show();

		}
	}

	/**
	 * On each finger-down, it hides the keyboard when the touch falls outside the focused
	 * EditText, and always passes the event on so the touched view still receives it.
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

	/**
	 * Compares the touch with the view's window bounds, using strict inequalities. For example, an
	 * EditText at (20,100) sized 200x50 spans x 20–220 and y 100–150, so a touch at (50,120) keeps
	 * the keyboard, (50,300) hides it, and (20,120), on the edge, also hides it. A focused view
	 * that is not an EditText never hides it.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);

			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else
				return true;
		}
		return false;
	}

	/**
	 * A null token, which comes from a view not attached to a window, is skipped.
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Opens the lead status selector; the chosen status is returned to
	 * {@link #onActivityResult}.
	 */
	private void showLeadStatus() {
		Intent selector = new Intent(this,
				LeadStatus.class);
		selector.putExtra(EXTRA_BOOLEAN_RUN_AS_SELECTOR, true);
		startActivityForResult(selector, CALL_SELECT_LEADSTATUS);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}

	/**
	 * A cancelled or failed selection leaves the status text unchanged; a chosen name replaces the
	 * button text, and collectUserInput later parses that text.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CALL_SELECT_LEADSTATUS:
			if (resultCode != RESULT_OK)
				return;
		mEditLeadStatus.setText(data.getStringExtra(EXTRA_STRING_SELECTED_NAME));
			break;
		default:
			break;
		}
	}
	
	/* 加载内部错误显示重试属性 */
	public View noNetworkConnection;
	/**
	 * These banner views are bound in findViews and shown by onOperationCompleted when a load or
	 * save fails.
	 */
	public ImageView noNetworkJump;
	public TextView noNetworkPrompt;
	
	/* 判断网络是否连接 */
	public boolean isConnectInternet()
	{
		/* 初始化网络连接状态为false（未连接） */
		boolean netSataus = false; 
		/* 通过系统服务获得一个连接管理器对象 */
		ConnectivityManager conManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		/* 获取网络连接信息 */
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		/* 如果网络连接信息不为空，判断否可用 */
		if(networkInfo != null)
		{
			/* 获取网络的是否可用状态 */
			netSataus = networkInfo.isAvailable(); 
		}
		/* 返回网络连接状态 */
		return netSataus;
	}

	/** 
	 * Loads the user config and agent list, then loads the lead.
	 */
	private class ConfigAsyncTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Build.VERSION.SDK is the API level as a string; levels above 10 use the styled
		 * ProgressDialog, and lower levels use CustomProgressDialog.
		 */
		public final int SDK_INT = Integer.valueOf(Build.VERSION.SDK);	/* Android SDK版本号 */
		
		private CustomProgressDialog mDialogLoading;	/* 应用进度条 */
		private ProgressDialog mDialogLoggingIn;		/* 登录进度条 */

		@Override
		protected void onPreExecute() {
			/* 初始化用户配置的单例模式 */
			mSettingsManager= SettingsManager.getInstance(EditLead.this);

			/* 如果元secret不存在，则从SettingsManager中获得当前secret */
			if(ConnectionManager.metaSecret == null)
			{
				// Seeds ConnectionManager's static secret from the stored settings when it has
				// none yet.
				ConnectionManager.metaSecret = mSettingsManager.getSecret();
			}

			/* 如果是2.3以上平台，显示登录进度条；否则显示库存进度条 */
			if(SDK_INT > 10)
			{
				/* 登录进度条样式 */
				mDialogLoggingIn = new ProgressDialog(EditLead.this, R.style.CustomLoginDialog);
				/* 取消屏幕返回键 */
				mDialogLoggingIn.setCancelable(false);		
				/* 进度条显示为模糊进度 */
				mDialogLoggingIn.setIndeterminate(true);	
				/* 设置进度条帧动画 */
				mDialogLoggingIn.setIndeterminateDrawable(getResources().getDrawable(R.anim.progress_dialog_icon_drawable_animation));	
				mDialogLoggingIn.show();
			}
			else
			{
				/* 库存进度条 */
				if(mDialogLoading == null )
				{
					mDialogLoading = CustomProgressDialog.createDialog(EditLead.this);
				}
			}
		}

		@Override 
		protected Void doInBackground(Void... urls) {

			/* 如果ConnectionManager中secret不为空，表示用户已经重新登录； 获得GetUserConfigInfo和agent list；如ConnectionManager中secret为空，而SettingsManager中secret
			 * 不为空，则用户缓存登录；获取得GetUserConfigInfo和agent list */
			if (ConnectionManager.getInstance(EditLead.this).getSecret() != null)
			{
				/* 获取用户配置项 */
				ApplicationYgl.mUserConfigInfo = ConnectionManager.getInstance(EditLead.this).getUserConfigInfo();
				/* 获取agent list */
				ApplicationYgl.mAgentUsers = ConnectionManager.getInstance(EditLead.this).getAgentUsers();
			} 
			else if (mSettingsManager.getSecret() != null) 
			{
				/* 获取用户配置项 */
				ApplicationYgl.mUserConfigInfo = ConnectionManager.getInstance(EditLead.this).getUserConfigInfo();
				/* 获取agent list */
				ApplicationYgl.mAgentUsers = ConnectionManager.getInstance(EditLead.this).getAgentUsers();
			}

			// The results are stored in ApplicationYgl statics; when neither ConnectionManager nor
			// the settings hold a secret, nothing is fetched, and the spinner is filled from
			// whatever list already exists.
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {
			/* 如果是2.3以上平台，关闭登录进度条；否则关闭库存进度条 */
			if(SDK_INT > 10)
			{
				// Dismiss failures are ignored so the spinner setup and the lead load below still
				// run.
				try 
				{
					mDialogLoggingIn.dismiss();
				} 
				catch (Exception e)
				{

				}
			}
			else
			{
				try 
				{
					mDialogLoading.dismiss();
				} 
				catch (Exception e)
				{

				}
			}
			
			// initUserConfigInfo runs only when a config was fetched.
			if(ApplicationYgl.mUserConfigInfo != null)
			{
				ApplicationYgl.initUserConfigInfo();
			}
			// Same order as the cached path in onCreate: the spinner is filled before
			// loadLeadByIntent, so loadLead can select the lead's agent.
			SpinnerController.initAgentSpinner(EditLead.this, mEditLeadAgent, ApplicationYgl.mAgentUsersPairList);
			loadLeadByIntent();
		}
	}

}
