/*
 * Deletes the lead with the given int id on a background thread through the shared
 * ConnectionManager, then passes the boolean result to the listener on the UI thread. Assign id
 * and listener before calling execute().
 */
package com.rentenex.yougotlistings.asynctasks;

import android.os.AsyncTask;

import com.rentenex.yougotlistings.manager.ConnectionManager;

public class DeleteLeadTask extends AsyncTask<Void, Void, Void> {

	private boolean mDeleted;
	
	public AsyncTaskManager.OnDoneListener listener;
	public int id;
	
	@Override
	protected Void doInBackground(Void... params)
	{
		mDeleted = ConnectionManager.getInstance(null).deleteLead(id);
		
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
