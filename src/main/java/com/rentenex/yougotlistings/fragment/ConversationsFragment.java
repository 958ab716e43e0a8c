/*
 * Shows a pull-to-refresh, load-more list of the signed-in user's "PO" agency feed conversations,
 * and opens a group chat when a row is tapped. When the view is created, one async task fetches
 * the first page. Pull-down and scroll-to-end go through a second task, whose background step
 * picks the request time from the feeds already loaded. Both tasks pass the response to
 * showAgencyFeeds on the UI thread, which merges the feeds into the adapter's lists, caches each
 * post, its author and the author's agency, counts newer feeds, and switches between list, empty
 * and offline prompts. The flags readyToRefresh, readyToLoading, isRefreshing and noLoadMoreData
 * are shared by the list callbacks, both tasks and onLoad. They keep a refresh from starting
 * during a load-more or another refresh, and they stop paging once nothing usable arrives.
 */
package com.rentenex.yougotlistings.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rentenex.yougotlistings.Dashboard;
import com.rentenex.yougotlistings.EditChat;
import com.rentenex.yougotlistings.GroupChat;
import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.adapters.AgencyFeedsChatsAdapter;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.data.Agencies;
import com.rentenex.yougotlistings.data.AgencyFeed;
import com.rentenex.yougotlistings.data.AgencyFeeds;
import com.rentenex.yougotlistings.data.AgencyPost;
import com.rentenex.yougotlistings.data.AgencyPostComments;
import com.rentenex.yougotlistings.data.Agents;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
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

/**
 * Each method that reads list data unwraps the list's adapter from a HeaderViewListAdapter to
 * reach the AgencyFeedsChatsAdapter built in getDataAdapter.
 */
public class ConversationsFragment extends Fragment implements CustomListView.CustomListViewListener {
	
	private static final String TAG ="ConversationsFragment";
	private CustomHeadView mCustomHeadView;
	private CustomListView mCustomListView;
	private TextView noChat;
	private TextView startAConversation;
	private AgencyFeeds mAgencyFeeds =null;
	private SettingsManager mSettingsManager;
	/**
	 * Agents object from the latest response that had feeds; its entries are copied into
	 * ApplicationYgl.mLocalAgents, keyed by agent id.
	 */
	private JSONObject mLocalAgentsJSONData;

	public View noNetworkConnection;
	public ImageView noNetworkJump;
	public TextView noNetworkPrompt;
	
	/**
	 * True from onRefresh until onLoad; makes showAgencyFeeds replace the list rather than append
	 * to it, and makes the load-more task fetch the first page again.
	 */
	private boolean readyToRefresh = false;
	/**
	 * True while a load-more runs; onRefresh ignores pulls while it is set.
	 */
	private boolean readyToLoading=false;
	/**
	 * Set by onRefresh and cleared only after the refresh task's onPostExecute; while set, both
	 * onRefresh and onLoadMore do nothing.
	 */
	private boolean isRefreshing=false;
	/**
	 * Set when a load-more returns no feeds, or none whose post could be cached; cleared again by
	 * onRefresh.
	 */
	private boolean noLoadMoreData = false;
	/**
	 * Both tasks write curDate and loadingTime on their background thread, and the UI thread reads
	 * them afterwards.
	 */
	private Date curDate;
	/**
	 * Time string of the first-page request, later moved back to the earliest feed date as pages
	 * load; used as the paging cursor.
	 */
	private String loadingTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pushed_chats, null);
		mSettingsManager = SettingsManager.getInstance(getActivity());
		// View initialization
		mCustomHeadView = (CustomHeadView) v.findViewById(R.id.customHeadView);
		mCustomListView = (CustomListView) v.findViewById(R.id.mPushedChatsListView);
		noChat= (TextView)v.findViewById(R.id.noChat);
		startAConversation=(TextView)v.findViewById(R.id.startConversation);
		startAConversation.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				ConversationsFragment.this.addChat();
			}
			
		});
		
		noNetworkPrompt=(TextView)v.findViewById(R.id.noNetworkPrompt);
		noNetworkJump=(ImageView)v.findViewById(R.id.noNetworkJump);
		noNetworkConnection=(View)v.findViewById(R.id.noNetworkConnection);
		// Opens the system wireless settings only when offline; when online, the banner means the
		// server failed and tapping it does nothing.
		noNetworkConnection.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(!isConnectInternet()){
					Intent intent=new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
				}
			}	
		});
		
		// The adapter is attached before the first load starts, because showAgencyFeeds unwraps it
		// when the results arrive.
		initListView();
		getPushedData();
		setHeadView();

		return v;
	}

	private void initListView() {
		ListAdapter adapter = this.getDataAdapter();
		mCustomListView.setPullLoadEnable(true);
		mCustomListView.setAdapter(adapter);
		mCustomListView.setCustomListViewListener(ConversationsFragment.this);
		mCustomListView.setClickable(true);
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openGroupChat(getAgencyFeedAtPos(parent, position),position);
			}
		});
	}

	/**
	 * The position counts header rows because parent's adapter is the wrapper, so header or footer
	 * rows and anything that is not an AgencyFeed yield null, which openGroupChat ignores.
	 */
	private AgencyFeed getAgencyFeedAtPos(AdapterView<?> parent, int position) {
		Object object = parent.getAdapter().getItem(position);

		AgencyFeed agencyFeed = null;
		if (object instanceof AgencyFeed) {
			agencyFeed = (AgencyFeed)object;
		}
		return agencyFeed;
	}

	/**
	 * Starts with an empty list and no caches; showAgencyFeeds fills the lists and maps this
	 * adapter exposes through its getters.
	 */
	@SuppressWarnings("unchecked")
	public ListAdapter getDataAdapter() { return new AgencyFeedsChatsAdapter(getActivity(), mCustomListView, new ArrayList<>(), null, null, null, null, null, null); }

	private void setHeadView() {
		mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
		mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showMenu();
			}
		});
		mCustomHeadView.mTitleImageView.setText("Conversations");
		mCustomHeadView.mAddDeleteCameraView.setImageResource(R.drawable.general_add);
		mCustomHeadView.mAddDeleteCameraView.setVisibility(View.VISIBLE);
		mCustomHeadView.mAddDeleteCameraView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConversationsFragment.this.addChat();
			}
		});
	}

	/**
	 * Opens the chat editor with the slide-left transition, from both the header add button and
	 * the empty-state prompt.
	 */
	private void addChat() {
		Intent intent = new Intent(getActivity(), EditChat.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}

	private void getPushedData() {
		new LoadAgencyFeedsAsyncTask().execute();
	}

	/**
	 * A null argument means the request failed, a response without feeds means nothing new, and
	 * anything else is merged into the adapter.
	 */
	private void showAgencyFeeds(AgencyFeeds agencyFeeds) {
		if (agencyFeeds != null) {
			noChat.setVisibility(View.GONE);
			startAConversation.setVisibility(View.GONE);
			mCustomListView.setVisibility(View.VISIBLE);
			int refreshNum = 0;
			if (agencyFeeds.feeds != null && agencyFeeds.feeds.length() > 0) {
				mLocalAgentsJSONData = agencyFeeds.agents;
				// Every agent in the response is cached globally so openGroupChat can look up
				// comment authors; an entry that fails to parse is skipped.
				for (Iterator iterator = mLocalAgentsJSONData.keys(); iterator.hasNext();) {
					String key = (String) iterator.next();
					try {
						ApplicationYgl.mLocalAgents.put(key, new Agents(mLocalAgentsJSONData.getJSONObject(key)));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				AgencyFeedsChatsAdapter adapter = (AgencyFeedsChatsAdapter) ((HeaderViewListAdapter)mCustomListView.getAdapter()).getWrappedAdapter();
				List<Object> data = adapter.getData();
				HashMap<String,AgencyPost> agencyPost=adapter.getAgencyPost();
				HashMap<String,Agents> agents=adapter.getAgents();
				HashMap<String,Agencies> agencies=adapter.getAgencies();
				HashMap<String,String> mCurrentTime=adapter.getLoadingTime();
				HashMap<String,String> mRefreshNum=adapter.getRefreshNum();
				adapter.getNum();
				List<Object> endData=adapter.getEndData();
				// Cleared so that it holds only this response's feeds, which the post filter below
				// works on.
				endData.clear();
				List<Object> showData = adapter.getShowData();
				String latestTime = null;
				// On refresh, the date of the old first entry is kept for counting new feeds
				// before the list is replaced.
				if (readyToRefresh) {
					if (data != null && data.size() > 0) {
						latestTime = ((AgencyFeed) data.get(0)).date;
					}
					data.clear();
				}
				// Each feed is parsed into three separate AgencyFeed objects, so the three lists
				// never share an instance.
				for (int i = 0; i < agencyFeeds.feeds.length(); i++) {
					try {
						data.add(new AgencyFeed(agencyFeeds.feeds.getJSONObject(i)));
						endData.add(new AgencyFeed(agencyFeeds.feeds.getJSONObject(i)));
						showData.add(new AgencyFeed(agencyFeeds.feeds.getJSONObject(i)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Counts reloaded feeds dated after the old first entry; for example, with an old
				// first entry at 09:00 and feeds at 09:30, 09:10 and 08:50, refreshNum becomes 2.
				// A date that fails to parse is not counted.
				if (readyToRefresh) {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					for (int i = 0; i < data.size(); i++) {
						String nowTime = ((AgencyFeed) data.get(i)).date;
						if (latestTime != null) {
							try {
								Date oldDate = formatter.parse(latestTime);
								Date newDate = formatter.parse(nowTime);
								if (oldDate.getTime() < newDate.getTime()) {
									refreshNum = refreshNum + 1;
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
					Log.i("refreshNum", "refreshNum" + refreshNum);
				} else {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					for (int i=0;i<data.size();i++){
						String nowTime=((AgencyFeed) data.get(i)).date;
						if (ApplicationYgl.mLastConvTime != null) {
							try {
								Date oldDate = formatter.parse(ApplicationYgl.mLastConvTime);
								Date newDate = formatter.parse(nowTime);
								if (oldDate.getTime() < newDate.getTime()) {
									refreshNum = refreshNum + 1;
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
					Log.i("refreshNum", "refreshNum" + refreshNum);
				}
				mRefreshNum.put("refreshNum",String.valueOf(refreshNum));
				// The first loading time is stored only once; later calls leave it unchanged.
				if (mCurrentTime.get("loadingTime") == null) {
					mCurrentTime.put("loadingTime", loadingTime);
				}
				ApplicationYgl.chatRefreshTime = ((AgencyFeed) data.get(0)).date;
				for (int i = 0; i < data.size(); i++) {
					AgencyFeed tempAgencyFeed = (AgencyFeed) data.get(i);
					if (tempAgencyFeed != null) {

						try {
							// Only "PO" feeds with a post id are cached: the post, its author
							// agent, and that agent's agency, each in the adapter's map. A
							// JSONException at any step skips the rest of the caching for that
							// feed.
							if (agencyFeeds.posts != null && tempAgencyFeed.siteNewsId != null && tempAgencyFeed.type.equals("PO")) {
								if (agencyFeeds.posts.getJSONObject(tempAgencyFeed.siteNewsId) != null) {
									AgencyPost tempAgencyPost=new AgencyPost(agencyFeeds.posts.getJSONObject(tempAgencyFeed.siteNewsId));
									agencyPost.put(tempAgencyFeed.siteNewsId,tempAgencyPost);
									Log.i("tempAgencyFeed.siteNewsId", "not null");
									Agents tempAgents= new Agents(agencyFeeds.agents.getJSONObject(tempAgencyPost.agentId));
									if(agencyFeeds.agents!=null){
										if(tempAgencyPost.agentId!=null){
											agents.put(tempAgencyPost.agentId,tempAgents);
										}
										if(agencyFeeds.agencies!=null){
											if(tempAgents.agencyId!=null){
												agencies.put(tempAgents.agencyId, new Agencies(agencyFeeds.agencies.getJSONObject(tempAgents.agencyId)));
											}
										}
									}
								}
							}
							Log.i("agencyFeeds.posts", "not null");

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// Keep only the newly loaded feeds that have a matching post
				for(int i=0;i<endData.size();i++){
					// On refresh and on load-more alike, the tail of data holds the feeds just
					// appended, one for each entry in endData, so removing that many from the end
					// drops them before the filtered copies are re-added.
					data.remove(data.size()-1);
				}
				for(int i=0;i<endData.size();i++){
					if(agencyPost.get(((AgencyFeed) endData.get(i)).siteNewsId) != null){
                    	data.add((AgencyFeed)endData.get(i));
                    }
				}
				
				// If no new feed has a cached post, paging stops; for example, 3 new feeds that
				// all lack posts give 3 == 3. An empty endData also counts as a match.
				int allWrongData=0;
				for(int i=0;i<endData.size();i++){
					if(agencyPost.get(((AgencyFeed) endData.get(i)).siteNewsId) == null){
                    	allWrongData=allWrongData+1;
                    }
				}
				if(allWrongData==endData.size()){
                	noLoadMoreData=true;
                }
				// Saves the first date for the next non-refresh count of new feeds.
				if (data.size() > 0) {
					ApplicationYgl.mLastConvTime = ((AgencyFeed) data.get(0)).date;
				}
				if (data != null && data.size() > 0) {
					if (readyToRefresh) {
						adapter.notifyDataSetChanged();
						Log.i("refreshNum", "refreshNum" + refreshNum);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					// The empty-state prompt appears only when online; when offline, the list is
					// hidden and the prompt stays hidden.
					if(this.isConnectInternet()){
						noChat.setVisibility(View.VISIBLE);
						startAConversation.setVisibility(View.VISIBLE);
					}
					mCustomListView.setVisibility(View.GONE);
				}
			} else {
					// A response without feeds keeps any rows already shown, and shows the empty
					// state only when there are none.
					AgencyFeedsChatsAdapter adapter = (AgencyFeedsChatsAdapter) ((HeaderViewListAdapter) mCustomListView.getAdapter()).getWrappedAdapter();
					List<Object> data = adapter.getData();
					if(data!=null&&data.size()>0){}
					else{if(this.isConnectInternet()){
							noChat.setVisibility(View.VISIBLE);
							startAConversation.setVisibility(View.VISIBLE);
						}
						mCustomListView.setVisibility(View.GONE);
					}
				}
		}
		else {
			// With a null response, the banner tells a server failure apart from having no
			// network, and shows the settings jump only in the offline case.
			mCustomListView.setVisibility(View.GONE);
			if(this.isConnectInternet()){
				this.noNetworkConnection.setVisibility(View.VISIBLE);
				this.noNetworkPrompt.setVisibility(View.VISIBLE);
				this.noNetworkPrompt.setText("Server cannot be reached. Please try again later.");
				this.noNetworkJump.setVisibility(View.GONE);
			}
			else{
				this.noNetworkConnection.setVisibility(View.VISIBLE);
				this.noNetworkPrompt.setVisibility(View.VISIBLE);
				this.noNetworkPrompt.setText("No internet access. Please try again when internet restores.");
				this.noNetworkJump.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds the GroupChat extras from the caches filled by showAgencyFeeds: the feed, the post's
	 * parsed comments, a bundle of comment authors, and the post author's details.
	 */
	private void openGroupChat(AgencyFeed agencyFeed,int position){
		if (agencyFeed != null) {
			AgencyFeedsChatsAdapter adapter = (AgencyFeedsChatsAdapter) ((HeaderViewListAdapter)mCustomListView.getAdapter()).getWrappedAdapter();
			HashMap<String, AgencyPost> agencyPost=adapter.getAgencyPost();
			HashMap<String,Agents> agents=adapter.getAgents();
			HashMap<String,Agencies> agencies=adapter.getAgencies();
			ArrayList<AgencyPostComments> mAgencyPostCommentsData = new ArrayList<AgencyPostComments>();
			AgencyPost mAgencyPost = agencyPost.get(agencyFeed.siteNewsId);
			Bundle mAgentsBundle = new Bundle();
			Agents postAgent = mAgencyPost == null ? null : agents.get(mAgencyPost.agentId);
			// A chat opens only for feeds whose post, post author and author's agency were cached by showAgencyFeeds.
			if (agencyPost.get(agencyFeed.siteNewsId) != null && postAgent != null && agencies.get(postAgent.agencyId) != null) {
				// Publishes the agency cache globally before GroupChat starts.
				ApplicationYgl.agencies=agencies;
				for (int j = 0; j < mAgencyPost.comments.length(); j++) {
					try {
						mAgencyPostCommentsData.add(new AgencyPostComments(mAgencyPost.comments.getJSONObject(j)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Authors come from the global agent cache, keyed by agent id; an author missing
				// from it is stored as null.
				for (int k = 0; k < mAgencyPostCommentsData.size(); k++) {
					Agents temp=ApplicationYgl.mLocalAgents.get(mAgencyPostCommentsData.get(k).agentId);
					mAgentsBundle.putParcelable(mAgencyPostCommentsData.get(k).agentId, temp);
				}
				Intent intent = new Intent(getActivity(), GroupChat.class);
				intent.putExtra("agencyFeed", agencyFeed);
				intent.putParcelableArrayListExtra("agencyPostComments",mAgencyPostCommentsData);
				intent.putExtra("agents", mAgentsBundle);
				intent.putExtra("agencyFeed_content", agencyPost.get(agencyFeed.siteNewsId).content);
				intent.putExtra("agencyFeed_agentId", agencyPost.get(agencyFeed.siteNewsId).agentId);
				// The share-all setting comes from the agency of the post's author.
				intent.putExtra("isShareAll", agencies.get(agents.get(agencyPost.get(agencyFeed.siteNewsId).agentId).agencyId).isShareAll);
				intent.putExtra("firstChatAgentId", agents.get(agencyPost.get(agencyFeed.siteNewsId).agentId));
				// The first and last name are joined with no separator.
				intent.putExtra("firstChatAgentName", agents.get(agencyPost.get(agencyFeed.siteNewsId).agentId).firstName+agents.get(agencyPost.get(agencyFeed.siteNewsId).agentId).lastName);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}

	/**
	 * Ignored while a load-more or another refresh is running; it also clears the end-of-data
	 * state, so paging can resume after the reload.
	 */
	@Override
	public void onRefresh() {
		if ((!readyToLoading)&&(!isRefreshing)){
		    isRefreshing=true;
		    mCustomListView.setIsRefreshing(isRefreshing);
			readyToRefresh = true;
			noLoadMoreData=false;
			mCustomListView.setNoMoreData(noLoadMoreData);
			downloadMoreFeeds();
		}
	}

	/**
	 * While a refresh runs this does nothing; once paging has ended, it just stops the footer's
	 * loading state.
	 */
	@Override
	public void onLoadMore() {
		if(!isRefreshing){
			if(!noLoadMoreData){
				readyToLoading=true;
			    mCustomListView.setIsLoading(true);
				downloadMoreFeeds();
			}else{
				mCustomListView.stopLoadMore(false);
			}
		}
	}
	
	/**
	 * Runs after each refresh or load-more result: it resets readyToRefresh, stops both
	 * indicators, and hides the footer when no more data remains.
	 */
	private void onLoad() {
		mCustomListView.stopRefresh();
		readyToRefresh=false;
		AgencyFeedsChatsAdapter adapter = (AgencyFeedsChatsAdapter) ((HeaderViewListAdapter)mCustomListView.getAdapter()).getWrappedAdapter();
		adapter.getRefreshNum();
		mCustomListView.stopLoadMore(noLoadMoreData);
		if (noLoadMoreData){
			mCustomListView.goneFootView(true);
		}else{
			mCustomListView.goneFootView(false);
			mCustomListView.setIsLoading(false);
		}
		readyToLoading=false;
		mCustomListView.setRefreshTimePrompt("Last Updated: ");
	}
	
	private void  downloadMoreFeeds() {
		new LoadMoreAgencyFeedsAsyncTask().execute();
	}
		
	private void showMenu() {
		if ((getActivity() != null) && (getActivity() instanceof Dashboard)) {
			Dashboard dashboard = (Dashboard)getActivity();
			dashboard.showMenu();
		}
	}

	/**
	 * Returns false when the fragment is detached or there is no active network; otherwise it
	 * reports whether that network is available.
	 */
	public boolean isConnectInternet() {
		if (getActivity() == null) {
			return false;
		}
		ConnectivityManager conManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
	    boolean netSataus = false;
	    if (networkInfo != null) {
	       netSataus = networkInfo.isAvailable();
	    }
	    return netSataus;
	}
	
	/**
	 * Initial load: shows a progress dialog, fetches the first page of "PO" feeds off the UI
	 * thread, then dismisses the dialog and renders the result.
	 */
	class LoadAgencyFeedsAsyncTask extends AsyncTask<Void, Void, Void> {

		private CustomProgressDialog mDialogLoading = null;

		@Override
		protected void onPreExecute() {
			if (mDialogLoading == null){
				mDialogLoading = CustomProgressDialog.createDialog(getActivity());
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar cal = Calendar.getInstance();
			int zoneOffset = cal.get(Calendar.ZONE_OFFSET); 
			int dstOffset = cal.get(Calendar.DST_OFFSET); 
			// Subtracts the zone and DST offsets so the formatted string shows UTC wall-clock
			// time; for example, at an offset of +10 h (36,000,000 ms) with no DST, a local time
			// of 12:00 formats as 02:00.
			cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
			curDate = new Date(cal.getTimeInMillis());
			loadingTime=formatter.format(curDate);
			Log.i("loadingTime",loadingTime);
			// Null time arguments request the first page; the response is stored in the shared
			// field for onPostExecute.
			mAgencyFeeds = ConnectionManager.getInstance(getActivity()).getAgencyFeeds(mSettingsManager.getUser().id,null,null,new String[]{"PO"});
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
	 * Serves both refresh and load-more; readyToRefresh chooses the path, and onPostExecute
	 * finishes the UI state.
	 */
	class LoadMoreAgencyFeedsAsyncTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar cal = Calendar.getInstance();
			int zoneOffset = cal.get(Calendar.ZONE_OFFSET); 
			int dstOffset = cal.get(Calendar.DST_OFFSET); 
			cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
			curDate = new Date(cal.getTimeInMillis());
			AgencyFeedsChatsAdapter adapter =(AgencyFeedsChatsAdapter) ((HeaderViewListAdapter)mCustomListView.getAdapter()).getWrappedAdapter();
			List<Object> data =adapter.getData();
			HashMap<String,String> mCurrentTime=adapter.getLoadingTime();
			// With feeds shown and no refresh pending, this pages backwards; otherwise it reloads
			// the first page from now.
			if(data!=null&&data.size()>0){
				if(!readyToRefresh){
					// Moves loadingTime back to the earliest loaded date; for example, from 10:00
					// with feeds at 09:30 and 08:15 it ends at 08:15.
					for(int i=0;i<data.size();i++){
						try {
							Date loadDate =formatter.parse(loadingTime);
					    	Date lastDate=formatter.parse(((AgencyFeed) data.get(i)).date);
					    	if (loadDate.getTime() > lastDate.getTime()) {
					    		loadingTime=((AgencyFeed) data.get(i)).date;
					    	}
						} catch (ParseException e) {
							e.printStackTrace();
						}
				    }
					// The earliest date is sent as the time argument, so the next page follows the
					// rows already shown.
					mAgencyFeeds = ConnectionManager.getInstance(getActivity()).getAgencyFeeds(mSettingsManager.getUser().id,loadingTime,null,new String[]{"PO"});
					if (mAgencyFeeds!= null ) {
						// An empty or missing feed array marks the end of paging; a null response
						// leaves the flag unchanged.
						if((mAgencyFeeds.feeds==null) || (mAgencyFeeds.feeds!=null&&mAgencyFeeds.feeds.length()==0)){
					      noLoadMoreData=true;
					    }
					}
				}else{
					if(mCurrentTime.get("loadingTime")!=null){
						mCurrentTime.put("loadingTime",loadingTime);
						mCurrentTime.remove("loadingTime");
					}
					// On refresh, the cursor is reset to the current UTC time before the first
					// page is requested again.
					loadingTime=formatter.format(curDate);
				    Log.i("loadingTime",loadingTime);
					mAgencyFeeds = ConnectionManager.getInstance(getActivity()).getAgencyFeeds(mSettingsManager.getUser().id,null,null,new String[]{"PO"});
				}
			}else{
				loadingTime=formatter.format(curDate);
			    Log.i("loadingTime",loadingTime);
			    mAgencyFeeds = ConnectionManager.getInstance(getActivity()).getAgencyFeeds(mSettingsManager.getUser().id,null,null,new String[]{"PO"});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// showAgencyFeeds runs first because it still reads readyToRefresh, which onLoad then
			// clears. isRefreshing is released only after onLoad, so a new pull cannot start
			// mid-update.
			showAgencyFeeds(mAgencyFeeds);
			if(readyToRefresh){
				ApplicationYgl.isRefreshChats = false;
				onLoad();
				isRefreshing=false;
				mCustomListView.setIsRefreshing(isRefreshing);
			}else{
			    onLoad();
			}
		}
	}

}
