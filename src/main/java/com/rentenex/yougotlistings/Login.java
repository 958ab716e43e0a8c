/*
 * Runs the sign-in screen: it shows a username/password form, or silently signs in again from a
 * stored user and secret, and then opens the dashboard. A login runs on a background thread
 * through ConnectionManager. On success a second task loads the user's configuration, account,
 * agents, features and points of interest into static fields of ApplicationYgl, and only then does
 * onLoggedIn save the session through SettingsManager and start Dashboard. At start-up it also
 * registers the device with Google Cloud Messaging and stores the registration ID, which is later
 * sent to the server with the agent record. A logout broadcast clears the saved session, and
 * touches outside a text field hide the keyboard.
 */
package com.rentenex.yougotlistings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.core.CoreActivity;
import com.rentenex.yougotlistings.data.User;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.tools.FileCache;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.CustomProgressDialog;
import com.rentenex.yougotlistings.view.PullToRefreshBase;
import com.rentenex.yougotlistings.view.PullToRefreshScrollView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Activity that owns the login and home frames of R.layout.login and drives the login, config and
 * GCM background tasks.
 */
public class Login extends CoreActivity {

	/**
	 * Key under which the GCM registration ID is saved in the preferences file named after this
	 * class.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Platform API level parsed from the string Build.VERSION.SDK; ConfigAsyncTask compares it
	 * with 10 to pick which progress dialog to show.
	 */
	public static final int SDK_INT = Integer.valueOf(Build.VERSION.SDK);
	/**
	 * CHAT, LEAD and RENTAL are compared with the int extras "chat", "lead" and "rental" of the
	 * launch intent; any match skips the network login in onCreate.
	 */
	public static final int CHAT = 1;
	public static final int LEAD = 2;
	public static final int RENTAL = 3;
	/**
	 * Boolean key in the "settings" preferences; getPushState treats a missing key as true.
	 */
	public static final String PUSH_STATE = "push_state";
	protected static final int NUM_OF_FEED = 20;

	/**
	 * Of these broadcast action strings, this class only listens for
	 * BORADCAST_ACTION_LOGOUT_CLICK.
	 */
	public static final String BORADCAST_ACTION_FINISH_CHATS = "com.rentenex.yougotlistings.finish.chats";
	public static final String BORADCAST_ACTION_FINISH_LEADS = "com.rentenex.yougotlistings.finish.leads";
	public static final String BORADCAST_ACTION_FINISH_RENTALS = "com.rentenex.yougotlistings.finish.rentals";
	public static final String BORADCAST_ACTION_FINISH_MORE = "com.rentenex.yougotlistings.finish.more";
	public final static String BORADCAST_ACTION_REBOOT = "com.rentenex.yougotlistings.reboot";
	public final static String BORADCAST_ACTION_CHATS_CANCEL_REMINDER = "com.rentenex.yougotlistings.chats.cancel.reminder";
	public static final String BORADCAST_ACTION_LEADS_CANCEL_REMINDER = "com.rentenex.yougotlistings.leads.cancel.reminder";
	public static final String BORADCAST_ACTION_RENTALS_CANCEL_REMINDER = "com.rentenex.yougotlistings.rentals.cancel.reminder";
	public static final String BORADCAST_ACTION_CHATS_SECOND_CLICK = "com.rentenex.yougotlistings.chats.second.click";
	public static final String BORADCAST_ACTION_LEADS_SECOND_CLICK = "com.rentenex.yougotlistings.leads.second.click";
	public static final String BORADCAST_ACTION_RENTALS_SECOND_CLICK = "com.rentenex.yougotlistings.rentals.second.click";
	public final static String BORADCAST_ACTION_LOGOUT_CLICK = "com.rentenex.yougotlistings.logout.click";

	private static final int REFRESH = 0;
	private static final String TAG = "Login";
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	// GCM
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Created in onCreate when Play Services are present, otherwise created on first use inside
	 * RegisterGSMAsyncTask from the application context.
	 */
	GoogleCloudMessaging gcm;
	Context context;
	/**
	 * Written on a background thread by RegisterGSMAsyncTask; ConfigAsyncTask sends it with
	 * putAgent only when it is non-null and non-empty, so a login that finishes before
	 * registration does not send it.
	 */
	String regid;
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Read from a string resource in onCreate, before registerInBackground can use it.
	 */
	String SENDER_ID;
	/**
	 * Rebuilt on every onResume.
	 */
	public SimpleDateFormat formatter;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	private CustomHeadView mCustomHeadView;

	/**
	 * PAGE_LOGIN and PAGE_HOME are the only values openPage tests for; each selects one of the two
	 * frames.
	 */
	final int PAGE_LOGIN = 0;
	final int PAGE_HOME = 1;

	View mLoginFrame;
	View mHomeFrame;
	View mLoginSplash;
	LinearLayout mLoginIcon;
	EditText mLoginUsername;
	EditText mLoginPassword;
	Button mLoginBtn;
	TextView mForgotPassword;

	View tabChats;
	View tabLeads;

	/**
	 * Persistent store for the user, the secret and the config, which lets a later launch sign in
	 * again without the form.
	 */
	private SettingsManager mSettingsManager;

	// //////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run before setContentView and any findViewById call.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);

		// The application context is kept because the GCM task uses it on a background thread,
		// where it does not depend on this activity.
		context = getApplicationContext();
		mSettingsManager = SettingsManager.getInstance(this);
		SENDER_ID = getResources().getString(R.string.sender_id);

		WindowManager winManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = winManager.getDefaultDisplay();

		// Must run before anything below that touches a view field, because those fields are null
		// until findViews assigns them.
		findViews();

		LinearLayout.LayoutParams paramsDashboard = (LinearLayout.LayoutParams) mLoginIcon.getLayoutParams();
		// Moves the logo down by 30% of the display height; for example, a 1280-pixel-high display
		// gives a top margin of (int)(1280 * 0.30) = 384.
		paramsDashboard.setMargins(0, (int) (display.getHeight() * 0.30), 0, 0);
		mLoginIcon.setLayoutParams(paramsDashboard);
		
		setHeadView();
		// Html.fromHtml turns the anchor into a clickable span, and the movement method on the
		// next line is what makes a tap on it follow the link.
		mForgotPassword.setText(Html.fromHtml("<a href='http://app.listings-portal.example/login/forgot/'>FORGOT YOUR PASSWORD?</a>"));
		mForgotPassword.setMovementMethod(LinkMovementMethod.getInstance());
		IntentFilter logoutFilter = new IntentFilter();
		logoutFilter.addAction(BORADCAST_ACTION_LOGOUT_CLICK);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerReceiver(mLogoutBoradcastReceiver, logoutFilter);
		// Both the GO and the DONE keyboard actions start a login; returning false lets the
		// editor's default handling of the action still happen.
		mLoginPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					login();
				}
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					login();
				}

				return false;

			}
		});
		mLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();

			}
		});

		// Publishes the saved push on/off choice (true if never set) to the app-wide flag.
		ApplicationYgl.pushNotification = getPushState(this);

		// GSM
		// Check device for Play Services APK. If check succeeds, proceed with
		// GCM registration.
		if (checkPlayServices()) {
			// Registration starts at once in the background, so regid may still be null when a
			// fast login reaches ConfigAsyncTask.
			gcm = GoogleCloudMessaging.getInstance(this);

			registerInBackground();
		} else {

			Log.i(TAG, "No valid Google Play Services APK found.");
		}
		// The login frame is shown first; the home frame stays hidden on this screen.
		openPage(PAGE_LOGIN);

		// A saved user without a saved secret cannot be signed in again, so the partial session is
		// cleared and the form is shown.
		if (mSettingsManager.getUser() != null
				&& mSettingsManager.getSecret() == null) {
			logout();
		}

		// With both a user and a secret saved, a launch carrying a chat, lead or rental extra goes
		// straight to onLoggedIn using whatever ConnectionManager already holds; any other launch
		// signs in silently with the stored user id and secret.
		if (mSettingsManager.getUser() != null
				&& mSettingsManager.getSecret() != null) {
			if (getIntent().getIntExtra("chat", 0) == CHAT
					|| getIntent().getIntExtra("lead", 0) == LEAD
					|| getIntent().getIntExtra("rental", 0) == RENTAL) {
				onLoggedIn();
			} else {
				login(mSettingsManager.getUser(), mSettingsManager.getSecret());
			}
		}

	}

	// //////////////////////////////////////////////////////////////////////////
	@Override
    protected void onRestart() {
		super.onRestart();
	}

	@SuppressLint("SimpleDateFormat")
	@Override
    protected void onResume() {
		super.onResume();

		// Pattern "yyyy-MM-dd hh:mm:ss" with the device's default time zone and locale.
		formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

		// Runs the check again on every resume, so the user is prompted again (or the activity
		// finishes) if Play Services became unavailable; the result is not used here.
		checkPlayServices();
	}

	// //////////////////////////////////////////////////////////////////////////
	private void findViews() {

		mLoginFrame = findViewById(R.id.mLoginFrame);
		mHomeFrame = findViewById(R.id.home);

		mLoginSplash = findViewById(R.id.loginSplash);
		mLoginIcon = (LinearLayout) findViewById(R.id.loginIcon);
		mLoginUsername = (EditText) findViewById(R.id.mUsername);
		mLoginPassword = (EditText) findViewById(R.id.mPassword);
		mLoginBtn = (Button) findViewById(R.id.mLoginBtn);
		mForgotPassword = (TextView) findViewById(R.id.mForgotPassword);
		mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// A pull gesture only runs GetDataTask, which waits and then ends the refresh animation;
		// no data is loaded.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

				new GetDataTask().execute();

			}
		});

		// The inner ScrollView that the pull-to-refresh wrapper hosts.
		mScrollView = mPullRefreshScrollView.getRefreshableView();

	}
	
	private void setHeadView() {
		// Shows the header's back view and sets the title text "DASHBOARD".
		mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
		mCustomHeadView.mTitleImageView.setText("DASHBOARD");
	}

	// //////////////////////////////////////////////////////////////////////////
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		/**
		 * Sleeps one second off the UI thread and returns null; an interrupt simply ends the wait
		 * early.
		 */
		@Override
		protected String[] doInBackground(Void... params) {

			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshScrollView.onRefreshComplete();

			// onPostExecute runs on the UI thread, which is why onRefreshComplete can touch the
			// view here.
			super.onPostExecute(result);
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	private void openPage(int page) {
		// A value other than PAGE_LOGIN or PAGE_HOME hides both frames.
		mLoginFrame.setVisibility(page == PAGE_LOGIN ? View.VISIBLE : View.GONE);
		mHomeFrame.setVisibility(page == PAGE_HOME ? View.VISIBLE : View.GONE);
	}

	// //////////////////////////////////////////////////////////////////////////
	private void login(User mUser, String mSecret) {

		// The form is emptied before the silent login so no typed text is left behind; the id and
		// secret arrive in doInBackground as params[0] and params[1].
		mLoginUsername.setText("");
		mLoginPassword.setText("");
		new LoginNotFirstAsyncTask().execute(mUser.id, mSecret);

	}

	// //////////////////////////////////////////////////////////////////////////
	private void login() {
		// The username and password are read from the form in the task's onPreExecute, not here.
		new LoginAsyncTask().execute();

	}

	// ////////////////////////////////////////////////////////////////////////
	private String getTimeZoneOffset() {
		TimeZone tz = TimeZone.getDefault();
		Calendar cal = GregorianCalendar.getInstance(tz);
		// Offset of the default time zone at the current moment, so daylight saving time is
		// included.
		int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

		// Integer division truncates toward zero to whole hours: +5:30 is 19800000 ms, 19800 s,
		// 330 min, 5 h, giving "5"; -3:30 gives "-3".
		int timeZoneOffset = (offsetInMillis / 1000) / 60 / 60;
		return String.valueOf(timeZoneOffset);
	}

	// //////////////////////////////////////////////////////////////////////////
	private void onLoggedIn() {

		// Copies the session from ConnectionManager into SettingsManager; the secret is only
		// overwritten when ConnectionManager has one, so a stored secret is kept otherwise.
		mSettingsManager.setUser(ConnectionManager.getInstance(Login.this)
				.getLoggedUser());

		if (ConnectionManager.getInstance(Login.this).getSecret() != null) {
			mSettingsManager.setSecret(ConnectionManager
					.getInstance(Login.this).getSecret());
		}
		mSettingsManager.setUserAccount(ConnectionManager
				.getInstance(Login.this).getUserAccount());
		// Features and POIs are attached to the loaded config object, or set to null when none
		// were loaded; this assumes getLoadedUserConfigInfo returns an object.
		if (ConnectionManager.getInstance(Login.this).getLoadedFeatures() != null) {
			ConnectionManager.getInstance(Login.this)
					.getLoadedUserConfigInfo()
					.setFeatures(
							ConnectionManager.getInstance(Login.this)
									.getLoadedFeatures());
		} else {
			ConnectionManager.getInstance(Login.this)
					.getLoadedUserConfigInfo().setFeatures(null);
		}

		if (ConnectionManager.getInstance(Login.this).getLoadedPois() != null) {
			ConnectionManager.getInstance(Login.this)
					.getLoadedUserConfigInfo()
					.setPois(ConnectionManager.getInstance(Login.this).getLoadedPois());
		} else {
			ConnectionManager.getInstance(Login.this)
					.getLoadedUserConfigInfo().setPois(null);
		}

		// The config is both persisted and published as the app-wide copy that other screens read.
		mSettingsManager.setUserConfigInfo(ConnectionManager.getInstance(
				Login.this).getLoadedUserConfigInfo());

		// refresh config ,u can use it in whole program;
		ApplicationYgl.mUserConfigInfo = ConnectionManager.getInstance(
				Login.this).getLoadedUserConfigInfo();

		// initUserConfigInfo only runs when a config object is present.
		if (ApplicationYgl.mUserConfigInfo != null) {
			ApplicationYgl.initUserConfigInfo();
		}

		// If any of the three tab refresh flags is set, all three are reset and refreshTab is kept
		// for the dashboard; otherwise refreshTab is cleared.
		if (ApplicationYgl.isRefreshChats || ApplicationYgl.isRefreshLeads
				|| ApplicationYgl.isRefreshRentals) {
			ApplicationYgl.isRefreshChats = false;
			ApplicationYgl.isRefreshLeads = false;
			ApplicationYgl.isRefreshRentals = false;
		} else {
			ApplicationYgl.refreshTab = null;
		}

		// clear img cache
		FileCache.getInstance().clearCache();

		// This activity is not finished here, so it stays below Dashboard in the back stack and
		// keeps receiving the logout broadcast.
		Intent intent = new Intent(Login.this, Dashboard.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	// //////////////////////////////////////////////////////////////////////////
	private void logout() {

		// Puts the form back, ends the ConnectionManager session and removes the user, secret and
		// config from storage. It is called for a stale session in onCreate, for an account-less
		// login in ConfigAsyncTask and from the logout broadcast.
		mLoginSplash.setVisibility(View.GONE);
		mLoginUsername.setVisibility(View.VISIBLE);
		mLoginPassword.setVisibility(View.VISIBLE);
		ConnectionManager.getInstance(Login.this).logout();

		mLoginUsername.setText(null);
		mLoginPassword.setText(null);
		mSettingsManager.setUser(null);
		mSettingsManager.setSecret(null);
		mSettingsManager.setUserConfigInfo(null);
		ApplicationYgl.backToFront = false;
	}

	// //////////////////////////////////////////////////////////////////////////
	private class LoginAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * The field values are captured in onPreExecute on the UI thread, because doInBackground
		 * must not read the EditTexts.
		 */
		private String mUsername;
		private String mPassword;

		@Override
		protected void onPreExecute() {
			mUsername = mLoginUsername.getText().toString();
			mPassword = mLoginPassword.getText().toString();
			mLoginSplash.setVisibility(View.VISIBLE);
			mLoginUsername.setVisibility(View.GONE);
			mLoginPassword.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Offline, no request is made, and onPostExecute then sees the user as not logged in.
			if (isConnectInternet()) {
				ConnectionManager.getInstance(Login.this).login(mUsername,
						mPassword);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// A success chains into ConfigAsyncTask. A failure picks one message: no network
			// first, then "Login failed." when both fields were filled, otherwise a request to
			// enter both. Each branch hides the splash and shows the fields again.
			if (ConnectionManager.getInstance(Login.this).isLoggedIn()) {

				new ConfigAsyncTask().execute();

			} else {
				if (!isConnectInternet()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Login.this);
					builder.setTitle("Error").setMessage("Please Check the Network."
						).setPositiveButton("OK",
							null);
					AlertDialog alert = builder.create();
					alert.show();
					mLoginSplash.setVisibility(View.GONE);
					mLoginUsername.setVisibility(View.VISIBLE);
					mLoginPassword.setVisibility(View.VISIBLE);
				} else if (!mUsername.equals("") && !mPassword.equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Login.this);
					builder.setTitle("Error")
						.setMessage("Login failed.")
						.setPositiveButton("OK", null);

					AlertDialog alert = builder.create();
					alert.show();
					mLoginSplash.setVisibility(View.GONE);
					mLoginUsername.setVisibility(View.VISIBLE);
					mLoginPassword.setVisibility(View.VISIBLE);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Login.this);
					builder.setTitle("Error")
						.setMessage("Both the login and the password must be entered."
							).setPositiveButton("OK",
							null);
					AlertDialog alert = builder.create();
					alert.show();
					mLoginSplash.setVisibility(View.GONE);
					mLoginUsername.setVisibility(View.VISIBLE);
					mLoginPassword.setVisibility(View.VISIBLE);
				}

			}

		}
	}

	// //////////////////////////////////////////////////////////////////////////
	private class LoginNotFirstAsyncTask extends AsyncTask<String, Void, Void> {
		/**
		 * Silent sign-in with a stored user id and secret; unlike LoginAsyncTask it makes no
		 * connectivity check and shows no dialog on failure.
		 */
		@Override
		protected void onPreExecute() {

			mLoginSplash.setVisibility(View.VISIBLE);
			mLoginUsername.setVisibility(View.GONE);
			mLoginPassword.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(String... params) {

			ConnectionManager.getInstance(Login.this).loginNotFirst(params[0],
					params[1]);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// On failure the form is simply shown again, so the user can type their credentials.
			if (ConnectionManager.getInstance(Login.this).isLoggedIn()) {

				new ConfigAsyncTask().execute();

			} else {

				mLoginSplash.setVisibility(View.GONE);
				mLoginUsername.setVisibility(View.VISIBLE);
				mLoginPassword.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Returns false when there is no active network at all; otherwise it returns that network's
	 * isAvailable.
	 */
	public boolean isConnectInternet() {

		boolean netSataus = false;
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			netSataus = networkInfo.isAvailable();

		}

		return netSataus;

	}

	// other config tasks, run after a successful login
	// ////////////////////////////////////////////////////////////////////////////////
	private class ConfigAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Only one of the two dialogs is used per run, chosen by SDK_INT in onPreExecute and again
		 * in onPostExecute.
		 */
		private CustomProgressDialog mDialogLoading;
		private ProgressDialog mDialogLoggingIn;

		@Override
		protected void onPreExecute() {
			// Above API 10, a non-cancelable indeterminate ProgressDialog with a custom style is
			// shown 200 pixels down; otherwise the CustomProgressDialog is created once and offset
			// 150 pixels.
			if (SDK_INT > 10) {
				mDialogLoggingIn = new ProgressDialog(Login.this,
						R.style.CustomLoginDialog);
				mDialogLoggingIn.setCancelable(false);
				mDialogLoggingIn.setIndeterminate(true);
				mDialogLoggingIn.setIndeterminateDrawable(
					getResources().getDrawable(R.anim.progress_dialog_icon_drawable_animation));
				mDialogLoggingIn.show();
				WindowManager.LayoutParams params = mDialogLoggingIn.getWindow()
					.getAttributes();
				params.y = 200;
				mDialogLoggingIn.getWindow().setAttributes(params);
			} else if (mDialogLoading == null) {
				mDialogLoading = CustomProgressDialog
					.createDialog(Login.this);
				WindowManager.LayoutParams params = mDialogLoading.getWindow()
					.getAttributes();
				params.y = 150;
				mDialogLoading.getWindow().setAttributes(params);
			}

		}

		@Override
		protected Void doInBackground(Void... urls) {

			// A secret held by ConnectionManager means a fresh login. The agent record (user id,
			// regid, "AND", whole-hour offset) is sent, then the config, account, agent users,
			// features and POIs are loaded into ApplicationYgl.
			if (ConnectionManager.getInstance(Login.this).getSecret() != null) {

				if (regid != null && !regid.equals("")) {

					ConnectionManager
						.getInstance(Login.this)
						.putAgent(
							ConnectionManager.getInstance(Login.this)
								.getLoggedUser().id, regid, "AND",
								getTimeZoneOffset());
				}
				ApplicationYgl.mUserConfigInfo = ConnectionManager.getInstance(
					Login.this).getUserConfigInfo();

				ApplicationYgl.mAccount = ConnectionManager.getInstance(
					Login.this).getUserAccountInfo(ConnectionManager.getInstance(Login.this).getLoggedUser().accountId,
					 ConnectionManager.getInstance(Login.this).getSecret());
				ApplicationYgl.mAgentUsers = ConnectionManager.getInstance(
					Login.this).getAgentUsers();
				ApplicationYgl.mFeatures = ConnectionManager.getInstance(
					Login.this).getFeatures();
				ApplicationYgl.mPois = ConnectionManager.getInstance(
						Login.this).getPois();
			} else {
				// Without a live secret, the stored one is handed to ConnectionManager first and
				// the same data is loaded; putAgent is not called in this branch, and nothing
				// loads if no secret is stored either.
				if (mSettingsManager.getSecret() != null) {
					ConnectionManager.getInstance(Login.this).setLoggedUserSecret(
						mSettingsManager.getSecret());
					ApplicationYgl.mUserConfigInfo = ConnectionManager.getInstance(
						Login.this).getUserConfigInfo();
					ApplicationYgl.mAccount = ConnectionManager.getInstance(
						Login.this).getUserAccountInfo(ConnectionManager.getInstance(Login.this).getLoggedUser().accountId,
						mSettingsManager.getSecret());

					ApplicationYgl.mAgentUsers = ConnectionManager.getInstance(
						Login.this).getAgentUsers();
					ApplicationYgl.mFeatures = ConnectionManager.getInstance(
						Login.this).getFeatures();
					ApplicationYgl.mPois = ConnectionManager.getInstance(
							Login.this).getPois();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Dismissal errors are swallowed so the login decision below still runs.
			if (SDK_INT > 10) {
				try {
					mDialogLoggingIn.dismiss();
				} catch (Exception e) {

				}
			} else {
				try {
					mDialogLoading.dismiss();
				} catch (Exception e) {

				}
			}

			// A logged-in user with no account is logged out; one with an account goes on to
			// onLoggedIn; if not logged in, nothing further happens here.
			if (ConnectionManager.getInstance(Login.this).isLoggedIn()) {
				if (ConnectionManager.getInstance(Login.this).getUserAccount() == null) {
					logout();
				} else {
					onLoggedIn();
				}

			}

		}
	}

	private BroadcastReceiver mLogoutBoradcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the logout action is registered, so the check only guards against other
			// actions.
			if (intent.getAction().equals(BORADCAST_ACTION_LOGOUT_CLICK)) {
				logout();
			}
		}
	};

	// ////////////////////////////////////////////////////////////////////
	// hide the keyboard when touching outside the focused EditText
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only finger-down events are checked, and every event still goes to super, so the tap
		// also reaches its target view.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// need to hide?
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns true only when the focused view is an EditText and the touch falls outside its
		// rectangle. For a field at left 40, top 300, 400 by 80 pixels, a touch at (100, 350)
		// keeps the keyboard and (100, 500) hides it; edges count as outside.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
				+ v.getWidth();
			if (event.getX() > left && event.getX() < right
				&& event.getY() > top && event.getY() < bottom) {
				// if the point is in the EditText. Don't hide
				return false;
			} else {
				return true;
			}
		}
		// if is not EditText
		return false;
	}

	// if need to hide
	private void hideSoftInput(IBinder token) {
		// A null token, when no view has focus, leaves the keyboard alone.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
				InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// ////////////////////////////////////////////////////////////////////
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// Back clears refreshTab and sends the user to the home screen instead of finishing;
		// returning false without calling super skips the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ApplicationYgl.refreshTab = null;
			exit();
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}

		return returnValue;
	}

	/**
	 * Starts the launcher's home screen; this activity remains alive in the background.
	 */
	public void exit() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	// ////////////////////////////////////////////////////////////////////
	// GCM methods
	// ////////////////////////////////////////////////////////////////////
	private SharedPreferences getGCMPreferences(Context context) {
		// The registration ID is persisted in shared preferences.
		return getSharedPreferences(Login.class.getSimpleName(),
			Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		// Looks up this app's own versionCode; a NameNotFoundException is rethrown as a
		// RuntimeException.
		try {
			PackageInfo packageInfo = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		// Returns true only on SUCCESS. A recoverable error shows Google's resolution dialog with
		// request code 9000; any other error finishes the activity. Both return false.
		int resultCode = GooglePlayServicesUtil
			.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
					PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Registers for push on a background thread because gcm.register blocks on the network.
	 */
	public class RegisterGSMAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			String msg = "";
			try {

				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(context);
				}

				// The ID is only stored after register returns; an IOException skips storing and
				// leaves regid as it was.
				regid = gcm.register(SENDER_ID);

				Log.i("device token", " " + regid);

				msg = "Device registered, registration ID=" + regid;

				sendRegistrationIdToBackend();

				// Persist the regID.
				storeRegistrationId(context, regid);
			} catch (IOException ex) {
				msg = "Error :" + ex.getMessage();
			}

			return null;
		}

		protected void onPostExecute(String msg) {

		}

		private void sendRegistrationIdToBackend() {
		}

	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		// Saves the ID together with the current versionCode in the preferences file named after
		// this class.
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(Login.PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously, which is acceptable because this runs on the registration
		// task's background thread.
		editor.commit();
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {

		// The three nulls are passed as the Void varargs and are not read.
		new RegisterGSMAsyncTask().execute(null, null, null);
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mLogoutBoradcastReceiver);
	}

	public boolean getPushState(Context context) {

		final SharedPreferences prefs = getPushPreferences(context);
		// A missing key counts as push enabled.
		boolean pushState = prefs.getBoolean(PUSH_STATE, true);
		return pushState;
	}

	/**
	 * The "settings" file that the push switch writes and GcmBroadcastReceiver reads.
	 */
	public SharedPreferences getPushPreferences(Context context) {

		return getSharedPreferences("settings",
			Context.MODE_PRIVATE);
	}

}
