package com.rentenex.yougotlistings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Issue 10: Home and its tabs (PushedChats, PushedLeads, PushedRentals, More), started by intent after a real login. */
public class HomeTabsTest extends AppTest {

	/** Logs in from the app's start, then starts Home as Android would. */
	static Home home() {
		Dashboard d = loginToDashboard();
		return start(Home.class, new Intent(d, Home.class));
	}

	/**
	 * Runs the tab's own intent as a child of Home, as its LocalActivityManager does (which Robolectric cannot run on
	 * SDK 35: ActivityThread.startActivityNow fails there).
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(Home home, String tag) {
		Intent intent = shadowOf(shadowOf(home.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<T> c = (ActivityController<T>) Robolectric.buildActivity((Class<T>) classOf(intent), intent);
		shadowOf(c.get()).setParent(home);
		return c.setup().get();
	}

	static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void tabsOpenTheirScreens() {
		Home home = home();
		String[] tags = { "chats", "leads", "rentals", "more" };
		Class<?>[] screens = { PushedChats.class, PushedLeads.class, PushedRentals.class, More.class };
		for (int i = 0; i < 4; i++)
			assertEquals(screens[i], tab(home, tags[i]).getClass());
	}
}
