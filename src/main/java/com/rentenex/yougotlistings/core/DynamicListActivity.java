/*
 * Abstract base for lists filled page by page, PAGE_SIZE rows at a time. Subclasses supply the
 * layout, the list view, an adapter that must be a DynamicListAdapter, and an AsyncTask per page,
 * and report the total size through setFullListSize. The list loads page 0 on create, reloads
 * every shown page on resume, and asks for the next page when scrolling nears the end; Loading
 * rows placed by the adapter mark pages in flight so a page is not requested twice. A tap opens
 * details, or, when started as a selector, returns the row's id and name.
 */
package com.rentenex.yougotlistings.core;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentenex.yougotlistings.adapters.DynamicListAdapter;
import com.rentenex.yougotlistings.data.DataObject;
import com.rentenex.yougotlistings.data.Loading;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.view.CustomHeadView;

abstract public class DynamicListActivity extends CoreActivity implements AbsListView.OnScrollListener{
	
	public static final String EXTRA_BOOLEAN_RUN_AS_SELECTOR = "EXTRA_BOOLEAN_RUN_AS_SELECTOR";
	public static final String EXTRA_STRING_SELECTED_ID = "EXTRA_STRING_SELECTED_ID";
	public static final String EXTRA_STRING_SELECTED_NAME = "EXTRA_STRING_SELECTED_NAME";
	
	protected View noNetworkConnection;
	protected ImageView noNetworkJump;
	protected TextView noNetworkPrompt;
	
	protected DataObject mSelectedObject;
	
	protected final int PAGE_SIZE = 20;
	private final int LOAD_NEW_ITEMS_WHEN_X_LEFT = 5;
	
	private Integer mFullListSize;
	
	protected CustomHeadView mCustomHeadView;
	protected SettingsManager mSettingsManager;
	
	protected boolean mRunnedAsSelector;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(getMyContentView());
		
		findViews();
		
		initListView();
		// The first page is requested before the total size is known, so only one loading row is
		// placed.
		downloadPage(0);
		
		setHeadView();
		
		// Read after the list is set up; it is only consulted later, when a row is tapped.
		mRunnedAsSelector = getIntent().getBooleanExtra(DynamicListActivity.EXTRA_BOOLEAN_RUN_AS_SELECTOR, false);
	}
	
	@Override
    protected void onResume (){
		
		super.onResume();
		
		// Runs right after onCreate too; the Loading check in downloadPage keeps page 0 from being
		// requested a second time while it is still loading.
		reloadAll();
	}
	
	protected void reloadAll(){
		
		// Rounds the row count up to whole pages: 45 rows give 45 / 20 = 2 with remainder 5, so 3
		// pages (0 to 2) are requested again.
		int numPages = getListView().getCount() / PAGE_SIZE;
		if (getListView().getCount() % PAGE_SIZE != 0) {
			numPages++;
		}
		
		for(int i=0; i<numPages;i++){
			
			downloadPage(i);
		}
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
				
				// Stored before getSelectedObject is called, so subclasses can return this field
				// from it.
				mSelectedObject = getObjectAtPos(parent, position);
				
				//if it is run as selector
				if(mRunnedAsSelector){
					returnSelection(getSelectedObject());
				}else{
					openDetails(getSelectedObject());
				}
			}
		});
	}
	
	private void downloadPage(int pageIndexZeroBased) {
		
		int from = pageIndexZeroBased * PAGE_SIZE;
		// A page counts as in flight when its first row exists and is a Loading placeholder; such
		// pages are skipped.
		boolean pageAlreadyLoading = getListView().getCount() > from && getListView().getItemAtPosition(from) instanceof Loading;
		if (!pageAlreadyLoading) {
			
			//get via adapter
			DynamicListAdapter adapter = (DynamicListAdapter)getListView().getAdapter();
			// Until the total is known only row from is marked loading; afterwards the range is
			// clipped to the total, e.g. total 45 and page 2 give rows 40 to min(60, 45) = 45.
			adapter.setLoading(from,mFullListSize==null?from + 1:Math.min(from + PAGE_SIZE, mFullListSize.intValue()));
			
			//start async task
			int pageIndexOneBased = pageIndexZeroBased + 1;
			AsyncTask<Void, Void, Void> task = getAsyncTask(pageIndexOneBased);
			task.execute();
			
		}
	}
	
	
	/**
	 * Also enables scroll loading, since onScroll does nothing while the total is null; the
	 * adapter is updated only if one is already set.
	 */
	protected void setFullListSize(int mLeads) {
		
		mFullListSize = mLeads;
		DynamicListAdapter adapter = (DynamicListAdapter)getListView().getAdapter();
		if (adapter != null) {
			adapter.setSizeMax(mFullListSize);
		}
	}
	
	protected DataObject getObjectAtPos(AdapterView<?> parent, int position){
		
		DataObject obj = null;
		
		Object item = parent.getAdapter().getItem(position);
		
		if (item instanceof DataObject) {
			obj = (DataObject) item;
		}
		else if (item instanceof Loading) {
			// A loading row keeps the object it replaced, so tapping a row that is being refreshed
			// still selects that object.
			obj = ((Loading) item).mPreviousObject;
		}
		
		return obj;
	}
	
	private void returnSelection(DataObject selected){
		
		// Null means the tapped row held neither a data object nor a loading placeholder; the tap
		// is then ignored and the activity stays open.
		if(selected!=null){
			
			Intent i = new Intent();
			
			//put the result
			i.putExtra(DynamicListActivity.EXTRA_STRING_SELECTED_ID, selected.getId());
			i.putExtra(DynamicListActivity.EXTRA_STRING_SELECTED_NAME, selected.getName());
			
			//set the result
			setResult(RESULT_OK, i);
			
			//finish the activity
			finish();
		}
	}
	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Example: 40 rows, first visible 30, 8 visible gives 2 left, below 5, so with a total of
		// 45 the next page is requested.
		int numLeftToDownload = totalItemCount - (firstVisibleItem + visibleItemCount);
		if (numLeftToDownload < LOAD_NEW_ITEMS_WHEN_X_LEFT && mFullListSize != null && totalItemCount < mFullListSize) {
			//load next page
			downloadOneMorePage();
		}	
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	private void downloadOneMorePage() {
		
		// With 40 rows this yields page 2, the page starting at row 40.
		int numPages = (getListView().getCount()) / PAGE_SIZE;
		downloadPage(numPages);
	}
	
	protected abstract void findViews();
	
	protected abstract int getMyContentView();
	
	protected abstract ListView getListView();
	
	protected abstract ListAdapter getDataAdapter();
	
	protected abstract void setHeadView();
	
	/**
	 * Receives the one-based page number computed in downloadPage.
	 */
	protected abstract AsyncTask<Void,Void,Void> getAsyncTask(int pageIndex);
		
	protected abstract void openDetails(DataObject obj);
	
	protected abstract DataObject getSelectedObject();
}
