/*
 * Lists landlords page by page, 20 per page, using the inherited DynamicListActivity machinery.
 * For each 1-based page index passed to getAsyncTask, it returns a LoadLandlordPageTask. That task
 * calls requestPage in the background and hands the result to receivePage on the UI thread.
 * receivePage writes the rows into the adapter's list at the page's offset and updates the total
 * size, or shows the no-network banner on failure. Choosing a landlord opens LandlordDetails with
 * its id.
 */
package com.rentenex.yougotlistings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentenex.yougotlistings.adapters.LandlordsAdapter;
import com.rentenex.yougotlistings.core.DynamicListActivity;
import com.rentenex.yougotlistings.data.DataObject;
import com.rentenex.yougotlistings.data.Landlord;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.tools.Tools;
import com.rentenex.yougotlistings.view.CustomHeadView;

import java.util.ArrayList;
import java.util.List;

import org.richfaces.json.JSONException;

public class Landlords extends DynamicListActivity
{
    @Override
    protected int getMyContentView()
    {
        return R.layout.landlords;
    }

    @Override
    protected ListView getListView()
    {
        return (ListView) findViewById(R.id.mLandlordsListView);
    }

	@Override
	protected AsyncTask<Void, Void, Void> getAsyncTask(int pageIndexOneBased)
	{
		
		LoadLandlordPageTask lrp = new LoadLandlordPageTask();
		// The page index is stored on the task before it runs, since doInBackground takes no
		// arguments.
		lrp.mPageIndexOneBased = pageIndexOneBased;

		return lrp;
	}

    protected ConnectionManager.LandlordsResult requestPage(int pageIndexOneBased)
    {
    	// Three filter modes are chosen from intent extras. Search criteria win when "search" is
    	// true; otherwise an "ids" array becomes a comma-joined id filter; otherwise every
    	// landlord is requested. All three use a page size of 20, which receivePage's offset math
    	// relies on.
    	boolean search = getIntent().getBooleanExtra("search", false);
    	String[] ids = getIntent().getStringArrayExtra("ids");
    	
    	if (search)
    	{
    		String searchName = getIntent().getStringExtra("searchName");
    		String searchPhone = getIntent().getStringExtra("searchPhone");
    		String searchEmail = getIntent().getStringExtra("searchEmail");
    		String searchId = getIntent().getStringExtra("searchId");
    		boolean sourceYgl = getIntent().getBooleanExtra("searchSourceYgl", false);
    		boolean sourceShared = getIntent().getBooleanExtra("searchSourceShared", false);
    		boolean sourceInternal = getIntent().getBooleanExtra("searchSourceInternal", false);

    		return ConnectionManager.getInstance(this).getLandlords(pageIndexOneBased,
    			20,
    			null,
    			searchName,
    			searchPhone,
    			searchEmail,
    			searchId,
    			sourceYgl,
    			sourceShared,
    			sourceInternal);
    	}
    	
    	if (ids != null)
    	{
    		return ConnectionManager.getInstance(this).getLandlords(pageIndexOneBased,
    			20,
    			Tools.uniteStringsSkipNulls(ids, ","),
    			null,
    			null,
    			null,
    			null,
    			false,
    			false,
    			false);
    	}
    	
    	return ConnectionManager.getInstance(this).getLandlords(pageIndexOneBased,
 			20,
 			null,
 			null,
 			null,
 			null,
 			null,
 			false,
 			false,
 			false);
    }

	protected void receivePage(ConnectionManager.LandlordsResult result)
	{
		if (result != null)
		{
			if (result.successful)
			{
				getListView().setVisibility(View.VISIBLE);
				noNetworkConnection.setVisibility(View.GONE);

				// Defaults to page 1 when meta lacks pageIndex or reading the JSON throws, so the
				// rows would then land at the start of the list.
				int pageIndexOneBased = 1;

				try
				{
					if (result.meta != null)
					{
						if (!result.meta.isNull("grandtotal"))
						{
							// The full size of the result set comes from the server's grandtotal
							// and is handed to the base list.
							setFullListSize(result.meta.getInt("grandtotal"));
						}

						if (!result.meta.isNull("pageIndex"))
						{
							pageIndexOneBased = result.meta.getInt("pageIndex");
						}
					}
					else
					{
						Tools.messageToast(this, "DEBUG: meta is null");
					}
				}
				catch (JSONException e)
				{
				}

				if (getListView().getAdapter() != null)
				{
					LandlordsAdapter adapter = (LandlordsAdapter) getListView().getAdapter();
					List<Object> data = adapter.getData();

					// Each page occupies a fixed window of 20 slots: page 3 starts at (3 - 1) * 20
					// = 40. If only 20 rows are loaded, the loop pads indices 20 to 39 with null
					// before setting index 40, so a later page can be stored before earlier ones.
					int addToPointer = (pageIndexOneBased - 1) * 20;

					for (int i = 0; i < result.landlords.size(); i++)
					{
						while (data.size() <= addToPointer)
						{
							data.add(null);
						}

						data.set(addToPointer, result.landlords.get(i));
						addToPointer++;
					}
					
					// An empty list after merging means nothing matched; only then is the "No
					// Landlords Found." dialog shown.
					if(data != null && data.size() == 0)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(Landlords.this);
						builder.setMessage("No Landlords Found.")
							.setPositiveButton("OK", null);
						AlertDialog alert = builder.create();
						alert.show();
					}

					// Notifies the adapter after the in-place edits to its backing list.
					adapter.notifyDataSetChanged();
				}
				else
				{
					// With no adapter attached yet, the inherited initListView is called instead;
					// this result's rows are not merged.
					initListView();
				}
			}
			else
			{
				// Failure and a null result share the same banner logic. When a network is
				// available, the server-unreachable text is shown; when offline, the no-internet
				// text is shown with the settings arrow. The list is hidden either way.
				if(isConnectInternet())
            	{
					getListView().setVisibility(View.GONE);
            		noNetworkConnection.setVisibility(View.VISIBLE);
            		noNetworkPrompt.setVisibility(View.VISIBLE);
            		noNetworkPrompt.setText("Server cannot be reached. Please try again later.");
            		noNetworkJump.setVisibility(View.GONE);
            	}else
            	{
            		getListView().setVisibility(View.GONE);
            		noNetworkConnection.setVisibility(View.VISIBLE);
            		noNetworkPrompt.setVisibility(View.VISIBLE);
            		noNetworkPrompt.setText("No internet access. Please try again when internet restores.");
            		noNetworkJump.setVisibility(View.VISIBLE);
            	}
			}
		}else
		{
			if(isConnectInternet())
        	{
				getListView().setVisibility(View.GONE);
        		noNetworkConnection.setVisibility(View.VISIBLE);
        		noNetworkPrompt.setVisibility(View.VISIBLE);
        		noNetworkPrompt.setText("Server cannot be reached. Please try again later.");
        		noNetworkJump.setVisibility(View.GONE);
        	}else
        	{
        		getListView().setVisibility(View.GONE);
        		noNetworkConnection.setVisibility(View.VISIBLE);
        		noNetworkPrompt.setVisibility(View.VISIBLE);
        		noNetworkPrompt.setText("No internet access. Please try again when internet restores.");
        		noNetworkJump.setVisibility(View.VISIBLE);
        	}
		}
	}

    @Override
    protected DataObject getSelectedObject()
    {
        // mSelectedObject is the inherited selection; the cast requires it to be a Landlord or
        // null.
        return (Landlord) mSelectedObject;
    }

    @Override
    protected void openDetails(DataObject object)
    {
        // Objects that are not Landlord instances, including null placeholder slots, are ignored.
        if (object instanceof Landlord)
        {
            Landlord landlord = (Landlord) object;

            Intent intent = new Intent(this, LandlordDetails.class);
            // LandlordDetails reads this "id" extra to load the record.
            intent.putExtra("id", landlord.id);
            startActivity(intent);
            
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
    protected ListAdapter getDataAdapter()
    {
        // Starts with an empty list that receivePage fills page by page.
        return new LandlordsAdapter(this, new ArrayList<Object>());
    }

    /**
     * A non-static inner class, so doInBackground and onPostExecute can call the activity's
     * requestPage and receivePage; the result passes between them through mResult.
     */
    class LoadLandlordPageTask extends AsyncTask<Void, Void, Void>
    {
        public int mPageIndexOneBased;
        public ConnectionManager.LandlordsResult mResult;

        protected Void doInBackground(Void... urls)
        {
            mResult = requestPage(mPageIndexOneBased);
            return null;
        }

        protected void onPostExecute(Void result)
        {
            receivePage(mResult);
        }
    }

	@Override
	protected void setHeadView()
	{
		 mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
	        
	        mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
	        mCustomHeadView.mBackView.setImageResource(R.drawable.general_back);
	        mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener()
	        {

				public void onClick(View v)
				{
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			});
	        mCustomHeadView.mTitleImageView.setText("Landlords");
		
	}
	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	protected void findViews()
	{
		noNetworkPrompt = (TextView) findViewById(R.id.noNetworkPrompt);
        noNetworkJump = (ImageView)findViewById(R.id.noNetworkJump);
        noNetworkConnection = (View)findViewById(R.id.noNetworkConnection); 
        noNetworkConnection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isConnectInternet() == false)
				{
				Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);   
				startActivity(intent);  
				}
			}
		}); 
	}
	/**
	 * True only when an active network exists and reports itself available.
	 */
	public boolean isConnectInternet(){
		boolean netSataus = false;  
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			netSataus =  networkInfo.isAvailable();
		}
	return netSataus;
	}
}
