/*
 * Shows the signed-in agent's lead feed in a list and opens the matching screen when a feed is
 * tapped. The first load and every pull-to-refresh or load-more run on AsyncTasks. Their
 * doInBackground writes the shared fields mAgentFeeds, loadingTime, curDate and noLoadMoreData,
 * and showAgentFeeds reads them on the UI thread. showAgentFeeds copies the server response into
 * the lists and maps that the AgentFeedsAdapter owns, then tells the adapter to redraw. The flags
 * readyToRefresh, readyToLoading and isRefreshing keep a refresh and a load-more from starting on
 * top of each other, and onLoad clears them once a download finishes.
 */
package com.rentenex.yougotlistings.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.rentenex.yougotlistings.ClaimedLeadPrompt;
import com.rentenex.yougotlistings.Dashboard;
import com.rentenex.yougotlistings.EditLead;
import com.rentenex.yougotlistings.EmailDetails;
import com.rentenex.yougotlistings.LeadDetailFragmentActivity;
import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.SearchLeads;
import com.rentenex.yougotlistings.adapters.AgentFeedsAdapter;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.data.AgentFeed;
import com.rentenex.yougotlistings.data.AgentFeeds;
import com.rentenex.yougotlistings.data.AgentInfo;
import com.rentenex.yougotlistings.data.AgentLead;
import com.rentenex.yougotlistings.data.EmailDetail;
import com.rentenex.yougotlistings.data.User;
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
import java.util.List;

import org.richfaces.json.JSONException;

/**
 * The LeadsFragment shows the agent's lead feeds in a pull-to-refresh list
 *
 */
public class LeadsFragment extends Fragment implements CustomListView.CustomListViewListener {
    
    /**
     * The platform's SDK level, parsed from its string form. ClaimedLeadAsyncTask uses it to
     * choose which kind of progress dialog to build.
     */
    public static final int SDK_INT = Integer.valueOf(android.os.Build.VERSION.SDK);
    private CustomListView mCustomListView;
    private CustomHeadView mCustomHeadView;
    private TextView noLead;
    private TextView addALead;
    /**
     * Feed time in the "yyyy-MM-dd HH:mm:ss" form. It is set to the current UTC time on a full
     * load or refresh. Before a load-more it is moved back to the oldest feed shown, and it is
     * then sent as the lower paging bound.
     */
    private String loadingTime;
    private Date curDate;
    private AgentFeeds mAgentFeeds;
    /**
     * True from onRefresh until onLoad. While it is set, showAgentFeeds replaces the list instead
     * of appending to it and counts the new feeds.
     */
    private boolean readyToRefresh = false;
    private boolean readyToLoading = false;
    private boolean isRefreshing = false;
    /**
     * Set when a load-more returns no feeds. onRefresh clears it again, and the list uses it to
     * hide its footer.
     */
    private boolean noLoadMoreData = false;
    private SettingsManager mSettingsManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The order below matters: initListView must install the adapter before getPushedData
        // starts, because showAgentFeeds reads the adapter back from the list.
        View v = inflater.inflate(R.layout.pushed_leads, null);
        mSettingsManager = SettingsManager.getInstance(getActivity());

        mCustomHeadView = (CustomHeadView) v.findViewById(R.id.customHeadView);
        mCustomListView = (CustomListView) v.findViewById(R.id.mPushedLeadsListView);
        noLead = (TextView) v.findViewById(R.id.noLead);
        addALead = (TextView) v.findViewById(R.id.addALead);
        addALead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                addLead();
            }
        });

        initListView();
        getPushedData();
        setHeadView();

        return v;
    }

    /**
     * This method called to get the data(Agent feeds)
     */
    private void getPushedData() {
        new LoadAgentFeedsAsyncTask().execute();
    }

    /**
     * This method used to shows the result to the user
     * @param agentFeeds          The agent feed object that will be used for showing
     */
    private void showAgentFeeds(AgentFeeds agentFeeds) {
        // A null response changes nothing, so the list keeps whatever it already showed.
        if (agentFeeds != null) {
            noLead.setVisibility(View.GONE);
            addALead.setVisibility(View.GONE);
            mCustomListView.setVisibility(View.VISIBLE);
            if (agentFeeds.feeds != null && agentFeeds.feeds.length() > 0) {
                // The cast relies on the list wrapping the AgentFeedsAdapter from initListView in
                // a HeaderViewListAdapter. Every collection below belongs to that adapter, so
                // writing to them changes what it draws.
                AgentFeedsAdapter adapter = (AgentFeedsAdapter) ((HeaderViewListAdapter) mCustomListView.getAdapter()).getWrappedAdapter();
                List<Object> data = adapter.getData();
                HashMap<String, AgentInfo> agentInfo = adapter.getAgentInfo();
                HashMap<String, AgentLead> leads = adapter.getLeads();
                HashMap<String, String> mCurrentTime = adapter.getLoadingTime();
                HashMap<String, Integer> mRefreshNum = adapter.getRefreshNum();
                HashMap<String, EmailDetail> mAgentEmails = adapter.getEmails();
                String latestTime = null;
                // On a refresh the date of the current first feed is kept before the list is
                // cleared, so the new feeds can be compared against it.
                if (readyToRefresh) {
                    if (data != null && data.size() > 0) {
                        latestTime = ((AgentFeed) data.get(0)).date;
                    }
                    data.clear();
                }
                for (int i = 0; i < agentFeeds.feeds.length(); i++) {
                    try {
                        // A feed that fails to parse is logged and dropped, and the others are
                        // still added. Outside a refresh the new feeds are appended to the end,
                        // which is how load-more pages build up.
                        data.add(new AgentFeed(agentFeeds.feeds.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (readyToRefresh) {
                    if (data != null && data.size() > 0) {
                        // count the feeds that are newer than the previous first feed
                        int refreshNum = 0;
                        // Example: if the previous first feed had time T and three of the reloaded
                        // feeds parse later than T, refreshNum becomes 3. Dates that fail to parse
                        // are not counted, and nothing is counted when there was no previous feed.
                        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        for (int i = 0; i < data.size(); i++) {
                            String nowTime = ((AgentFeed) data.get(i)).date;
                            if (latestTime != null) {
                                java.util.Date oldDate;
                                java.util.Date newDate;
                                try {
                                    oldDate = formatter.parse(latestTime);
                                    newDate = formatter.parse(nowTime);
                                    if (oldDate.getTime() < newDate.getTime()) {
                                        refreshNum = refreshNum + 1;
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        mRefreshNum.put("refreshNum", refreshNum);
                    }
                }
                // The first loading time is stored only once, and later loads do not overwrite it.
                if (mCurrentTime.get("loadingTime") == null) {
                    mCurrentTime.put("loadingTime", loadingTime);
                }
                // The date of the first feed in the list is published app-wide as the lead refresh
                // time.
                ApplicationYgl.leadRefreshTime = ((AgentFeed) data.get(0)).date;

                // Fills the lookup maps for every feed now in the list: leads by leadId, agents by
                // agentId and fromAgentId, and emails by emailId. Entries that are already there
                // are replaced.
                for (int i = 0; i < data.size(); i++) {
                    AgentFeed temp = (AgentFeed) data.get(i);
                    try {
                        if (temp != null) {
                            if (agentFeeds.leads != null) {
                                if (temp.leadId != null && agentFeeds.leads.getJSONObject(temp.leadId) != null) {
                                    leads.put(temp.leadId, new AgentLead(agentFeeds.leads.getJSONObject(temp.leadId)));
                                }
                            } else {
                                Log.i("agentFeeds.leads", "null");
                            }
                            if (agentFeeds.agents != null) {
                                agentInfo.put(temp.agentId, new AgentInfo(agentFeeds.agents.getJSONObject(temp.agentId)));
                                if (temp.fromAgentId != null) {
                                    agentInfo.put(temp.fromAgentId, new AgentInfo(agentFeeds.agents.getJSONObject(temp.fromAgentId)));
                                }
                            }
                            if (agentFeeds.emails != null) {
                                mAgentEmails.put(temp.emailId, new EmailDetail(agentFeeds.emails.getJSONObject(temp.emailId)));
                            }
                        }
                    } catch (JSONException e) {
                        // A JSON error skips only the remaining lookups for this one feed, and the
                        // loop goes on with the next feed.
                        e.printStackTrace();
                        continue;
                    }
                }
                if (readyToRefresh) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                AgentFeedsAdapter adapter = (AgentFeedsAdapter) ((HeaderViewListAdapter) mCustomListView.getAdapter()).getWrappedAdapter();
                List<Object> data = adapter.getData();
                // An empty response hides the list only if nothing was loaded before. So an empty
                // load-more page leaves the earlier feeds on screen.
                if (data == null || data.size() <= 0) {
                    noLead.setVisibility(View.VISIBLE);

                    // The add-a-lead link appears only when the user's canAddLead flag allows it.
                    if (mSettingsManager.getUser().canAddLead) {
                        addALead.setVisibility(View.VISIBLE);
                    } else {
                        addALead.setVisibility(View.GONE);
                    }
                    mCustomListView.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * This method sets up the header buttons and title
     */
    private void setHeadView() {
        mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
        mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showMenu();
            }
        });
        mCustomHeadView.mTitleImageView.setText("LEADS");

        mCustomHeadView.mSearchEditView.setImageResource(R.drawable.general_search);
        mCustomHeadView.mSearchEditView.setVisibility(View.VISIBLE);
        mCustomHeadView.mSearchEditView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchLeads();
            }
        });
        // The add button is hidden only for users who have isShareAll set and are not premium.
        if (mSettingsManager.getUser().isShareAll && !mSettingsManager.getUser().isPremium) {
            mCustomHeadView.mAddDeleteCameraView.setVisibility(View.GONE);
        } else {
            mCustomHeadView.mAddDeleteCameraView.setVisibility(View.VISIBLE);
        }
        mCustomHeadView.mAddDeleteCameraView.setImageResource(R.drawable.general_add);
        mCustomHeadView.mAddDeleteCameraView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addLead();
            }
        });
    }

    /**
     * This method opens the screen for adding a lead
     */
    private void addLead() {
        Intent intent = new Intent(getActivity(), EditLead.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     *This method opens the lead search screen
     */
    private void searchLeads() {
        Intent intent = new Intent(getActivity(), SearchLeads.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void showMenu() {
        if (getActivity() != null && getActivity() instanceof Dashboard) {
            Dashboard fca = (Dashboard) getActivity();
            fca.showMenu();
        }
    }

    /**
     * This method sets up the leads list view of the pushed_leads layout
     */
    private void initListView() {
        ListAdapter adapter = getDataAdapter();
        // The adapter starts with an empty list and null maps passed to its constructor. Load-more
        // is enabled, and this fragment receives the refresh and load-more callbacks.
        mCustomListView.setPullLoadEnable(true);
        mCustomListView.setAdapter(adapter);
        mCustomListView.setCustomListViewListener(this);
        mCustomListView.setClickable(true);
        mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the list's header rows, so getAgentFeedAtPos turns any row that
                // is not a feed into null.
                openDetails(getAgentFeedAtPos(parent, position), position);
            }

        });
    }

    /**
     * Opens the lead details (or the claimed lead check, or the email details) for the selected feed
     * @param agentFeed        the selected feed
     * @param position         the position of the selected item in the list
     */
    private void openDetails(AgentFeed agentFeed, int position) {
        AgentFeedsAdapter adapter = (AgentFeedsAdapter) ((HeaderViewListAdapter) mCustomListView.getAdapter()).getWrappedAdapter();
        HashMap<String, AgentLead> leads = adapter.getLeads();
        HashMap<String, AgentInfo> agentInfo = adapter.getAgentInfo();
        // Nothing happens unless the feed has a leadId and at least one lead has been cached by
        // showAgentFeeds.
        if (agentFeed != null && agentFeed.leadId != null && leads != null && leads.size() > 0) {

            // A "UC" feed opens the detail screen directly only when the lead's agentId is the
            // current user's id. Any other agentId, empty or not, first goes through
            // ClaimedLeadAsyncTask.
            if (agentFeed.type.equals("UC")) {
                AgentLead claimedLead = leads.get(agentFeed.leadId);
                if (claimedLead == null) {
                    // No cached lead for this id means there is nothing to open.
                    return;
                }
                if (!claimedLead.agentId.equals("")) {
                    if (claimedLead.agentId.equals(mSettingsManager.getUser().id)) {
                        Intent intent = new Intent(getActivity(), LeadDetailFragmentActivity.class);
                        intent.putExtra("id", Integer.valueOf(agentFeed.leadId).intValue());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        if (Build.VERSION.SDK_INT >= 11) {
                            // On API 11 and later the task runs on the thread pool, so it is not
                            // queued behind other AsyncTasks such as a feed download that is still
                            // running.
                            new ClaimedLeadAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, claimedLead.agentId, agentFeed.leadId, String.valueOf(position));
                        } else {
                            new ClaimedLeadAsyncTask().execute(claimedLead.agentId, agentFeed.leadId, String.valueOf(position));
                        }
                    }
                } else {
                    // An empty agentId also goes to the server check, using the default execute.
                    new ClaimedLeadAsyncTask().execute(claimedLead.agentId, agentFeed.leadId, String.valueOf(position));
                }

            } else {
                Intent intent = new Intent(getActivity(), LeadDetailFragmentActivity.class);
                intent.putExtra("id", Integer.valueOf(agentFeed.leadId).intValue());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

            // This check is separate from the if/else above. So for an "EN" feed both the lead
            // detail screen and the email detail screen are started, with the email screen started
            // last.
            if (agentFeed.type.equals("EN")) {
                Intent intent = new Intent(getActivity(), EmailDetails.class);
                intent.putExtra("agentId", mSettingsManager.getUser().id);
                intent.putExtra("leadId", agentFeed.leadId);
                intent.putExtra("emailId", agentFeed.emailId);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    /**
     * This method returns the agent feed at the given position, or null if the item is not a feed
     * @param parent        the list view
     * @param position      the position of the item
     */
    private AgentFeed getAgentFeedAtPos(AdapterView<?> parent, int position) {
        // parent.getAdapter() is the header-wrapping adapter, so header and footer positions
        // return objects that are not AgentFeed.
        Object object = ((Adapter) parent.getAdapter()).getItem(position);
        if (object instanceof AgentFeed) {
            object = (AgentFeed) object;
        } else {
            object = null;
        }
        return (AgentFeed) object;
    }

    public ListAdapter getDataAdapter() {
        // The list and maps passed in here are the collections that showAgentFeeds later fetches
        // through the adapter's getters.
        AgentFeedsAdapter adapter = new AgentFeedsAdapter(getActivity(), new ArrayList<Object>(), null, null, null, null, null);
        return adapter;
    }



    @Override
    public void onRefresh() {
        // A refresh is ignored while a load-more or another refresh is running. It also clears
        // noLoadMoreData, so paging can start again after the list reloads.
        if (!readyToLoading && !isRefreshing) {
            isRefreshing = true;
            mCustomListView.setIsRefreshing(isRefreshing);
            readyToRefresh = true;
            noLoadMoreData = false;
            mCustomListView.setNoMoreData(noLoadMoreData);
            downloadMoreFeeds();
        }
    }

    @Override
    public void onLoadMore() {
        // Only a running refresh blocks a load-more. When the end has already been reached, the
        // footer is just stopped and no request is sent.
        if (!isRefreshing) {
            if (!noLoadMoreData) {
                readyToLoading = true;
                mCustomListView.setIsLoading(true);
                downloadMoreFeeds();
            } else {
                mCustomListView.stopLoadMore(false);
            }
        }
    }

    /**
     * Runs after every LoadMoreAgentFeedsAsyncTask finishes. It clears the refreshNum that
     * showAgentFeeds stored and passes noLoadMoreData to the list's footer. It also clears
     * readyToRefresh and readyToLoading, but not isRefreshing, which the caller resets.
     */
    private void onLoad() {
        mCustomListView.stopRefresh();
        readyToRefresh = false;
        AgentFeedsAdapter adapter = (AgentFeedsAdapter) ((HeaderViewListAdapter) mCustomListView.getAdapter()).getWrappedAdapter();
        HashMap<String, Integer> mRefreshNum = adapter.getRefreshNum();
        mRefreshNum.put("refreshNum", 0);
        mCustomListView.stopLoadMore(noLoadMoreData);
        if (noLoadMoreData) {
            mCustomListView.goneFootView(true);
        } else {
            mCustomListView.goneFootView(false);
        }
        readyToLoading = false;
    }

    /**
     * The same task serves both refresh and load-more. It reads readyToRefresh to decide which
     * request to send.
     */
    private void downloadMoreFeeds() {
        new LoadMoreAgentFeedsAsyncTask().execute();
    }

    /**
     * Runs the first load when the view is created. It asks for the newest feeds with no time
     * bound and records the UTC start time in loadingTime.
     */
    class LoadAgentFeedsAsyncTask extends AsyncTask<Void, Void, Void> {

        private CustomProgressDialog mDialogLoading;

        @Override
        protected void onPreExecute() {
            // The dialog is only created here. It is dismissed and cleared in onPostExecute.
            if (mDialogLoading == null)
                mDialogLoading = CustomProgressDialog.createDialog(getActivity());
        }

        @Override
        protected Void doInBackground(Void... params) {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            // ZONE_OFFSET and DST_OFFSET are both in milliseconds. For example, a +2 h zone with 1
            // h of daylight saving gives 7,200,000 + 3,600,000, so 10,800,000 ms are subtracted.
            int hour_of_day = cal.get(Calendar.ZONE_OFFSET);
            int min = cal.get(Calendar.DST_OFFSET);
            // shift the local time to UTC
            cal.add(Calendar.MILLISECOND, -(hour_of_day + min));
            curDate = new Date(cal.getTimeInMillis());
            loadingTime = formatter.format(curDate);

            // The two null arguments mean no time bound, so the newest feeds are returned. The
            // result is stored in a field so that onPostExecute can hand it to showAgentFeeds.
            mAgentFeeds = ConnectionManager.getInstance(getActivity()).getAgentFeeds(mSettingsManager.getUser().id, null, null, new String[]{
                    "NL", "AS", "UC", "EN"
            });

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
     * Handles both pull-to-refresh and load-more, picking between them with readyToRefresh. Its
     * onPostExecute always calls onLoad, so the flags are reset after each run.
     */
    class LoadMoreAgentFeedsAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            int hour_of_day = cal.get(Calendar.ZONE_OFFSET);
            int min = cal.get(Calendar.DST_OFFSET);
            // shift the local time to UTC
            cal.add(Calendar.MILLISECOND, -(hour_of_day + min));
            curDate = new Date(cal.getTimeInMillis());
            // This reads the adapter's list from the background thread. The same list is only
            // written in showAgentFeeds, which runs after this task finishes.
            AgentFeedsAdapter adapter = (AgentFeedsAdapter) ((HeaderViewListAdapter) mCustomListView.getAdapter()).getWrappedAdapter();
            List<Object> data = adapter.getData();
            HashMap<String, String> mCurrentTime = adapter.getLoadingTime();
            if (data != null && data.size() > 0) {
                if (!readyToRefresh) {
                    // load feeds older than the oldest one shown
                    for (int i = 0; i < data.size(); i++) {
                        java.util.Date loadDate;
                        java.util.Date lastDate;
                        try {
                            loadDate = formatter.parse(loadingTime);
                            lastDate = formatter.parse(((AgentFeed) data.get(i)).date);
                            if (loadDate.getTime() > lastDate.getTime()) {
                                loadingTime = ((AgentFeed) data.get(i)).date;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // Passing the oldest time as the second argument asks for the page of feeds
                    // that comes after it.
                    mAgentFeeds = ConnectionManager.getInstance(getActivity()).getAgentFeeds(mSettingsManager.getUser().id, loadingTime, null, new String[]{
                            "NL", "AS", "UC", "EN"
                    });
                    if (mAgentFeeds != null) {
                        // A missing or empty page marks the end of the data. A null response
                        // leaves noLoadMoreData as it was.
                        if (mAgentFeeds.feeds == null || (mAgentFeeds.feeds != null && mAgentFeeds.feeds.length() == 0)) {
                            noLoadMoreData = true;
                        }
                    }

                } else {
                    if (mCurrentTime.get("loadingTime") != null) {
                        mCurrentTime.put("loadingTime", loadingTime);
                        mCurrentTime.remove("loadingTime");
                    }
                    // A refresh resets the paging time to now and asks for the newest feeds with
                    // no bound. showAgentFeeds then replaces the list with them.
                    loadingTime = formatter.format(curDate);
                    mAgentFeeds = null;
                    mAgentFeeds = ConnectionManager.getInstance(getActivity()).getAgentFeeds(mSettingsManager.getUser().id, null, null, new String[]{
                            "NL", "AS", "UC", "EN"
                    });
                }
            } else {
                // An empty list is loaded the same way as the first load, whichever gesture
                // started it.
                loadingTime = formatter.format(curDate);
                mAgentFeeds = ConnectionManager.getInstance(getActivity()).getAgentFeeds(mSettingsManager.getUser().id, null, null, new String[]{
                        "NL", "AS", "UC", "EN"
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            showAgentFeeds(mAgentFeeds);
            // isRefreshing is cleared only here, after the refreshed list is shown, which lets
            // refresh and load-more start again.
            if (readyToRefresh) {
                onLoad();
                isRefreshing = false;
                mCustomListView.setIsRefreshing(isRefreshing);
            } else {
                onLoad();
            }
        }

    }

    /**
     * Asks the server about a lead that is claimed by another agent or by no agent. On HTTP 200 it
     * opens the lead detail screen, and on any other status it opens ClaimedLeadPrompt. The
     * parameters must be passed in this order: lead agentId, leadId, list position as a string.
     */
    class ClaimedLeadAsyncTask extends AsyncTask<String, Void, Void> {

        private ProgressDialog mDialogLoading;
        String claimedLeadAgentId;
        String agentFeedLeadId;
        int position;
        ConnectionManager.ApiCallResult apiCallResult;

        @Override
        protected void onPreExecute() {
            // Above SDK 10 it builds and shows an indeterminate ProgressDialog that cannot be
            // cancelled. At 10 or lower it falls back to CustomProgressDialog.
            if (SDK_INT > 10) {
                mDialogLoading = new ProgressDialog(getActivity(), R.style.CustomLoginDialog);
                mDialogLoading.setCancelable(false);
                mDialogLoading.setIndeterminate(true);
                mDialogLoading.setIndeterminateDrawable(getResources().getDrawable(R.anim.progress_dialog_icon_drawable_animation));
                mDialogLoading.show();
            } else {
                if (mDialogLoading == null)
                    mDialogLoading = CustomProgressDialog.createDialog(getActivity());
            }

        }

        @Override
        protected Void doInBackground(String... params) {
            claimedLeadAgentId = params[0];
            agentFeedLeadId = params[1];
            position = Integer.valueOf(params[2]);
            User u = mSettingsManager.getUser();
            // If there is no user or the user has no id, an empty id is sent.
            apiCallResult = ConnectionManager.getInstance(getActivity()).getClaimedLead(agentFeedLeadId, (u != null && u.id != null) ? u.id : "");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                // Any exception from dismissing the dialog is swallowed, so opening the next
                // screen still goes ahead.
                mDialogLoading.dismiss();
            } catch (Exception e) {
            }
            // Both branches under HTTP 200 start the same detail screen, with the leadId parsed as
            // an int.
            if (apiCallResult.httpStatusCode == 200) {

                if (claimedLeadAgentId.equals("")) {
                    Intent intent = new Intent(getActivity(), LeadDetailFragmentActivity.class);
                    intent.putExtra("id", Integer.valueOf(agentFeedLeadId).intValue());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    Intent intent = new Intent(getActivity(), LeadDetailFragmentActivity.class);
                    intent.putExtra("id", Integer.valueOf(agentFeedLeadId).intValue());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }

            } else {
                Intent intent = new Intent(getActivity(), ClaimedLeadPrompt.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }

        }

    }

}
