/*
 * Shows server-fetched counts of conversations and leads as dashboard tiles, and opens the
 * matching leads when a tile is tapped. onCreateView binds the views, wires the no-network banner
 * and the pull-to-refresh listener, and shows or hides sections from the account and user
 * settings. onResume updates the banner and starts a DashboardRefresh task, which fetches the
 * counts off the main thread; its onPostExecute writes them into the count fields, the labels and
 * the tile backgrounds. The count fields and mLeadsCount then gate the tile click handlers, which
 * join ids into a comma list for searchLeads. readyToPullRefresh is shared by the pull listener
 * and the task.
 */
package com.rentenex.yougotlistings.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rentenex.yougotlistings.Dashboard;
import com.rentenex.yougotlistings.Leads;
import com.rentenex.yougotlistings.Login;
import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.data.LeadsCount;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.CustomProgressDialog;
import com.rentenex.yougotlistings.view.PullToRefreshBase;
import com.rentenex.yougotlistings.view.PullToRefreshBase.OnRefreshListener;
import com.rentenex.yougotlistings.view.PullToRefreshScrollView;

import org.richfaces.json.JSONException;

public class DashboardFragment extends Fragment{
	private CustomHeadView mCustomHeadView;
	private SettingsManager mSettingsManager;
	
	/**
	 * Stays null until a refresh parses the "leads" object. The count fields are only nonzero
	 * after it has been assigned, and the click handlers read it only when their count is nonzero.
	 */
	private LeadsCount mLeadsCount = null;
	
	public TextView dashboardConvCount, newConvCount, dashboardLeadsCount, newLeadsCount, unclaimedLeadsCount, tasksCount, newEmailCount;
	public LinearLayout dashboardConvLayout, dashboardLeadLayout;
	
	public View newConvCountLayout, newLeadsCountLayout, unclaimedLeadsCountLayout, tasksCountLayout, newEmailCountLayout, noNetworkConnection;
	
	public TextView noNetworkPrompt;
	public ImageView noNetworkJump;
	
	/**
	 * Each count is the length of the matching id array from the last successful refresh, and is
	 * reset to 0 on failure. A click handler does nothing while its count is 0.
	 */
	public int newConversations = 0;
	public int newLeads = 0;
	public int unclaimedLeads = 0;
	public int tasks = 0;
	public int newEmail = 0;
	
	public int dashboardLeads = 0;
	
    PullToRefreshScrollView mPullRefreshScrollView;
    ScrollView mScrollView;
    /**
     * True only while a refresh started by pulling is running. The task then skips the loading
     * dialog and instead ends the pull indicator when it finishes, resetting the flag.
     */
    private boolean readyToPullRefresh = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout params are not applied against the
        // container.
        View v = inflater.inflate(R.layout.dashboard_layout, null);
       
        mSettingsManager = SettingsManager.getInstance(getActivity());
        
        mCustomHeadView = (CustomHeadView) v.findViewById(R.id.customHeadView);
        dashboardConvLayout = (LinearLayout) v.findViewById(R.id.dashboardConvLayout);
        dashboardConvCount = (TextView) v.findViewById(R.id.dashboardConvCount);
        newConvCount = (TextView) v.findViewById(R.id.newConvCount);
        dashboardLeadLayout = (LinearLayout) v.findViewById(R.id.dashboardLeadLayout);
        dashboardLeadsCount = (TextView) v.findViewById(R.id.dashboardLeadsCount);
        newLeadsCount = (TextView) v.findViewById(R.id.newLeadsCount);
        unclaimedLeadsCount = (TextView) v.findViewById(R.id.unclaimedLeadsCount);
        tasksCount = (TextView) v.findViewById(R.id.tasksCount);
        newEmailCount = (TextView) v.findViewById(R.id.newEmailCount);
        newConvCountLayout = (View) v.findViewById(R.id.newConvCountLayout);
        newLeadsCountLayout = (View) v.findViewById(R.id.newLeadsCountLayout);
        unclaimedLeadsCountLayout = (View) v.findViewById(R.id.unclaimedLeadsCountLayout);
        tasksCountLayout = (View) v.findViewById(R.id.tasksCountLayout);
        newEmailCountLayout = (View) v.findViewById(R.id.newEmailCountLayout);
        
        noNetworkPrompt = (TextView) v.findViewById(R.id.noNetworkPrompt);
        noNetworkJump = (ImageView) v.findViewById(R.id.noNetworkJump);
        noNetworkConnection = (View) v.findViewById(R.id.noNetworkConnection);
        // Tapping the banner opens the system wireless settings only when no network is available.
        // While the banner reports that the server can't be reached, tapping it does nothing.
        noNetworkConnection.setOnClickListener(new OnClickListener()
        {

			@Override
			public void onClick(View v)
			{
				if(!isConnectInternet()){
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);  
					startActivity(intent);
				}
			}
        	
        });
        
        
	    mPullRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.pull_refresh_scrollview);        
	    mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

	        @Override
	        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
	        	// A pull starts a refresh only when a network is available. Otherwise it ends the
	        	// pull indicator at once and shows the no-internet banner, so the spinner never
	        	// waits on a task that was never started.
	        	if(isConnectInternet()){
	        		noNetworkConnection.setVisibility(View.GONE);
	        		noNetworkPrompt.setVisibility(View.GONE);
	        		noNetworkJump.setVisibility(View.GONE);
	        		readyToPullRefresh = true;
	        		new DashboardRefresh().execute();
	        	}else{
	        		mPullRefreshScrollView.onRefreshComplete();
	        		noNetworkConnection.setVisibility(View.VISIBLE);
	        		noNetworkPrompt.setVisibility(View.VISIBLE);
	        		noNetworkPrompt.setText("No internet access. Please try again when internet restores.");
	        		noNetworkJump.setVisibility(View.VISIBLE);
	        	}
	        }
	    });
        
	    mScrollView = mPullRefreshScrollView.getRefreshableView();

        setHeadView();
        setClickListener();
        
        // For users without isManageUsers, a null or empty rentalSourceMap sends them to Login
        // with CLEAR_TOP. Otherwise the conversations section is shown only when the map has an
        // entry for key "S". Users with isManageUsers always see that section.
        if(!mSettingsManager.getUserAccount().isManageUsers){
        	if(ApplicationYgl.rentalSourceMap==null){
        		Intent intent = new Intent(getActivity(), Login.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent);
        	}else if(ApplicationYgl.rentalSourceMap.size() == 0){
        		Intent intent = new Intent(getActivity(), Login.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent);
        	}else{
        		if(ApplicationYgl.rentalSourceMap.get("S")==null)
        			dashboardConvLayout.setVisibility(View.GONE);
        		else
        			dashboardConvLayout.setVisibility(View.VISIBLE);
        	}
        }else{
        	dashboardConvLayout.setVisibility(View.VISIBLE);
        }
        
        // The leads section is hidden only when isShareAll is set and isPremium is not. Every
        // other combination of the two flags shows it.
        if(mSettingsManager.getUser().isShareAll && !mSettingsManager.getUser().isPremium)
      	// share all action, and not premium
        	dashboardLeadLayout.setVisibility(View.GONE);
        else
        	dashboardLeadLayout.setVisibility(View.VISIBLE);
        
        if(mSettingsManager.getUser().hasUnclaimeCounter)
        	unclaimedLeadsCountLayout.setVisibility(View.VISIBLE);
        else
        	unclaimedLeadsCountLayout.setVisibility(View.GONE);
        
        return v;
    }
    
    /**
     * The head view's back button is reused to open the side menu through the host Dashboard
     * activity.
     */
    private void setHeadView(){
    	mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
    	mCustomHeadView.mBackView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showMenu();
			}
    		
    	});
    	
    	mCustomHeadView.mTitleImageView.setText("Dashboard");
    }
    
    /**
     * Does nothing when the fragment is detached or hosted by an activity other than Dashboard, so
     * the cast below can't fail.
     */
    private void showMenu(){
		if (getActivity() != null && getActivity() instanceof Dashboard) {

			Dashboard dashboard = (Dashboard) getActivity();
			dashboard.showMenu();
		}
    }
    
    private void setClickListener(){
    	newConvCountLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens a fresh ConversationsFragment in the host activity only when the last
				// refresh found new conversations.
				if(newConversations != 0){
					Fragment newContent = new ConversationsFragment();
					if (newContent != null) {
						switchFragment(newContent);
					}
				}
			}
    		
    	
    	
    	});
    	
    	newLeadsCountLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(newLeads != 0){
					// Joins the ids as a comma list with no trailing comma. For [12, 34, 56], the
					// loop writes "12,34," for the first two entries and the last append adds
					// "56", giving "12,34,56". A failing entry is logged and skipped, and the rest
					// are still joined.
					StringBuilder sb = new StringBuilder();
					if(mLeadsCount.newLeads != null){
						for(int i = 0; i < mLeadsCount.newLeads.length()-1; i++){
							try
							{
								sb.append(String.valueOf(mLeadsCount.newLeads.getInt(i)));
								sb.append(",");
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						
						try
						{
							sb.append(String.valueOf(mLeadsCount.newLeads.getInt(mLeadsCount.newLeads.length()-1)));
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					
					searchLeads(sb.toString());
				}
			}
    	});
    	
    	unclaimedLeadsCountLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(unclaimedLeads != 0){
					// Same joining as for new leads, using the unclaimed id array. When the array
					// is null, the search gets an empty id string.
					StringBuilder sb = new StringBuilder();
					if(mLeadsCount.unclaimed != null){
						for(int i = 0; i < mLeadsCount.unclaimed.length()-1; i++){
							try
							{
								sb.append(String.valueOf(mLeadsCount.unclaimed.getInt(i)));
								sb.append(",");
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						
						try
						{
							sb.append(String.valueOf(mLeadsCount.unclaimed.getInt(mLeadsCount.unclaimed.length()-1)));
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						
					}
					
					searchLeads(sb.toString());
				}
			}
    	});
    	
    	tasksCountLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(tasks != 0){
					// Same joining as for new leads, using the tasks id array.
					StringBuilder sb = new StringBuilder();
					if(mLeadsCount.tasks != null){
						for(int i = 0; i < mLeadsCount.tasks.length()-1; i++){
							try
							{
								sb.append(String.valueOf(mLeadsCount.tasks.getInt(i)));
								sb.append(",");
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						try
						{
							sb.append(String.valueOf(mLeadsCount.tasks.getInt(mLeadsCount.tasks.length()-1)));
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					
					searchLeads(sb.toString());
					
				}
			}
    	});
    	
    	newEmailCountLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(newEmail != 0){
					// Same joining as for new leads, using the new-email id array.
					StringBuilder sb = new StringBuilder();
					if(mLeadsCount.newEmail != null){
						for(int i = 0; i < mLeadsCount.newEmail.length()-1; i++){
							try
							{
								sb.append(String.valueOf(mLeadsCount.newEmail.getInt(i)));
								sb.append(",");
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						
						try
						{
							sb.append(String.valueOf(mLeadsCount.newEmail.getInt(mLeadsCount.newEmail.length()-1)));
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					searchLeads(sb.toString());
					
				}
			}
    	});
    	
    }
    
    
	/**
	 * Opens the Leads activity in search mode with the comma-separated ids under "searchId". It
	 * then plays a left-push transition, which needs the fragment to still be attached.
	 */
	private void searchLeads(String ids){
		Intent intent = new Intent(getActivity(), Leads.class);
		intent.putExtra("search", true);
		intent.putExtra("searchId", ids);
		startActivity(intent);
    	getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		
	}
    
    /**
     * Swaps the shown content through the host Dashboard activity, and skips the swap when the
     * fragment is detached or hosted elsewhere.
     */
    private void switchFragment(Fragment fragment) {
		if (getActivity() != null && getActivity() instanceof Dashboard) {

			Dashboard dashboard = (Dashboard) getActivity();
			dashboard.switchContent(fragment);
		}
	}
	

	
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The banner is set from the current connectivity before each refresh, and a refresh runs
		// on every resume whether or not a network is present. With no network, a failed fetch
		// takes the task's error branch.
		if(!isConnectInternet()){
    		noNetworkConnection.setVisibility(View.VISIBLE);
    		noNetworkPrompt.setVisibility(View.VISIBLE);
    		noNetworkPrompt.setText("No internet access. Please try again when internet restores.");
    		noNetworkJump.setVisibility(View.VISIBLE);
    	}else{
    		noNetworkConnection.setVisibility(View.GONE);
    		noNetworkPrompt.setVisibility(View.GONE);
    		noNetworkJump.setVisibility(View.GONE);
    	}
		
		refreshDashboard();
	}
	                                          
    /**
     * Each execution fetches all dashboard counts for the current user id. A null result, or a
     * parse failure that clears it, takes the error branch, which zeroes every count.
     */
    private class DashboardRefresh extends AsyncTask<Void, Void, Void>{
    	
    	private ConnectionManager.DashboardCountResult mDashboardCountResult = null;
    	private CustomProgressDialog mDialogLoading;
    	@Override
    	protected void onPreExecute(){
    		// A loading dialog is created only for refreshes that did not start from a pull. A
    		// pull already shows its own indicator.
    		if(!readyToPullRefresh ){
    			if (mDialogLoading == null ) {
    				mDialogLoading = CustomProgressDialog.createDialog(getActivity());
    			}
    		}
    	}
    	

		@Override
		protected Void doInBackground(Void... params)
		{
			// Runs on a background thread and only stores the result. All view updates wait for
			// onPostExecute on the main thread.
			mDashboardCountResult =  ConnectionManager.getInstance(getActivity()).getDashboardCounts(mSettingsManager.getUser().id);
			return null;
		}
		
		@Override
    	protected void onPostExecute(Void result) {
    		
        	// The dismiss is wrapped so a failing dismiss can't stop the counts from being
        	// applied.
        	if(!readyToPullRefresh){
        		try {
        			mDialogLoading.dismiss();
        		} catch (Exception e) {
        			
        		}
        	}
        	
    		if(mDashboardCountResult != null){
    			
	    		noNetworkConnection.setVisibility(View.GONE);
	    		noNetworkPrompt.setVisibility(View.GONE);
	    		noNetworkJump.setVisibility(View.GONE);
	    				
					// Both values must parse, or the result is cleared and onPostExecute runs
					// again, so the error branch shows the banner and zeroes every tile.
					try
					{
						newConversations = mDashboardCountResult.counts.getJSONObject("conversations").getInt("new");
						mLeadsCount = new LeadsCount(mDashboardCountResult.counts.getJSONObject("leads"));
					} catch (JSONException e)
					{
						e.printStackTrace();
						mDashboardCountResult = null;
						onPostExecute(result);
						return;
					}
					
					// Each of the four lead tiles follows one rule: a non-null array sets the
					// count to its length and uses that tile's colored background, and a null
					// array gives 0 and the neutral background.
					if(mLeadsCount.newLeads != null){
						newLeads = mLeadsCount.newLeads.length();
						newLeadsCountLayout.setBackgroundResource(R.drawable.dashboard_lead_bg);
					}
					else{
						newLeads = 0;
						newLeadsCountLayout.setBackgroundResource(R.drawable.general_dashboard_none);
					}
					newLeadsCount.setText(""+newLeads);
					
					if(mLeadsCount.unclaimed != null){
						unclaimedLeads = mLeadsCount.unclaimed.length();
						unclaimedLeadsCountLayout.setBackgroundResource(R.drawable.dashboard_lead_blue_bg);
					}
					else{
						unclaimedLeads = 0;
						unclaimedLeadsCountLayout.setBackgroundResource(R.drawable.general_dashboard_none);
					}
					Log.i("unclaimed", ""+unclaimedLeads);
					unclaimedLeadsCount.setText(""+unclaimedLeads);
					
					if(mLeadsCount.tasks != null){
						tasks = mLeadsCount.tasks.length();
						tasksCountLayout.setBackgroundResource(R.drawable.dashboard_lead_green_bg);
					}
					else{
						tasks = 0;
						tasksCountLayout.setBackgroundResource(R.drawable.general_dashboard_none);
					}
					tasksCount.setText(""+tasks);
					
					if(mLeadsCount.newEmail!= null){
						newEmail = mLeadsCount.newEmail.length();
						newEmailCountLayout.setBackgroundResource(R.drawable.dashboard_lead_red_bg);
					}else{
						newEmail = 0;
						newEmailCountLayout.setBackgroundResource(R.drawable.general_dashboard_none);
					}
					newEmailCount.setText(""+newEmail);
					
					// The leads section total is the sum of the four tile counts. For example, 2
					// new leads, 1 unclaimed, 0 tasks and 3 new emails show "6 ".
					dashboardLeads = (newLeads + unclaimedLeads + tasks + newEmail);
					dashboardLeadsCount.setText(dashboardLeads +" ");
					dashboardConvCount.setText(newConversations+ " ");
					
					// While ApplicationYgl.mLastConvTime is null, the new-conversations tile shows
					// "0" with the neutral background, even though the section total above still
					// shows the server count.
					if(ApplicationYgl.mLastConvTime == null){
						newConvCount.setText("0");
						newConvCountLayout.setBackgroundResource(R.drawable.general_dashboard_none);
					}
					else{
						if(newConversations == 0)
							newConvCountLayout.setBackgroundResource(R.drawable.general_dashboard_none);
						else
							newConvCountLayout.setBackgroundResource(R.drawable.dashboard_conv_bg);
						newConvCount.setText(""+newConversations);
					}
					// Ends the pull indicator only when this run came from a pull. On success, a
					// run from onResume leaves the indicator alone.
					if(readyToPullRefresh){
						mPullRefreshScrollView.onRefreshComplete();
						readyToPullRefresh = false;
					}
		    		
    		}
    		else{
    			// The error path always ends the pull indicator and clears the flag, whichever way
    			// the refresh was started.
    			Log.i("Dashboard", "refresh complete");
				mPullRefreshScrollView.onRefreshComplete();
				readyToPullRefresh = false;
				
    			// A reachable network with no usable result means the server failed. That message
    			// hides the settings arrow, since the network settings are not the cause.
    			// Otherwise the no-internet message and arrow are shown.
    			if(getActivity() != null && isConnectInternet()){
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
    			// Every count is zeroed so the click handlers stop launching searches built from
    			// stale data.
    			newLeads = 0;
    			newLeadsCountLayout.setBackgroundResource(R.drawable.general_dashboard_none);
    			newLeadsCount.setText(""+newLeads);
    			unclaimedLeads = 0;
    			unclaimedLeadsCountLayout.setBackgroundResource(R.drawable.general_dashboard_none);
    			unclaimedLeadsCount.setText(""+unclaimedLeads);
    			tasks = 0;
    			tasksCountLayout.setBackgroundResource(R.drawable.general_dashboard_none);
    			tasksCount.setText(""+tasks);
    			newEmail= 0;
    			newEmailCountLayout.setBackgroundResource(R.drawable.general_dashboard_none);
    			newEmailCount.setText(""+newEmail);
    			newConversations = 0;
    			newConvCountLayout.setBackgroundResource(R.drawable.general_dashboard_none);
    			newConvCount.setText(""+newConversations);
    		}
    	}
    		
    }
	
	
	/**
	 * Starts a new task on each call, so overlapping calls each fetch and apply their own result.
	 */
	private void refreshDashboard(){
		new DashboardRefresh().execute();
	}
	
	/**
	 * Reports whether an active network exists and is available, and returns false when there is
	 * no active network. It needs the fragment to be attached, since it reads the system service
	 * through getActivity().
	 */
	public boolean isConnectInternet() {  
		 ConnectivityManager conManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);  
		  NetworkInfo networkInfo = conManager.getActiveNetworkInfo();  
		  boolean netSataus = false;
		  if (networkInfo != null) {  
		   netSataus = networkInfo.isAvailable();  
		  }  
		  return netSataus;  
	}
    
}
