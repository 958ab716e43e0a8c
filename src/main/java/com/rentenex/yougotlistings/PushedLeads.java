/*
 * Shows the signed-in user's lead feed as a pull-to-refresh list backed by an AgentFeedsAdapter,
 * fetching pages from ConnectionManager on background AsyncTasks. The first load, pull-down
 * refresh, touch-triggered refresh and load-more all end in showAgentFeeds. When readyToRefresh is
 * set it replaces the adapter's rows; otherwise it appends to them. It then fills the adapter's
 * lead, agent and email maps, keyed by ids taken from each feed. The flags readyToRefresh,
 * readyToLoading, isRefreshing and noLoadMoreData are shared by these paths and reset in onLoad.
 * loadingTime, a UTC "yyyy-MM-dd HH:mm:ss" string, is the cursor for paging. Tapping a row routes
 * by feed type to lead detail, email detail or a claim request.
 */
package com.rentenex.yougotlistings;

import android.app.ProgressDialog;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rentenex.yougotlistings.adapters.AgentFeedsAdapter;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.core.PushedListActivity;
import com.rentenex.yougotlistings.data.AgentFeed;
import com.rentenex.yougotlistings.data.AgentFeeds;
import com.rentenex.yougotlistings.data.AgentInfo;
import com.rentenex.yougotlistings.data.AgentLead;
import com.rentenex.yougotlistings.data.EmailDetail;
import com.rentenex.yougotlistings.data.User;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.CustomListView;
import com.rentenex.yougotlistings.view.CustomProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.richfaces.json.JSONException;

/**
 * The list activity for leads. It registers mLeadsBoradcastReceiver in isRefresh and unregisters
 * it in onDestroy, so the receiver is live between those two calls.
 */
public class PushedLeads extends PushedListActivity {

    /**
     * When this action arrives at mLeadsBoradcastReceiver, it triggers onTouchRefresh, which
     * replaces the whole list with the newest page.
     */
    public static final String BORADCAST_ACTION_LEADS_SECOND_CLICK = "com.rentenex.yougotlistings.leads.second.click";
    /**
     * Sent by onRefresh at the start of each pull-down refresh. This class registers no receiver
     * for it.
     */
    public static final String BORADCAST_ACTION_LEADS_CANCEL_REMINDER = "com.rentenex.yougotlistings.leads.cancel.reminder";
    /**
     * Parsed from the string Build.VERSION.SDK field. ClaimedLeadAsyncTask checks it to choose
     * which loading dialog to build.
     */
    public static final int SDK_INT = Integer.valueOf(android.os.Build.VERSION.SDK);
    /**
     * mAgentFeeds holds the latest response from a load task and is what showAgentFeeds renders.
     * newAgentFeeds holds only the newest-feed check from RefreshAgentFeedsAsyncTask and never
     * reaches the list.
     */
    private AgentFeeds mAgentFeeds, newAgentFeeds;
    /**
     * Gets a second parsed copy of every feed that showAgentFeeds adds, on both the refresh and
     * append paths. Nothing in this class clears it.
     */
    List<AgentFeed> mDataBackup = new ArrayList<AgentFeed>();
    /**
     * Copies of parsed leads keyed by lead id, filled alongside the adapter's lead map.
     */
    HashMap<String, AgentLead> leadsBackup = new HashMap<String, AgentLead>();
    /**
     * Copies of parsed agents keyed by the feed's agentId. Unlike the adapter map, it never
     * receives fromAgentId entries.
     */
    HashMap<String, AgentInfo> agentInfoBackup = new HashMap<String, AgentInfo>();
    private TextView addALead;
    private TextView noLead;
    private AgentFeed newAgentFeed;
    /**
     * Registered in isRefresh, so second-click broadcasts are only handled after that call.
     */
    private BroadcastReceiver mLeadsBoradcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than the second-click one is ignored.
            if (intent.getAction().equals(BORADCAST_ACTION_LEADS_SECOND_CLICK)) {
                onTouchRefresh();
            }
        }
    };
    /**
     * The no-network panel is shown by showAgentFeeds when a load returns null. noNetworkJump is
     * visible only when the device has no available network.
     */
    public ImageView noNetworkJump;
    public TextView noNetworkPrompt;
    public View noNetworkConnection;

    @Override
    protected void findViews() {
        // Binds the views and their click handlers. addALead opens EditLead. The no-network panel
        // opens the system wireless settings.
        mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
        noLead = (TextView) findViewById(R.id.noLead);
        addALead = (TextView) findViewById(R.id.addALead);
        addALead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addLead();
            }
        });
        noNetworkPrompt = (TextView) findViewById(R.id.noNetworkPrompt);
        noNetworkJump = (ImageView) findViewById(R.id.noNetworkJump);
        noNetworkConnection = findViewById(R.id.noNetworkConnection);
        noNetworkConnection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While a network is up the tap does nothing, because the panel is then reporting
                // a server failure rather than missing connectivity.
                if (!isConnectInternet()) {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Opens SearchLeads with the same left-slide transition used by every forward navigation in
     * this screen.
     */
    private void searchLeads() {
        Intent intent = new Intent(PushedLeads.this, SearchLeads.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Opens EditLead to create a lead. It is reached from addALead, which is only shown when the
     * list is empty and the user has canAddLead.
     */
    private void addLead() {
        Intent intent = new Intent(PushedLeads.this, EditLead.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected int getMyContentView() {
        return R.layout.pushed_leads;
    }

    @Override
    protected CustomListView getListView() {
        // The list is looked up on each call. Its adapter is a HeaderViewListAdapter, so callers
        // unwrap it with getWrappedAdapter to reach the AgentFeedsAdapter.
        return (CustomListView) findViewById(R.id.mPushedLeadsListView);
    }

    /**
     * Routes a tapped feed by its type. Nothing happens unless the feed and its leadId are present
     * and the adapter's lead map is non-empty. The lead-detail paths parse leadId with
     * Integer.valueOf, so they need a numeric id.
     */
    private void openDetails(AgentFeed agentFeed, int position) {
        AgentFeedsAdapter adapter = (AgentFeedsAdapter) ((HeaderViewListAdapter) getListView().getAdapter()).getWrappedAdapter();
        HashMap<String, AgentLead> leads = adapter.getLeads();
        @SuppressWarnings("unused")
        HashMap<String, AgentInfo> agentInfo = adapter.getAgentInfo();
        if (agentFeed != null && agentFeed.leadId != null && leads != null && leads.size() > 0) {
            // A UC row also needs its lead loaded into the adapter's map. If showAgentFeeds could
            // not parse that lead, the tap is dropped.
            if (agentFeed.type.equals("UC")) {
                AgentLead claimedLead = leads.get(agentFeed.leadId);
                if (claimedLead == null) {
                    return;
                }

                // The lead's agentId decides the path. An empty value goes to the else branch
                // below and sends a claim request with an empty agent id.
                if (!claimedLead.agentId.equals("")) {//claimed lead
                    // If the lead is already claimed by the current user, lead detail opens
                    // directly with no server call.
                    if (claimedLead.agentId.equals(mSettingsManager.getUser().id)) {
                        Intent intent = new Intent(PushedLeads.this, LeadDetailFragmentActivity.class);
                        intent.putExtra("id", Integer.valueOf(agentFeed.leadId).intValue());
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        // If the lead is claimed by another agent, the server is asked first. On
                        // API 11 and above the task runs on the thread pool so it is not queued
                        // behind other tasks on the serial default executor. The array order must
                        // match doInBackground: agent id, lead id, then position as a string.
                        if (android.os.Build.VERSION.SDK_INT >= 11) {
                            new ClaimedLeadAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { claimedLead.agentId, agentFeed.leadId, String.valueOf(position) });//加入多线程的概念
                        } else {
                            new ClaimedLeadAsyncTask().execute(new String[] { claimedLead.agentId, agentFeed.leadId, String.valueOf(position) });
                        }
                    }

                } else {
                    // Same request for an unclaimed lead, run with plain execute.
                    new ClaimedLeadAsyncTask().execute(new String[] { claimedLead.agentId, agentFeed.leadId, String.valueOf(position) });
                }

            } else if (agentFeed.type.equals("EN")) {
                // EN rows open EmailDetails with three extras: the current user's id, the lead id
                // as a string and the feed's emailId.
                Intent intent = new Intent(this, EmailDetails.class);
                intent.putExtra("agentId", mSettingsManager.getUser().id);
                intent.putExtra("leadId", agentFeed.leadId);
                intent.putExtra("emailId", agentFeed.emailId);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else if (agentFeed.type.equals("TT")) {
                // TT rows open lead detail like the default branch but add the extra page set to
                // 1.
                Intent intent = new Intent(PushedLeads.this, LeadDetailFragmentActivity.class);
                intent.putExtra("id", Integer.valueOf(agentFeed.leadId).intValue());
                intent.putExtra("page", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                // Every other type opens lead detail with only the numeric id.
                Intent intent = new Intent(PushedLeads.this, LeadDetailFragmentActivity.class);
                intent.putExtra("id", Integer.valueOf(agentFeed.leadId).intValue());
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    @Override
    protected void getPushedData() {
        // First load: LoadAgentFeedsAsyncTask sets loadingTime, fetches the newest page and hands
        // it to showAgentFeeds.
        new LoadAgentFeedsAsyncTask().execute();

    }

    /**
     * Renders a load result. A null result means the request failed and shows the no-network
     * panel. Otherwise the rows are replaced (readyToRefresh) or appended, then the lookup maps
     * are filled. An empty result shows the no-lead prompt only if the adapter has no rows yet, so
     * an empty load-more page keeps the current list.
     */
    private void showAgentFeeds(AgentFeeds agentFeeds) {
        if (agentFeeds != null) {
            Log.i("agentFeeds", " not null");
            String latestTime = null;
            // Every fallback view is hidden first. The empty-result branches below show them again
            // if needed.
            noLead.setVisibility(View.GONE);
            noNetworkConnection.setVisibility(View.GONE);
            addALead.setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
            // Refresh path: the first row's date is saved, the adapter's list is cleared and
            // rebuilt from this page, and rows newer than the saved date are counted.
            if (readyToRefresh) {//readyToRefresh
                if (agentFeeds.feeds != null && agentFeeds.feeds.length() > 0) {
                    AgentFeedsAdapter adapter = (AgentFeedsAdapter) ((HeaderViewListAdapter) getListView().getAdapter()).getWrappedAdapter();
                    List<Object> data = adapter.getData();
                    HashMap<String, AgentInfo> agentInfo = adapter.getAgentInfo();
                    HashMap<String, AgentLead> leads = adapter.getLeads();
                    HashMap<String, String> mCurrentTime = adapter.getLoadingTime();
                    HashMap<String, Integer> mRefreshNum = adapter.getRefreshNum();
                    HashMap<String, EmailDetail> mAgentEmails = adapter.getEmails();
                    if (data != null && data.size() > 0) {
                        // On an empty list latestTime stays null, which skips the newer-row count
                        // below.
                        latestTime = ((AgentFeed) data.get(0)).date;
                    }
                    // The adapter's own list is cleared in place rather than replaced, so the
                    // adapter keeps the same list object.
                    data.clear();
                    int i;
                    // A feed that fails to parse is logged and skipped, so data can end up with
                    // fewer rows than the response had.
                    for (i = 0; i < agentFeeds.feeds.length(); i++) {
                        try {
                            data.add(new AgentFeed(agentFeeds.feeds.getJSONObject(i)));
                            mDataBackup.add(new AgentFeed(agentFeeds.feeds.getJSONObject(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Counts rows strictly later than the old first row. Example: the old first
                    // row is at 10:00:00 and the new rows are at 10:05:00, 10:01:00 and 10:00:00
                    // on the same day; refreshNum is 2. Rows with unparsable dates are not
                    // counted. onLoad resets the stored count to 0.
                    if (readyToRefresh && data != null && data.size() > 0) {
                        int refreshNum = 0;
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        for (i = 0; i < data.size(); i++) {
                            String nowTime = ((AgentFeed) data.get(i)).date;
                            if (latestTime != null) {
                                try {
                                    Date oldDate = formatter.parse(latestTime);
                                    Date newDate = formatter.parse(nowTime);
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
                    // The adapter's loadingTime entry is written only when it is absent, so an
                    // existing value is kept. The refresh branch of the load tasks removes it
                    // first.
                    if (mCurrentTime.get("loadingTime") == null) {
                        mCurrentTime.put("loadingTime", loadingTime);
                    }
                    // The first row's date is stored in the static ApplicationYgl.leadRefreshTime.
                    ApplicationYgl.leadRefreshTime = ((AgentFeed) data.get(0)).date;
                    // Fills the id-keyed maps for every row now in data. A missing key makes
                    // getJSONObject throw JSONException. That exception is caught per row, so the
                    // remaining lookups for that row are skipped.
                    for (i = 0; i < data.size(); i++) {
                        AgentFeed temp = (AgentFeed) data.get(i);
                        Log.i("temp.agentId", temp.agentId);
                        if (temp != null) {
                            try {
                                // Lead entries need a leads object in the response and a non-null
                                // leadId on the row. openDetails relies on this map for UC rows.
                                if (agentFeeds.leads != null && temp.leadId != null && agentFeeds.leads.getJSONObject(temp.leadId) != null) {
                                    leads.put(temp.leadId, new AgentLead(agentFeeds.leads.getJSONObject(temp.leadId)));
                                    leadsBackup.put(temp.leadId, new AgentLead(agentFeeds.leads.getJSONObject(temp.leadId)));
                                }
                                // The adapter gets both the row's agentId and, when set, its
                                // fromAgentId. The backup map gets only agentId.
                                if (agentFeeds.agents != null) {
                                    agentInfo.put(temp.agentId, new AgentInfo(agentFeeds.agents.getJSONObject(temp.agentId)));
                                    if (temp.fromAgentId != null) {
                                        agentInfo.put(temp.fromAgentId, new AgentInfo(agentFeeds.agents.getJSONObject(temp.fromAgentId)));
                                    }
                                    agentInfoBackup.put(temp.agentId, new AgentInfo(agentFeeds.agents.getJSONObject(temp.agentId)));
                                }
                                // Email details are keyed by the row's emailId.
                                if (agentFeeds.emails != null) {
                                    mAgentEmails.put(temp.emailId, new EmailDetail(agentFeeds.emails.getJSONObject(temp.emailId)));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    if (readyToRefresh) {
                        adapter.notifyDataSetChanged();
                        // readyToRefreshByTouch is set only by onTouchRefresh. Only
                        // touch-triggered refreshes move the list to position 1.
                        if (readyToRefreshByTouch) {
                            getListView().setSelection(1);
                        }
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {//without data
                    AgentFeedsAdapter adapter = (AgentFeedsAdapter) ((HeaderViewListAdapter) getListView().getAdapter()).getWrappedAdapter();
                    List<Object> data = adapter.getData();
                    // An empty refresh result leaves existing rows on screen. The no-lead prompt
                    // appears only when the adapter has no rows, and addALead only when the user
                    // has canAddLead.
                    if (data == null || data.size() <= 0) {
                        noLead.setVisibility(View.VISIBLE);
                        if (mSettingsManager.getUser().canAddLead) {
                            addALead.setVisibility(View.VISIBLE);
                        } else {
                            addALead.setVisibility(View.GONE);
                        }
                        getListView().setVisibility(View.GONE);
                    }
                }
            } else {//!readyToRefresh
                // Append path, used by the first load and by load-more. New rows go after the
                // existing ones, and no newer-row count is made.
                int i;
                if (agentFeeds.feeds != null && agentFeeds.feeds.length() > 0) {//with data
                    AgentFeedsAdapter adapter = (AgentFeedsAdapter) ((HeaderViewListAdapter) getListView().getAdapter()).getWrappedAdapter();
                    List<Object> data = adapter.getData();
                    HashMap<String, AgentInfo> agentInfo = adapter.getAgentInfo();
                    HashMap<String, AgentLead> leads = adapter.getLeads();
                    HashMap<String, String> mCurrentTime = adapter.getLoadingTime();
                    HashMap<String, Integer> mRefreshNum = adapter.getRefreshNum();
                    HashMap<String, EmailDetail> mAgentEmails = adapter.getEmails();
                    for (i = 0; i < agentFeeds.feeds.length(); i++) {
                        try {
                            data.add(new AgentFeed(agentFeeds.feeds.getJSONObject(i)));
                            mDataBackup.add(new AgentFeed(agentFeeds.feeds.getJSONObject(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (mCurrentTime.get("loadingTime") == null) {
                        mCurrentTime.put("loadingTime", loadingTime);
                    }
                    // data.get(0) is the first row of the whole list, not of this page. On
                    // load-more, leadRefreshTime therefore keeps the top row's date.
                    ApplicationYgl.leadRefreshTime = ((AgentFeed) data.get(0)).date;
                    // This pass covers rows from earlier pages too. Their ids may be absent from
                    // this response, which ends that row's lookups through the caught
                    // JSONException.
                    for (i = 0; i < data.size(); i++) {
                        AgentFeed temp = (AgentFeed) data.get(i);
                        Log.i("temp.agentId", temp.agentId);
                        if (temp != null) {
                            try {
                                if (agentFeeds.leads != null && temp.leadId != null && agentFeeds.leads.getJSONObject(temp.leadId) != null) {
                                    leads.put(temp.leadId, new AgentLead(agentFeeds.leads.getJSONObject(temp.leadId)));
                                    leadsBackup.put(temp.leadId, new AgentLead(agentFeeds.leads.getJSONObject(temp.leadId)));
                                }
                                if (agentFeeds.agents != null) {
                                    agentInfo.put(temp.agentId, new AgentInfo(agentFeeds.agents.getJSONObject(temp.agentId)));
                                    if (temp.fromAgentId != null) {
                                        agentInfo.put(temp.fromAgentId, new AgentInfo(agentFeeds.agents.getJSONObject(temp.fromAgentId)));
                                    }
                                    agentInfoBackup.put(temp.agentId, new AgentInfo(agentFeeds.agents.getJSONObject(temp.agentId)));
                                }
                                if (agentFeeds.emails != null) {
                                    mAgentEmails.put(temp.emailId, new EmailDetail(agentFeeds.emails.getJSONObject(temp.emailId)));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    }
                    adapter.notifyDataSetChanged();
                } else {//without data
                    AgentFeedsAdapter adapter = (AgentFeedsAdapter) ((HeaderViewListAdapter) getListView().getAdapter()).getWrappedAdapter();
                    List<Object> data = adapter.getData();
                    if (data == null || data.size() <= 0) {
                        noLead.setVisibility(View.VISIBLE);
                        if (mSettingsManager.getUser().canAddLead) {
                            addALead.setVisibility(View.VISIBLE);
                        } else {
                            addALead.setVisibility(View.GONE);
                        }
                        getListView().setVisibility(View.GONE);
                    }
                }
            }
        } else {//agentFeeds = null
            // A null result is treated as a failed request. The message and the settings shortcut
            // depend on whether isConnectInternet reports an available network.
            getListView().setVisibility(View.GONE);
            if (isConnectInternet()) {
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
    }

    @Override
    protected void setHeadView() {
        // The back button finishes the screen with the right-slide transition, the reverse of the
        // left-slide used for forward navigation.
        mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
        mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
        mCustomHeadView.mBackView.setImageResource(R.drawable.general_back);
        mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PushedLeads.this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        mCustomHeadView.mTitleImageView.setText("Leads");
    }

    @Override
    protected void initListView() {
        // mHandler is created here and used by postDelay, so this must run before postDelay is
        // called. Row taps resolve to the AgentFeed at the tapped position and go to openDetails.
        mHandler = new Handler();
        ListAdapter adapter = getDataAdapter();
        getListView().setPullLoadEnable(true);
        getListView().setAdapter(adapter);
        getListView().setCustomListViewListener(this);
        getListView().setClickable(true);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position comes from the header-wrapped adapter and is passed unchanged to
                // ClaimedLeadAsyncTask.
                openDetails(getAgentFeedAtPos(parent, position), position);
            }
        });
    }

    /**
     * Returns null for any item that is not an AgentFeed, such as a header or footer slot.
     * openDetails ignores a null feed.
     */
    protected AgentFeed getAgentFeedAtPos(AdapterView<?> parent, int position) {
        Object object = parent.getAdapter().getItem(position);
        if (object instanceof AgentFeed) {
            object = (AgentFeed) object;
        } else {
            object = null;
        }
        return (AgentFeed) object;
    }

    @Override
    protected void downloadMoreFeeds() {
        new LoadMoreAgentFeedsAsyncTask().execute();
    }

    public ListAdapter getDataAdapter() {
        // The adapter starts with an empty row list. showAgentFeeds later fills this list and the
        // maps returned by the adapter's getters.
        return new AgentFeedsAdapter(this, new ArrayList<Object>(), null, null, null, null, null);
    }

    @Override
    protected void reloadFeeds() {

    }

    @Override
    protected int getCount() {
        // Counts only the wrapped adapter's rows, so header and footer views are excluded.
        int itemCount = ((HeaderViewListAdapter) getListView().getAdapter()).getWrappedAdapter().getCount();
        return itemCount;
    }

    @Override
    protected void isRefresh() {

        // Registers the second-click receiver and starts the newer-feed check. The receiver stays
        // registered until onDestroy.
        IntentFilter chatsFilter = new IntentFilter();
        chatsFilter.addAction(BORADCAST_ACTION_LEADS_SECOND_CLICK);
        registerReceiver(mLeadsBoradcastReceiver, chatsFilter);
        new RefreshAgentFeedsAsyncTask().execute();

    }

    /**
     * Fetches the newest page only to compare its top feed with the list's first row; the list
     * itself is not changed. isRefresh and ApplicationYgl.isRefreshLeads are set to whether the
     * server has something strictly newer. ApplicationYgl.backToFront becomes true either way.
     */
    private class RefreshAgentFeedsAsyncTask extends AsyncTask<Void, Void, Void> {

        AgentFeed oldAgentFeed;

        @Override
        protected Void doInBackground(Void... params) {
            newAgentFeeds = ConnectionManager.getInstance(PushedLeads.this).getAgentFeeds(mSettingsManager.getUser().id, null, null,
                    new String[] { "NL", "AS", "UC", "EN", "TT" });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                // Nothing is set when the response is null or empty, when the list has no rows, or
                // when a date fails to parse. In those cases the flags keep their previous values.
                if (newAgentFeeds != null && newAgentFeeds.feeds != null && newAgentFeeds.feeds.length() > 0) {
                    newAgentFeed = new AgentFeed(newAgentFeeds.feeds.getJSONObject(0));
                    AgentFeedsAdapter adapter = (AgentFeedsAdapter) ((HeaderViewListAdapter) getListView().getAdapter()).getWrappedAdapter();
                    List<Object> data = adapter.getData();
                    if (data != null && data.size() > 0) {
                        oldAgentFeed = (AgentFeed) data.get(0);//view the existed highest agentfeed
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date oldDate = formatter.parse(oldAgentFeed.date);
                            Date newDate = formatter.parse(newAgentFeed.date);
                            // The comparison is strict, so equal timestamps count as no update.
                            if (oldDate.getTime() < newDate.getTime()) {
                                isRefresh = true;
                                ApplicationYgl.isRefreshLeads = true;
                                ApplicationYgl.backToFront = true;
                            } else {
                                isRefresh = false;
                                ApplicationYgl.isRefreshLeads = false;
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

    /**
     * Ignored while a load-more or another refresh is running. readyToRefresh makes the shared
     * load task fetch the newest page and makes showAgentFeeds replace the list. isRefreshing
     * blocks onLoadMore until LoadMoreAgentFeedsAsyncTask clears it.
     */
    @Override
    public void onRefresh() {
        if ((!readyToLoading) && (!isRefreshing)) {
            isRefreshing = true;
            readyToRefresh = true;
            noLoadMoreData = false;
            getListView().setNoMoreData(noLoadMoreData);
            Intent intent = new Intent();
            intent.setAction(BORADCAST_ACTION_LEADS_CANCEL_REMINDER);
            // The cancel-reminder broadcast goes out before the request starts.
            sendBroadcast(intent);
            downloadMoreFeeds();
            getListView().setFocusable(false);
            getListView().setFocusableInTouchMode(false);
        }
    }

    /**
     * Skipped during a refresh. Once a page has come back empty, noLoadMoreData is set and only
     * the footer is stopped. onRefresh and onTouchRefresh clear that flag again.
     */
    @Override
    public void onLoadMore() {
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
     * The common end of every refresh and load-more. It stops both list animations and clears
     * readyToRefresh, readyToRefreshByTouch and readyToLoading. It zeroes the adapter's new-row
     * count, hides the footer once no more data remains, and stamps the refresh time as local
     * HH:mm.
     */
    private void onLoad() {
        getListView().stopRefresh();
        readyToRefresh = false;
        readyToRefreshByTouch = false;
        AgentFeedsAdapter adapter = (AgentFeedsAdapter) ((HeaderViewListAdapter) getListView().getAdapter()).getWrappedAdapter();
        HashMap<String, Integer> mRefreshNum = adapter.getRefreshNum();
        mRefreshNum.put("refreshNum", 0);
        getListView().stopLoadMore(noLoadMoreData);
        if (noLoadMoreData) {
            getListView().goneFootView(true);
        } else {
            getListView().goneFootView(false);
        }
        readyToLoading = false;
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        getListView().setRefreshTime(df.format(new Date()));
    }

    /**
     * Runs onLoad one second later on mHandler, which initListView creates.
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
     * Serves both pull-down refresh and load-more. The request is chosen from readyToRefresh and
     * from whether the list already has rows.
     */
    class LoadMoreAgentFeedsAsyncTask extends AsyncTask<Void, Void, Void> {

        private List<Object> mDataSnapshot;

        @Override
        protected void onPreExecute() {
            // The rows are copied on the UI thread before doInBackground. The background scan
            // therefore reads a snapshot, not the adapter's live list that showAgentFeeds changes.
            List<Object> current = ((AgentFeedsAdapter) ((HeaderViewListAdapter) getListView().getAdapter()).getWrappedAdapter()).getData();
            mDataSnapshot = current != null ? new ArrayList<Object>(current) : null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The next lines move local time back by the zone and daylight offsets, so curDate
            // formatted in the default zone reads as UTC. Example: at UTC+8 with no daylight
            // saving, 18:00 local becomes 10:00.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
            int dstOffset = cal.get(Calendar.DST_OFFSET);
            cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
            curDate = new Date(cal.getTimeInMillis());
            AgentFeedsAdapter adapter = (AgentFeedsAdapter) ((HeaderViewListAdapter) getListView().getAdapter()).getWrappedAdapter();
            List<Object> data = mDataSnapshot;
            HashMap<String, String> mCurrentTime = adapter.getLoadingTime();
            if (data != null && data.size() > 0) {
                // Load-more: loadingTime is moved back to the oldest row date in the snapshot and
                // passed as the second argument of getAgentFeeds. Example: loadingTime 12:00:00
                // with rows at 11:30:00 and 11:00:00 ends at 11:00:00. loadingTime must already
                // hold a parsable date from an earlier load.
                if (!readyToRefresh) {
                    for (int i = 0; i < data.size(); i++) {
                        try {
                            Date loadDate = formatter.parse(loadingTime);
                            Date lastDate = formatter.parse(((AgentFeed) data.get(i)).date);
                            if (loadDate.getTime() > lastDate.getTime()) {
                                loadingTime = ((AgentFeed) data.get(i)).date;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    mAgentFeeds = ConnectionManager.getInstance(PushedLeads.this).getAgentFeeds(mSettingsManager.getUser().id, loadingTime, null,
                            new String[] { "NL", "AS", "UC", "EN", "TT" });
                    // An empty or missing feed array ends paging through noLoadMoreData. A null
                    // response leaves the flag unchanged, so a later load-more can try again.
                    if (mAgentFeeds != null) {
                        if (mAgentFeeds.feeds == null) {
                            noLoadMoreData = true;
                        } else if (mAgentFeeds.feeds != null && mAgentFeeds.feeds.length() == 0) {
                            noLoadMoreData = true;
                        }
                    }

                } else {//readyToRefresh
                    // Refresh: the put followed by remove leaves the adapter's loadingTime entry
                    // absent, so showAgentFeeds stores the new value. loadingTime then restarts at
                    // the current UTC time, and the newest page is requested with no time
                    // argument.
                    if (mCurrentTime.get("loadingTime") != null) {
                        mCurrentTime.put("loadingTime", loadingTime);
                        mCurrentTime.remove("loadingTime");
                    }
                    loadingTime = formatter.format(curDate);
                    mAgentFeeds = null;
                    mAgentFeeds = ConnectionManager.getInstance(PushedLeads.this).getAgentFeeds(mSettingsManager.getUser().id, null, null,
                            new String[] { "NL", "AS", "UC", "EN", "TT" });
                }
            } else {//data is zero
                // With no rows, loadingTime is reset and a fresh first page is requested, as in
                // LoadAgentFeedsAsyncTask.
                loadingTime = formatter.format(curDate);
                mAgentFeeds = ConnectionManager.getInstance(PushedLeads.this).getAgentFeeds(mSettingsManager.getUser().id, null, null,
                        new String[] { "NL", "AS", "UC", "EN", "TT" });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // showAgentFeeds must run before onLoad so it still sees readyToRefresh set; onLoad
            // then clears it. isRefreshing is cleared only after a refresh, which lets load-more
            // run again.
            showAgentFeeds(mAgentFeeds);
            if (readyToRefresh) {
                onLoad();
                isRefreshing = false;
            } else {
                onLoad();
            }

        }

    }

    /**
     * The touch-triggered form of the same fetch, started by onTouchRefresh with readyToRefresh
     * set. Unlike the pull-down task, its load-more branch never sets noLoadMoreData, and it never
     * changes isRefreshing.
     */
    class LoadMoreAgentFeedsByTouchAsyncTask extends AsyncTask<Void, Void, Void> {

        private CustomProgressDialog mDialogLoading;
        private List<Object> mDataSnapshot;

        @Override
        protected void onPreExecute() {
            if (mDialogLoading == null) {
                // The dialog is built against getParent(), the activity this one is embedded in,
                // rather than this activity.
                mDialogLoading = CustomProgressDialog.createDialog(getParent());
            }
            List<Object> current = ((AgentFeedsAdapter) ((HeaderViewListAdapter) getListView().getAdapter()).getWrappedAdapter()).getData();
            // As in the pull-down task, the rows are copied on the UI thread for the background
            // scan.
            mDataSnapshot = current != null ? new ArrayList<Object>(current) : null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
            int dstOffset = cal.get(Calendar.DST_OFFSET);
            cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
            System.out.println("UTC:" + new Date(cal.getTimeInMillis()));
            curDate = new Date(cal.getTimeInMillis());
            AgentFeedsAdapter adapter = (AgentFeedsAdapter) ((HeaderViewListAdapter) getListView().getAdapter()).getWrappedAdapter();
            List<Object> data = mDataSnapshot;
            HashMap<String, String> mCurrentTime = adapter.getLoadingTime();
            if (data != null && data.size() > 0) {
                if (!readyToRefresh) {
                    for (int i = 0; i < data.size(); i++) {
                        try {
                            Date loadDate = formatter.parse(loadingTime);
                            Date lastDate = formatter.parse(((AgentFeed) data.get(i)).date);
                            if (loadDate.getTime() > lastDate.getTime()) {
                                loadingTime = ((AgentFeed) data.get(i)).date;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    mAgentFeeds = ConnectionManager.getInstance(PushedLeads.this).getAgentFeeds(mSettingsManager.getUser().id, loadingTime, null,
                            new String[] { "NL", "AS", "UC", "EN", "TT" });
                } else {//readyToRefresh
                    if (mCurrentTime.get("loadingTime") != null) {
                        mCurrentTime.put("loadingTime", loadingTime);
                        mCurrentTime.remove("loadingTime");
                    }
                    loadingTime = formatter.format(curDate);
                    mAgentFeeds = ConnectionManager.getInstance(PushedLeads.this).getAgentFeeds(mSettingsManager.getUser().id, null, null,
                            new String[] { "NL", "AS", "UC", "EN", "TT" });
                }
            } else {//data is zero
                loadingTime = formatter.format(curDate);
                mAgentFeeds = ConnectionManager.getInstance(PushedLeads.this).getAgentFeeds(mSettingsManager.getUser().id, null, null,
                        new String[] { "NL", "AS", "UC", "EN", "TT" });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed and dropped before rendering, so the next run of the task
            // builds a new one.
            if (mDialogLoading != null) {
                mDialogLoading.dismiss();
                mDialogLoading = null;
            }
            showAgentFeeds(mAgentFeeds);
            onLoad();

        }

    }

    /**
     * Removes the row at a wrapped-list index and refreshes the view. Indexes at or past the end
     * are ignored.
     */
    public void deleteClaimedLead(int position) {
        AgentFeedsAdapter adapter = (AgentFeedsAdapter) ((HeaderViewListAdapter) getListView().getAdapter()).getWrappedAdapter();
        List<Object> data = adapter.getData();
        if (data != null && data.size() > position) {
            data.remove(position);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the second-click broadcast. It forces a full replace of the list with the newest
     * page and clears the end-of-data flag. readyToRefreshByTouch makes showAgentFeeds move the
     * list to position 1.
     */
    public void onTouchRefresh() {
        readyToRefresh = true;
        readyToRefreshByTouch = true;
        noLoadMoreData = false;
        getListView().setNoMoreData(noLoadMoreData);
        new LoadMoreAgentFeedsByTouchAsyncTask().execute();
    }

    /**
     * Initial load: sets loadingTime to the current UTC time, fetches the newest page with no time
     * argument and shows it. It does not call onLoad, so the list flags are left unchanged.
     */
    class LoadAgentFeedsAsyncTask extends AsyncTask<Void, Void, Void> {

        private CustomProgressDialog mDialogLoading;

        @Override
        protected void onPreExecute() {
            if (mDialogLoading == null) {
                mDialogLoading = CustomProgressDialog.createDialog(PushedLeads.this);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
            int dstOffset = cal.get(Calendar.DST_OFFSET);
            cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
            curDate = new Date(cal.getTimeInMillis());
            // This loadingTime is the starting cursor the load-more branch later moves back
            // through older row dates.
            loadingTime = formatter.format(curDate);
            mAgentFeeds = ConnectionManager.getInstance(PushedLeads.this).getAgentFeeds(mSettingsManager.getUser().id, null, null,
                    new String[] { "NL", "AS", "UC", "EN", "TT" });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mDialogLoading != null) {
                mDialogLoading.dismiss();
                mDialogLoading = null;
            }
            showAgentFeeds(mAgentFeeds);
        }

    }

    /**
     * Takes agent id, lead id and position strings in that order, then asks the server for the
     * claimed lead on behalf of the current user. HTTP 200 opens lead detail; any other status
     * opens ClaimedLeadPrompt.
     */
    class ClaimedLeadAsyncTask extends AsyncTask<String, Void, Void> {
        String agentFeedLeadId, claimedLeadAgentId;
        ConnectionManager.ApiCallResult apiCallResult;
        private ProgressDialog mDialogLoading;
        int position;

        @Override
        protected void onPreExecute() {
            // Above API 10 a styled, non-cancelable ProgressDialog with an animated indicator is
            // built and shown. Otherwise CustomProgressDialog is used.
            if (SDK_INT > 10) {
                mDialogLoading = new ProgressDialog(PushedLeads.this, R.style.CustomLoginDialog);
                mDialogLoading.setCancelable(false);
                mDialogLoading.setIndeterminate(true);
                mDialogLoading.setIndeterminateDrawable(getResources().getDrawable(R.anim.progress_dialog_icon_drawable_animation));
                mDialogLoading.show();
            } else {
                if (mDialogLoading == null) {
                    mDialogLoading = CustomProgressDialog.createDialog(PushedLeads.this);
                }
            }

        }

        @Override
        protected Void doInBackground(String... params) {

            claimedLeadAgentId = params[0];
            agentFeedLeadId = params[1];
            position = Integer.valueOf(params[2]);
            User user = mSettingsManager.getUser();
            // An empty string replaces a missing user or user id in the request.
            apiCallResult = ConnectionManager.getInstance(PushedLeads.this).getClaimedLead(agentFeedLeadId, ((user != null && user.id != null) ? user.id : ""));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Any exception from dismiss is swallowed so that the navigation below still runs.
                mDialogLoading.dismiss();
            } catch (Exception e) {

            }
            // Only the HTTP status decides which screen opens next.
            if (apiCallResult.httpStatusCode == 200) {
                if (claimedLeadAgentId.equals("")) {

                } else {

                }
                Intent intent = new Intent(PushedLeads.this, LeadDetailFragmentActivity.class);
                // leadId must be numeric here, because Integer.valueOf throws otherwise.
                intent.putExtra("id", Integer.valueOf(agentFeedLeadId).intValue());
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                Intent intent = new Intent(PushedLeads.this, ClaimedLeadPrompt.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in isRefresh. unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        unregisterReceiver(mLeadsBoradcastReceiver);
    }

    /**
     * Returns true only when there is an active network and it reports itself available. With no
     * active network the result is false.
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
