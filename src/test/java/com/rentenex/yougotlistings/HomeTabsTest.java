package com.rentenex.yougotlistings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/** Issue 10: Home and its tabs (PushedChats, PushedLeads, PushedRentals, More), started by intent after a real login. */
public class HomeTabsTest extends AppTest {

	/** Logs in from the app's start, then starts Home as Android would. */
	static Home home() {
		Dashboard d = loginToDashboard();
		return start(Home.class, new Intent(d, Home.class));
	}

	/** Shows the tab and returns its child activity. */
	static Activity tab(Home home, int i) {
		home.getTabHost().setCurrentTab(i);
		idleUntil(() -> true);
		return home.getLocalActivityManager().getActivity(home.getTabHost().getCurrentTabTag());
	}

	@Test
	public void tabsOpenTheirScreens() {
		Home home = home();
		assertEquals(4, home.getTabWidget().getTabCount());
		Class<?>[] screens = { PushedChats.class, PushedLeads.class, PushedRentals.class, More.class };
		for (int i = 0; i < 4; i++)
			assertEquals(screens[i], tab(home, i).getClass());
	}
}
