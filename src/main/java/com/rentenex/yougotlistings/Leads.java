/*
 * Shows the current user's leads as a paged list, filtered by search values when the launching
 * Intent asks for a search. The base class asks getAsyncTask for one task per one-based page.
 * LoadLeadPageTask fetches that page off the UI thread through requestPage and hands it to
 * receivePage on the UI thread. receivePage writes each page into the adapter's shared data list
 * at its page offset and records each lead's card in the adapter's card map. If the fetch fails,
 * it replaces the list with a no-connection or server-error panel instead. openDetails opens a
 * lead's detail screen by id.
 */
package com.rentenex.yougotlistings;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentenex.yougotlistings.adapters.LeadsAdapter;
import com.rentenex.yougotlistings.core.DynamicListExtendedActivity;
import com.rentenex.yougotlistings.data.Card;
import com.rentenex.yougotlistings.data.ExtendedDataObject;
import com.rentenex.yougotlistings.data.Lead;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.view.CustomHeadView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.richfaces.json.JSONException;

public class Leads extends DynamicListExtendedActivity {

    @Override
    protected int getMyContentView() {
        return R.layout.leads;
    }

    @Override
    protected ListView getListView() {
        return (ListView) findViewById(R.id.mLeadsListView);
    }

    @Override
    protected ListAdapter getDataAdapter() {
        // Starts empty; receivePage later fills this adapter's own data list in place rather than
        // building a new adapter.
        return new LeadsAdapter(this, new ArrayList<Object>(), null);
    }

    @Override
    protected void setHeadView() {
        mCustomHeadView = (CustomHeadView) this.findViewById(R.id.customHeadView);
        mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
        mCustomHeadView.mBackView.setImageResource(R.drawable.general_back);
        mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        mCustomHeadView.mTitleImageView.setText("Leads");
    }

    @Override
    protected AsyncTask<Void, Void, Void> getAsyncTask(int pageIndexOneBased) {
        LoadLeadPageTask task = new LoadLeadPageTask();
        task.mPageIndexOneBased = pageIndexOneBased;

        return task;
    }

    class LoadLeadPageTask extends AsyncTask<Void, Void, Void> {

        /**
         * One-based page number, set before execute and read in both the background step and the
         * UI step.
         */
        public int mPageIndexOneBased;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs in that order.
         */
        public ConnectionManager.LeadsResult mResult;

        @Override
        protected Void doInBackground(Void... params) {
            mResult = requestPage(mPageIndexOneBased);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            receivePage(mResult, mPageIndexOneBased);
        }
    }

    /**
     * Blocking network call, made from LoadLeadPageTask.doInBackground off the UI thread; the page
     * size of 20 must match the offset arithmetic in receivePage.
     */
    protected ConnectionManager.LeadsResult requestPage(int pageIndex) {
        ConnectionManager.LeadsResult result;
        boolean search = getIntent().getBooleanExtra("search", false);
        // With the "search" extra set, the five search extras are sent as filters, and any missing
        // ones arrive as null; without it the same request is made with every filter null.
        if (search) {
            String name = getIntent().getStringExtra("searchName");
            String phone = getIntent().getStringExtra("searchPhone");
            String email = getIntent().getStringExtra("searchEmail");
            String ids = getIntent().getStringExtra("searchId");
            String status = getIntent().getStringExtra("status");
            result = ConnectionManager.getInstance(this).getLeads(pageIndex, 20, mSettingsManager.getUser().id,
                    name, phone, email, ids, status);
        } else {
            result = ConnectionManager.getInstance(this).getLeads(pageIndex, 20, mSettingsManager.getUser().id,
                    null, null, null, null, null);
        }
        return result;
    }

    protected void receivePage(ConnectionManager.LeadsResult result, int pageIndex) {
        // A null result and an unsuccessful one get the same handling: the list is hidden and a
        // message chosen by connectivity is shown.
        if (result != null) {
            if (result.successful) {
                getListView().setVisibility(View.VISIBLE);
                noNetworkConnection.setVisibility(View.GONE);
                setFullListSize(result.meta);
                if (getListView().getAdapter() != null) {
                    LeadsAdapter adapter = (LeadsAdapter) getListView().getAdapter();
                    List<Object> data = adapter.getData();
                    HashMap<String, Card> leadCards = adapter.getCards();
                    // Pages are placed by offset, so they may arrive in any order: page 3 starts
                    // at index (3 - 1) * 20 = 40.
                    int addToPointer = (pageIndex - 1) * 20;

                    // Sorts only this page, in Lead's natural order, before placement; order
                    // across pages still follows page number.
                    Collections.sort(result.leads);

                    for (int i = 0; i < result.leads.size(); i++) {
                        // Pads with nulls up to the target slot: with 20 items loaded and
                        // addToPointer at 40, indices 20 to 40 become null and index 40 is then
                        // overwritten.
                        while (data.size() <= addToPointer) {
                            data.add(null);
                        }
                        // set replaces the slot, so loading the same page again overwrites its
                        // entries instead of duplicating leads.
                        data.set(addToPointer, result.leads.get(i));
                        try {
                            // Cards are keyed by the lead id as a string; a JSON null stores a
                            // null card, so the key is still present in the map.
                            String key = String.valueOf(result.leads.get(i).id);
                            Card card;
                            if (result.cards.isNull(key)) {
                                card = null;
                            } else {
                                card = new Card(result.cards.getJSONObject(key));
                            }
                            leadCards.put(key, card);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        addToPointer++;
                    }

                    // The alert appears only when the data list is still empty after merging, that
                    // is, when nothing was loaded before and this page brought no leads.
                    if (data != null && data.size() == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                this);
                        builder.setMessage("No Leads Found.").setPositiveButton(
                                "OK", null);
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // With no adapter attached, the page is not merged; the base class's
                    // initListView is called instead.
                    initListView();
                }
            } else {
                // A live network means the server failed, so the settings shortcut is hidden; with
                // no network it is shown so the user can restore connectivity.
                if (isConnectInternet()) {
                    getListView().setVisibility(View.GONE);
                    noNetworkConnection.setVisibility(View.VISIBLE);
                    noNetworkPrompt.setVisibility(View.VISIBLE);
                    noNetworkPrompt
                            .setText("Server cannot be reached. Please try again later.");
                    noNetworkJump.setVisibility(View.GONE);
                } else {
                    getListView().setVisibility(View.GONE);
                    noNetworkConnection.setVisibility(View.VISIBLE);
                    noNetworkPrompt.setVisibility(View.VISIBLE);
                    noNetworkPrompt
                            .setText("No internet access. Please try again when internet restores.");
                    noNetworkJump.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (isConnectInternet()) {
                getListView().setVisibility(View.GONE);
                noNetworkConnection.setVisibility(View.VISIBLE);
                noNetworkPrompt.setVisibility(View.VISIBLE);
                noNetworkPrompt
                        .setText("Server cannot be reached. Please try again later.");
                noNetworkJump.setVisibility(View.GONE);
            } else {
                getListView().setVisibility(View.GONE);
                noNetworkConnection.setVisibility(View.VISIBLE);
                noNetworkPrompt.setVisibility(View.VISIBLE);
                noNetworkPrompt
                        .setText("No internet access. Please try again when internet restores.");
                noNetworkJump.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected ExtendedDataObject getSelectedObject() {
        // The cast throws ClassCastException if the selected object is not a Lead.
        return (Lead) mSelectedObject;
    }

    @Override
    protected void openDetails(ExtendedDataObject object) {
        // Objects that are not Leads are ignored; the detail screen receives only the lead's id
        // under "id".
        if (object instanceof Lead) {
            Lead lead = (Lead) object;
            Intent intent = new Intent(this, LeadDetailFragmentActivity.class);
            intent.putExtra("id", lead.id);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    /**
     * Looks up the error panel views that receivePage toggles; tapping the panel opens wireless
     * settings only while offline and does nothing when the server is at fault.
     */
    protected void findViews() {
        noNetworkPrompt = (TextView) findViewById(R.id.noNetworkPrompt);
        noNetworkJump = (ImageView) findViewById(R.id.noNetworkJump);
        noNetworkConnection = findViewById(R.id.noNetworkConnection);
        noNetworkConnection.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                if (!isConnectInternet()) {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Reports whether an active network exists and is available; it does not test whether the
     * server is reachable, so a failed request while this is true is shown as a server error.
     */
    public boolean isConnectInternet() {
        boolean netSataus = false;
        ConnectivityManager conManager = (ConnectivityManager) this
                .getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            netSataus = networkInfo.isAvailable();
        }
        return netSataus;
    }
}
