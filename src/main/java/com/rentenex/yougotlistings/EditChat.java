/*
 * Lets the user write a text post and send it to the agency chat feed, then tells the chat list to
 * reload. On create, the prompt wording and later the post's sharing flag both come from the
 * stored user's isShareAll value. Tapping send starts PostChatAsyncTask only when the text has a
 * non-space character. The task reads the text on the UI thread and posts it in the background. On
 * success it clears the field, broadcasts BORADCAST_ACTION_CHATS_SECOND_CLICK and closes the
 * screen. Touches outside the focused EditText also hide the soft keyboard.
 */
package com.rentenex.yougotlistings;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rentenex.yougotlistings.core.CoreActivity;
import com.rentenex.yougotlistings.data.User;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.CustomProgressDialog;

/**
 * add a post to the chat list
 */
public class EditChat extends CoreActivity {

    /**
     * Action of the broadcast sent after a successful post, telling listeners to reload the chat
     * list.
     */
    public static final String BORADCAST_ACTION_CHATS_SECOND_CLICK = "com.rentenex.yougotlistings.chats.second.click";
    public static final int CHAT = 1;

    public EditText mChatInfo;
    public Button mChatSend;
    private SettingsManager mSettingsManager;
    public TextView mChatPrompt;
    public CustomHeadView mCustomHeadView;
    /**
     * Written by PostChatAsyncTask.doInBackground on a worker thread, then read on the UI thread
     * by onPostExecute and onBackPressed.
     */
    boolean mSaveSuccessed;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        this.setContentView (R.layout.edit_chat);
        mSettingsManager = SettingsManager.getInstance (this);
        findViews ();
        setHeadView ();
    }


    private void findViews () {
        mCustomHeadView = (CustomHeadView) findViewById (R.id.customHeadView);
        mChatPrompt = (TextView) findViewById (R.id.mChatPrompt);
        
        // The same isShareAll flag is passed to postAgencyFeed, so the prompt wording matches how
        // the post will be shared.
        if (mSettingsManager.getUser ().isShareAll ) {
        	mChatPrompt.setText ("The below post can be viewed by all brokers connected with your account.");
        } else {
        	mChatPrompt.setText ("The below post with be viewable by all users in your account.");
        }
        
        mChatInfo = (EditText) findViewById (R.id.mChatInfo);
        mChatSend = (Button) findViewById (R.id.mChatSend);
        Typeface font = Typeface.createFromAsset (getAssets (), "fonts/HelveticaNeueLight.ttf");
        mChatSend.setTypeface (font);

        mChatSend.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // Passes when the text has at least one character other than a plain space; (?s)
                // lets the dots span line breaks. For example "   " is rejected and "  hi" is
                // accepted.
                String regex = "(?s).*[^ ].*";
                if (mChatInfo.getText ().toString ().matches (regex)) {
                    postToTheChatList ();
                }
            }
        });
    }

    private void setHeadView () {
        mCustomHeadView.mBackView.setVisibility (View.VISIBLE);
        mCustomHeadView.mBackView.setImageResource (R.drawable.general_back);

        mCustomHeadView.mBackView.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                finish ();
                overridePendingTransition (R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        mCustomHeadView.mTitleImageView.setText ("Add");
    }

    private void postToTheChatList () {
        PostChatAsyncTask task = new PostChatAsyncTask ();
        task.execute ();
    }

    /**
     * Sends the same broadcast that PostChatAsyncTask sends on success, so the chat list reloads.
     */
    private void refreshPushedChat () {
        Intent intent = new Intent ();
        intent.setAction (BORADCAST_ACTION_CHATS_SECOND_CLICK);
        this.sendBroadcast (intent);
    }

    @Override
    public void onBackPressed () {
        // The reload broadcast goes out only if a post was saved; otherwise back simply closes the
        // screen.
        if (mSaveSuccessed) {
            refreshPushedChat ();
        }

        finish ();
        overridePendingTransition (R.anim.push_right_in, R.anim.push_right_out);
    }
    
    /**
	 * hide the keyboard when touching outside the focused input
	 * @param ev
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked only on ACTION_DOWN, so one tap hides the keyboard once instead of on every move
		// event.
		if (ev.getAction () == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus ();
			if (isShouldHideInput (v, ev)) {
				hideSoftInput (v.getWindowToken ());
			}
		}
		// The event is always passed on, so the tapped view still gets its click after the
		// keyboard is hidden.
		return super.dispatchTouchEvent (ev);
	}
	
	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its bounds
	 * in the window. With no focus or a non-EditText focus it returns false.
	 */
	private boolean isShouldHideInput (View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = {0, 0};
			v.getLocationInWindow (l);
			// For example, an EditText at left 20, top 100, 200 wide and 50 high gives right 220
			// and bottom 150. A touch at (30,120) is inside, so the keyboard stays; a touch at
			// (30,200) hides it.
			int left = l[0], top = l[1], bottom = top + v.getHeight (), right = left
					+ v.getWidth ();
			// The comparisons are strict, so a touch exactly on an edge, such as x == 20, counts
			// as outside.
			if (event.getX () > left && event.getX () < right && event.getY () > top
					&& event.getY () < bottom) {
				// 输入框被点击 不能隐藏
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * hide keyboard
	 * @param token
	 */
	private void hideSoftInput (IBinder token) {
		// A null token means there is no window to hide the keyboard from, so nothing is done.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService (INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow (token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

    /**
     * Posts the typed text in the background and, based on mSaveSuccessed, either shows a retry
     * toast or clears, broadcasts and finishes.
     */
    class PostChatAsyncTask extends AsyncTask<Void, Void, Void> {

        private CustomProgressDialog mDialogLoading;
        private String mText;

        @Override
        protected void onPreExecute () {
            if (mDialogLoading == null) {
                mDialogLoading = CustomProgressDialog.createDialog (EditChat.this);
                mDialogLoading.setMessage ("Posting");
            }
            // The text is read here on the UI thread, because doInBackground runs on a worker
            // thread and must not touch views.
            mText = mChatInfo.getText ().toString ();
        }

        @Override
        protected Void doInBackground (Void... params) {
            User user = mSettingsManager.getUser ();

            if (mText != null) {
                // Arguments in order: user id, text, false, and the user's isShareAll flag. The
                // result is kept in the outer activity's mSaveSuccessed.
                mSaveSuccessed = ConnectionManager.getInstance (EditChat.this).postAgencyFeed (user.id, mText, false, mSettingsManager.getUser ().isShareAll);
            }

            return null;
        }

        @Override
        protected void onPostExecute (Void result) {
            if (mDialogLoading != null) {
                mDialogLoading.dismiss ();
                mDialogLoading = null;
            }

            // On failure the screen stays open with the text kept, so the user can tap send again.
            if (!mSaveSuccessed) {
                Toast.makeText (EditChat.this, "Post failed, please try again.", Toast.LENGTH_SHORT).show ();
                return;
            }

            mChatInfo.setText ("");

            Intent intent = new Intent ();
            intent.setAction (BORADCAST_ACTION_CHATS_SECOND_CLICK);
            EditChat.this.sendBroadcast (intent);

            finish ();
            overridePendingTransition (R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
