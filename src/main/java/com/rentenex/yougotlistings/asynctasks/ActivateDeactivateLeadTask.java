/*
 * Runs a lead deletion on a background thread when status is false, calling deleteLead on the
 * shared ConnectionManager, then hands the boolean outcome to the listener on the UI thread; with
 * status true no call is made and false is reported.
 */
package com.rentenex.yougotlistings.asynctasks;

import android.os.AsyncTask;

import com.rentenex.yougotlistings.manager.ConnectionManager;

public class ActivateDeactivateLeadTask extends AsyncTask<Void, Void, Void> {

	private boolean mDone;
	
	public AsyncTaskManager.OnDoneListener listener;
	public int id;
	public boolean status;
	
	@Override
	protected Void doInBackground(Void... params) {
		
		if(!status){
			
			mDone = ConnectionManager.getInstance(null).deleteLead(id);
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		
		if (listener != null) {
			
			listener.onDone(mDone);
		}
	}

}
