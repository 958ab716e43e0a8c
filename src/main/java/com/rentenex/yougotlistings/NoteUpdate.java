/*
 * Edits one lead note. The lead id, comment id and current text arrive as intent extras, and the
 * text is shown in an EditText. The header's save icon starts UpdateNoteAsyncTask, which sends the
 * user id, comment id and edited text to ConnectionManager.updateComment off the main thread. It
 * then reopens LeadDetailFragmentActivity for the lead on page 0. The back arrow and the back key
 * go to the same screen without saving, and a tap outside the focused EditText hides the keyboard.
 */
package com.rentenex.yougotlistings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.rentenex.yougotlistings.core.CoreActivity;
import com.rentenex.yougotlistings.data.User;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.CustomProgressDialog;

public class NoteUpdate extends CoreActivity {

	private static final String TAG = "NoteUpdate";

	private CustomHeadView mCustomHeadView;

	private SettingsManager mSettingsManager;

	private EditText mNoteInfo;

	/**
	 * All three come from the launching intent; leadId must parse as an integer, because both
	 * return paths pass it through Integer.valueOf.
	 */
	private String leadId, commentId, comment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.note_update);

		mSettingsManager = SettingsManager.getInstance(this);

		leadId = getIntent().getStringExtra("leadId");
		commentId = getIntent().getStringExtra("commentId");
		comment = getIntent().getStringExtra("comment");

		findViews();

		setHeadView();
	}

	private void findViews() {
		mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
		mNoteInfo = (EditText) findViewById(R.id.mNoteInfo);

		mNoteInfo.setText(comment);
	}

	private void setHeadView() {
		mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
		mCustomHeadView.mBackView
				.setImageResource(R.drawable.general_back);
		mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				towardsLeadDetailsNotes();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		mCustomHeadView.mTitleImageView.setText("NOTE");

		mCustomHeadView.mAddDeleteCameraView
				.setImageResource(R.drawable.general_save);
		mCustomHeadView.mAddDeleteCameraView.setVisibility(View.VISIBLE);
		mCustomHeadView.mAddDeleteCameraView
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						updateNote();
					}
				});

	}

	private void updateNote() {
		// The argument order matters: doInBackground reads params[0] as the comment id and
		// params[1] as the new text.
		new UpdateNoteAsyncTask().execute(commentId, mNoteInfo.getText()
				.toString());
	}

	private void towardsLeadDetailsNotes() {
		Intent intent = new Intent(this, LeadDetailFragmentActivity.class);
		// For example, leadId "42" becomes the int extra 42; a null or non-numeric leadId throws
		// NumberFormatException here.
		intent.putExtra(
				"id",
				Integer.valueOf(leadId)
						.intValue());
		intent.putExtra(
				"page",
				0);

		// CLEAR_TOP reuses a LeadDetailFragmentActivity already in the task and finishes the
		// activities above it, this one included.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	class UpdateNoteAsyncTask extends AsyncTask<String, Void, Void> {

		private CustomProgressDialog mDialogLoading;

		@Override
		protected void onPreExecute() {
			// The dialog is built once per task instance; a task object runs only once, so each
			// save gets a fresh dialog.
			if (mDialogLoading == null) {
				mDialogLoading = CustomProgressDialog.createDialog(NoteUpdate.this);
				mDialogLoading.setMessage("Update");
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			// With no stored user, or a user without an id, the request is still sent with an
			// empty user id.
			User u = mSettingsManager.getUser();
			String userId = "";
			if (u != null) {
				if (u.id != null) {
					userId = u.id;
				}
			}

			// The result of updateComment is not examined, so onPostExecute navigates back whether
			// or not the update took effect.
			ConnectionManager.getInstance(NoteUpdate.this).updateComment(userId,
					params[0], params[1]);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The reference is cleared after dismissing, so the dialog is released.
			if (mDialogLoading != null) {
				mDialogLoading.dismiss();
				mDialogLoading = null;
			}

			Intent intent = new Intent(NoteUpdate.this,
					LeadDetailFragmentActivity.class);
			intent.putExtra(
					"id",
					Integer.valueOf(leadId)
							.intValue());
			intent.putExtra(
					"page",
					0);

			// Same destination and flags as towardsLeadDetailsNotes, but without the slide
			// animation.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back leaves without saving, and super is skipped, so the default back handling does not
		// also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			towardsLeadDetailsNotes();
			b = false;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * 使点击其他地方的时候，隐藏输入法
	 * */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, so the keyboard is hidden at most once per gesture; every
		// event is still passed on to super.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// ========================= 键盘 ==============================================
	/**
	 * 获取InputMethodManager，隐藏软键盘
	 * 
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 获取焦点所在位置判断是否隐藏键盘
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Bounds are strict: with left 10 and width 100, right is 110, and a touch at x 10 or 110
		// counts as outside and hides the keyboard. A non-EditText focus never hides it.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

}
