/*
 * Shows the user's conversation feed entries of type "PO" in a pull-to-refresh list and opens a
 * group chat when an entry is tapped. getPushedData runs LoadAgencyFeedsAsyncTask, which fetches
 * in the background and hands the result to showAgencyFeeds on the UI thread. Pull refresh and
 * load-more both run LoadMoreAgencyFeedsAsyncTask, and a second-click broadcast runs the by-touch
 * variant. The flags readyToRefresh, readyToRefreshByTouch, isRefreshing, readyToLoading and
 * noLoadMoreData decide whether a response replaces or extends the list and block overlapping
 * loads; onLoad resets them afterwards. The adapter's lists and maps hold the feeds, posts, agents
 * and agencies that openGroupChat reads back.
 */
package com.rentenex.yougotlistings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rentenex.yougotlistings.adapters.AgencyFeedsChatsAdapter;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.core.PushedListActivity;
import com.rentenex.yougotlistings.data.Agencies;
import com.rentenex.yougotlistings.data.AgencyFeed;
import com.rentenex.yougotlistings.data.AgencyFeeds;
import com.rentenex.yougotlistings.data.AgencyPost;
import com.rentenex.yougotlistings.data.AgencyPostComments;
import com.rentenex.yougotlistings.data.Agents;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.tools.AsyncOperation;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.CustomListView;
import com.rentenex.yougotlistings.view.CustomProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class PushedChats extends PushedListActivity implements AsyncOperation.AsyncOperationPartner {

	/**
	 * Operation id that onOperationCompleted reacts to; being final with a constant initializer
	 * lets it serve as a case label.
	 */
	public final int OPERATION_GET_AGENCY_FEEDS = 1;
	
	/**
	 * Reported to the AsyncOperation machinery through isPaused and isDestroyed.
	 */
	private boolean mPaused;
	private boolean mDestroyed;
	
	private TextView noChat, startAConversation;
	
	/**
	 * Latest response from the load tasks, written in doInBackground and read on the UI thread in
	 * onPostExecute or onOperationCompleted.
	 */
	private AgencyFeeds mAgencyFeeds;
	/**
	 * Used only by RefreshAgencyFeedsAsyncTask to compare the newest remote entry with the list's
	 * top row.
	 */
	private AgencyFeeds newAgencyFeeds;
	private AgencyFeed newAgencyFeed;
	/**
	 * Raw agents object of the last response; its entries are copied into
	 * ApplicationYgl.mLocalAgents.
	 */
	private JSONObject mLocalAgentsJSONData;
	public static final String BORADCAST_ACTION_CHATS_SECOND_CLICK = "com.rentenex.yougotlistings.chats.second.click";
	/**
	 * Registered in isRefresh; a matching broadcast starts onTouchRefresh, which ignores it while
	 * another load is running.
	 */
	private BroadcastReceiver mChatsBoradcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BORADCAST_ACTION_CHATS_SECOND_CLICK)) {
                onTouchRefresh();
            }
        }
    };
    /**
     * Broadcast by onRefresh each time a pull refresh starts.
     */
    public static final String BORADCAST_ACTION_CHATS_CANCEL_REMINDER = "com.rentenex.yougotlistings.chats.cancel.reminder";
    

    public static final String BORADCAST_ACTION_FINISH_CHATS = "com.rentenex.yougotlistings.finish.chats";

    /**
     * Registered in initListView; on its action it only raises ApplicationYgl.isChangeAccount and
     * leaves this screen open.
     */
    private BroadcastReceiver mFinishChatsBoradcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BORADCAST_ACTION_FINISH_CHATS)) {
                   ApplicationYgl.isChangeAccount = true;
               
            }
        }
    };
	/*
	 * -------------------------------------------------------------------------
	 * Activity lifecycle
	 * -------------------------------------------------------------------------
	 */

	@Override
	protected int getMyContentView() {
		return R.layout.pushed_chats;
	}

	@Override
	protected void initListView() {
		
	    // postDelay posts to this handler, so initListView must run before any refresh completes.
	    mHandler = new Handler();
		// Starts with an empty list; the rest of the class reads it back through
		// HeaderViewListAdapter.getWrappedAdapter, so the list view is expected to wrap it.
		ListAdapter adapter=getDataAdapter();
		
		getListView().setPullLoadEnable(true);
		getListView().setAdapter(adapter);
		getListView().setCustomListViewListener(this);
		getListView().setClickable(true);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			    
				// The position comes from the wrapping adapter, so header or footer rows yield
				// null and openGroupChat then does nothing.
				openGroupChat(getAgencyFeedAtPos(parent,position),position);
			}
		});
		
		 IntentFilter chatsFinishFilter = new IntentFilter();
	        chatsFinishFilter.addAction(BORADCAST_ACTION_FINISH_CHATS);
	        // onDestroy unregisters this receiver together with the one registered in isRefresh.
	        registerReceiver(mFinishChatsBoradcastReceiver, chatsFinishFilter);
		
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
		unregisterReceiver(mFinishChatsBoradcastReceiver);
		unregisterReceiver(mChatsBoradcastReceiver);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mPaused = true;
	}

	/*
	 * -------------------------------------------------------------------------
	 * UI
	 * -------------------------------------------------------------------------
	 */

	
	protected CustomListView getListView(){
		// Looked up on every call instead of being cached.
		return (CustomListView)findViewById(R.id.mPushedChatsListView);
	}
	protected void getPushedData() {
		new LoadAgencyFeedsAsyncTask().execute();
	}

	@Override
	protected void reloadFeeds() {
		
	}

	/**
	 * Merges one response into the adapter's state and toggles the empty-state views; a null
	 * response changes nothing. A refresh replaces the rows, otherwise the feeds are appended
	 * after the existing ones. Posts, authors and agencies from the response are cached, then the
	 * newly added rows without a cached post are dropped.
	 */
	private void showAgencyFeeds(AgencyFeeds agencyFeeds) {
		if (agencyFeeds != null) {
		    
		    noChat.setVisibility(View.GONE);
		    startAConversation.setVisibility(View.GONE);
		    getListView().setVisibility(View.VISIBLE);
		    // An empty response keeps any rows already shown; the placeholder texts appear only
		    // when the adapter holds no rows at all.
		    if(agencyFeeds.feeds==null||agencyFeeds.feeds.length()<=0) {
                    
		        List<Object> data = ((AgencyFeedsChatsAdapter) ((HeaderViewListAdapter) getListView().getAdapter())
                        .getWrappedAdapter()).getData();
		        if(data == null || data.size() <= 0){
		            noChat.setVisibility(View.VISIBLE);
                    startAConversation.setVisibility(View.VISIBLE);
                    getListView().setVisibility(View.GONE);
		        }
                
                return;
            }
			
			// set user cache first
			mLocalAgentsJSONData = agencyFeeds.agents;
			// Every agent in the response is cached globally by its key, later used by
			// openGroupChat to attach comment authors; a malformed entry is logged and skipped.
			Iterator it = mLocalAgentsJSONData.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				try {
					ApplicationYgl.mLocalAgents.put(key,
							new Agents(mLocalAgentsJSONData.getJSONObject(key)));
					Log.i("firstName", key+ApplicationYgl.mLocalAgents.get(key).firstName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Log.i("mLocalAgents length", ApplicationYgl.mLocalAgents.size()+"");
			
			AgencyFeedsChatsAdapter adapter = (AgencyFeedsChatsAdapter) ((HeaderViewListAdapter) getListView()
					.getAdapter()).getWrappedAdapter();
			List<Object> data = adapter.getData();
			HashMap<String, AgencyPost> agencyPost = adapter.getAgencyPost();
			HashMap<String, Agents> agents = adapter.getAgents();
			HashMap<String, Agencies> agencies = adapter.getAgencies();
			
			HashMap<String, String> mCurrentTime = adapter.getLoadingTime();
			HashMap<String, String> mRefreshNum = adapter.getRefreshNum();
			List<Object> endData = adapter.getEndData();
			// Cleared on each call so endData holds only this response's feeds, which the trimming
			// step below depends on.
			endData.clear();
			List<Object> showData = adapter.getShowData();
			
			String elementLatestTime = null;
			String elementNowTime = null;
			
            // The old top row's date is kept before clearing so the number of newer rows can be
            // counted; clearing makes the response replace the list.
            if (readyToRefresh) {
                if (data != null && data.size() > 0) {
                    elementLatestTime = ((AgencyFeed) data.get(0)).date;
                }
                data.clear();
            }

			// Each feed is parsed into three separate objects, one per list; a JSONException is
			// logged and that index is skipped.
			for (int i = 0; i < agencyFeeds.feeds.length(); i++) {
				try {
					data.add(new AgencyFeed(agencyFeeds.feeds.getJSONObject(i)));
					endData.add(new AgencyFeed(agencyFeeds.feeds.getJSONObject(i)));
					showData.add(new AgencyFeed(agencyFeeds.feeds.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Counts rows newer than the previous top row; with an old top at 10:00:00 and rows at
			// 10:05:00, 10:02:00 and 09:58:00 the count is 2. With no previous row or an
			// unparsable date the row adds nothing.
			if(readyToRefresh){
                int refreshNum = 0;
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (int i = 0; i < data.size(); i++) {
                    elementNowTime = ((AgencyFeed) data.get(i)).date;

                    if (elementLatestTime != null) {
                        try {
                            Date OldDate = formatter.parse(elementLatestTime);
                            Date NewDate = formatter.parse(elementNowTime);
                            if (OldDate.getTime() < NewDate.getTime()) {
                                refreshNum++;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                mRefreshNum.put("refreshNum", String.valueOf(refreshNum));
            }
			
			// Only the first load stores loadingTime; later calls leave it until the key is
			// removed by a refresh in a load task.
			if (mCurrentTime.get("loadingTime") == null) {
				mCurrentTime.put("loadingTime", loadingTime);
			}
			
			// The top row's date is published for use outside this screen.
			ApplicationYgl.chatRefreshTime = ((AgencyFeed) data.get(0)).date;
			
			// For each "PO" row whose post is in this response, the post, its author and the
			// author's agency are cached in the adapter maps by id. Rows whose post is absent keep
			// earlier map entries, and a JSONException stops caching for that row only.
			for (int i = 0; i < data.size(); i++) {
				AgencyFeed tempAgencyFeed = (AgencyFeed) data.get(i);
				if (tempAgencyFeed != null) {

					try {
						if (agencyFeeds.posts != null
							&& tempAgencyFeed.siteNewsId != null
							&& tempAgencyFeed.type.equals("PO")
							&& agencyFeeds.posts.getJSONObject(tempAgencyFeed.siteNewsId) != null) {
							AgencyPost tempAgencyPost = new AgencyPost(
									agencyFeeds.posts.getJSONObject(tempAgencyFeed.siteNewsId));
							agencyPost.put(tempAgencyFeed.siteNewsId,
									tempAgencyPost);
							Log.i("tempAgencyFeed.siteNewsId", "not null");

							Agents tempAgents = new Agents(
									agencyFeeds.agents
											.getJSONObject(tempAgencyPost.agentId));
							if (agencyFeeds.agents != null) {
								if (tempAgencyPost.agentId != null) {
									agents.put(tempAgencyPost.agentId,
											tempAgents);
								}

								if (agencyFeeds.agencies != null
										&& tempAgents.agencyId != null) {
									agencies.put(
											tempAgents.agencyId,
											new Agencies(
													agencyFeeds.agencies
															.getJSONObject(tempAgents.agencyId)));
								}
							}
						}
						Log.i("agencyFeeds.posts", "not null");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
			
			// drop the feeds just appended and keep only those with a known post
			for (int i = 0; i < endData.size(); i++) {
                // Works because the last endData.size() entries of data were appended in the loop
                // above; with 20 old rows and 10 new ones, the last 10 are removed and then
                // re-added from endData only if their post is cached.
                data.remove(data.size() - 1);
            }
            
            for (int i = 0; i < endData.size(); i++) {
                if(agencyPost.get(((AgencyFeed) endData.get(i)).siteNewsId) != null){
                    data.add((AgencyFeed) endData.get(i));
                }
            }
            
            // Counts new feeds lacking a cached post; when every one lacks it (or none parsed, so
            // 0 equals 0) load-more is switched off and onLoad hides the footer.
            int allWrongData = 0;
            
            for (int i = 0; i < endData.size(); i++) {
                if(agencyPost.get(((AgencyFeed) endData.get(i)).siteNewsId) == null){
                    allWrongData++;
                }
            }
			
            if(allWrongData == endData.size()){
                Log.i("allWrongData", allWrongData+"");
                noLoadMoreData = true;
            }
			if (data==null||data.size()<=0) {
                
			    noChat.setVisibility(View.VISIBLE);
                startAConversation.setVisibility(View.VISIBLE);
                getListView().setVisibility(View.GONE);
			    
			} else {
			    
			    if(readyToRefresh){
                    adapter.notifyDataSetChanged();
                    // Only a broadcast-triggered refresh moves the selection, jumping to position
                    // 1.
                    if(readyToRefreshByTouch){
                        getListView().setSelection(1);
                    }
                }else {
                    adapter.notifyDataSetChanged();
                }
            }
		}
	}

	@Override
	protected void setHeadView() {
		mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
		mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
		mCustomHeadView.mTitleImageView.setText("CONVERSATIONS");
		// The add button and the startConversation text both open EditChat through addChat.
		mCustomHeadView.mAddDeleteCameraView.setImageResource(R.drawable.general_add);
		mCustomHeadView.mAddDeleteCameraView.setVisibility(View.VISIBLE);
		
		mCustomHeadView.mAddDeleteCameraView.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				addChat();
			}
		});
	}
	
	private void addChat() {
         Intent intent = new Intent(PushedChats.this, EditChat.class);
         startActivity(intent);
         // The transition is set on getParent(), the activity this one is embedded in.
         getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

	/**
	 * Opens GroupChat only for a feed whose post is cached in the adapter and whose author and
	 * agency were cached too. It parses the post's comments, bundles each commenter's cached agent
	 * keyed by agent id, and passes the post content, author and agency sharing flag.
	 */
	private void openGroupChat(AgencyFeed agencyFeed, int position) {

		if (agencyFeed != null) {

			AgencyFeedsChatsAdapter adapter = (AgencyFeedsChatsAdapter) ((HeaderViewListAdapter) getListView()
					.getAdapter()).getWrappedAdapter();
			HashMap<String, AgencyPost> agencyPost = adapter.getAgencyPost();
			HashMap<String, Agents> agents = adapter.getAgents();
			HashMap<String, Agencies> agencies = adapter.getAgencies();
			ArrayList<AgencyPostComments> mAgencyPostCommentsData = new ArrayList<AgencyPostComments>();
			AgencyPost mAgencyPost = agencyPost.get(agencyFeed.siteNewsId);
			Bundle mAgentsBundle = new Bundle();

			if (agencyPost.get(agencyFeed.siteNewsId) != null) {
				// Assigned before the author checks, so ApplicationYgl.agencies is updated even
				// when the chat does not open.
				ApplicationYgl.agencies = agencies;
				for (int i = 0; i < mAgencyPost.comments.length(); i++) {
					try {
						mAgencyPostCommentsData
								.add(new AgencyPostComments(mAgencyPost.comments
										.getJSONObject(i)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				for (int i = 0; i < mAgencyPostCommentsData.size(); i++) {
					
					// A commenter missing from mLocalAgents is stored as a null entry; repeated
					// commenters share one key, so each appears once.
					Agents temp = ApplicationYgl.mLocalAgents.get(mAgencyPostCommentsData.get(i).agentId);
					mAgentsBundle.putParcelable(mAgencyPostCommentsData.get(i).agentId, temp);
				}

				Intent intent = new Intent(PushedChats.this, GroupChat.class);
				intent.putExtra("agencyFeed", agencyFeed);
				intent.putParcelableArrayListExtra("agencyPostComments",
						mAgencyPostCommentsData);
				intent.putExtra("agents", mAgentsBundle);
				intent.putExtra("agencyFeed_content", agencyPost.get(agencyFeed.siteNewsId).content);
				intent.putExtra("agencyFeed_agentId", agencyPost.get(agencyFeed.siteNewsId).agentId);
				// The chat opens only if the post's author was put in agents and the author's
				// agency in agencies by showAgencyFeeds.
				Agents postAgent = agents.get(agencyPost.get(agencyFeed.siteNewsId).agentId);
				Agencies postAgency = postAgent != null ? agencies.get(postAgent.agencyId) : null;
				if (postAgent == null || postAgency == null) {
					return;
				}
				intent.putExtra("isShareAll", postAgency.isShareAll);
				intent.putExtra("firstChatAgentId", postAgent);
				intent.putExtra("firstChatAgentName", postAgent.firstName + postAgent.lastName);

				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	
	

	/*
	 * -------------------------------------------------------------------------
	 * Load data
	 * -------------------------------------------------------------------------
	 */
	class LoadAgencyFeedsAsyncTask extends AsyncTask<Void, Void, Void> {
	    
		/**
		 * Created in onPreExecute and dismissed and cleared in onPostExecute.
		 */
		private CustomProgressDialog mDialogLoading;

		@Override
		protected void onPreExecute() {
			if (mDialogLoading == null) {
				mDialogLoading = CustomProgressDialog
						.createDialog(PushedChats.this);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
		    
		    // Gets the current time in UTC: subtracting the zone and daylight offsets turns a
		    // local 18:00:00 at UTC+8 into 10:00:00.
		    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            
            Calendar cal = Calendar.getInstance(); 
            
            // shift local time to UTC
            int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
            int dstOffset = cal.get(Calendar.DST_OFFSET); 
            cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
            curDate = new Date(cal.getTimeInMillis());
            // Stored as the initial loadingTime; showAgencyFeeds saves it in the adapter if none
            // is stored yet.
            loadingTime = formatter.format(curDate);
            Log.i("loadingTime", loadingTime);
			// A blocking network call, which is why it runs in doInBackground; both time arguments
			// are null and only "PO" entries are asked for.
			mAgencyFeeds = ConnectionManager.getInstance(PushedChats.this)
					.getAgencyFeeds(mSettingsManager.getUser().id, null, null,
							new String[] { "PO" });
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mDialogLoading != null) {
				mDialogLoading.dismiss();
				mDialogLoading = null;
			}
			
			// Runs on the UI thread, so showAgencyFeeds may touch the views.
			showAgencyFeeds(mAgencyFeeds);
		}
	}
	
	/**
	 * Checks whether the server has something newer than the list's top row without changing the
	 * list; only the first remote entry and the first row are compared.
	 */
	private class RefreshAgencyFeedsAsyncTask extends
			AsyncTask<Void, Void, Void> {
		
		AgencyFeed oldAgencyFeed;

		@Override
		protected Void doInBackground(Void... arg0) {
			
			newAgencyFeeds = ConnectionManager.getInstance(PushedChats.this)
					.getAgencyFeeds(mSettingsManager.getUser().id, null,
							null, new String[] { "PO" });

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (newAgencyFeeds != null && newAgencyFeeds.feeds != null
						&& newAgencyFeeds.feeds.length() > 0) {
					newAgencyFeed = new AgencyFeed(
							newAgencyFeeds.feeds.getJSONObject(0));

					AgencyFeedsChatsAdapter adapter = (AgencyFeedsChatsAdapter) ((HeaderViewListAdapter) getListView()
							.getAdapter()).getWrappedAdapter();
					List<Object> data = adapter.getData();
					if (data != null && data.size()>0) {

						oldAgencyFeed = (AgencyFeed) data.get(0);

						// change date to ms to compare
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date oldDate = null;
						Date newDate = null;
						try {
							oldDate = formatter.parse(oldAgencyFeed.date);
							newDate = formatter.parse(newAgencyFeed.date);
							if (oldDate.getTime() < newDate.getTime()) {
								// A newer remote entry sets both refresh flags; backToFront is set
								// in either case, and a parse failure leaves all three unchanged.
								isRefresh = true;
								ApplicationYgl.isRefreshChats = true;
								ApplicationYgl.backToFront = true;
							} else {
								isRefresh = false;
								ApplicationYgl.isRefreshChats = false;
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
	@Override
	public Context getContext() {
		return PushedChats.this;
	}

	@Override
	public String getOperationName(int operationId) {
		return null;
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
		
	}

	@Override
	public void onOperationCompleted(int operationId) {
		switch (operationId) {
		// Refresh state is reset before the response is shown, so readyToRefresh is already false
		// and the response is appended.
		case OPERATION_GET_AGENCY_FEEDS:
		    onLoad();
			showAgencyFeeds(mAgencyFeeds);
			break;
		}
		
	}
	
	/**
	 * Ends any load: stops the refresh header, clears the refresh and loading flags, zeroes the
	 * adapter's new-row count and shows or hides the footer per noLoadMoreData. showAgencyFeeds
	 * must run before it, since it clears readyToRefresh, which decides replace versus append.
	 */
	private void onLoad() {
		getListView().stopRefresh();
		readyToRefresh = false;
		readyToRefreshByTouch = false;
		AgencyFeedsChatsAdapter adapter = (AgencyFeedsChatsAdapter) ((HeaderViewListAdapter) getListView()
				.getAdapter()).getWrappedAdapter();
		HashMap<String, String> mRefreshNum = adapter.getRefreshNum();
		mRefreshNum.put("refreshNum", String.valueOf(0));
		
		getListView().stopLoadMore(noLoadMoreData);
		if(noLoadMoreData){
            getListView().goneFootView(true);
        }else{
            getListView().goneFootView(false);
            getListView().setIsLoading(false);
        }
		readyToLoading = false;
		getListView().setRefreshTimePrompt("Last Updated: ");
	}
	
	/**
	 * Runs onLoad again one second later on the UI thread through mHandler.
	 */
	public void postDelay() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}


	/**
	 * Serves both pull refresh (readyToRefresh set) and load-more. Load-more asks for entries
	 * relative to the oldest row's time; refresh and an empty list fetch the newest entries with
	 * null times.
	 */
	class LoadMoreAgencyFeedsAsyncTask extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(final Void... params) {
			  SimpleDateFormat formatter = new SimpleDateFormat(
	                    "yyyy-MM-dd HH:mm:ss");
	            
	            Calendar cal = Calendar.getInstance(); 
	            
	            int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
	            int dstOffset = cal.get(Calendar.DST_OFFSET); 
	            cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
	            curDate = new Date(cal.getTimeInMillis());
			
			final AgencyFeedsChatsAdapter adapter = (AgencyFeedsChatsAdapter) ((HeaderViewListAdapter) getListView()
					.getAdapter()).getWrappedAdapter();
			List<Object> data = adapter.getData();
			HashMap<String, String> mCurrentTime = adapter.getLoadingTime();
			
			if (data != null && data.size() > 0) {
			    if(!readyToRefresh){
                    // Moves loadingTime back to the oldest row date: from 10:00:00 with rows at
                    // 09:50:00 and 09:40:00 it ends at 09:40:00. loadingTime must already hold a
                    // formatted time from an earlier load for parse to succeed.
                    for (int i = 0; i < data.size(); i++) {
                        Date loadDate;
                        try {
                            loadDate = formatter.parse(loadingTime);
                            Date lastDate = formatter.parse(((AgencyFeed) data.get(i)).date);
                            if(loadDate.getTime() > lastDate.getTime()){
                                loadingTime = ((AgencyFeed) data.get(i)).date;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    mAgencyFeeds = ConnectionManager.getInstance(PushedChats.this)
                            .getAgencyFeeds(mSettingsManager.getUser().id, loadingTime,
                                    null, new String[] { "PO" });
                    
                    // An empty feed array stops further load-more; a null response leaves the flag
                    // unchanged.
                    if (mAgencyFeeds != null) {
                        if (mAgencyFeeds.feeds == null
                                || (mAgencyFeeds.feeds != null && mAgencyFeeds.feeds.length() == 0)) {
                            noLoadMoreData = true;
                        }
                    }

                } else {
                    
                    // The put followed by remove leaves no loadingTime key, so the next
                    // showAgencyFeeds stores the fresh value set below.
                    if(mCurrentTime.get("loadingTime") != null){
                        mCurrentTime.put("loadingTime", loadingTime);
                        mCurrentTime.remove("loadingTime");
                    }
                    
                    loadingTime = formatter.format(curDate);
                    mAgencyFeeds = ConnectionManager.getInstance(PushedChats.this)
                            .getAgencyFeeds(mSettingsManager.getUser().id, null,
                                    null, new String[] { "PO" });
                }
            } else {
                
                // With no rows shown this behaves like a first load and resets loadingTime to now.
                loadingTime = formatter.format(curDate);
                
                mAgencyFeeds = ConnectionManager.getInstance(PushedChats.this)
                        .getAgencyFeeds(mSettingsManager.getUser().id, null,
                                null, new String[] { "PO" });
            }
			
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			
			showAgencyFeeds(mAgencyFeeds);
			// After a refresh onLoad runs now and again after a second, and clearing isRefreshing
			// lets onRefresh and onTouchRefresh start another load.
			if (readyToRefresh) {
                ApplicationYgl.isRefreshChats = false;
                postDelay();
                onLoad();
                isRefreshing = false;
            } else {
                onLoad();
            }
		}
	}
	
	/**
	 * Broadcast-driven refresh showing a progress dialog on the parent activity; on a refresh it
	 * resets loadingTime and the stored key like the pull refresh, and in every branch it fetches
	 * the newest entries.
	 */
	class LoadMoreAgencyFeedsByTouchAsyncTask extends AsyncTask<Void, Void, Void> {

        private CustomProgressDialog mDialogLoading;

        @Override
        protected void onPreExecute() {
            mDialogLoading = CustomProgressDialog.createDialog(getParent());
        }

        @Override
        protected Void doInBackground(final Void... params) {
            
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Calendar cal = Calendar.getInstance();

            int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
            int dstOffset = cal.get(Calendar.DST_OFFSET);
            cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
            System.out.println("UTC:" + new Date(cal.getTimeInMillis()));
            curDate = new Date(cal.getTimeInMillis());

            final AgencyFeedsChatsAdapter adapter = (AgencyFeedsChatsAdapter) ((HeaderViewListAdapter) getListView()
                    .getAdapter()).getWrappedAdapter();
            List<Object> data = adapter.getData();
            HashMap<String, String> mCurrentTime = adapter.getLoadingTime();

            if (data != null && data.size() > 0) {
                
                if(readyToRefresh){
                    
                    if(mCurrentTime.get("loadingTime") != null){
                        mCurrentTime.put("loadingTime", loadingTime);
                        mCurrentTime.remove("loadingTime");
                    }
                    
                    loadingTime = formatter.format(curDate);
                    mAgencyFeeds = ConnectionManager.getInstance(PushedChats.this)
                            .getAgencyFeeds(mSettingsManager.getUser().id, null, null,
                                    new String[] { "PO" });
                }else {
                    
                    mAgencyFeeds = ConnectionManager.getInstance(PushedChats.this)
                            .getAgencyFeeds(mSettingsManager.getUser().id, null, null,
                                    new String[] { "PO" });
                }
            } else {

                loadingTime = formatter.format(curDate);

                mAgencyFeeds = ConnectionManager.getInstance(PushedChats.this)
                        .getAgencyFeeds(mSettingsManager.getUser().id, null, null,
                                new String[] { "PO" });
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            if (mDialogLoading != null) {
                mDialogLoading.dismiss();
                mDialogLoading = null;
            }

            // The response is shown before onLoad clears readyToRefresh, so it replaces the list.
            showAgencyFeeds(mAgencyFeeds);
            onLoad();
            isRefreshing = false;
        }
    }
	
	
	public ListAdapter getDataAdapter() {
	    // All arguments but the empty row list are null; showAgencyFeeds fills the adapter's lists
	    // and maps afterwards.
	    return new AgencyFeedsChatsAdapter(this, getListView(), new ArrayList<>(), null,
                null, null, null, null, null);
    }
	

	protected AgencyFeed getAgencyFeedAtPos(AdapterView<?> parent, int position){
		Object object = ((Adapter) parent.getAdapter()).getItem(position);
		AgencyFeed data = null;
		// Header, footer or other non-feed items give null.
		if (object instanceof AgencyFeed) {
			data = (AgencyFeed) object;
		}
		return data;
	}

	@Override
	protected int getCount() {
	    // Counts only the wrapped adapter's rows, leaving out header and footer views.
	    return ((HeaderViewListAdapter) getListView().getAdapter()).getWrappedAdapter().getCount();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent ev) {
        boolean retValue = true;
        
        // Back sends the user to the home screen instead of finishing this activity, and the key
        // is reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            
            exit();
            retValue = false;
        } else {
            retValue = super.onKeyDown(keyCode, ev);
        }

        return retValue;
    }
    
    public void exit() {
        
        Intent intent= new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected void findViews() {
        
        noChat = (TextView) findViewById(R.id.noChat);
        startAConversation = (TextView) findViewById(R.id.startConversation);
        startAConversation.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                addChat();
            }
        });
    }

    @Override
    protected void isRefresh() {
        // Registers the second-click receiver and then runs the check for newer entries.
        IntentFilter chatsFilter = new IntentFilter();
        chatsFilter.addAction(BORADCAST_ACTION_CHATS_SECOND_CLICK);
        registerReceiver(mChatsBoradcastReceiver, chatsFilter);
        new RefreshAgencyFeedsAsyncTask().execute();
    }

    @Override
    protected void downloadMoreFeeds() {
        new LoadMoreAgencyFeedsAsyncTask().execute();
    }

    @Override
    public void onRefresh() {
        // Ignored while a load-more or another refresh runs; otherwise it re-enables load-more,
        // broadcasts the cancel-reminder action and starts a replacing load.
        if (!readyToLoading && !isRefreshing) {
            isRefreshing = true;
            readyToRefresh = true;
            noLoadMoreData = false;
            getListView().setNoMoreData(noLoadMoreData);
            
            Intent intent = new Intent();
            intent.setAction(BORADCAST_ACTION_CHATS_CANCEL_REMINDER);
            sendBroadcast(intent);
            
            downloadMoreFeeds();
        }
    }

    @Override
    public void onLoadMore() {
        // Ignored during a refresh; once noLoadMoreData is set, the footer only stops loading and
        // no request is made.
        if (!isRefreshing) {
            if(!noLoadMoreData){
                readyToLoading = true;
                getListView().setIsLoading(true);
                downloadMoreFeeds();
            }else{
                getListView().stopLoadMore(false);
                
            }
        }

    }
    
    public void onTouchRefresh() {
        // Same gating as onRefresh; readyToRefreshByTouch additionally makes showAgencyFeeds jump
        // to position 1.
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
}
