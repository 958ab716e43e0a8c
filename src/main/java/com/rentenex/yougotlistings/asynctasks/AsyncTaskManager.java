package com.rentenex.yougotlistings.asynctasks;

import android.content.Context;

import com.rentenex.yougotlistings.data.Rental;
import com.rentenex.yougotlistings.tools.Tools;

/**
 * Starts DeleteRentalTask and reports its outcome.
 */
public class AsyncTaskManager {

	public interface OnDoneListener {
		void onDone(boolean result);
	}

	/**
	 * Deletes the rental on the server; listener hears the result on the UI thread.
	 */
	public static void deleteRental(Rental rental, Context context, OnDoneListener listener) {
		DeleteRentalTask task = new DeleteRentalTask();
		task.id = rental.id;
		task.listener = listener;
		task.execute();
	}

	/**
	 * A toast, because the caller finishes right after a successful delete.
	 */
	public static void deleteRentalMessageBox(Context context, boolean result) {
		Tools.messageToast(context, result ? "Rental deleted." : "The rental could not be deleted.");
	}
}
