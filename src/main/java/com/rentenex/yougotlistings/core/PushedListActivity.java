/*
 * Abstract base for lists built on CustomListView whose data the subclass fetches itself. onCreate
 * sets the layout, gets SettingsManager, then calls initListView, getPushedData, findViews and
 * setHeadView in that order, so data fetching starts before views are found. On each resume it
 * refetches when the application-wide ApplicationYgl.isChangeAccount flag is set, clears the flag,
 * and then calls isRefresh. The class also keeps counters, dates and refresh flags for subclasses
 * and offers a network availability check.
 */
package com.rentenex.yougotlistings.core;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.CustomListView;

import java.util.Date;

abstract public class PushedListActivity extends CoreActivity implements
		CustomListView.CustomListViewListener {

	protected static final int NUM_OF_FEED = 20;

	protected int count;

	protected int lastItem;
	protected int firstItem;


	protected Date loadingDate;
	protected Date curDate;
	protected String loadingTime;


	protected boolean readyToRefresh = false;
	protected boolean readyToLoading = false;
	protected boolean readyToRefreshByTouch = false;

	protected boolean noLoadMoreData = false;

	protected CustomHeadView mCustomHeadView;
	protected Handler mHandler;
	
	protected SettingsManager mSettingsManager;


	protected boolean isRefresh;
	protected boolean isRefreshing = false;
	protected boolean isChangeAccount = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(getMyContentView());
		
		// Set before the subclass hooks run so initListView and getPushedData can already use it.
		mSettingsManager = SettingsManager.getInstance(this);
		initListView();
		getPushedData();
		findViews();
		setHeadView();
		
		isRefresh = false;
	}
	
	
	@Override
    protected void onResume (){
		
		super.onResume();
		
		// The flag is static and shared across the application; clearing it after the refetch
		// stops later resumes from fetching again.
		if(ApplicationYgl.isChangeAccount) {
			
			getPushedData();
			ApplicationYgl.isChangeAccount = false;
		}
		
		// Runs on every resume, after any account-change refetch.
		isRefresh();
	}
	
	@Override
    protected void onPause (){
		
		super.onPause();
	}
	
	private void measureView(View child) {
		
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// Views not yet attached have no layout params, so full width and wrapped height are
		// assumed.
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is measured exactly; WRAP_CONTENT, FILL_PARENT or zero heights
		// are measured unconstrained so the view reports its natural height.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	public boolean checkConnection(){
		
		ConnectivityManager conectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        // Returns null when no network is active, which is reported as no connection.
        NetworkInfo mobile = conectivityManager.getActiveNetworkInfo();
        
        if (mobile!=null){
            // True only when an active network exists and reports itself available.
            return mobile.isAvailable();
        }
        
        return false;
	}

	protected abstract int getMyContentView();
	
	protected abstract void initListView();
	
	protected abstract void findViews();
	
	protected abstract void setHeadView();

	protected abstract int getCount();

	protected abstract void getPushedData();
	
	protected abstract CustomListView getListView();

	protected abstract void downloadMoreFeeds();

	protected abstract void reloadFeeds();
	
	protected abstract void isRefresh();

}
