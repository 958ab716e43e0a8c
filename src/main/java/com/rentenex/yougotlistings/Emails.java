/*
 * Shows the email history for one lead in a pull-to-refresh list and lets the user open a message
 * or start a new one. getPushedData starts LoadEmailsInfoAsyncTask off the UI thread. That task
 * stores its response in the shared mEmailsInfo field, and showEmailList then renders it into the
 * adapter's data list and agent map. A pull-to-refresh sets readyToRefreshEmail so that
 * showEmailList clears the old rows before adding fresh ones. onLoad resets that flag two seconds
 * later. The leadId and agentId intent extras gate every request, and leadId also drives the back
 * navigation.
 */
package com.rentenex.yougotlistings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rentenex.yougotlistings.adapters.EmailsAdapter;
import com.rentenex.yougotlistings.core.PushedListActivity;
import com.rentenex.yougotlistings.data.AgentForEmail;
import com.rentenex.yougotlistings.data.EmailDetail;
import com.rentenex.yougotlistings.data.EmailsInfo;
import com.rentenex.yougotlistings.data.LeadExtend;
import com.rentenex.yougotlistings.data.User;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.CustomListView;
import com.rentenex.yougotlistings.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.richfaces.json.JSONException;

public class Emails extends PushedListActivity {
	/**
	 * Request code used by addEmail; onActivityResult has an empty body, so the list is not
	 * reloaded after the user sends a message.
	 */
	public static final int SEND_EMAIL_REQUEST = 1;
	/**
	 * Latest server response, written by either background task in doInBackground and read in its
	 * onPostExecute. It stays null, or keeps an earlier response, when the required extras or user
	 * are missing.
	 */
	private EmailsInfo mEmailsInfo;
	private TextView noEmailHistory;
	private TextView sendEmail;
	/**
	 * Taken from the last EmailsInfo shown; it is null until a load completes, so addEmail called
	 * before then puts a null entry in the recipient array.
	 */
	private String emailReceiver;
	LeadExtend mLeadExtend;
	
	@Override
	public void onRefresh() {
		// Set before the task starts so that showEmailList clears the existing rows when the
		// result arrives, instead of appending the same emails again.
		readyToRefreshEmail = true;
		refreshEmailList();
	}
	/**
	 * True from a pull-to-refresh until the delayed onLoad runs; while it is true, any
	 * showEmailList call replaces the list rather than extending it.
	 */
	private boolean readyToRefreshEmail = false;

	@Override
	public void onLoadMore() {
		// There is no paging here, since showEmailList adds the whole response at once, so
		// load-more is stopped right away and the footer hidden.
		getListView().stopLoadMore(false);
		getListView().setNoMoreData(true);
		getListView().goneFootView(true);
	}

	private void onLoad() {
		// Ends the refresh animation and clears the flag; this runs from the Runnable posted two
		// seconds after a refresh result is shown.
		getListView().stopRefresh();
		readyToRefreshEmail = false;
		getListView().stopLoadMore(false);
	}
	
	@Override
	protected int getMyContentView() {
		return R.layout.emails;
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void initListView() {
		ListAdapter adapter = getDataAdapter();
		// Pull-load is enabled, but onLoadMore shuts it off as soon as it fires.
		getListView().setPullLoadEnable(true);
		getListView().setAdapter(adapter);
		getListView().setCustomListViewListener(this);
		getListView().setClickable(true);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("setOnItemClickListener", "is work");
				// The item is read through parent's adapter, which also covers any header or
				// footer rows the list adds, rather than indexing the data list with the raw
				// position.
				openDetails(getEmaiDetailAtPos(parent, position));
			}
		});
		// Created on the UI thread, so the delayed onLoad posted by the refresh task runs there.
		mHandler = new Handler();
		noEmailHistory = (TextView) findViewById(R.id.noEmailHistory);
		sendEmail = (TextView) findViewById(R.id.sendEmailText);
		// The prompt shown for an empty history starts the same compose flow as the header's add
		// button.
		sendEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addEmail();
			}
		});
	}
	
	/**
	 * Returns null when the item at that position is not an EmailDetail (for example a null item);
	 * openDetails then only logs.
	 */
	public EmailDetail getEmaiDetailAtPos(AdapterView<?> parent, int position) {
		Adapter adapter = parent.getAdapter();
		Object item = adapter.getItem(position);
		EmailDetail mEmailDetail = null;
		if (item instanceof EmailDetail) {
			mEmailDetail = (EmailDetail) item;
		}
		return mEmailDetail;
	}

	private void openDetails(EmailDetail mEmailDetail) {
		if (mEmailDetail != null) {
			// EmailDetails receives the signed-in user's id as agentId, not the agentId extra this
			// screen was started with.
			Intent intent = new Intent(this, EmailDetails.class);
			intent.putExtra("agentId",
					mSettingsManager.getUser().id);
			intent.putExtra("leadId", mEmailDetail.leadId);
			intent.putExtra("emailId", mEmailDetail.id);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			Log.i("mEmailDetail", "null");
		}
	}

    public ListAdapter getDataAdapter() {
        // The adapter starts empty; showEmailList later unwraps this same instance from the list
        // and changes its data list and maps in place.
        return new EmailsAdapter(this, new ArrayList<Object>(),null,null);
    }

	@Override
	protected CustomListView getListView() {
		// Looked up again on every call rather than cached; every list operation in this class
		// goes through it.
		return (CustomListView) findViewById(R.id.mEmailsListView);
	}

	@Override
	protected void getPushedData() {
		// Each call starts a new load with a progress dialog; the results are appended unless
		// readyToRefreshEmail is set.
		new LoadEmailsInfoAsyncTask().execute();
	}

	/**
	 * Does nothing when info is null. Otherwise it switches between the list and the empty-history
	 * views, then appends one EmailDetail per JSON entry; entries that fail to parse are logged
	 * and skipped.
	 */
	public void showEmailList(EmailsInfo info) {
		if (info != null) {
			if (info.emails != null && info.emails.length() > 0) {
				noEmailHistory.setVisibility(View.GONE);
				sendEmail.setVisibility(View.GONE);
				getListView().setVisibility(View.VISIBLE);
			} else {
				noEmailHistory.setVisibility(View.VISIBLE);
				sendEmail.setVisibility(View.VISIBLE);
				getListView().setVisibility(View.GONE);
			}
			// getAdapter returns the header/footer wrapper, so the EmailsAdapter must be unwrapped
			// to reach its backing lists.
			EmailsAdapter adapter = (EmailsAdapter) ((HeaderViewListAdapter) getListView()
					.getAdapter()).getWrappedAdapter();
			List<Object> data = adapter.getData();
			if (readyToRefreshEmail) {
				Log.i("readyToRefreshEmail", "here");
				// Clearing happens before the new rows are added, so a refresh shows only the
				// fresh response.
				data.clear();
			}
			emailReceiver = info.emailReceiver;
			HashMap<String, AgentForEmail> agentInfo = adapter.getAgentsForEmail();
			HashMap<String,String> leadName = adapter.getLeadName();
			if (info.emails != null && info.emails.length() > 0) {
				for (int i = 0; i < info.emails.length(); i++) {
					try {
						data.add(new EmailDetail(info.emails.getJSONObject(i)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Walks every row in data, not just the new ones, so the agents of earlier rows
				// are read again from this response's agents object. A receiver id missing there
				// throws JSONException, and only that receiver is skipped.
				for(int i=0;i<data.size();i++){
					EmailDetail temp = (EmailDetail)data.get(i);
					if(temp.receiverAgents!=null && temp.receiverAgents.length()>0){
						for(int j=0; j<temp.receiverAgents.length(); j++){
							try {
								// Each receiverAgents element must be a JSON string, because the
								// cast throws an uncaught ClassCastException otherwise. A repeated
								// id overwrites the same key, so receiverAgents ["12","12"] gives
								// one map entry.
								agentInfo.put((String)temp.receiverAgents.get(j), new AgentForEmail(info.agents.getJSONObject((String)temp.receiverAgents.get(j))));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// The lead's display name comes from this screen's leadName extra and is stored
				// under the fixed key "owner".
				leadName.put("owner", getIntent().getStringExtra("leadName"));
				// Reached only when the response has emails; with an empty response the list view
				// is hidden instead.
				adapter.notifyDataSetChanged();
			} 
		}
	}

	@Override
	protected void setHeadView() {
		mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
		mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
		mCustomHeadView.mBackView.setImageResource(R.drawable.general_back);
		mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow opens the lead detail screen explicitly instead of just
				// finishing.
				returnToLeadDetail();
			}
		});
		mCustomHeadView.mTitleImageView.setText("EMAIL");
		mCustomHeadView.mAddDeleteCameraView.setImageResource(R.drawable.general_add);
		mCustomHeadView.mAddDeleteCameraView.setVisibility(View.VISIBLE);
		mCustomHeadView.mAddDeleteCameraView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addEmail();
			}
		});
	}

	/**
	 * The base class's refresh, paging and count hooks do nothing here; refresh and load-more go
	 * through onRefresh and onLoadMore instead.
	 */
	@Override
	protected void isRefresh() {

	}

	@Override
	protected void downloadMoreFeeds() {

	}

	@Override
	protected void reloadFeeds() {

	}

	@Override
	protected int getCount() {

		return 0;
	}

	/**
	 * Initial load: creates a progress dialog, fetches the emails and the lead's extended record
	 * in the background, then renders the emails.
	 */
	class LoadEmailsInfoAsyncTask extends AsyncTask<Void, Void, Void> {
		private CustomProgressDialog mDialogLoading;

		@Override
		protected void onPreExecute() {
			// mDialogLoading belongs to this task instance, so it is null on the first call and a
			// new dialog is created for each load.
			if (mDialogLoading == null) {
				mDialogLoading = CustomProgressDialog
						.createDialog(Emails.this);
				mDialogLoading.setMessage("Loading...");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// agentId is only checked for presence; the request itself uses the signed-in user's
			// id.
			String agentId = getIntent().getStringExtra("agentId");
			String leadId = getIntent().getStringExtra("leadId");
			if (agentId != null && leadId != null && mSettingsManager.getUser() != null && mSettingsManager.getUser().id!=null) {
				mEmailsInfo = ConnectionManager.getInstance(Emails.this).getEmailsInfo(mSettingsManager.getUser().id, leadId);
			}
			if (mSettingsManager.getUser() != null && mSettingsManager.getUser().id!=null) {
				User u = mSettingsManager.getUser();
				// Runs whenever a user id exists, even when leadId is null, unlike the emails
				// request above.
				mLeadExtend = ConnectionManager.getInstance(Emails.this).getLeadExtend(leadId, (u!=null && u.id!=null)?u.id:"");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is closed before showEmailList runs, whether or not the fetch produced a
			// response.
			if (mDialogLoading != null) {
				mDialogLoading.dismiss();
				mDialogLoading = null;
			}
			showEmailList(mEmailsInfo);
		}

	}
	
	/**
	 * Pull-to-refresh load: it shows no dialog and ends the refresh animation through onLoad after
	 * rendering.
	 */
	class RefresjEmailsInfoAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			String agentId = getIntent().getStringExtra("agentId");
			String leadId = getIntent().getStringExtra("leadId");
			if (agentId != null && leadId != null) {
				// Unlike the initial load, this does not check for a stored user, so getUser()
				// must return a user here.
				mEmailsInfo = ConnectionManager.getInstance(Emails.this).getEmailsInfo(mSettingsManager.getUser().id, leadId);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (readyToRefreshEmail) {
				Log.i("readyToRefreshEmail", "here3");
			}
			showEmailList(mEmailsInfo);
			Log.i("readyToRefreshEmail", "here2");
			// The 2000 ms delay keeps the refresh header visible after the rows appear.
			// readyToRefreshEmail stays true until then, so any other showEmailList call in that
			// window also clears the list.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onLoad();
				}
			}, 2000);
		}

	}
	
	/**
	 * Opens a chooser of apps that handle plain-text ACTION_SEND, prefilled with emailReceiver as
	 * the only recipient and an empty subject and body.
	 */
	private void addEmail() {
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailReceiver});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		startActivityForResult(Intent.createChooser(emailIntent, null), SEND_EMAIL_REQUEST);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	private void refreshEmailList() {
		new RefresjEmailsInfoAsyncTask().execute();
	}
	
	private void returnToLeadDetail() {
		Intent intent = new Intent(this, LeadDetailFragmentActivity.class);
		// Requires the leadId extra to be a decimal integer string; a null or non-numeric value
		// makes Integer.valueOf throw. CLEAR_TOP reuses an existing lead detail activity in the
		// task and removes those above it.
		intent.putExtra("id", Integer.valueOf(getIntent().getStringExtra("leadId")));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key repeats returnToLeadDetail's steps instead of the default back behaviour;
		// other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, LeadDetailFragmentActivity.class);
			intent.putExtra("id", Integer.valueOf(getIntent().getStringExtra("leadId")));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
