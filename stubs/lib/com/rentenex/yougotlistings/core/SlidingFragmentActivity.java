// Small working replacement of the SlidingMenu library activity that the app copied into its packages; only what the app calls.
package com.rentenex.yougotlistings.core;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.rentenex.yougotlistings.view.SlidingMenu;

/**
 * A FragmentActivity whose window shows a SlidingMenu: setContentView fills the menu's content,
 * setBehindContentView its menu.
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		mSlidingMenu.setContent(view, params);
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		mSlidingMenu.setMenu(view, layoutParams);
	}

	@Override
	public void setBehindContentView(View view) {
		setBehindContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	/** No secondary menu is ever set, so this shows the content. */
	@Override
	public void showSecondaryMenu() {
		mSlidingMenu.showContent();
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	/** The menu lives inside the content view, so the action bar never slides with it. */
	@Override
	public void setSlidingActionBarEnabled(boolean enabled) {
	}
}
