/*
 * Shows a settings screen with a sliding left menu. It holds a Search Landlords row, a Sales row,
 * a push-notification checkbox and an exit button. onCreate builds the menu, then findViews binds
 * the views and decides row visibility from the logged-in user and account, then setHeadView
 * styles the header, then the checkbox is restored. The push flag lives in the "settings"
 * preferences and is mirrored into ApplicationYgl.pushNotification. onResume repeats the binding
 * only when the shared ApplicationYgl.isChangeAccount flag is set. The back key sends the user to
 * the home screen instead of leaving through the default path.
 */
package com.rentenex.yougotlistings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.core.SlidingFragmentActivity;
import com.rentenex.yougotlistings.fragment.SlideMenuFragment;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.SlidingMenu;

public class More extends SlidingFragmentActivity {

	/**
	 * Action sent by logout; this activity does no logout work itself and leaves it to receivers
	 * of this broadcast.
	 */
	public static final String BORADCAST_ACTION_LOGOUT_CLICK = "com.rentenex.yougotlistings.logout.click";

	/**
	 * Preference key for the push flag; a missing key reads as true in getPushState.
	 */
	public static final String PUSH_STATE = "push_state";

	public View mSearchLandlords, mSales, mPushNotification;

	public CheckBox mCheckNotification;

	public Button mExitButton;

	public CustomHeadView mCustomHeadView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置左菜单
		setBehindContentView(R.layout.menu_frame);
		// The fragment goes into R.id.menu_frame, which only exists once setBehindContentView
		// above has installed the menu layout, so that call must come first.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menu_frame,
						new SlideMenuFragment()).commit();

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);// 设置阴影的宽度
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);// 设置打开左菜单后显示右菜单的一部分宽度
		sm.setFadeDegree(0.35f);// 设置渐变的程度，即显示左侧菜单页面的遮蔽程度
		sm.setTouchModeAbove(1);// 设置上层界面的触摸模式
		sm.setMode(0);// 设置左右侧菜单,0为左菜单1为右菜单2为左右的都显示

		setContentView(R.layout.more);

		findViews();

		setHeadView();

		// The checkbox is restored from the saved push state, so this must run after findViews.
		mCheckNotification.setChecked(getPushState(this));
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i("Login", "here2");
		Log.i("ApplicationYgl.isChangeAccount", ApplicationYgl.isChangeAccount
				+ "");
		// The flag is static and shared, so clearing it means later resumes skip the rebinding
		// until some other code sets it again after an account switch.
		if (ApplicationYgl.isChangeAccount) {
			findViews();
			setHeadView();
			mCheckNotification.setChecked(getPushState(this));

			ApplicationYgl.isChangeAccount = false;
		}
	}

	private void findViews() {
		mSearchLandlords = (View) findViewById(R.id.mSearchLandlords);
		mSales = (View) findViewById(R.id.mSales);
		mPushNotification = (View) findViewById(R.id.mPushNotification);

		mCheckNotification = (CheckBox) findViewById(R.id.mCheckNotification);

		mExitButton = (Button) findViewById(R.id.exitCurrentAccount);

		// 验证是否显示Search Landlords
		if (ConnectionManager.getInstance(this).getLoggedUser().isShareAll) {
			mSearchLandlords.setVisibility(View.GONE);
		} else if (ConnectionManager.getInstance(this).getLoggedUser().canSearchFullLandlords) {
			mSearchLandlords.setVisibility(View.VISIBLE);
		} else {
			mSearchLandlords.setVisibility(View.GONE);
		}

		// 验证是否显示Sales
		if (ApplicationYgl.mAccount.mlsId == null) {
			mSales.setVisibility(View.GONE);
		} else {
			mSales.setVisibility(View.VISIBLE);
		}

		mSearchLandlords.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchLandlords();
			}
		});

		mSales.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchSales();
			}
		});

		// This listener is attached before onCreate and onResume call setChecked, so restoring a
		// state that differs from the checkbox's current one fires it and writes back the value
		// just read.
		mCheckNotification
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Each toggle both persists the flag and updates
						// ApplicationYgl.pushNotification, so the stored and in-memory values
						// match after any user change.
						if (isChecked) {
							storePushState(More.this, true);

							ApplicationYgl.pushNotification = true;
						} else {
							storePushState(More.this, false);

							ApplicationYgl.pushNotification = false;
						}
					}
				});

		mExitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});

		// setHeadView reads this field, so findViews must run before it.
		mCustomHeadView = (CustomHeadView) findViewById(R.id.customHeadView);
	}

	private void setHeadView() {
		mCustomHeadView.mBackView.setVisibility(View.VISIBLE);
		mCustomHeadView.mTitleImageView.setText("MORE");
	}

	private void logout() {
		Intent intent = new Intent();
		intent.setAction(BORADCAST_ACTION_LOGOUT_CLICK);
		sendBroadcast(intent);
	}

	private void searchLandlords() {
		Intent intent = new Intent(this, SearchLandlords.class);
		startActivity(intent);
		// The transition is applied through getParent(), so this screen must be hosted inside a
		// parent activity when the row is tapped.
		getParent().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	private void searchSales() {
		Intent intent = new Intent(this, SearchSales.class);
		startActivity(intent);
		getParent().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	public boolean getPushState(Context context) {
		// A user who has never toggled the checkbox gets push enabled by default.
		boolean pushState = true;

		final SharedPreferences prefs = getPushPreferences(context);

		pushState = prefs.getBoolean(PUSH_STATE, true);

		return pushState;
	}

	/**
	 * The "settings" file that GcmBroadcastReceiver reads; the context argument plays no part.
	 */
	public SharedPreferences getPushPreferences(Context context) {
		return getSharedPreferences("settings",
				Context.MODE_PRIVATE);
	}

	public void storePushState(Context context, boolean state) {
		final SharedPreferences prefs = getPushPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PUSH_STATE, state);
		// commit writes synchronously, so a getPushState call right after sees the new value.
		editor.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// For back, super is skipped, so the default back handling that would close the activity
		// never starts from this press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			b = false;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	public void exit() {
		// An ACTION_MAIN intent with CATEGORY_HOME opens the home screen and leaves this activity
		// in its task.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

}
