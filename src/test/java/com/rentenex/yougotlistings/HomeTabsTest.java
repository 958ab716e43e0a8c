/*
 * Builds each of Home's tab activities from the intent its tab spec holds, with Home set as its
 * parent, and checks their feeds against the seeded back end. The chats tab pages and opens a
 * thread; the leads tab claims a lead, opens the claimed-lead prompt and shows the server-down
 * banner. The rentals tab either opens a single group at once or filters through its popup, and
 * More runs the landlord and sales searches, the push switch and logout. home() logs in first so
 * each tab has a user. rows, text and tap offset positions by the header count, so row 0 is always
 * the first data row.
 */
package com.rentenex.yougotlistings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentenex.yougotlistings.data.AgencyFeed;
import com.rentenex.yougotlistings.data.Landlord;
import com.rentenex.yougotlistings.data.Rental;
import com.rentenex.yougotlistings.data.Sale;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SettingsManager;
import com.rentenex.yougotlistings.view.CustomHeadView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Home and its tabs (PushedChats, PushedLeads, PushedRentals, More), started by intent after a real login. */
public class HomeTabsTest extends AppTest {

	/** Each test starts with the seed state again. */
	@After
	public void restart() throws Exception {
		// A no-op edit restores the default seed, undoing claims and the seed changes some tests
		// make.
		reseed(seed -> {});
	}

	/** Logs in from the app's start, then starts Home as Android would. */
	static Home home() {
		// The Dashboard from loginToDashboard serves only as the Context for the Home intent.
		return start(Home.class, new Intent(loginToDashboard(), Home.class));
	}

	/**
	 * Runs the tab's own intent as a child of Home, as its LocalActivityManager does (Robolectric cannot run that one on
	 * SDK 35: ActivityThread.startActivityNow fails there).
	 */
	static <T extends Activity> T tab(Home home, String tag, Class<T> type) {
		// Reads the intent the TabHost registered under the tag and checks it targets the expected
		// class before building it.
		Intent intent = shadowOf(shadowOf(home.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		// The parent is set before setup so the tab runs its whole lifecycle as a child of Home.
		shadowOf(c.get()).setParent(home);
		// setup runs create through resume, which starts the tab's first feed load; callers poll
		// rows until it arrives.
		return c.setup().get();
	}

	/** The rows of a list once its first load is in, without its header and footer. */
	static int rows(ListView list) {
		// ListView wraps its adapter in HeaderViewListAdapter only when it has a header or footer,
		// so this cast fails on a list with neither.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	static String text(ListView list, int row, int id) {
		// Data row r is child r plus the header count minus the first visible position; with one
		// header and the list at its top, row 1 is child 2. Only rows on screen can be read.
		return ((TextView) list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
	}

	static void tap(ListView list, int row) {
		// Passes no view and id 0, so the list's click handler must work from the position alone.
		list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
	}

	@Test
	public void chatsLoadMoreRefreshAndOpenAThread() throws Exception {
		seedPosts(21);
		PushedChats chats = tab(home(), "chats", PushedChats.class);
		ListView list = chats.findViewById(R.id.mPushedChatsListView);
		// The first load holds 20 of the 21 seeded posts; onLoadMore adds the oldest one, and
		// onRefresh drops back to the first page of 20.
		idleUntil(() -> rows(list) == 20);
		chats.onLoadMore();
		idleUntil(() -> rows(list) == 21);
		chats.onRefresh();
		idleUntil(() -> rows(list) == 20);

		tap(list, 0);
		Intent thread = nextStarted(chats);
		assertEquals(GroupChat.class.getName(), thread.getComponent().getClassName());
		// Row 0 is the newest post, id 21, and its text travels in a separate extra from the
		// serialized feed.
		assertEquals("21", ((AgencyFeed) thread.getSerializableExtra("agencyFeed")).siteNewsId);
		assertEquals("Post 21", thread.getStringExtra("agencyFeed_content"));
	}

	@Test
	public void leadsFeedClaimsAnUnclaimedLead() {
		PushedLeads leads = tab(home(), "leads", PushedLeads.class);
		ListView list = leads.findViewById(R.id.mPushedLeadsListView);
		idleUntil(() -> rows(list) == 4);
		// newest first: assigned 104, unclaimed 102, email, new 101
		assertEquals("unclaimed", text(list, 1, R.id.mUnclaimed));
		// Tapping the unclaimed lead claims it for the logged-in agent and opens its details with
		// the int id 102.
		tap(list, 1);
		Intent lead = nextStarted(leads);
		assertEquals(LeadDetailFragmentActivity.class.getName(), lead.getComponent().getClassName());
		assertEquals(102, lead.getIntExtra("id", 0));
		// now agent 1's: agent 2 may not claim it
		assertEquals(400, ConnectionManager.getInstance(leads).getClaimedLead("102", "2").httpStatusCode);
	}

	@Test
	public void leadClaimedByAnotherAgentOpensThePrompt() throws Exception {
		// Seed lead index 1 gets agentId 2, so the tap finds it already claimed by someone else.
		reseed(seed -> seed.getAsJsonArray("leads").get(1).getAsJsonObject().addProperty("agentId", "2"));
		PushedLeads leads = tab(home(), "leads", PushedLeads.class);
		ListView list = leads.findViewById(R.id.mPushedLeadsListView);
		idleUntil(() -> rows(list) == 4);
		tap(list, 1);
		Intent prompt = nextStarted(leads);
		assertEquals(ClaimedLeadPrompt.class.getName(), prompt.getComponent().getClassName());
		// Starting the prompt only checks that it builds from the intent without throwing.
		start(ClaimedLeadPrompt.class, prompt);
	}

	@Test
	public void leadsFeedWithTheServerDownSaysSo() {
		Home home = home();
		// The server stops after Home is up but before the tab builds, so login succeeded and only
		// the feed load fails.
		server.stop();
		PushedLeads leads = tab(home, "leads", PushedLeads.class);
		idleUntil(() -> leads.noNetworkConnection.getVisibility() == View.VISIBLE);
		assertEquals("Server cannot be reached. Please try again later.", leads.noNetworkPrompt.getText().toString());
	}

	@Test
	public void rentalsFeedOpensItsOnlyGroupAtOnce() {
		PushedRentals rentals = tab(home(), "rentals", PushedRentals.class);
		ListView list = rentals.findViewById(R.id.mPushedRentalsListView);
		idleUntil(() -> rows(list) == 2);
		// the photo update, then the rental status news with on-market rental 1 alone
		tap(list, 1);
		// A null window token means the popup never attached: with only one non-empty group the
		// tap goes straight to the list.
		assertNull(rentals.menuWindow.getContentView().getWindowToken());
		// That group is on-market, and its only rental id is 1.
		assertArrayEquals(new String[] { "1" }, nextStarted(rentals).getStringArrayExtra("ids"));
	}

	@Test
	public void rentalsFeedFiltersThroughThePopup() throws Exception {
		// The rental status news gets no on-market ids, pending id 2 and off-market id 3; the row
		// sums these as New Listings(0), Pending(1), Rented(1).
		reseed(seed -> {
			JsonObject rs = seed.getAsJsonArray("agencyFeeds").get(0).getAsJsonObject();
			rs.add("OnMarketRentalIds", new JsonArray());
			rs.add("PendingRentalIds", JsonParser.parseString("[2]"));
			rs.add("OffMarketRentalIds", JsonParser.parseString("[3]"));
		});
		PushedRentals rentals = tab(home(), "rentals", PushedRentals.class);
		ListView list = rentals.findViewById(R.id.mPushedRentalsListView);
		idleUntil(() -> rows(list) == 2);
		assertEquals("New Listings(0), Pending(1), Rented(1)", text(list, 1, R.id.mComment));
		tap(list, 1);
		assertTrue(rentals.menuWindow.isShowing());
		// A group with no ids hides its popup button, while groups with ids show theirs.
		assertEquals(View.GONE, rentals.menuWindow.btn_NewListings.getVisibility());
		assertEquals(View.VISIBLE, rentals.menuWindow.btn_Pending.getVisibility());

		// Rented stands for the off-market ids, so Rentals loads rental 3 alone, which the asserts
		// below check by its street name.
		rentals.menuWindow.btn_Rented.performClick();
		assertFalse(rentals.menuWindow.isShowing());
		Rentals r = start(Rentals.class, nextStarted(rentals));
		ListView found = r.findViewById(R.id.mRentalsListView);
		// Poll until row 0 holds a Rental and not some other kind of row.
		idleUntil(() -> found.getCount() > 0 && found.getItemAtPosition(0) instanceof Rental);
		assertEquals(1, found.getCount());
		assertEquals("Brattle St", ((Rental) found.getItemAtPosition(0)).streetName);
	}

	@Test
	public void moreSearchesLandlordsAndSales() {
		More more = tab(home(), "more", More.class);
		more.mSearchLandlords.performClick();
		SearchLandlords searchLandlords = start(SearchLandlords.class, nextStarted(more));
		// A name fragment plus the shared source; the header's right button then submits the
		// search.
		searchLandlords.mName.setText("allston");
		searchLandlords.mSourceShared.setChecked(true);
		((CustomHeadView) searchLandlords.findViewById(R.id.customHeadView)).mAddDeleteCameraView.performClick();
		Landlords landlords = start(Landlords.class, nextStarted(searchLandlords));
		idleUntil(() -> landlords.getListView().getCount() > 0 && landlords.getListView().getItemAtPosition(0) instanceof Landlord);
		assertEquals("Allston Properties", ((Landlord) landlords.getListView().getItemAtPosition(0)).name);

		more.mSales.performClick();
		SearchSales searchSales = start(SearchSales.class, nextStarted(more));
		searchSales.mStreetName.setText("fayer");
		// The single-family box becomes the propertyTypes extra Single-Family on the intent that
		// starts Sales.
		searchSales.mSingleFamily.setChecked(true);
		searchSales.mCustomHeadView.mAddDeleteCameraView.performClick();
		Intent found = nextStarted(searchSales);
		assertEquals("Single-Family", found.getStringExtra("propertyTypes"));
		Sales sales = start(Sales.class, found);
		idleUntil(() -> sales.getListView().getCount() > 0 && sales.getListView().getItemAtPosition(0) instanceof Sale);
		// Sale id 2 is the seeded sale that matches both the street fragment and the type.
		assertEquals("2", ((Sale) sales.getListView().getItemAtPosition(0)).id);
	}

	@Test
	public void morePushSwitchAndLogout() {
		Login login = launch();
		Dashboard dashboard = start(Dashboard.class, logIn(login, "agent", "secret"));
		// Home is started from the kept Dashboard, so the kept Login stays reachable for the final
		// checks.
		More more = tab(start(Home.class, new Intent(dashboard, Home.class)), "more", More.class);
		GcmBroadcastReceiver receiver = new GcmBroadcastReceiver();
		more.mCheckNotification.performClick();
		// A new receiver reads the state, so the choice is stored and not held by the tab.
		assertFalse(receiver.getPushState(more));
		// the choice holds when More opens again
		More again = tab(start(Home.class, new Intent(dashboard, Home.class)), "more", More.class);
		assertFalse(again.mCheckNotification.isChecked());
		assertFalse(receiver.getPushState(again));
		// The first More instance is clicked again to turn push back on, and the stored state
		// follows.
		more.mCheckNotification.performClick();
		assertTrue(receiver.getPushState(more));

		more.mExitButton.performClick();
		// Logout finishes asynchronously; the poll waits for the stored user to clear before the
		// Login checks.
		idleUntil(() -> SettingsManager.getInstance(more).getUser() == null);
		assertTrue(login.findViewById(R.id.mUsername).isShown());
		assertEquals("", ((TextView) login.findViewById(R.id.mUsername)).getText().toString());
	}
}
