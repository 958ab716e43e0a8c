/*
 * Turns numeric error codes, failed API call results and raw strings into messages the user can
 * see. Each message is shown either as a dialog on the currently registered activity or as an
 * application toast. The single shared instance holds that activity: screens register with
 * setActivity and unregister with removeActivity. Dialog messages are dropped while no activity is
 * registered. API results are rendered from their HTTP status code and the JSON body's error
 * entries.
 */
package com.rentenex.yougotlistings.manager;

import android.app.Activity;

import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.tools.Tools;

import org.richfaces.json.JSONArray;

public class ErrorHandler
{
  /**
   * Codes accepted by handleError(int); any other value falls through the switch and shows
   * nothing.
   */
  public static final int NO_CONNECTION = 1;
  public static final int HTTP_RESPONCE_EXCEPTION = 2;
  public static final int UNKNOWN_ERROR = 3;
  
  private static final String NO_CONNECTION_TEXT = "No connection";
  private static final String HTTP_RESPONCE_EXCEPTION_TEXT = "Server problem. Please, try later";
  private static final String UNKNOWN_ERROR_TEXT = "Unknown error";
  /**
   * For this status the body carries one top-level message instead of an errors array.
   */
  private static final int HTTP_CODE_USER_INPUT_ERROR = 405;
  
  /**
   * Display modes passed to showError.
   */
  private static final int DIALOG = 1;
  private static final int TOAST = 2;
  
  private static ErrorHandler mInstance = null;
  private Activity mActivity;
  
  /**
   * Lazily creates the shared instance and checks again inside the class lock, so two threads
   * racing on first use do not each build one.
   */
  public static ErrorHandler getInstance()
  {
    if (mInstance == null)
    {
      synchronized(ErrorHandler.class)
      {
        if (mInstance == null)
        {
          mInstance = new ErrorHandler();
        }
      }
    }
    return mInstance;
  }
  
  public void setActivity(Activity activity)
  {
    mActivity = activity;
  }
  
  /**
   * Clears the registration only if the caller is the activity registered now, so an old activity
   * being torn down after a newer one registered does not wipe the newer one.
   */
  public void removeActivity(Activity activity)
  {
    if (mActivity == activity)
    {
      mActivity = null;
    }
  }
  
  public void handleError(int code)
  {
    switch (code)
    {
      case NO_CONNECTION:
        showError(NO_CONNECTION_TEXT, TOAST);
        break;
      case HTTP_RESPONCE_EXCEPTION:
        showError(HTTP_RESPONCE_EXCEPTION_TEXT, TOAST);
        break;
      case UNKNOWN_ERROR:
        showError(UNKNOWN_ERROR_TEXT, DIALOG);
        break;
    }
  }
  
  /**
   * API failures always show as a dialog, never as a toast.
   */
  public void handleError(ConnectionManager.ApiCallResult error)
  {
    String userText = getUserFriendlyMessage(error);
    showError(userText, DIALOG);
  }
  
  public void handleError(String msg)
  {
    showError(msg, DIALOG);
  }
  
  /**
   * A null message is ignored. Dialogs are posted through runOnUiThread, so callers on other
   * threads can still show them.
   */
  private void showError(String msg, int showMethod)
  {
    if (msg != null)
    {
      if (showMethod == DIALOG)
      {
        // Reads the field once into a local so a removeActivity call between the null check and
        // the Runnable cannot null it out from under the dialog.
        final Activity activity = mActivity;
        if (activity != null)
        {
          // Copied into final locals so the anonymous Runnable can capture them.
          final String message = msg;
          activity.runOnUiThread(new Runnable()
          {
            
            @Override
            public void run()
            {
              Tools.messageBox(activity, message);
            }
          });
        }
      }
      
      if (showMethod == TOAST)
      {
        ApplicationYgl.messageToast(msg);
      }
    }
  }
  
  /**
   * Example: status 500 with errors [{message:"A"},{message:"B"}] yields "HTTP Status Code:
   * 500\nServer Error: A\nB\n". For 405 the result is only the body's "message", without the
   * status line. A missing key or a wrong JSON type falls back to the status line plus the raw
   * JSON text.
   */
  private String getUserFriendlyMessage(ConnectionManager.ApiCallResult apiCallResult)
  {
    String statusText = "HTTP Status Code: " + apiCallResult.httpStatusCode + "\n";
    String retVal = statusText;
    
    try
    {
      if (apiCallResult.httpStatusCode != HTTP_CODE_USER_INPUT_ERROR)
      {
        String serverText = "Server Error: ";
        JSONArray jsonArray = apiCallResult.json.getJSONArray("errors");
        for (int i = 0; i < jsonArray.length(); i++)
        {
          serverText += jsonArray.getJSONObject(i).getString("message") + "\n";
        }
        retVal += serverText;
      }
      else
      {
        retVal = apiCallResult.json.getString("message");
      }
    }
    catch (Exception e)
    {
      retVal = statusText + "Cannot parse error message, returned JSON is:\n" + apiCallResult.json.toString();
    }
    return retVal;
  }
}
