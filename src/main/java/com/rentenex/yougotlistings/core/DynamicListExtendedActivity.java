/*
 * Abstract base for paged lists of extended data objects, loading PAGE_SIZE rows per page through
 * a subclass-supplied AsyncTask into an adapter that must be an ExtendedDynamicListAdapter. Page 0
 * is requested on create; scrolling within 5 rows of the end requests the next page once
 * setFullListSize has given the total, and ExtendedLoading rows mark pages already in flight.
 * Unlike the plain variant, onResume does not reload, there is no selector mode, and a tap always
 * opens details. onCreate also fetches the SettingsManager instance before the list is set up.
 */
package com.rentenex.yougotlistings.core;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentenex.yougotlistings.adapters.ExtendedDynamicListAdapter;
import com.rentenex.yougotlistings.data.ExtendedDataObject;
import com.rentenex.yougotlistings.data.ExtendedLoading;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.view.CustomHeadView;

public abstract class DynamicListExtendedActivity extends CoreActivity implements AbsListView.OnScrollListener{
	
	protected View noNetworkConnection;
	protected ImageView noNetworkJump;
	protected TextView noNetworkPrompt;
	
	protected ExtendedDataObject mSelectedObject;
	
	protected final int PAGE_SIZE = 20;
	private final int LOAD_NEW_ITEMS_WHEN_X_LEFT = 5;
	
	private Integer mFullListSize;
	
	protected CustomHeadView mCustomHeadView;
	protected SettingsManager mSettingsManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(getMyContentView());
		
		findViews();
		
		// Fetched before initListView and setHeadView so subclass setup code can use it.
		mSettingsManager = SettingsManager.getInstance(this);
		
		initListView();
		// The total size is still unknown here, so the adapter marks a single loading row.
		downloadPage(0);
		
		setHeadView();
	}
	
	@Override
    protected void onResume (){
		
		super.onResume();
	}
	
	protected void initListView(){
		
		ListAdapter adapter = getDataAdapter();
		
		getListView().setAdapter(adapter);
		getListView().setOnScrollListener(this);
		getListView().setClickable(true);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Set first because subclasses may return this field from getSelectedObject.
				mSelectedObject = getObjectAtPos(parent, position);
				
				openDetails(getSelectedObject());
			}
		});
	}
	
	private void downloadPage(int pageIndexZeroBased) {
		
		int from = pageIndexZeroBased * PAGE_SIZE;
		// Skips the page when its first row is already an ExtendedLoading placeholder.
		boolean pageAlreadyLoading = getListView().getCount() > from && getListView().getItemAtPosition(from) instanceof ExtendedLoading;
		if (!pageAlreadyLoading) {
			
			//get via adapter
			ExtendedDynamicListAdapter adapter = (ExtendedDynamicListAdapter)getListView().getAdapter();
			// Before the total is set only one row is marked; afterwards the range ends at
			// min(from + 20, total), e.g. rows 20 to 40 for page 1 of 60.
			adapter.setLoading(from,mFullListSize==null?from + 1:Math.min(from + PAGE_SIZE, mFullListSize.intValue()));
			
			//start async task
			int pageIndexOneBased = pageIndexZeroBased + 1;
			AsyncTask<Void, Void, Void> task = getAsyncTask(pageIndexOneBased);
			task.execute();
			
		}
	}
	
	protected ExtendedDataObject getObjectAtPos(AdapterView<?> parent, int position){
		
		ExtendedDataObject obj = null;
		
		Object item = parent.getAdapter().getItem(position);
		
		if (item instanceof ExtendedDataObject) {
			obj = (ExtendedDataObject) item;
		}
		else if (item instanceof ExtendedLoading) {
			// A loading placeholder still carries its earlier object, so taps on it select that
			// object.
			obj = ((ExtendedLoading) item).mPreviousObject;
		}
		
		return obj;
	}
	
	protected void reloadAll(){
		
		// Row count rounded up to whole pages, e.g. 41 rows give 3 pages.
		int numPages = getListView().getCount() / PAGE_SIZE;
		if (getListView().getCount() % PAGE_SIZE != 0) {
			numPages++;
		}
		
		for(int i=0; i<numPages;i++){
			
			downloadPage(0);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Rows below the visible window; fewer than 5, with the total known and not yet reached,
		// trigger the next page.
		int numLeftToDownload = totalItemCount - (firstVisibleItem + visibleItemCount);
		if (numLeftToDownload < LOAD_NEW_ITEMS_WHEN_X_LEFT && mFullListSize != null && totalItemCount < mFullListSize) {
			//load next page
			downloadOneMorePage();
		}	
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	private void downloadOneMorePage() {
		
		// With 20 rows loaded this gives page index 1, starting at row 20.
		int numPages = (getListView().getCount()) / PAGE_SIZE;
		downloadPage(numPages);
	}
	
	/**
	 * Scroll loading stays off until this is called, because onScroll requires a non-null total.
	 */
	protected void setFullListSize(int mLeads) {
		
		mFullListSize = mLeads;
		ExtendedDynamicListAdapter adapter = (ExtendedDynamicListAdapter)getListView().getAdapter();
		if (adapter != null) {
			adapter.setSizeMax(mFullListSize);
		}
	}
	
	protected abstract void findViews();
	
	protected abstract int getMyContentView();
	
	protected abstract ListView getListView();
	
	protected abstract ListAdapter getDataAdapter();
	
	protected abstract void setHeadView();
	
	protected abstract AsyncTask<Void,Void,Void> getAsyncTask(int pageIndex);
		
	protected abstract void openDetails(ExtendedDataObject obj);
	
	protected abstract ExtendedDataObject getSelectedObject();
}
