/*
 * Shows one lead's email history as a pull-to-refresh list on a page of a paged view. create()
 * puts the lead name and the EmailsInfo in static fields that every instance shares, and puts the
 * lead id and page number in the arguments. onResume rebuilds the adapter rows from that static
 * EmailsInfo each time the page resumes. A pull refresh sets readyToRefreshEmail and fetches fresh
 * data on a background thread; showEmailList then applies that data, and onLoad stops the spinner
 * and clears the flag. Tapping a row opens EmailDetails, and tapping the send text opens a chooser
 * to compose a mail to the receiver address.
 */
package com.rentenex.yougotlistings.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rentenex.yougotlistings.EmailDetails;
import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.adapters.EmailsAdapter;
import com.rentenex.yougotlistings.data.AgentForEmail;
import com.rentenex.yougotlistings.data.EmailDetail;
import com.rentenex.yougotlistings.data.EmailsInfo;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.tools.AsyncOperation;
import com.rentenex.yougotlistings.view.CustomListView;
import com.rentenex.yougotlistings.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.richfaces.json.JSONException;

public class EmailPageFragment extends Fragment implements AsyncOperation.AsyncOperationPartner,
		CustomListView.CustomListViewListener {
	private static final String TAG = "EmailPageFragment";

	/**
	 * Holds the instance most recently built by create() and is replaced on every call.
	 */
	private static EmailPageFragment mEmailPageFragment = null;
	public static final String LEAD_ID = "lead_id";
	public static final String ARG_PAGE = "page";
	public static final int SEND_EMAIL_REQUEST = 1;

	private CustomListView mEmailList;
	/**
	 * Static, so it does not travel in the Bundle. create(), both async tasks and onResume all
	 * read or write this one shared value.
	 */
	private static EmailsInfo mEmailsInfo;
	
	private int mPageNumber;
	private int mLeadId;
	private static String mLeadName;
	private String emailReceiver;
	private SettingsManager mSettingsManager;
	private boolean mPaused;
	private boolean mDestroyed;
	private Handler mHandler;
	
	private TextView noEmailHistory;
	private TextView sendEmail;
	
	/**
	 * The only operation id that getOperationName maps to a label; any other id yields null.
	 */
	private final int OPERATION_GET_EMAILS = 1;
	/**
	 * True from onRefresh until onLoad. While it is set, showEmailList clears the rows before
	 * adding new ones; otherwise it appends to the existing rows.
	 */
	private boolean readyToRefreshEmail = false;
	
	/**
	 * Returns a new instance for the given lead. Lead name and emails are shared by every instance
	 * and overwritten on every call.
	 */
	public static EmailPageFragment create(int pageNumber, int leadId, String leadName, EmailsInfo emailsInfo) {
		mLeadName = leadName;
		mEmailsInfo = emailsInfo;
		mEmailPageFragment = new EmailPageFragment();
		Bundle args = new Bundle();
		args.putInt(LEAD_ID, leadId);
		args.putInt(ARG_PAGE, pageNumber);
		mEmailPageFragment.setArguments(args);
		
		return mEmailPageFragment;
	}

	/**
	 * The framework needs a public no-argument constructor to re-create the fragment. Only the
	 * arguments Bundle comes back, not the static fields.
	 */
	public EmailPageFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments set through create(); if setArguments was never called,
		// getArguments() returns null.
		mLeadId = getArguments().getInt(LEAD_ID);
		mPageNumber = getArguments().getInt(ARG_PAGE);
		
		Log.i(TAG, "onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.email_slide_page,
				container, false);
	    
	    mSettingsManager = SettingsManager.getInstance(getActivity());
	    
	    Log.i(TAG, "onCreateView");
	    
	    mHandler = new Handler();
	    
	    noEmailHistory = (TextView) rootView.findViewById(R.id.noEmailHistory);
	    sendEmail = (TextView) rootView.findViewById(R.id.sendEmailText);

	    mEmailList = (CustomListView) rootView.findViewById(R.id.mEmailPageListView);
	    
	    sendEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addEmail();
			}
		});
	    
	    // The list starts empty here. Rows are filled later by onResume or showEmailList.
	    initListView();
	    
	    return rootView;
	}
	
	private void addEmail() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// EXTRA_EMAIL takes a String array. emailReceiver stays null until onResume or
		// showEmailList has read it from EmailsInfo.
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailReceiver});
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");  
		sendIntent.putExtra(Intent.EXTRA_TEXT, ""); 
		startActivityForResult(Intent.createChooser(sendIntent, null), SEND_EMAIL_REQUEST);
		// The transition is overridden after the chooser starts so that it applies to this launch.
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void initListView() {
		ListAdapter adapter = getDataAdapter();
		// Enables the footer load-more, but onLoadMore reports no more data straight away.
		mEmailList.setPullLoadEnable(true);
		mEmailList.setAdapter(adapter);
		mEmailList.setCustomListViewListener(this);
		mEmailList.setClickable(true);
		mEmailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position counts the list view's header rows, so it is resolved through the
				// parent's own adapter rather than the inner EmailsAdapter.
				EmailDetail mEmailDetail = getEmaiDetailAtPos(parent, position);
				openDetails(mEmailDetail);
			}
		});
	}
	
	public EmailDetail getEmaiDetailAtPos(AdapterView<?> parent, int position) {
		final Object object = parent.getAdapter().getItem(position);
		
		// Header and footer rows, or any other non-email item, give null; openDetails then only
		// logs.
		final EmailDetail emaiDetail = object instanceof EmailDetail ? (EmailDetail) object : null;
		return emaiDetail;
	}
	
	private void openDetails(EmailDetail mEmailDetail) {
		if (mEmailDetail != null) {
			Intent detailsIntent = new Intent(getActivity(), EmailDetails.class);
			detailsIntent.putExtra("agentId", mSettingsManager.getUser().id);
			detailsIntent.putExtra("leadId", mEmailDetail.leadId);
			detailsIntent.putExtra("emailId", mEmailDetail.id);
			EmailPageFragment.this.startActivity(detailsIntent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			Log.i("mEmailDetail", "null");
		}
	}

	public ListAdapter getDataAdapter() {
		// Starts with an empty row list. CustomListView wraps it in a HeaderViewListAdapter, which
		// is why showEmailList unwraps it before touching the data.
		final EmailsAdapter adapter = new EmailsAdapter(getActivity(), new ArrayList<>(), null, null);
		return adapter;
	}
	
	/**
	 * The parameter shadows the static field. Both async tasks pass the static value in, so they
	 * refer to the same object.
	 */
	public void showEmailList(EmailsInfo mEmailsInfo) {
		if (mEmailsInfo != null) {
			// The list is shown when there is at least one email; otherwise the empty-history text
			// and the send link are shown instead.
			if (mEmailsInfo.emails != null && mEmailsInfo.emails.length() > 0) {
				noEmailHistory.setVisibility(View.GONE);
				sendEmail.setVisibility(View.GONE);
				mEmailList.setVisibility(View.VISIBLE);
			} else {
				noEmailHistory.setVisibility(View.VISIBLE);
				sendEmail.setVisibility(View.VISIBLE);
				mEmailList.setVisibility(View.GONE);
			}
			final HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) mEmailList.getAdapter();
			final EmailsAdapter adapter = (EmailsAdapter)headerViewListAdapter.getWrappedAdapter();
			final List<Object> data = adapter.getData();
			// Rows are cleared only during a pull refresh. Outside a refresh, the parsed emails
			// are added after the rows already present.
			if(readyToRefreshEmail)
			data.clear();
			emailReceiver = mEmailsInfo.emailReceiver;
			
			final HashMap<String, AgentForEmail> agentsForEmail = adapter.getAgentsForEmail();
			final HashMap<String, String> leadNameForEmail = adapter.getLeadName();

			if (mEmailsInfo.emails != null && mEmailsInfo.emails.length() > 0) {
				// emails
				for (int i = 0; i < mEmailsInfo.emails.length(); i++) {
					try {
						// An entry that fails to parse is logged and skipped, and the loop goes on
						// with the next one.
						EmailDetail emailDetail = new EmailDetail(mEmailsInfo.emails.getJSONObject(i));
						data.add(emailDetail);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Walks every row, including rows kept from earlier loads, and casts each one, so
				// the data list must hold only EmailDetail objects.
				for (int i = 0; i < data.size(); i++) {
					EmailDetail temp = (EmailDetail) data.get(i);
					if (temp.receiverAgents != null && temp.receiverAgents.length() > 0) {
						for (int j = 0; j < temp.receiverAgents.length(); j++) {
							try {
								// Each receiver agent id is looked up as a key of
								// emailsInfo.agents. For receiverAgents ["12","40"], two
								// AgentForEmail entries are stored under "12" and "40". A repeated
								// id overwrites its entry, and an id missing from agents throws,
								// is caught and skipped.
								AgentForEmail agentForEmail = new AgentForEmail(mEmailsInfo.agents.getJSONObject((String)temp.receiverAgents.get(j)));
								agentsForEmail.put((String)temp.receiverAgents.get(j), agentForEmail);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				// The adapter finds the lead name under the fixed key "owner".
				leadNameForEmail.put("owner", mLeadName);
				
				// The adapter is refreshed only when at least one email arrived.
				adapter.notifyDataSetChanged();
			}
		}
	}

	public int getPageNumber() {
		return mPageNumber;
	}

	@Override
	public Context getContext() {
		return getActivity();
	}

	@Override
	public String getOperationName(int operationId) {
		String operationName = null;
		switch (operationId) {
		case OPERATION_GET_EMAILS:
			operationName = getString(R.string.loading);
			break;
		}

		return operationName;
	}

	@Override
	public boolean isDestroyed() {
		return false;
	}

	@Override
	public boolean isPaused() {
		return false;
	}

	@Override
	public void onOperation(int operationId) {
	}

	@Override
	public void onOperationCompleted(int operationId) {
	}
	
	/**
	 * Performs the same rebuild as showEmailList, but always clears the rows first, so resuming
	 * repeatedly does not duplicate them.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		mPaused = false;
		Log.i(TAG, "onResume");
		
		if (mEmailsInfo != null) {
			if (mEmailsInfo.emails != null && mEmailsInfo.emails.length() > 0) {
				noEmailHistory.setVisibility(View.GONE);
				sendEmail.setVisibility(View.GONE);
				mEmailList.setVisibility(View.VISIBLE);
			} else {
				noEmailHistory.setVisibility(View.VISIBLE);
				sendEmail.setVisibility(View.VISIBLE);
				mEmailList.setVisibility(View.GONE);
			}
			final HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) mEmailList.getAdapter();
			final EmailsAdapter adapter = (EmailsAdapter)headerViewListAdapter.getWrappedAdapter();
			final List<Object> data = adapter.getData();
			data.clear();
			emailReceiver = mEmailsInfo.emailReceiver;
			
			final HashMap<String, AgentForEmail> agentsForEmail = adapter.getAgentsForEmail();
			final HashMap<String, String> leadNameForEmail = adapter.getLeadName();

			if (mEmailsInfo.emails != null && mEmailsInfo.emails.length() > 0) {
				// emails
				for (int i = 0; i < mEmailsInfo.emails.length(); i++) {
					try {
						EmailDetail emailDetail = new EmailDetail(mEmailsInfo.emails.getJSONObject(i));
						data.add(emailDetail);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				for (int i = 0; i < data.size(); i++) {
					EmailDetail temp = (EmailDetail) data.get(i);
					if (temp.receiverAgents != null && temp.receiverAgents.length() > 0) {
						for (int j = 0; j < temp.receiverAgents.length(); j++) {
							try {
								AgentForEmail agentForEmail = new AgentForEmail(mEmailsInfo.agents.getJSONObject((String)temp.receiverAgents.get(j)));
								agentsForEmail.put((String)temp.receiverAgents.get(j), agentForEmail);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				leadNameForEmail.put("owner", mLeadName);
				
				adapter.notifyDataSetChanged();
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
	
	/**
	 * Fetches the emails behind a progress dialog and then applies them through showEmailList.
	 */
	class LoadEmailsInfoAsyncTask extends
			AsyncTask<Void, Void, Void> {

		private CustomProgressDialog mDialogLoading;

		@Override
		protected void onPreExecute() {
			if (null == mDialogLoading) {
				mDialogLoading = CustomProgressDialog
						.createDialog(getActivity());
				mDialogLoading.setMessage("Loading...");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// With a lead id of 0 nothing is fetched, and the previously shared EmailsInfo is
			// shown again.
			if (mLeadId != 0) {
				mEmailsInfo = ConnectionManager
						.getInstance(getActivity())
						.getEmailsInfo(mSettingsManager.getUser().id,
								String.valueOf(mLeadId));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (null != mDialogLoading) {
				mDialogLoading.dismiss();
				mDialogLoading = null;
			}
			// Runs on the UI thread after the fetch, so it can touch the views.
			showEmailList(mEmailsInfo);
		}
	}

	class RefresjEmailsInfoAsyncTask extends
	AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread and replaces the shared static EmailsInfo that onResume later
			// reads. Unlike the load task, it fetches whatever the lead id is.
			mEmailsInfo = ConnectionManager
					.getInstance(getActivity())
					.getEmailsInfo(mSettingsManager.getUser().id,
							String.valueOf(mLeadId));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(readyToRefreshEmail)
				Log.i("readyToRefreshEmail", "here3");
			showEmailList(mEmailsInfo);
			Log.i("readyToRefreshEmail", "here2");
			// Must run after showEmailList, because it clears readyToRefreshEmail, which
			// showEmailList reads to decide whether to clear rows.
			onLoad();
		}
	}

	private void refreshEmailList() {
		RefresjEmailsInfoAsyncTask at = new RefresjEmailsInfoAsyncTask();
		at.execute();
	}
	
	@Override
	public void onRefresh() {
		// Set before the task starts, so that its result replaces the current rows instead of
		// being appended to them.
		readyToRefreshEmail = true;
		refreshEmailList();
	}
	
	private void onLoad() {
		mEmailList.stopRefresh();
		readyToRefreshEmail = false;
		mEmailList.stopLoadMore(false);
	}
	
	/**
	 * There is no paging. A load-more request is ended at once, marked as having no more data, and
	 * the footer is hidden.
	 */
	@Override
	public void onLoadMore() {
		mEmailList.stopLoadMore(false);
		mEmailList.setNoMoreData(true);
		mEmailList.goneFootView(true);
	}
}
