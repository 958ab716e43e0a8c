package com.rentenex.yougotlistings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.rentenex.yougotlistings.core.SlidingFragmentActivity;
import com.rentenex.yougotlistings.fragment.DashboardFragment;
import com.rentenex.yougotlistings.fragment.SlideMenuFragment;
import com.rentenex.yougotlistings.view.SlidingMenu;

/**
 * Main screen after login: the left sliding menu (SlideMenuFragment) and a content frame that
 * starts with DashboardFragment and is switched from the menu.
 */
public class Dashboard extends SlidingFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Same left menu as More.
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menu_frame,
						new SlideMenuFragment()).commit();

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(1);
		sm.setMode(0);

		setContentView(R.layout.dashboard);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame,
						new DashboardFragment()).commit();
	}

	/**
	 * Shows fragment as the content and closes the menu.
	 */
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		showContent();
	}

	/**
	 * Keeps the status bar height, once the window is laid out, in the file that
	 * SlideMenuFragment.getStatusHeight reads.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			Rect rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			getSharedPreferences(getLocalClassName(), Context.MODE_PRIVATE).edit()
					.putInt("statusHeight", rect.top).commit();
		}
	}

	/**
	 * Back sends the user to the home screen, as in Login and More; finishing would uncover
	 * Login's splash. Logout finishes this activity from the menu.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
