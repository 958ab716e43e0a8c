/*
 * Edits one task on a lead. It reads the alert id, comment, date, status and lead id from the
 * launching intent, shows the comment in a text field and the date part on a button that opens a
 * wheel date picker. The header's save icon turns the chosen date into a UTC midnight time and
 * sends id, text, time and the unchanged status to ConnectionManager.updateAlert on a background
 * task, then opens the lead's task page. The header back icon and the hardware back key open that
 * page without saving, and touches outside the focused text field hide the soft keyboard.
 */
package com.rentenex.yougotlistings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.rentenex.yougotlistings.controls.ScreenInfo;
import com.rentenex.yougotlistings.controls.WheelMain;
import com.rentenex.yougotlistings.core.CoreActivity;
import com.rentenex.yougotlistings.data.User;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.tools.TimeTools;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.CustomProgressDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TaskUpdate extends CoreActivity {

	private static final String TAG = "TaskUpdate";

	private String alertId;
	private String comment;
	private String alertDate;
	private String status;
	/**
	 * leadId must parse as a decimal int: both navigation paths pass it through Integer.valueOf,
	 * which throws NumberFormatException on anything else, null included.
	 */
	private String leadId;

	private SettingsManager mSettingsManager;

	CustomHeadView mCustomHeadView;

	private EditText mTaskInfo;
	public Button mHeaderDueDate;
    WheelMain wheelMain;
    
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_update);

		mSettingsManager = SettingsManager.getInstance(this);
		
		// Extras are read before findViews, which needs comment and alertDate to fill the field
		// and the button.
		alertId = getIntent().getStringExtra("alertId");
		comment = getIntent().getStringExtra("comment");
		alertDate = getIntent().getStringExtra("alertDate");
		status = getIntent().getStringExtra("status");
		leadId = getIntent().getStringExtra("leadId");

		findViews();
		setHeadView();
	}

	private void findViews() {
		mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);

		mTaskInfo = (EditText) findViewById(R.id.mTaskInfo);
		mTaskInfo.setText(comment);

		mHeaderDueDate = (Button) findViewById(R.id.mTaskDueDate);
		// Only the first space-separated token is shown, so a value like "yyyy-MM-dd HH:mm:ss"
		// appears as its date part; with no alertDate the button keeps its layout text.
		if (alertDate != null) {
			String[] alertDateArray = alertDate.split(" ");
			mHeaderDueDate.setText(alertDateArray[0]);
		}
		mHeaderDueDate.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {

				View timepickerview = LayoutInflater.from(TaskUpdate.this)
						.inflate(R.layout.timepicker, null);
				
                ScreenInfo screenInfo = new ScreenInfo(TaskUpdate.this);
                // Kept in a field so the OK handler, which runs later, can read the wheel this
                // dialog shows.
                wheelMain = new WheelMain(timepickerview);
                wheelMain.screenheight = screenInfo.getHeight();
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hours = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int seconds = calendar.get(Calendar.SECOND);
                // The picker opens on today's date, not on the button's current text; month is
                // Calendar's zero-based value.
                wheelMain.initDateTimePicker(year,month,day);
				new AlertDialog.Builder(TaskUpdate.this)
						.setTitle("Select Time")
						.setView(timepickerview)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										
										// updateTasks later appends a time to this text and parses
										// it, so the wheel's value becomes the saved due date;
										// Cancel leaves the text unchanged.
										mHeaderDueDate.setText(wheelMain.getTime());

									}
								})

						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).show();
			}
		});
	}

	private void setHeadView() {

		mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
		mCustomHeadView.mBackView.setImageResource(R.drawable.general_back);
		mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				towardsLeadDetailTasks();
				TaskUpdate.this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);

			}
		});

		mCustomHeadView.mTitleImageView.setText("TASK");

		mCustomHeadView.mAddDeleteCameraView
				.setImageResource(R.drawable.general_save);
		mCustomHeadView.mAddDeleteCameraView.setVisibility(View.VISIBLE);
		mCustomHeadView.mAddDeleteCameraView
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						updateTasks();
					}
				});

	}

	private void updateTasks() {

		// Appending a midnight time makes the text fit the yyyy-MM-dd HH:mm:ss pattern, e.g.
		// "yyyy-MM-dd" becomes "yyyy-MM-dd 00:00:00" before TimeTools converts it to UTC.
		String utc = TimeTools.getUTCTime(
				mHeaderDueDate.getText().toString() + " 00:00:00",
				"yyyy-MM-dd HH:mm:ss").toString();
		Log.e(TAG, "utc = " + utc);
		UpdateTaskAsyncTask mUpdateTaskAsyncTask = new UpdateTaskAsyncTask();
		// Order matters: doInBackground reads alertId, comment text, UTC time and status as
		// indexes 0 to 3.
		mUpdateTaskAsyncTask.execute(alertId, mTaskInfo.getText().toString(),
				utc, status);
	}

	class UpdateTaskAsyncTask extends AsyncTask<String, Void, Void> {

		private CustomProgressDialog mDialogLoading;

		@Override
		protected void onPreExecute() {
			if (mDialogLoading == null) {
				mDialogLoading = CustomProgressDialog
						.createDialog(TaskUpdate.this);
				mDialogLoading.setMessage("Update");
			}
		}

		@Override
		protected Void doInBackground(String... mParams) {
			User u = mSettingsManager.getUser();
			ConnectionManager.getInstance(TaskUpdate.this).updateAlert(
					(u != null && u.id != null) ? u.id : "", mParams[0],
					mParams[1], mParams[2], mParams[3]);
			return null;
		}

		@Override
		protected void onPostExecute(Void mResult) {

			if (mDialogLoading != null) {
				mDialogLoading.dismiss();
				mDialogLoading = null;
			}
			Intent mIntent = new Intent(TaskUpdate.this,
					LeadDetailFragmentActivity.class);
			// Same target as towardsLeadDetailTasks: the lead id as an int and page 1, with
			// CLEAR_TOP finishing any activities above an existing LeadDetailFragmentActivity in
			// the task, this one included.
			mIntent.putExtra("id", Integer.valueOf(leadId).intValue());
			mIntent.putExtra("page", 1);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
		}
	}

	private void towardsLeadDetailTasks() {
		Intent mIntent = new Intent(TaskUpdate.this,
				LeadDetailFragmentActivity.class);
		mIntent.putExtra("id", Integer.valueOf(leadId).intValue());
		mIntent.putExtra("page", 1);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mIntent);
		TaskUpdate.this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean mReturn = false;
		// The back key never reaches super.onKeyDown; it only navigates to the lead page, and the
		// method then returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			towardsLeadDetailTasks();
		} else {
			mReturn = super.onKeyDown(keyCode, event);
		}
		return mReturn;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, and the event always goes on to super, so a touch that
		// hides the keyboard still reaches the touched view.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Compares the touch point with the focused EditText's rectangle in window coordinates;
		// the strict comparisons count a touch on its edge as outside.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	private void hideSoftInput(IBinder token) {
		// HIDE_NOT_ALWAYS lets the system keep a keyboard the user opened explicitly.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
