/*
 * Base activity that registers itself with the ErrorHandler singleton on every resume and removes
 * itself on every pause, so the handler refers to an activity only while that activity is resumed.
 */
package com.rentenex.yougotlistings.core;

import android.app.Activity;

import com.rentenex.yougotlistings.manager.ErrorHandler;

public class CoreActivity extends Activity {
	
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
