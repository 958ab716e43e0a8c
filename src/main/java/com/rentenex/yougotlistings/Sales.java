/*
 * Shows a paged list of sales, filtered by criteria passed in the launching intent, and opens a
 * sale's details when one is chosen. The base list activity asks getAsyncTask for a loader for
 * each one-based page. LoadSalePageTask runs requestPage on a background thread and hands the
 * result to receivePage on the UI thread. receivePage writes each page of 20 into the adapter's
 * list at that page's offset. On failure it hides the list and shows an error panel whose text
 * depends on whether a network is available.
 */
package com.rentenex.yougotlistings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentenex.yougotlistings.adapters.SalesAdapter;
import com.rentenex.yougotlistings.core.DynamicListExtendedActivity;
import com.rentenex.yougotlistings.data.ExtendedDataObject;
import com.rentenex.yougotlistings.data.Sale;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.tools.Tools;
import com.rentenex.yougotlistings.view.CustomHeadView;

import java.util.ArrayList;
import java.util.List;

public class Sales extends DynamicListExtendedActivity {

    @Override
    protected int getMyContentView() {
        return R.layout.sales;
    }

    @Override
    protected ListView getListView() {
        return (ListView) findViewById(R.id.mSalesListView);
    }

    /**
     * The list starts empty and is filled in place by receivePage through adapter.getData(), so
     * the adapter returned here must stay a SalesAdapter for that cast to hold.
     */
    @Override
    protected ListAdapter getDataAdapter() {
        return new SalesAdapter(this, new ArrayList<Object> ());
    }

    @Override
    protected void setHeadView() {
        mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
        // The back arrow finishes with the same slide-right animation as onBackPressed, so both
        // ways out look alike.
        mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
        mCustomHeadView.mBackView.setImageResource(R.drawable.general_back);
        mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        mCustomHeadView.mTitleImageView.setText("Sales");
    }

    @Override
    protected ExtendedDataObject getSelectedObject() {
        return (Sale) mSelectedObject;
    }

    @Override
    protected void openDetails(ExtendedDataObject object) {
        // Any object that is not a Sale is ignored and nothing opens; for a Sale only its id is
        // passed to the details screen.
        if (object instanceof Sale) {
            Sale sale = (Sale) object;

            Intent intent = new Intent(this, SaleDetails.class);
            intent.putExtra("id", sale.id);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
    protected AsyncTask<Void, Void, Void> getAsyncTask(int pageIndexOneBased) {
        // doInBackground takes no arguments, so the page number is stored on the task before it is
        // returned; the caller is the one that executes it.
        LoadSalePageTask task = new LoadSalePageTask();
        task.mPageIndexOneBased = pageIndexOneBased;
        return task;
    }

    /**
     * Every filter is read again from the launching intent on each call, so all pages share the
     * same filters, and an absent extra is passed as null. This runs on the worker thread through
     * LoadSalePageTask, so it must not touch views.
     */
    protected ConnectionManager.SalesResult requestPage(int pageIndex) {
        String agentId = getIntent().getStringExtra("agentId");
        String cityNeighborhoods = getIntent().getStringExtra("cityNeighborhoods");
        String streetNumber = getIntent().getStringExtra("streetNumber");
        String streetName = getIntent().getStringExtra("streetName");
        String minPrice = getIntent().getStringExtra("minPrice");
        String maxPrice = getIntent().getStringExtra("maxPrice");
        String beds = getIntent().getStringExtra("beds");
        String propertyIds = getIntent().getStringExtra("propertyIds");
        String propertyTypes = getIntent().getStringExtra("propertyTypes");

        // The page size of 20 must match the 20 used to compute write offsets in receivePage, or
        // pages would overlap or leave gaps.
        ConnectionManager.SalesResult result = ConnectionManager.getInstance(this).getSales(agentId,
                pageIndex, 20, cityNeighborhoods, streetNumber,
                streetName, minPrice, maxPrice, beds, propertyIds, propertyTypes);

        return result;
    }

    /**
     * Runs on the UI thread; a non-null successful result is merged into the list, and a failed or
     * null result replaces the list with the error panel.
     */
    protected void receivePage(ConnectionManager.SalesResult result, int pageIndex) {
        if (result != null) {
            if (result.successful) {
                getListView().setVisibility(View.VISIBLE);
                noNetworkConnection.setVisibility(View.GONE);

                // Hands the response meta to the base class so it can track the full list size.
                setFullListSize(result.meta);

                if (getListView().getAdapter() != null) {
                    SalesAdapter adapter = (SalesAdapter) getListView().getAdapter();
                    List<Object> data = adapter.getData();

                    // Pages are one-based, so page 1 starts at index 0 and page 3 at index 40.
                    int addToPointer = (pageIndex - 1) * 20;
                    for (int i = 0; i < result.sales.size(); i++) {
                        // Pads with nulls up to the write index so set() never goes out of range;
                        // for example, if the list holds 20 items and page 3 arrives first,
                        // indices 20 to 39 become null and the first sale lands at 40.
                        while (data.size() <= addToPointer) {
                            data.add(null);
                        }
                        // set() overwrites whatever is already at that index, so loading the same
                        // page again replaces its rows instead of duplicating them.
                        data.set(addToPointer++, result.sales.get(i));
                    }
                    
                    // The list stays empty only when no page has written anything yet, such as a
                    // first page that returns no sales; then the user sees a dialog.
                    if(data!=null&&data.size()==0){
    					AlertDialog.Builder builder = new AlertDialog.Builder(
								Sales.this);
						builder.setMessage("No Sales Found.")
								.setPositiveButton("OK", null);

						AlertDialog alert = builder.create();

						alert.show();
    				}
                    Log.i("data_size", " "+data.size());

                    // The adapter's list was changed directly, so the view must be told to redraw.
                    adapter.notifyDataSetChanged();
                } else {
                    // Without an adapter nothing is merged; the base class's initListView takes
                    // over instead.
                    initListView();
                }
            } else {
                // A failed response gets a server message when a network is available; the
                // settings arrow is shown only when offline, matching the click handler set in
                // findViews.
                if (isConnectInternet()) {
                    getListView().setVisibility(View.GONE);
                    noNetworkConnection.setVisibility(View.VISIBLE);
                    noNetworkPrompt.setVisibility(View.VISIBLE);
                    noNetworkPrompt.setText("Server cannot be reached. Please try again later.");
                    noNetworkJump.setVisibility(View.GONE);
                } else {
                    getListView().setVisibility(View.GONE);
                    noNetworkConnection.setVisibility(View.VISIBLE);
                    noNetworkPrompt.setVisibility(View.VISIBLE);
                    noNetworkPrompt.setText("No internet access. Please try again when internet restores.");
                    noNetworkJump.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // A null result is shown the same way as a failed one, with an extra toast.
            if (isConnectInternet()) {
                getListView().setVisibility(View.GONE);
                noNetworkConnection.setVisibility(View.VISIBLE);
                noNetworkPrompt.setVisibility(View.VISIBLE);
                noNetworkPrompt.setText("Server cannot be reached. Please try again later.");
                noNetworkJump.setVisibility(View.GONE);
            } else {
                getListView().setVisibility(View.GONE);
                noNetworkConnection.setVisibility(View.VISIBLE);
                noNetworkPrompt.setVisibility(View.VISIBLE);
                noNetworkPrompt.setText("No internet access. Please try again when internet restores.");
                noNetworkJump.setVisibility(View.VISIBLE);
            }

            Tools.messageToast(this, "DEBUG: result is null");
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * One task is made per page; mResult carries the response from doInBackground, which runs on a
     * worker thread, to onPostExecute, which runs on the UI thread.
     */
    class LoadSalePageTask extends AsyncTask<Void, Void, Void> {
        public int mPageIndexOneBased;
        public ConnectionManager.SalesResult mResult;

        @Override
        protected Void doInBackground(Void... urls) {
            mResult = requestPage(mPageIndexOneBased);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            receivePage(mResult, mPageIndexOneBased);
        }
    }

    @Override
    protected void findViews() {
        noNetworkPrompt = (TextView) findViewById(R.id.noNetworkPrompt);
        noNetworkJump = (ImageView) findViewById(R.id.noNetworkJump);
        noNetworkConnection = findViewById(R.id.noNetworkConnection);
        // Tapping the error panel opens wireless settings only while offline; when a network is
        // available the tap does nothing.
        noNetworkConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!isConnectInternet()) {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns true only when an active network exists and reports itself available; with no active
     * network the result is false.
     */
    public boolean isConnectInternet() {
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        boolean netSataus = false;
        if (networkInfo != null) {
            netSataus = networkInfo.isAvailable();
        }

        return netSataus;
    }
}
