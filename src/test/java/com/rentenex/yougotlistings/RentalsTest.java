/*
 * Tests rental search, the details screen with its photos and map, and its email, dial and
 * landlord links. The static helpers, also used by RentalEditTest, chain in order: searchForm logs
 * in and opens the Rentals fragment, search presses Search and starts the list, open taps a row
 * and starts RentalDetails, and openById combines them for an id search. Each helper reads the
 * intent that the previous click queued on its activity's shadow, then waits with idleUntil until
 * the new screen has loaded.
 */
package com.rentenex.yougotlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.data.Rental;
import com.rentenex.yougotlistings.fragment.RentalsFragment;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SpinnerController;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;

/** Jobs: search rentals (menu Rentals), view one with its photos and map; email it, dial, open its landlord. */
public class RentalsTest extends AppTest {

	/** Logs in and opens the slide menu's Rentals entry. */
	static RentalsFragment searchForm(String user, String password) {
		onWifi();
		// logIn returns the intent the login screen starts, which is started here as the
		// Dashboard.
		Intent next = logIn(launch(), user, password);
		Dashboard d = start(Dashboard.class, next);
		d.findViewById(R.id.dashboardRentals).performClick();
		// The Rentals fragment replaces the content frame asynchronously, so the wait precedes the
		// cast.
		idleUntil(() -> d.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RentalsFragment);
		return (RentalsFragment) d.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Presses Search and starts the list it opens, once its first page is in. */
	static Rentals search(RentalsFragment f) {
		f.mSearchRentalBtn.performClick();
		Rentals r = start(Rentals.class, shadowOf(f.getActivity()).getNextStartedActivity());
		ListView list = r.findViewById(R.id.mRentalsListView);
		// The wait ends on an empty list or once row 0 holds a Rental; any other item at row 0
		// keeps it waiting.
		idleUntil(() -> list.getCount() == 0 || list.getItemAtPosition(0) instanceof Rental);
		return r;
	}

	/** Taps the row and starts the rental it opens, once shown. */
	static RentalDetails open(Rentals r, int row) {
		ListView list = r.findViewById(R.id.mRentalsListView);
		list.performItemClick(list.getChildAt(row), row, 0);
		RentalDetails d = start(RentalDetails.class, shadowOf(r).getNextStartedActivity());
		// A non-empty rental id shows that the details have loaded.
		idleUntil(() -> d.mRentalID.getText().length() > 0);
		return d;
	}

	/** Searches the rental by its id and opens it. */
	static RentalDetails openById(String user, String password, String id) {
		RentalsFragment f = searchForm(user, password);
		// The id alone narrows the search, so the rental is at row 0.
		f.mId.setText(id);
		return open(search(f), 0);
	}

	@Test
	public void searchByEveryFieldPagesThroughAndNone() {
		RentalsFragment f = searchForm("agent", "secret");
		// Entry 3 of the available-from spinner lies between the from (1) and to (5) selections
		// below, so every seeded listing falls in the searched date range.
		String available = f.getAvailDateValue(f.mAvailableFrom.getItemAtPosition(3));
		// Seeds 25 matching listings with rents 1000 to 1024, all within the 1000 to 1100 range
		// searched below.
		for (int i = 0; i < 25; i++) {
			List<NameValuePair> p = List.of(new BasicNameValuePair("streetNumber", "5"), new BasicNameValuePair("streetName", "Paging St"),
					new BasicNameValuePair("city", "Boston"), new BasicNameValuePair("neighborhood", "Allston"), new BasicNameValuePair("rent", "" + (1000 + i)),
					new BasicNameValuePair("beds", "1"), new BasicNameValuePair("status", "ONMARKET"), new BasicNameValuePair("availableDate", available));
			ConnectionManager.getInstance(f.getActivity()).postNewRental(new ArrayList<NameValuePair>(p), "1");
		}
		f.mStreetNumber.setText("5");
		// The lowercase "paging" still matches "Paging St".
		f.mStreetName.setText("paging");
		SpinnerController.selectItemInSpinner(f.mCityNeighborhoods, "Boston:Allston");
		f.mRentMin.setText("1000");
		f.mRentMax.setText("1100");
		SpinnerController.selectItemInSpinner(f.mBeds, "1");
		f.mAvailableFrom.setSelection(1);
		f.mAvailableTo.setSelection(5);
		f.mStatusOnMarket.setChecked(true);
		f.mSourceInternal.setChecked(true);
		Rentals r = search(f);
		ListView list = r.findViewById(R.id.mRentalsListView);
		// Only the first 20 of the 25 matches are loaded at first.
		assertEquals(20, list.getCount());
		assertEquals("5 Paging St", ((Rental) list.getItemAtPosition(0)).getAddressLine());

		// Selecting the last loaded row, 19, brings in the next page; the wait ends once all 25
		// rows hold Rentals.
		list.setSelection(19);
		idleUntil(() -> list.getCount() == 25 && list.getItemAtPosition(24) instanceof Rental);

		// A street with no match makes the list show the "No Rentals Found." alert.
		f.mStreetName.setText("Nowhere");
		search(f);
		assertEquals("No Rentals Found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** A configuration without building types still gives the search its bed choices. */
	@Test
	public void configWithoutBuildingTypesStillLoads() throws Exception {
		// Drops the building types ("BT") from the seeded configuration; the finally block reseeds
		// unchanged so later tests see the full configuration.
		reseed(seed -> seed.getAsJsonObject("config").remove("BT"));
		try {
			RentalsFragment f = searchForm("agent", "secret");
			idleUntil(() -> ApplicationYgl.buildingTypeList.size() == 1);
			// The bed spinner still offers every entry of bedList.
			assertEquals(ApplicationYgl.bedList.size(), f.mBeds.getCount());
		} finally {
			reseed(seed -> {});
		}
	}

	@Test
	public void viewDetailsPhotosAndMap() {
		RentalsFragment f = searchForm("agent", "secret");
		f.mStreetName.setText("Marlborough");
		RentalDetails d = open(search(f), 0);
		assertEquals("12 Marlborough St, #3", d.mSummaryAddressLine1.getText().toString());
		assertEquals("Boston, MA 02116 (Back Bay)", d.mSummaryAddressLine2.getText().toString());
		assertEquals("Half Fee", d.mRentalDetailsFee.getText().toString());
		assertEquals("Marlborough Holdings", d.mRentalDetailsLandlord.getText().toString());
		assertEquals(View.VISIBLE, d.mCustomHeadView.mAddDeleteCameraView.getVisibility());

		// the pager holds the building photo, then the unit one; a tap opens it full screen
		ViewPager pager = d.findViewById(R.id.viewpager);
		// Two pages: the building photo at 0 and the unit photo at 1.
		assertEquals(2, pager.getAdapter().getCount());
		// Pager views are tagged with their image URL; tapping the unit photo sends image_position
		// 1, and the full-screen pager opens on that page.
		pager.findViewWithTag("http://localhost:8765/files/photo1.jpg").performClick();
		Intent full = shadowOf(d).getNextStartedActivity();
		assertEquals(1, full.getIntExtra("image_position", -1));
		ImageDetails images = start(ImageDetails.class, full);
		ViewPager imagePager = images.findViewById(R.id.mImageDetailsPager);
		assertEquals(1, imagePager.getCurrentItem());
		// The wait lasts until the pager's last child shows the server's 64-pixel-wide picture.
		idleUntil(() -> ((ImageView) imagePager.getChildAt(imagePager.getChildCount() - 1)).getDrawable().getIntrinsicWidth() == 64);

		// the map tab's activity takes the rental's marker and camera
		d.getTabHost().setCurrentTabByTag("map");
		assertEquals("Map", d.mCustomHeadView.mTitleImageView.getText().toString());
		// The map tab's content is an intent; the test starts RentalDetailsMap from it itself.
		ShadowTabSpec tab = Shadow.extract(shadowOf(d.getTabHost()).getCurrentTabSpec());
		RentalDetailsMap m = start(RentalDetailsMap.class, tab.getContentAsIntent());
		// Here the map fragment's view is a TextView listing the marker and camera positions, and
		// both must carry 42.3515.
		String shown = ((TextView) m.getFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
		assertTrue(shown, shown.startsWith("Marker 42.3515") && shown.contains("Camera 42.3515"));
	}

	@Test
	public void readOnlyRentalHidesEditAndDelete() {
		RentalDetails d = openById("agent", "secret", "2");
		// Rental 2 is read-only for this agent, so both header buttons are invisible.
		assertEquals(View.INVISIBLE, d.mCustomHeadView.mSearchEditView.getVisibility());
		assertEquals(View.INVISIBLE, d.mCustomHeadView.mAddDeleteCameraView.getVisibility());
	}

	@Test
	public void emailDialAndLandlord() {
		RentalDetails d = openById("agent", "secret", "1");
		d.mRentalEmail.performClick();
		// The started intent carries the send intent in EXTRA_INTENT; its text starts with the
		// address and gives the rent per month.
		Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text, text.startsWith("12 Marlborough St #3, Boston") && text.contains("$2400/month") && text.contains("Ann Lee"));

		d.mRentalDetailsLandlord.performClick();
		// The landlord link opens LandlordDetails, which loads asynchronously.
		LandlordDetails l = start(LandlordDetails.class, shadowOf(d).getNextStartedActivity());
		idleUntil(() -> l.mLandlordName.getText().length() > 0);
		assertEquals("Marlborough Holdings", l.mLandlordName.getText().toString());

		// an MLS listing names its listing agent, whose phone opens the dialer
		RentalDetails mls = openById("agent", "secret", "3");
		assertEquals("Ivy Park", mls.mRentalDetailsLandlordName.getText().toString());
		mls.mRentalDetailsLandlordPhone.performClick();
		Intent dial = shadowOf(mls).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent keeps the phone number as shown, parentheses and spaces included.
		assertEquals("tel:(617) 555-0130", dial.getDataString());
	}

	@Test
	public void mlsListingNeedsTheAgentsMlsIdToEmail() {
		// The same MLS listing as agent2 gives the MLS ID alert instead of a send intent.
		RentalDetails d = openById("agent2", "secret2", "3");
		d.mRentalEmail.performClick();
		assertEquals("To email MLS listings, please visit your account profile and enter your MLS ID.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
