/*
 * Shows a lead's tasks (Alert records) as rows with a completion checkbox, a date, and edit and
 * delete buttons. Each button is tagged with its row position, so a listener finds its Alert with
 * getItem. Toggling the checkbox flips the status between "CPL" and "ACT" locally, then
 * UpdateTaskAsyncTask sends it to the server and redraws the list. Deleting asks for confirmation,
 * sends status "INA" and removes the row at once. Editing opens TaskUpdate with the task's fields.
 * DeleteTaskAsyncTask calls the server's delete and then posts REFRESH_TASK to the owner's
 * Handler.
 */
package com.rentenex.yougotlistings.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.TaskUpdate;
import com.rentenex.yougotlistings.data.Alert;
import com.rentenex.yougotlistings.data.User;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.tools.TimeTools;
import com.rentenex.yougotlistings.tools.Tools;
import com.rentenex.yougotlistings.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class TasksAdapter extends PushedDynamicListAdapter {
	private static final String TAG = "TasksAdapter";
	
	/**
	 * Message code posted to mHandler once a delete request has finished.
	 */
	private static final int REFRESH_TASK = 1;
    
	private SettingsManager mSettingsManager;
	/**
	 * Reference to this adapter for use inside the nested dialog listeners, where this names the
	 * listener instead.
	 */
	TasksAdapter mTasksAdapter = null;
    
	private String mLeadId;
	private Handler mHandler;
	
	public TasksAdapter(Context context, List<Alert> data, Handler handler, String leadId) {
		super(context, R.layout.tasks_item, R.id.mTaskInfo, 
				new ArrayList<>(data));
		this.mTasksAdapter = this;
		this.mHandler = handler;
		this.mLeadId = leadId;
		// The settings manager supplies the signed-in user whose id goes with every server call.
		this.mSettingsManager = SettingsManager.getInstance(context);
	}
	
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder mHolder;
		
		// A recycled row keeps its ViewHolder in its tag, so the child lookups run only when a row
		// is first inflated.
		if (view == null) {
			view = mInflater.inflate(mResource, null);
			
			mHolder = new ViewHolder();
			mHolder.mTaskCheck = (CheckBox) view.findViewById(R.id.mTaskCheck);
			mHolder.mTaskInfo = (TextView) view.findViewById(R.id.mTaskInfo);
			mHolder.mTaskTime = (TextView) view.findViewById(R.id.mTaskTime);
			mHolder.mTaskDelete = (ImageButton) view.findViewById(R.id.mTaskDelete);
			mHolder.mTaskEdit = (ImageButton) view.findViewById(R.id.mTaskEdit);
			mHolder.mTimeDeleteEdit = (RelativeLayout) view.findViewById(R.id.timeDeleteEdit);
			
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		
		// Tags are set again on every bind because a recycled row still carries the position it
		// was last drawn for.
		mHolder.mTaskCheck.setTag(Integer.valueOf(i));
		mHolder.mTaskDelete.setTag(Integer.valueOf(i));
		mHolder.mTaskEdit.setTag(Integer.valueOf(i));
		
        if (mData!= null && mData.size() > 0) {
        	final Alert mAlert = (Alert) mData.get(i);
        	
        	mHolder.mTaskInfo.setText(mAlert.comment);
        	// Completed tasks are checked, struck through and lose their time and buttons;
        	// setFlags replaces every paint flag, so the else branch also clears a strike-through
        	// left on a recycled row.
        	if (mAlert.status.equals("CPL")) {
        		mHolder.mTaskCheck.setChecked(true);
        		mHolder.mTaskInfo.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        		
        		mHolder.mTimeDeleteEdit.setVisibility(View.GONE);
        	} else {
        		mHolder.mTaskCheck.setChecked(false);
        		mHolder.mTaskInfo.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        		
        		mHolder.mTimeDeleteEdit.setVisibility(View.VISIBLE);
        	}
        	
        	if (mAlert.alertDate != null) {
        		Log.e("@", "UTC: " + mAlert.alertDate);
    			// The stored UTC time is converted to the account's local time; only the date part
    			// before the first space is shown, after Tools.timeFormatReverse.
    			CharSequence outputText = TimeTools.getAccountLocalTimeFromUTC(mAlert.alertDate, "yyyy-MM-dd HH:mm:ss");
    			
    			Log.i(TAG, "local: " + outputText);
    			String mDateTime = outputText.toString();
    			String[] timeStampArray = mDateTime.split(" "); //for date time
    			mHolder.mTaskTime.setText(Tools.timeFormatReverse(timeStampArray[0]));
        	} else {
        		mHolder.mTaskTime.setText("");
        	}
			
        	mHolder.mTaskCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int mIndex = (Integer) view.getTag();
					Alert deleteAlert = (Alert) getItem(mIndex);
					String status = "ACT";
					// The status is flipped on the Alert first, so the redraw after the request
					// shows it; a task without a date is flipped locally but nothing is sent.
					if (deleteAlert.status.equals("CPL")) {
						status = "ACT";
						deleteAlert.status = "ACT";
					} else {
						status = "CPL";
						deleteAlert.status = "CPL";
					}
					
					if (deleteAlert.alertDate != null) {
						String[] timeStampArray = deleteAlert.alertDate.split(" "); //for date time
						// Arguments are id, comment, the date part of the raw UTC alertDate, and
						// the new status, in the order UpdateTaskAsyncTask reads them.
						new UpdateTaskAsyncTask().execute(deleteAlert.id, deleteAlert.comment, timeStampArray[0], status);
					}
				}
    		});
        	
        	mHolder.mTaskDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final int mIndex = (Integer) view.getTag();
					Alert deleteAlert = (Alert) getItem(mIndex);
					
					// Only tasks that have a date get the confirmation dialog; for others the
					// button does nothing.
					if (deleteAlert.alertDate != null) {
						AlertDialog alertDialog = new AlertDialog.Builder(mContext).setMessage("Delete this Task?")
				        	.setNegativeButton("No", new DialogInterface.OnClickListener() {
				        		public void onClick(DialogInterface dialog, int which) {
				        		}
				        	}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				        		public void onClick(DialogInterface dialog, int which) {
				        			// The Alert is fetched again by the captured position when
				        			// "Yes" is pressed.
				        			Alert deleteAlert = (Alert) getItem(mIndex);
				        			String[] timeStampArray = deleteAlert.alertDate.split(" "); //for date time
				        			// A delete is sent as an update to status "INA", and the row
				        			// is removed straight away without waiting for the server.
				        			new UpdateTaskAsyncTask().execute(deleteAlert.id, deleteAlert.comment, timeStampArray[0], "INA");
				        			
				        			mTasksAdapter.remove(deleteAlert);
				        		}
				        	}).create();
				        alertDialog.show();
					}
				}
    		});
        	
        	mHolder.mTaskEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int mIndex = (Integer) view.getTag();
					Alert editAlert = (Alert) getItem(mIndex);
					
					// The edit screen receives the lead id and the task's id, comment, raw date
					// and status as extras.
					Intent intent = new Intent(getContext(), TaskUpdate.class);
					intent.putExtra("leadId", mLeadId);
					intent.putExtra("alertId", editAlert.id);
					intent.putExtra("comment", editAlert.comment);
					intent.putExtra("alertDate", editAlert.alertDate);
					intent.putExtra("status", editAlert.status);
					// The context must be an Activity, because the next line casts it to set the
					// slide transition.
					getContext().startActivity(intent);
					
					((Activity)getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
    		});
        }
        
		return view;
	}
	
	public class ViewHolder {
		public CheckBox mTaskCheck;
		public TextView mTaskInfo;
		public TextView mTaskTime;
		public ImageButton mTaskDelete;
		public ImageButton mTaskEdit;
		public RelativeLayout mTimeDeleteEdit;
	}
	
	/**
	 * Sends a delete for the alert id in params[0] under the current user's id, or "" with no
	 * user, then posts REFRESH_TASK to mHandler on the UI thread so the owner can reload.
	 */
	class DeleteTaskAsyncTask extends AsyncTask<String, Void, Void> {
		private CustomProgressDialog mDialogLoading;
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			User user = mSettingsManager.getUser();
			ConnectionManager.getInstance(TasksAdapter.this.getContext()).deleteAlert(user != null && user.id != null ? user.id : "", params[0]);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			Message msg = new Message();
			msg.what = REFRESH_TASK;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Expects params in the order alert id, comment, date, status, and sends them with the current
	 * user's id.
	 */
	class UpdateTaskAsyncTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			// Without a signed-in user or user id, an empty string is sent as the user id.
			User user = mSettingsManager.getUser();
			ConnectionManager.getInstance(TasksAdapter.this.getContext())
				.updateAlert((user != null && user.id != null ? user.id: ""), params[0], params[1], params[2], params[3]);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the request whatever it returned, since the updateAlert
			// result is not kept.
			notifyDataSetChanged();
		}
	}
}
