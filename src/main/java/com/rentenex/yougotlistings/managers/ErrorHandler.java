/*
 * Turns numeric error codes, API call results and raw strings into messages for the user. Each
 * message is shown either as a toast through the application or as a message box on the activity
 * most recently registered with setActivity. A single shared instance holds that activity, so
 * screens must register and remove themselves for dialogs to appear.
 */
package com.rentenex.yougotlistings.managers;

import android.app.Activity;

import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.tools.Tools;

import org.richfaces.json.JSONArray;

public class ErrorHandler {
	 

	private static final int DIALOG = 1;
	private static final int TOAST = 2;
	
	public static final int NO_CONNECTION = 1;
	private static final String NO_CONNECTION_TEXT = "No connection";
	
	public static final int HTTP_RESPONCE_EXCEPTION = 2;
	private static final String HTTP_RESPONCE_EXCEPTION_TEXT = "Server problem. Please, try later";
	
	public static final int UNKNOWN_ERROR = 3;
	private static final String UNKNOWN_ERROR_TEXT = "Unknown error";
	
	private Activity mActivity;
	private static ErrorHandler mInstance;
	private static final int HTTP_CODE_USER_INPUT_ERROR = 405;
	

	/**
	 * Creates the one shared instance lazily; the second null check inside the lock stops two
	 * threads from each creating one.
	 */
	public static ErrorHandler getInstance() {
		if (mInstance == null)
		{
			synchronized (ErrorHandler.class) {
				if (mInstance==null){
					mInstance = new ErrorHandler();
				}
			}
		}
		return mInstance;         
	}
	
	
	public void setActivity(Activity activity){
		mActivity = activity;
	} 
	
	/**
	 * Clears the field only when the caller is still the registered activity, so a closing screen
	 * cannot unregister one that registered after it.
	 */
	public void removeActivity(Activity activity){
		if (mActivity == activity) mActivity = null;
	} 
	 
	/**
	 * Codes other than the three public constants are ignored.
	 */
	public void handleError(int error){
		
		switch (error) {
			case NO_CONNECTION :
				showError(NO_CONNECTION_TEXT, TOAST);
				break;
			case HTTP_RESPONCE_EXCEPTION :
				showError(HTTP_RESPONCE_EXCEPTION_TEXT, TOAST);
				break;
			case UNKNOWN_ERROR :
				showError(UNKNOWN_ERROR_TEXT, DIALOG);
				break;
		}
	}
	
	public void handleError(ConnectionManager.ApiCallResult error){
		final String userText = getUserFriendlyMessage(error);
		showError(userText, DIALOG);
		
	}
	
	
	public void handleError(String msg){
		showError(msg, DIALOG);		
	}
	
	
	/**
	 * Null messages are dropped. Dialogs are skipped when no activity is registered, while toasts
	 * need none. The activity is copied to a local before posting, so a later removeActivity
	 * cannot change which screen the queued runnable uses.
	 */
	private void showError(String msg, int showMethod){
		if (msg != null){
			final String _msg = msg;
			final Activity activity = mActivity;
			if (showMethod == DIALOG && activity != null){
				activity.runOnUiThread(new Runnable() {
					
					public void run() {
						Tools.messageBox(activity, _msg);
					}
				});
			}
			if (showMethod == TOAST){
				ApplicationYgl.messageToast(msg);
			}
		}
	}
	
	
	
	
	/**
	 * Example: status 500 with errors [{"message":"a"},{"message":"b"}] gives "HTTP Status Code:
	 * 500\nServer Error: a\nb\n". A 405 whose JSON lacks "message" throws before the response is
	 * replaced, so the result keeps the status line and has the raw JSON appended.
	 */
	private String getUserFriendlyMessage(ConnectionManager.ApiCallResult apiCallResult) {
	    String response = "";

	        response += "HTTP Status Code: " + apiCallResult.httpStatusCode + "\n";

	        try {
	            String message;
	            if (apiCallResult.httpStatusCode == HTTP_CODE_USER_INPUT_ERROR) {
	                message = apiCallResult.json.getString("message");
	                // user input errors are shown without the status code
	                response = message;
	            } else {
	                String serverText = "Server Error: ";
	                JSONArray errors = apiCallResult.json.getJSONArray("errors");
	                for (int i = 0; i < errors.length(); i++) {
	                    message = errors.getJSONObject(i).getString("message");
	                    serverText += message + "\n";
	                }
	                response += serverText;
	            }
	        } catch (Exception e) {
	            response += "Cannot parse error message, returned JSON is:\n";
	            response += apiCallResult.json.toString();
	    }
	    return response;
	}

}
