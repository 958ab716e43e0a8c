/*
 * Runs a partner's long operation on a fresh thread and reports completion back on the thread that
 * created this object. start optionally sets up a progress dialog. The worker then calls
 * onOperation and posts an empty message. The handler dismisses the dialog and calls
 * onOperationCompleted unless the partner is destroyed or paused. The operation id, 0 by default,
 * is passed to every partner callback.
 */
package com.rentenex.yougotlistings.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.view.CustomProgressDialog;

public class AsyncOperation {

	public interface AsyncOperationPartner {
		
		/** Execute an operation on a background thread */
	    void onOperation(int operationId);
		/** Called after the thread is done, unless the partner is destroyed or paused */
		void onOperationCompleted(int operationId);
		
		/** return the name of the operation, used to display on the LoadingDialog*/
		String getOperationName(int operationId);
		
		Context getContext();
		boolean isDestroyed();
		boolean isPaused();
	}

	
	/**
	 * Handler() binds to the Looper of the constructing thread, so an AsyncOperation must be
	 * created on a thread with a Looper, normally the UI thread, for completion callbacks to run
	 * there.
	 */
	final Handler mHandlerLoadingComplete = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!mPartner.isDestroyed()) {
				if (mDialogLoading != null) {
					mDialogLoading.dismiss();
					mDialogLoading = null;
				}
				
				if (!mPartner.isPaused())
					mPartner.onOperationCompleted(mOperationId);
			}
		}
	};
	
	private class OperationThread extends Thread {
		
		Handler mHandler;
		
		public OperationThread(Handler h) {
			mHandler = h; 
		}
		
		@Override
		public void run() 
		{
			mPartner.onOperation(mOperationId);
			Message msg = mHandler.obtainMessage();
			mHandler.sendMessage(msg);
		}
	}
	
	AsyncOperationPartner mPartner;
	int mOperationId;
	private CustomProgressDialog mDialogLoading;
	
	public AsyncOperation(AsyncOperationPartner partner) {
		this(partner, 0);
	}
	
	public AsyncOperation(AsyncOperationPartner partner, int operationId) {
		mPartner = partner;
		mOperationId = operationId;
	}
	
	public void start(boolean bShowDialog) {
		// Either branch leaves a dialog in mDialogLoading for the handler to dismiss; a repeated
		// start(true) keeps the dialog that already exists.
		if (bShowDialog) {
			if (mDialogLoading == null) {				
				mDialogLoading = CustomProgressDialog.createDialog(mPartner.getContext());
				mDialogLoading.setMessage(mPartner.getOperationName(mOperationId));
			}
		} else {
			mDialogLoading = new CustomProgressDialog(mPartner.getContext(), R.style.CustomDialog);
		}
		
		OperationThread operationThread = new OperationThread(mHandlerLoadingComplete);
		operationThread.start();
	}

}
