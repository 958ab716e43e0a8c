/*
 * Tab-hosting counterpart of the base activity: it sets itself on the ErrorHandler singleton in
 * onResume and removes itself in onPause, keeping the registration limited to the resumed period.
 */
package com.rentenex.yougotlistings.core;

import android.app.TabActivity;

import com.rentenex.yougotlistings.manager.ErrorHandler;

public class CoreTabActivity extends TabActivity  {
	
	@Override
    protected void onResume (){
		
		super.onResume();
		
		ErrorHandler.getInstance().setActivity(this);
	}
	
	@Override
    protected void onPause (){
		
		super.onPause();
		
		ErrorHandler.getInstance().removeActivity(this);
	}
}
