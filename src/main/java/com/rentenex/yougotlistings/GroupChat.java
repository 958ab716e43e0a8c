/*
 * Shows the comment thread of one agency feed post and lets the user add comments. onCreate reads
 * the post, its existing comments and their agents from intent extras. It then seeds the adapter
 * with the post as the first row, followed by each existing comment. Sending posts the comment in
 * a background task; on success it is appended locally without a reload. On failure the list is
 * replaced by a no-network or server-unreachable panel. Touches outside the focused text field
 * close the soft keyboard.
 */
package com.rentenex.yougotlistings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentenex.yougotlistings.adapters.GroupChatAdapter;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.core.CoreActivity;
import com.rentenex.yougotlistings.data.AgencyFeed;
import com.rentenex.yougotlistings.data.AgencyPostComments;
import com.rentenex.yougotlistings.data.Agents;
import com.rentenex.yougotlistings.data.User;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.view.CustomFootView;
import com.rentenex.yougotlistings.view.CustomHeadView;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupChat extends CoreActivity {

	private SettingsManager mSettingsManager;
	private AgencyFeed mAgencyFeed;
	public CustomHeadView mCustomHeadView;
	public CustomFootView mCustomFootView;
	private TextView mGroupChatPrompt;
	protected View promptHeadView;
	private ListView mListView;
	private GroupChatAdapter mGroupChatAdapter;
	/** No network connection ,Click on the jump to wireless network settings */
	public View noNetworkConnection;
	public TextView noNetworkPrompt;
	public ImageView noNetworkJump;
	/**
	 * Comments passed in through the intent; when null or empty, only the post row is shown.
	 */
	ArrayList<AgencyPostComments> mAgencyPostCommentsData;
	/**
	 * Holds each comment author's Agents parcelable, keyed by agentId and looked up per comment in
	 * refreshGroupChat.
	 */
	Bundle mAgentsBundle;
	String agencyFeedContent;
	String agencyFeedAgentId;
	
	/**
	 * Author of the post itself, stored in the adapter's agent map under agencyFeedAgentId.
	 */
	Agents firstChatAgent;
	boolean isShareAll;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_chat);
		mSettingsManager = SettingsManager.getInstance(this);
		promptHeadView = getLayoutInflater().inflate(R.layout.groupchat_prompt, null);
		// getData must run before findViews, which reads isShareAll, and before refreshGroupChat,
		// which reads the feed fields. initListView must also precede refreshGroupChat, which
		// unwraps the list adapter.
		getData();
		findViews();
		setHeadView();
		initListView();
		refreshGroupChat();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the footer button's window token to close any keyboard opened as the screen starts.
		imm.hideSoftInputFromWindow(mCustomFootView.mButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Binding Views
	 */
	private void findViews() {
		mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
		mGroupChatPrompt = (TextView) promptHeadView
				.findViewById(R.id.mGroupChatPrompt);
		// The prompt text is set only for users without the account-wide share-all setting;
		// otherwise the prompt keeps its inflated state.
		if(!mSettingsManager.getUser().isShareAll){
			// Here isShareAll is this post's intent extra, which chooses between the
			// external-audience and the internal-audience prompt.
			if(isShareAll){
				mGroupChatPrompt.setBackgroundResource(R.drawable.groupchat_prompt_bg);
				Typeface face = Typeface.createFromAsset(getAssets(),
						"fonts/HelveticaNeueLight.ttf");
				mGroupChatPrompt.setTypeface(face);
				mGroupChatPrompt.setText("Your comment can be viewed by all YouGotListings clients connected with this landlord.");
			}else{
				mGroupChatPrompt.setBackgroundResource(R.drawable.groupchat_internal_prompt_bg);
				Typeface face = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLight.ttf");
				mGroupChatPrompt.setTypeface(face);
				mGroupChatPrompt.setText("Your comment can be viewed by all users in your account.");
			}
		}
		mCustomFootView = (CustomFootView) findViewById(R.id.customFootView);
		mCustomFootView.mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Matches text with at least one character other than a space, with (?s) letting
				// the dots span newlines. For example "   " is rejected, while " a " or a lone
				// newline is accepted.
				String regex = "(?s).*[^ ].*";
				if (mCustomFootView.mEditText.getText().toString()
						.matches(regex)) {
					sendMessage();
				}
			}
		});
		noNetworkPrompt = (TextView) findViewById(R.id.noNetworkPrompt);
		noNetworkJump = (ImageView) findViewById(R.id.noNetworkJump);
		noNetworkConnection = findViewById(R.id.noNetworkConnection);
		noNetworkConnection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens wireless settings only when offline; when the panel shows a server error,
				// the click does nothing.
				if (!isConnectInternet()) {
					Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
					startActivity(intent);
				}
			}
		});

	}

	private void setHeadView() {
		mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
		mCustomHeadView.mBackView.setImageResource(R.drawable.general_back);
		mCustomHeadView.mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupChat.this.finish();
				GroupChat.this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		mCustomHeadView.mTitleImageView.setText("Group");
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.mGroupChatsListView);
		// Adding the header before setAdapter is required on older platforms, and it makes
		// getAdapter return the HeaderViewListAdapter that later code unwraps.
		mListView.addHeaderView(promptHeadView);
		// The data list and agent map start empty and are filled in place by refreshGroupChat.
		mGroupChatAdapter = new GroupChatAdapter(this, new ArrayList<>(),new HashMap<String, Agents>(),ApplicationYgl.agencies);
		mListView.setAdapter(mGroupChatAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void refreshGroupChat() {
		GroupChatAdapter adapter = (GroupChatAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
		ArrayList<AgencyPostComments> data = adapter.getData();
		HashMap<String,Agents> agents = adapter.getAgents();
		// The post becomes row zero, authored by agencyFeedAgentId; mAgencyFeed must be non-null
		// here.
		AgencyPostComments newComment = new AgencyPostComments(agencyFeedAgentId, mAgencyFeed.siteNewsId, agencyFeedContent);
		data.add(newComment);
		agents.put(agencyFeedAgentId, firstChatAgent);
		if (mAgencyPostCommentsData != null && mAgencyPostCommentsData.size() > 0) {
			for (int i = 0; i < mAgencyPostCommentsData.size(); i++) {
				data.add(mAgencyPostCommentsData.get(i));
			}
			for (int i = 0; i < mAgencyPostCommentsData.size(); i++) {
				// An agentId missing from mAgentsBundle stores a null entry, and repeated agentIds
				// just overwrite the same key.
				agents.put(mAgencyPostCommentsData.get(i).agentId, (Agents)mAgentsBundle.getParcelable(mAgencyPostCommentsData.get(i).agentId));
				Log.i("mAgencyPostCommentsData.get(i).agentId", mAgencyPostCommentsData.get(i).agentId);
			}
			adapter.notifyDataSetChanged();
			// The wrapper's count includes the header row, so a post with two comments gives a
			// count of 4 and selects position 3, the last comment.
			mListView.setSelection(mListView.getAdapter().getCount() - 1);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Result of the latest post, written on the background thread and read in onPostExecute and
	 * onBackPressed.
	 */
	boolean mSaveSuccessed = false;

	private void sendMessage() {
		new PostAgencyCommentAsyncTask().execute();
	}

	class PostAgencyCommentAsyncTask extends AsyncTask<Void, Void, Void> {

		private String mCommentText;

		@Override
		protected void onPreExecute() {
			mCommentText = mCustomFootView.mEditText.getText().toString();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// getUser() must return a user, since user.id is read without a check.
			User user = mSettingsManager.getUser();
			// The edit text was read on the UI thread in onPreExecute, when the request
			// started.
			mSaveSuccessed = ConnectionManager
					.getInstance(GroupChat.this)
					.postAgencyComment(user.id,
							mAgencyFeed.siteNewsId,
							mCommentText, "PCM");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mSaveSuccessed) {
				mListView.setVisibility(View.VISIBLE);
				noNetworkConnection.setVisibility(View.GONE);
				// The comment is built from the text that was posted. It is added locally,
				// without reloading from the server.
				AgencyPostComments newComment = new AgencyPostComments(mSettingsManager.getUser().id,mAgencyFeed.siteNewsId,mCommentText);
				GroupChatAdapter adapter = (GroupChatAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
				ArrayList<AgencyPostComments> data = adapter.getData();
				data.add(newComment);
				adapter.notifyDataSetChanged();
				// The field is cleared only after success, so a failed post keeps the text for
				// another try.
				mCustomFootView.mEditText.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mCustomFootView.mButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				// A failure while a network is active is shown as a server problem with the
				// settings arrow hidden. Without a network the arrow is shown, so the panel click
				// can open settings.
				if (isConnectInternet()) {
					mListView.setVisibility(View.GONE);
					noNetworkConnection.setVisibility(View.VISIBLE);
					noNetworkPrompt.setVisibility(View.VISIBLE);
					noNetworkPrompt.setText("Server cannot be reached. Please try again later.");
					noNetworkJump.setVisibility(View.GONE);
				} else {
					mListView.setVisibility(View.GONE);
					noNetworkConnection.setVisibility(View.VISIBLE);
					noNetworkPrompt.setVisibility(View.VISIBLE);
					noNetworkPrompt.setText("No internet access. Please try again when internet restores.");
					noNetworkJump.setVisibility(View.VISIBLE);
				}

			}
		}

	}

	/**
	 * Any extra may be absent: object extras then come back null, and isShareAll falls back to
	 * false.
	 */
	private void getData() {
		mAgencyFeed = (AgencyFeed) getIntent().getSerializableExtra("agencyFeed");
		mAgencyPostCommentsData = getIntent().getParcelableArrayListExtra("agencyPostComments");
		mAgentsBundle = getIntent().getBundleExtra("agents");
		agencyFeedContent = getIntent().getStringExtra("agencyFeed_content");
		agencyFeedAgentId = getIntent().getStringExtra("agencyFeed_agentId");
		isShareAll = getIntent().getBooleanExtra("isShareAll", false);
		firstChatAgent = (Agents)getIntent().getParcelableExtra("firstChatAgentId");
	}

	@Override
	public void onBackPressed() {
		if (mSaveSuccessed) {
			finish();
		} else {
			finish();
		}
		// The slide-right animation plays after finishing, matching the header back arrow.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, and the event is always passed on, so the tap still reaches
		// its target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies strictly outside
	 * its bounds. For a field at left 0 with width 300, x 150 keeps the keyboard, but x 0 or x 300
	 * hides it.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {

		if (v != null && (v instanceof EditText)) {

			int[] l = { 0, 0 };

			v.getLocationInWindow(l);

			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {

				return false;

			} else {

				return true;

			}
		}

		return false;

	}

	private void hideSoftInput(IBinder token) {

		// Nothing is hidden when there is no token.
		if (token != null) {

			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Returns false when there is no active network; otherwise it reports whether that network is
	 * available.
	 */
	public boolean isConnectInternet() {
		boolean netSataus = false;
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) { // 注意，这个判断一定要的哦，要不然会出错
			netSataus = networkInfo.isAvailable();
		}
		return netSataus;
	}

}
