/*
 * Deletes the landlord with the given string id on a background thread through the shared
 * ConnectionManager, then passes the boolean result to the listener on the UI thread. Set id and
 * listener before execute(), since doInBackground reads id.
 */
package com.rentenex.yougotlistings.asynctasks;

import android.os.AsyncTask;

import com.rentenex.yougotlistings.manager.ConnectionManager;

public class DeleteLandlordTask extends AsyncTask<Void, Void, Void> {

	private boolean mDeleted;
	
	public AsyncTaskManager.OnDoneListener listener;
	public String id;
	
	@Override
	protected Void doInBackground(Void... params)
	{
		mDeleted = ConnectionManager.getInstance(null).deleteLandlord(id);
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		if (listener != null) {
			listener.onDone(mDeleted);
		}
	}

}
