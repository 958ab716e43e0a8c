/*
 * Tests the Landlord search fragment, the Landlords list and LandlordDetails against the seeded
 * landlords. search() logs in, opens the Landlord screen from the slide menu, fills the four
 * fields, ticks one source and starts the Landlords activity that the search button queued, then
 * waits until that list is either empty or holds Landlord items. Further tests open a list from
 * landlord ids alone, check the call and email intents, fetch the config when it is missing and
 * show the banner for an unknown id.
 */
package com.rentenex.yougotlistings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.data.Landlord;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs: search landlords (menu Landlord), view one, call and email it. */
public class LandlordsTest extends AppTest {

	/** Fills the Landlord search of the slide menu and starts the list it opens. */
	private static Landlords search(String name, String phone, String email, String id, int source) {
		Dashboard d = loginToDashboard();
		d.findViewById(R.id.dashboardLandlord).performClick();
		// The fragment's view appears on a later looper pass, so the fields are looked up only
		// once landlordName exists.
		idleUntil(() -> d.findViewById(R.id.landlordName) != null);
		((TextView) d.findViewById(R.id.landlordName)).setText(name);
		((TextView) d.findViewById(R.id.landlordPhone)).setText(phone);
		((TextView) d.findViewById(R.id.landlordEmail)).setText(email);
		((TextView) d.findViewById(R.id.landlordID)).setText(id);
		((CheckBox) d.findViewById(source)).setChecked(true);
		d.findViewById(R.id.mSearchLandlordsBtn).performClick();
		Landlords l = start(Landlords.class, shadowOf(d).getNextStartedActivity());
		// An empty list also counts as loaded, so a search with no match returns too.
		idleUntil(() -> l.getListView().getCount() == 0 || l.getListView().getItemAtPosition(0) instanceof Landlord);
		return l;
	}

	@Test
	public void searchByEveryFieldAndNone() {
		// Partial name, phone and email plus id 1 and the internal source together match exactly
		// one landlord.
		Landlords l = search("marlb", "555012", "gail@", "1", R.id.mSourceInternal);
		assertEquals(1, l.getListView().getCount());
		assertEquals("Marlborough Holdings", ((Landlord) l.getListView().getItemAtPosition(0)).name);

		// landlord 1 is internal, not shared
		search("marlb", "", "", "1", R.id.mSourceShared);
		// A search with no match raises this alert.
		assertEquals("No Landlords Found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Started with landlord ids and no search, the list holds just those landlords. */
	@Test
	public void idsListOnlyThoseLandlords() {
		Landlords l = start(Landlords.class, new Intent(loginToDashboard(), Landlords.class).putExtra("ids", new String[] { "2", "3" }));
		idleUntil(() -> l.getListView().getCount() > 0 && l.getListView().getItemAtPosition(0) instanceof Landlord);
		assertEquals(2, l.getListView().getCount());
		assertEquals("Allston Properties", ((Landlord) l.getListView().getItemAtPosition(0)).name);
	}

	@Test
	public void viewCallAndEmail() {
		// Empty fields with the shared source match every shared landlord; the first row is
		// Allston Properties.
		Landlords l = search("", "", "", "", R.id.mSourceShared);
		ListView list = l.getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		LandlordDetails d = start(LandlordDetails.class, shadowOf(l).getNextStartedActivity());
		idleUntil(() -> d.mLandlordName.getText().length() > 0);
		assertEquals("Allston Properties", d.mLandlordName.getText().toString());
		assertEquals("Boston, MA", d.mLandlordDetailsAddress.getText().toString());

		d.mLandlordDetailsPhone.performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:6175550121", call.getDataString());
		d.mLandlordDetailsEmail.performClick();
		// The email click starts a chooser, and the real send intent sits in its EXTRA_INTENT.
		Intent mail = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("hal@allston.localhost", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void sourcesComeWithTheConfigWhenItIsMissing() {
		Dashboard d = loginToDashboard();
		// With the cached config cleared, the fragment has to fetch it before it sets the source
		// boxes; with the seeded config MLS ends hidden and shared shown.
		ApplicationYgl.mUserConfigInfo = null;
		d.findViewById(R.id.dashboardLandlord).performClick();
		idleUntil(() -> d.findViewById(R.id.mSourceMls) != null && d.findViewById(R.id.mSourceMls).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, d.findViewById(R.id.mSourceShared).getVisibility());
	}

	@Test
	public void unknownLandlordShowsTheServerError() {
		loginToDashboard();
		// Id 99 is not seeded, and its failed lookup shows the same banner as an unreachable
		// server.
		LandlordDetails d = start(LandlordDetails.class, new Intent().putExtra("id", "99"));
		idleUntil(() -> d.noNetworkConnection.getVisibility() == View.VISIBLE);
		assertEquals("Server cannot be reached. Please try again later.", d.noNetworkPrompt.getText().toString());
	}
}
