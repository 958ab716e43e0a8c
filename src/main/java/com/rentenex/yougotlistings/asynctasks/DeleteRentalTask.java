/*
 * Deletes the rental with the given string id on a background thread through the shared
 * ConnectionManager and reports the boolean result to the listener on the UI thread. Assign id and
 * listener before execute().
 */
package com.rentenex.yougotlistings.asynctasks;

import android.os.AsyncTask;

import com.rentenex.yougotlistings.manager.ConnectionManager;

public class DeleteRentalTask extends AsyncTask<Void, Void, Void> {

	private boolean mDeleted;
	
	public AsyncTaskManager.OnDoneListener listener;
	public String id;
	
	@Override
	protected Void doInBackground(Void... params)
	{
		mDeleted = ConnectionManager.getInstance(null).deleteRental(id);
		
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
