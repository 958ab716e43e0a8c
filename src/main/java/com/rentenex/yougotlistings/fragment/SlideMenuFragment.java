/*
 * Builds the slide-out navigation menu: it inflates the menu layout, appends the item layouts to
 * the content area, and sizes the header, content and logout bands from the default display. It
 * then wires each item so that a tap opens a new content fragment in the hosting Dashboard. Items
 * are shown or hidden from the account and user flags held by SettingsManager. Logout sends a
 * broadcast with BORADCAST_ACTION_LOGOUT_CLICK and then finishes the activity.
 */
package com.rentenex.yougotlistings.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.rentenex.yougotlistings.Dashboard;
import com.rentenex.yougotlistings.Login;
import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.manager.SettingsManager;

public class SlideMenuFragment extends Fragment {
	private SettingsManager mSettingsManager;
	
	public static final String BORADCAST_ACTION_LOGOUT_CLICK = "com.rentenex.yougotlistings.logout.click";
	public View mConversations;
	public View mLeads;
	public View mRentals;
	public View mSales;
	public View mLandlord;
	public View mSettings;
	public   LinearLayout mLogout;
	public    LinearLayout mDashboard;
	public  LinearLayout mDashboardContent;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The later casts to LinearLayout.LayoutParams need the parents of mDashboard,
		// mDashboardContent and mLogout to be LinearLayouts; inflating with a null root only drops
		// the params of the layout's own root.
		View v = inflater.inflate(R.layout.slidemenu_layout, null);
		mSettingsManager  = SettingsManager.getInstance(getActivity());
		
		mDashboard=(LinearLayout) v.findViewById(R.id.dashboardView);
		mDashboardContent=(LinearLayout) v.findViewById(R.id.dashboardContent);
		
		// The items must be attached here, before the lookups below, because findViewById can only
		// reach views from the appended layouts once they are in the tree; a null lookup would
		// make setViewListeners throw.
		dynamicAddMenuItem(inflater,mDashboardContent) ;
		
		mConversations = v.findViewById(R.id.dashboardConvs);
		mLeads = v.findViewById(R.id.dashboardLeads);
		mRentals = v.findViewById(R.id.dashboardRentals);
		mSales = v.findViewById(R.id.dashboardSales);
		mLandlord = v.findViewById(R.id.dashboardLandlord);
		mSettings = v.findViewById(R.id.dashboardSettings);
		mLogout = (LinearLayout) v.findViewById(R.id.dashboardLogout);
        
		WindowManager winManager=(WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = winManager.getDefaultDisplay();
		
		Rect rect = new Rect();
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		
		int statusBarHeight = rect.top;
		Log.i("statusBarHeight", "" + getStatusHeight(getActivity()));
		Log.i("display.getHeight", "" + display.getHeight());
		
		LinearLayout.LayoutParams paramsDashboard=(LinearLayout.LayoutParams) mDashboard.getLayoutParams();
		// The header takes 75% of the display width and 10% of its height, so a 1080x1920 display
		// gives 810x192 px.
		paramsDashboard.width =(int) (winManager.getDefaultDisplay().getWidth()*.75);
		paramsDashboard.height=(int) (display.getHeight()*0.1);
		mDashboard.setLayoutParams(paramsDashboard);
		
		Log.i("display.getHeight", "" + paramsDashboard.height);
		
		LinearLayout.LayoutParams paramsDashboardContent=(LinearLayout.LayoutParams) mDashboardContent.getLayoutParams();
		paramsDashboardContent.width =(int) (display.getWidth()*.75);
		// The content band gets whatever the 10% header and 10% logout bands leave, less 25dp. The
		// cast happens before doubling, so at 1920 px and density 3 the result is 1920 - 192*2 -
		// 75 = 1461 px.
		paramsDashboardContent.height = (display.getHeight()-(int) (display.getHeight()*0.1)*2-(SlideMenuFragment.dip2px(getActivity(),25)));
		mDashboardContent.setLayoutParams(paramsDashboardContent);
		
		Log.i("display.getHeight", "" + paramsDashboardContent.height);
		
		LinearLayout.LayoutParams paramsLogout=(LinearLayout.LayoutParams) mLogout.getLayoutParams();
		paramsLogout.width =(int) (display.getWidth()*.75);
		// The logout band uses the same 10% height as the header, which is the figure the content
		// height subtracts twice.
		paramsLogout.height=(int) (display.getHeight()*0.1);
		mLogout.setLayoutParams(paramsLogout);
		Log.i("display.getHeight", "" + paramsLogout.height);
       
		// The listeners and the visibility rules need all the views looked up above, so this call
		// has to come last.
		setViewListeners();
		
		return v;
	}
	
	/**
	 * Appends the item layouts in a fixed order: rentals, leads, landlord, sales, settings. Each
	 * is inflated with attachToRoot false, so it gets the parent's layout params but is added
	 * explicitly. A null parent adds nothing.
	 */
	private void dynamicAddMenuItem(LayoutInflater inflaterView, ViewGroup parent) {
		 
		 if (parent != null) {
	         View leads = inflaterView.inflate(R.layout.slidemenu_leads, parent, false);
	         View rentals = inflaterView.inflate(R.layout.slidemenu_rentals, parent, false);
	         
	         parent.addView(rentals);
	         parent.addView(leads);
	         
	         View child = inflaterView.inflate(R.layout.slidemenu_landlord, parent, false);
	         parent.addView(child);

	         child = inflaterView.inflate(R.layout.slidemenu_sales, parent, false);
	         parent.addView(child);

	         child = inflaterView.inflate(R.layout.slidemenu_settings, parent, false);
	         parent.addView(child);
	      }
	}
	   
	   /**
	    * Each menu view builds a fresh fragment on every tap and hands it to switchFragment. After
	    * wiring, the method sets item visibility from SettingsManager, so getUserAccount() and
	    * getUser() must return non-null objects here.
	    */
	   private void setViewListeners() {
	   
		mDashboard.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Fragment newContent = new DashboardFragment();
					if (newContent != null)
						switchFragment(newContent);
					
				}
			});
		
		mConversations.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Fragment newContent = new ConversationsFragment();
				if (newContent != null)
					switchFragment(newContent);
			}
		});
		
		mLeads.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Fragment newContent = new SearchLeadsFragment();
				if (newContent != null)
					switchFragment(newContent);
			}
		});

		mRentals.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Fragment newContent = new RentalsFragment();
				if (newContent != null)
					switchFragment(newContent);
				
			}
		});
		
		mSales.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Fragment newContent = new SalesFragment();
				if (newContent != null)
					switchFragment(newContent);
				
			}
		});

		mLandlord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Fragment newContent = new LandlordFragment();
				if (newContent != null)
					switchFragment(newContent);
				
			}
		});
		
		mSettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Fragment newContent = new SettingsFragment();
				if (newContent != null)
					switchFragment(newContent);
			}
		});
		
		

		
		
		// The broadcast is sent before finish(), while getActivity() still returns the host. Any
		// receiver registered for this action gets the logout.
		mLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(BORADCAST_ACTION_LOGOUT_CLICK);
				getActivity().sendBroadcast(intent);
				getActivity().finish();
				
			}
		});
		
		// When isManageUsers is false, a null or empty rentalSourceMap redirects to Login with
		// FLAG_ACTIVITY_CLEAR_TOP. Otherwise conversations appear only when the map has a value
		// under key "S". Users who manage users always see conversations.
		if(!mSettingsManager.getUserAccount().isManageUsers){
			if (ApplicationYgl.rentalSourceMap==null){
				Intent intent = new Intent(getActivity(), Login.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
			}else if (ApplicationYgl.rentalSourceMap.size()==0){
				Intent intent = new Intent(getActivity(), Login.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);	
				
			}else{
				if (ApplicationYgl.rentalSourceMap.get("S")==null){
					mConversations.setVisibility(View.GONE);
				}else{
					mConversations.setVisibility(View.VISIBLE);
				}	
			}			
		}else{
			mConversations.setVisibility(View.VISIBLE);
		}
		
		
		
		// Leads are hidden only for share-all users who are not premium.
		if(mSettingsManager.getUser().isShareAll && !mSettingsManager.getUser().isPremium){
			mLeads.setVisibility(View.GONE);
		}else{
			mLeads.setVisibility(View.VISIBLE);
		}
		
		// Sales are shown only when the account has a non-null mlsId.
		if(mSettingsManager.getUserAccount().mlsId==null){
			mSales.setVisibility(View.GONE);
		}else{
			mSales.setVisibility(View.VISIBLE);
		}
		
		// Share-all users never see landlords, and the leads rule above is applied again for them.
		// For other users, landlord visibility follows canSearchFullLandlords.
		if(mSettingsManager.getUser().isShareAll){		
			mLandlord.setVisibility(View.GONE);
			if(!mSettingsManager.getUser().isPremium)
				mLeads.setVisibility(View.GONE);
		}else{
			if(mSettingsManager.getUser().canSearchFullLandlords)
				mLandlord.setVisibility(View.VISIBLE);
			else
				mLandlord.setVisibility(View.GONE);
		}
		
	}
	
		
		@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * Returns without action when the fragment is detached. Only a Dashboard host swaps content;
	 * any other host ignores the tap. The visible-frame measurement feeds only the log line.
	 */
	private void switchFragment(Fragment fragment) {
		if (getActivity() == null)
			return;
		
		Rect rect = new Rect();
		
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		Log.i("statusBarHeight", "" + SlideMenuFragment.px2dip(getActivity(),statusBarHeight));
		
		
		if (getActivity() instanceof Dashboard) {
			Dashboard dashboard = (Dashboard) getActivity();
			dashboard.switchContent(fragment);
		}
	}
	

	/**
	 * Returns the "statusHeight" int from the activity's preferences, or 0 when the key is absent.
	 */
	public  int getStatusHeight(Context context) {

		int statusHeight = 0;
		SharedPreferences prf = getPushPreferences(context);
		statusHeight = prf.getInt("statusHeight", 0);

		return statusHeight;
	}
	
	/**
	 * The preference file name comes from getActivity().getLocalClassName(), not from the context
	 * argument, so the fragment must be attached for this to work.
	 */
	public SharedPreferences getPushPreferences(Context context) {
		SharedPreferences prf = context.getSharedPreferences(
				getActivity().getLocalClassName(), Context.MODE_PRIVATE);
		return prf;
	}
	
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel. For example, 25dp at density 1.5
	 * gives 37.5 + 0.5 = 38 px.
	 */
	public static int dip2px(Context context, float dpValue) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (dpValue * scale + 0.5f);  
	} 
	
	/**
	 * Inverse of dip2px with the same rounding: 75 px at density 3 gives 25 + 0.5, which truncates
	 * to 25dp.
	 */
	public static int px2dip(Context context, float pxValue) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (pxValue / scale + 0.5f);  
	}
	
	

}
