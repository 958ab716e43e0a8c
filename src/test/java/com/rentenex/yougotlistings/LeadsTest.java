/*
 * Follows the leads flow from the Dashboard's slide menu to SearchLeadsFragment, from its form to
 * the Leads list, and from a list row to LeadDetailFragmentActivity on its INFO page. The helpers
 * chain in that order: searchScreen, search, openFirst, with leadScreen running all three from
 * just a name. The tests cover search filters, paging in steps of 20, an empty result, the lead's
 * details and its call, email and related-rental intents, and the refusal after a lead moves to
 * another agent.
 */
package com.rentenex.yougotlistings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rentenex.yougotlistings.data.ExtendedLoading;
import com.rentenex.yougotlistings.data.Lead;
import com.rentenex.yougotlistings.fragment.CardPageFragment;
import com.rentenex.yougotlistings.fragment.SearchLeadsFragment;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SpinnerController;
import com.rentenex.yougotlistings.view.CustomRentalCard;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The slide menu's Leads, the search, the list and the lead screen (INFO tab). */
public class LeadsTest extends AppTest {

	/** Logs in, taps the menu's Leads entry and returns the search screen the Dashboard then shows. */
	static SearchLeadsFragment searchScreen() {
		Dashboard d = loginToDashboard();
		// The menu fragment sits in menu_frame, and the Leads entry replaces content_frame with
		// the search fragment.
		d.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.dashboardLeads).performClick();
		idleUntil(() -> d.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SearchLeadsFragment);
		SearchLeadsFragment f = (SearchLeadsFragment) d.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Waiting for a selected status means the spinner has entries before search picks one.
		idleUntil(() -> f.mLeadStatus.getSelectedItem() != null);
		return f;
	}

	/** Fills the search form, presses Search and returns the Leads list it opens, once its first page is in. */
	static Leads search(SearchLeadsFragment f, String name, String phone, String email, String id, String status) {
		f.mName.setText(name);
		f.mPhone.setText(phone);
		f.mEmail.setText(email);
		f.mLeadId.setText(id);
		SpinnerController.selectItemInSpinner(f.mLeadStatus, status);
		f.mSearchLeadsBtn.performClick();
		// The form starts Leads by intent, and that intent is used to build the activity.
		Leads leads = start(Leads.class, nextStarted(f.getActivity()));
		// Position 0 holds an ExtendedLoading placeholder while the first page loads; an empty
		// list means no match, and the placeholder never leaves it.
		idleUntil(() -> list(leads).getCount() == 0 || !(list(leads).getItemAtPosition(0) instanceof ExtendedLoading));
		return leads;
	}

	static ListView list(Leads leads) {
		return (ListView) leads.findViewById(R.id.mLeadsListView);
	}

	static String row(Leads leads, int i) {
		return ((Lead) list(leads).getItemAtPosition(i)).getFullName();
	}

	/** Taps the list's first row and returns the lead screen it opens, once the lead has loaded. */
	static LeadDetailFragmentActivity openFirst(Leads leads) {
		// A null view is enough here, since only the position is used to open row 0.
		list(leads).performItemClick(null, 0, 0);
		LeadDetailFragmentActivity a = start(LeadDetailFragmentActivity.class, nextStarted(leads));
		// The wait also ends when the no-network view shows, so the refusal test still gets the
		// activity back.
		idleUntil(() -> a.mPager.getAdapter() != null || a.noNetworkConnection.getVisibility() == View.VISIBLE);
		return a;
	}

	static LeadDetailFragmentActivity leadScreen(String name) {
		return openFirst(search(searchScreen(), name, "", "", "", ""));
	}

	static CardPageFragment infoTab(LeadDetailFragmentActivity a) {
		assertEquals(2, a.mPager.getCurrentItem());
		// The assertion checks that the screen opened on INFO (page 2). The fragment is found by
		// type among all fragments, and get() throws if there is none.
		return (CardPageFragment) a.getSupportFragmentManager().getFragments().stream().filter(x -> x instanceof CardPageFragment).findFirst().get();
	}

	@Test
	public void searchesByNamePhoneEmailIdAndStatus() {
		Leads leads = search(searchScreen(), "carol", "555", "carol@", "101", "NEW");
		assertEquals(1, list(leads).getCount());
		assertEquals("Carol White", row(leads, 0));
	}

	@Test
	public void listPagesThroughTheResults() {
		SearchLeadsFragment f = searchScreen();
		// This creates 22 leads with first names "Pagera" to "Pagerv", since 'a' + 21 is 'v'.
		for (int i = 0; i < 22; i++) {
			ArrayList<NameValuePair> lead = new ArrayList<>();
			lead.add(new BasicNameValuePair("firstName", "Pager" + (char) ('a' + i)));
			ConnectionManager.getInstance(f.getActivity()).postNewLead(lead, "1");
		}
		Leads leads = search(f, "pager", "", "", "", "");
		// The first page holds 20 of them.
		assertEquals(20, list(leads).getCount());
		// Selecting row 19, the last one loaded, brings in the next page. The wait needs a real
		// Lead at position 21, not a loading row.
		list(leads).setSelection(19);
		idleUntil(() -> list(leads).getCount() == 22 && list(leads).getItemAtPosition(21) instanceof Lead);
		// The trailing space is part of the full name expected for a lead created with only a
		// first name.
		assertEquals("Pagerv ", row(leads, 21));
	}

	@Test
	public void searchWithoutMatchSaysNoLeadsFound() {
		Leads leads = search(searchScreen(), "nobody", "", "", "", "");
		assertEquals(0, list(leads).getCount());
		assertEquals("No Leads Found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void leadScreenShowsTheLeadAndItsCriteriaCards() {
		LeadDetailFragmentActivity a = leadScreen("carol");
		assertEquals("Carol White", a.mLeadName.getText().toString());
		assertEquals("NEW", a.mLeadDetailsStatus.getText().toString());
		LinearLayout cards = infoTab(a).mLeadRentalCard;
		assertEquals(1, cards.getChildCount());
		assertEquals("1, 2", ((CustomRentalCard) cards.getChildAt(0)).mCardContent.mBeds.getText().toString());
	}

	@Test
	public void callsAndEmailsTheLead() {
		LeadDetailFragmentActivity a = leadScreen("carol");
		a.mLeadDetailsPhoneNumber.performClick();
		Intent call = nextStarted(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes to a tel: URI holding the lead's digits.
		assertEquals("tel:6175550111", call.getDataString());
		a.mLeadDetailsEmail.performClick();
		Intent send = nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "lead101@leads.localhost" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void relatedRentalsOpenTheCardsListings() {
		LeadDetailFragmentActivity a = leadScreen("carol");
		infoTab(a).mRelatedRental.performClick();
		Intent rentals = nextStarted(a);
		assertEquals(Rentals.class.getName(), rentals.getComponent().getClassName());
		// The "ids" extra carries the listing ids of the card.
		assertArrayEquals(new String[] { "1" }, rentals.getStringArrayExtra("ids"));
	}

	/** Reassigning a lead to another agent takes it from the agent: reopening it gives the 400 message and closes. */
	@Test
	public void leadOfAnotherAgentIsRefusedAndCloses() {
		Leads leads = search(searchScreen(), "dan", "", "", "", "");
		LeadDetailFragmentActivity a = openFirst(leads);
		// On the lead screen the head button opens EditLead.
		a.mCustomHeadView.mAddDeleteCameraView.performClick();
		EditLead edit = start(EditLead.class, nextStarted(a));
		idleUntil(() -> "Dan".equals(edit.mEditLeadFirstName.getText().toString()));
		// Picking agent "2" moves the lead away from the logged-in agent, and the save closes
		// EditLead with RESULT_OK.
		SpinnerController.selectItemInSpinner(edit.mEditLeadAgent, "2");
		edit.mCustomHeadView.mAddDeleteCameraView.performClick();
		idleUntil(edit::isFinishing);
		assertEquals(EditLead.RESULT_OK, shadowOf(edit).getResultCode());

		// Reopening from the same list brings the refusal dialog, and its OK closes the screen.
		LeadDetailFragmentActivity again = openFirst(leads);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You do not have the permission to this lead.", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(again::isFinishing);
	}
}
