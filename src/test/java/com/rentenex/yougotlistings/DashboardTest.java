/*
 * Drives the logged-in Dashboard through Robolectric: a pull refreshes the counters, tiles start
 * the Leads screen, every slide-menu item swaps the fragment in the content frame, the push
 * checkbox decides whether a GCM receive broadcast starts a service, and logout goes back to
 * Login. Each test starts from loginToDashboard, or from launch plus logIn from AppTest. Loads
 * finish off the test's call stack, so the tests either idle the main looper or poll with
 * idleUntil before they assert. The private helpers read a TextView's text, fetch the content
 * fragment and build touch or broadcast input.
 */
package com.rentenex.yougotlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rentenex.yougotlistings.fragment.ConversationsFragment;
import com.rentenex.yougotlistings.fragment.DashboardFragment;
import com.rentenex.yougotlistings.fragment.LandlordFragment;
import com.rentenex.yougotlistings.fragment.RentalsFragment;
import com.rentenex.yougotlistings.fragment.SalesFragment;
import com.rentenex.yougotlistings.fragment.SearchLeadsFragment;
import com.rentenex.yougotlistings.fragment.SettingsFragment;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.service.GcmIntentService;
import com.rentenex.yougotlistings.view.CustomHeadView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The dashboard's counters and tiles, the slide menu, the push switch, logging out. */
public class DashboardTest extends AppTest {

	@Test
	public void countersRefreshOnPullAndTilesOpenLeads() {
		Dashboard dashboard = loginToDashboard();
		// Poll until the first counter load lands; the two asserts below read counts from that
		// same load without waiting again, and each count carries a trailing space as the view
		// shows it.
		idleUntil(() -> text(dashboard, R.id.newEmailCount).equals("1"));
		assertEquals("4 ", text(dashboard, R.id.dashboardLeadsCount));
		assertEquals("1 ", text(dashboard, R.id.dashboardConvCount));
		// the lead's mail is read elsewhere; a pull brings the counters up to date
		ConnectionManager.getInstance(dashboard).getEmailDetailInfo("1", "101", "1");
		// Pulling the scroll view reloads the counters; the poll waits for new mail to read 0, and
		// the leads count drops from 4 to 3 with it.
		pull(dashboard.findViewById(R.id.pull_refresh_scrollview));
		idleUntil(() -> text(dashboard, R.id.newEmailCount).equals("0"));
		assertEquals("3 ", text(dashboard, R.id.dashboardLeadsCount));
		// a tile without a count opens nothing, one with a count opens its leads
		dashboard.findViewById(R.id.newEmailCountLayout).performClick();
		// The new-email tile now shows 0, so its click queues no activity and
		// getNextStartedActivity returns null.
		assertNull(shadowOf(dashboard).getNextStartedActivity());
		dashboard.findViewById(R.id.unclaimedLeadsCountLayout).performClick();
		Intent leads = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Leads.class.getName(), leads.getComponent().getClassName());
		// The unclaimed tile opens Leads in search mode, and its searchId is the seeded lead 102.
		assertTrue(leads.getBooleanExtra("search", false));
		assertEquals("102", leads.getStringExtra("searchId"));
	}

	@Test
	public void slideMenuSwitchesTheContent() {
		Dashboard dashboard = loginToDashboard();
		// items and screens are parallel arrays: the menu item at index i must leave screens[i] in
		// the content frame, and the list ends on dashboardView so the loop closes back on
		// DashboardFragment.
		int[] items = { R.id.dashboardConvs, R.id.dashboardLeads, R.id.dashboardRentals, R.id.dashboardSales, R.id.dashboardLandlord,
				R.id.dashboardSettings, R.id.dashboardView };
		Class<?>[] screens = { ConversationsFragment.class, SearchLeadsFragment.class, RentalsFragment.class, SalesFragment.class,
				LandlordFragment.class, SettingsFragment.class, DashboardFragment.class };
		for (int i = 0; i < items.length; i++) {
			// every screen's header opens the menu
			((CustomHeadView) content(dashboard).getView().findViewById(R.id.customHeadView)).mBackView.performClick();
			View item = dashboard.findViewById(items[i]);
			assertTrue(item.isShown()); // the seeded agent's flags show every item
			item.performClick();
			// Fragment transactions are posted to the main looper; idling it commits the swap
			// before the class check.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(screens[i], content(dashboard).getClass());
			assertFalse(dashboard.getSlidingMenu().isMenuShowing());
		}
	}

	@Test
	public void settingsTurnsPushOffAndOn() {
		Dashboard dashboard = loginToDashboard();
		dashboard.findViewById(R.id.dashboardSettings).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The Settings fragment opens with push enabled for the seeded agent.
		CheckBox push = dashboard.findViewById(R.id.mCheckNotification);
		assertTrue(push.isChecked());
		// Unchecking makes the next GCM broadcast start no service; checking again makes it start
		// GcmIntentService.
		push.performClick();
		assertNull(push());
		push.performClick();
		assertEquals(GcmIntentService.class.getName(), push().getComponent().getClassName());
	}

	@Test
	public void logoutReturnsToTheLoginForm() {
		// The Login instance is kept so the same screen can be checked after logout.
		Login login = launch();
		Dashboard dashboard = start(Dashboard.class, logIn(login, "agent", "secret"));
		dashboard.findViewById(R.id.dashboardLogout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dashboard.isFinishing());
		// Logout clears both the stored user and the secret in SettingsManager.
		assertNull(SettingsManager.getInstance(login).getUser());
		assertNull(SettingsManager.getInstance(login).getSecret());
		assertTrue(login.findViewById(R.id.mUsername).isShown());
		assertEquals("", text(login, R.id.mUsername));
	}

	/**
	 * Casts without a check: this throws when the id is not on the activity's layout or is not a
	 * TextView.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Fragment content(Dashboard dashboard) {
		return dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Drags the view down by 300 px from its top and lets go. */
	private static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, moves to 100 and then 310, and up at 310, all at x 50 with one timestamp;
		// 310 minus 10 gives the 300 px drag. The event type is stored as a float and cast back to
		// int.
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_MOVE, 310 },
				{ MotionEvent.ACTION_UP, 310 } })
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 50, e[1], 0));
	}

	/** Delivers a push the way GCM does and returns the service the app starts for it, or null. */
	private static Intent push() {
		// The receive action with the package's category is what the app's GCM receiver listens
		// for; after the looper idles, the result is the service intent it started, or null when
		// push is off.
		Context app = RuntimeEnvironment.getApplication();
		app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()), null);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}
}
