/*
 * Tests adding, editing, deleting and photo-uploading rentals by driving EditRental and
 * RentalDetails under Robolectric. Each test reaches a screen through RentalsTest's helpers, sets
 * fields directly on the activity's public views, presses a header button, and waits with
 * idleUntil for the asynchronous outcome. Screens started by a click are read from the clicking
 * activity's shadow queue and started by hand with start, so each read must follow the click that
 * queued it. The "add_rental_num" counter in the "local_user_info" preferences is checked by two
 * tests: one add raises it to 1, and at 50 the add is refused.
 */
package com.rentenex.yougotlistings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.rentenex.yougotlistings.data.ImageAndUrl;
import com.rentenex.yougotlistings.data.Landlord;
import com.rentenex.yougotlistings.fragment.RentalsFragment;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.manager.SpinnerController;
import com.rentenex.yougotlistings.view.CustomHeadView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs: add a rental (owner from RestrictLandlords, required fields, 50-listing limit), edit and delete one, upload photos to one. */
public class RentalEditTest extends AppTest {

	/** The + of the slide menu's Rentals search opens the new-rental form. */
	private static EditRental addForm() {
		// Logs in as agent and opens the Rentals fragment; its header button then queues the
		// EditRental intent on the dashboard activity, which is read back at once.
		RentalsFragment f = RentalsTest.searchForm("agent", "secret");
		((CustomHeadView) f.getView().findViewById(R.id.customHeadView)).mAddDeleteCameraView.performClick();
		return start(EditRental.class, shadowOf(f.getActivity()).getNextStartedActivity());
	}

	/**
	 * Fills the fields the first tab requires, so a later save no longer stops on tab 0.
	 */
	private static void fillLocation(EditRental e) {
		e.mEditRentalStreetNo.setText("9");
		e.mEditRentalStreetName.setText("Newbury St");
		SpinnerController.selectItemInSpinner(e.mEditRentalCity, "Boston:Back Bay");
	}

	/**
	 * Fills the second tab's required fields; the rent of 2750 shows as "$2,750" on the details
	 * screen.
	 */
	private static void fillInfo(EditRental e) {
		e.mEditRentalRent.setText("2750");
		SpinnerController.selectItemInSpinner(e.mEditRentalBeds, "2");
		SpinnerController.selectItemInSpinner(e.mEditRentalBaths, "1");
		SpinnerController.selectItemInSpinner(e.mEditRentalFeePaid, "FULL");
	}

	/**
	 * On this form the header's add button submits the rental.
	 */
	private static void save(EditRental e) {
		e.mCustomHeadView.mAddDeleteCameraView.performClick();
	}

	@Test
	public void addWithOwnerFromRestrictLandlords() {
		EditRental e = addForm();
		// The owner selector starts the landlord picker for a result; the test starts that picker
		// itself from the recorded intent and later hands its result back with receiveResult, as
		// the system would.
		e.mEditRentalOwnerSelector.performClick();
		IntentForResult pick = shadowOf(e).getNextStartedActivityForResult();
		RestrictLandlords owners = start(RestrictLandlords.class, pick.intent);
		ListView list = owners.findViewById(R.id.mLandlordsListView);
		idleUntil(() -> list.getCount() == 3); // the agency's two landlords, not the YGL one
		assertEquals("Allston Properties", ((Landlord) list.getItemAtPosition(2)).name);
		// Tapping row 2 makes the picker set its result code and intent, which are passed to the
		// form on the next line.
		list.performItemClick(list.getChildAt(2), 2, 0);
		shadowOf(e).receiveResult(pick.intent, shadowOf(owners).getResultCode(), shadowOf(owners).getResultIntent());
		assertEquals("Allston Properties", e.mEditRentalOwnerSelector.getText().toString());

		fillLocation(e);
		fillInfo(e);
		save(e);
		idleUntil(e::isFinishing); // the owner picker's intent is still queued: take the newest
		Intent next = shadowOf(e).getNextStartedActivity();
		// After this single successful add the counter reads 1.
		assertEquals(1, e.getSharedPreferences("local_user_info", 0).getInt("add_rental_num", 0));
		RentalDetails d = start(RentalDetails.class, next);
		// The details screen loads asynchronously; a non-empty rental id marks the load as done,
		// so the field checks below may run.
		idleUntil(() -> d.mRentalID.getText().length() > 0);
		assertEquals("9 Newbury St", d.mSummaryAddressLine1.getText().toString());
		assertEquals("Boston, MA  (Back Bay)", d.mSummaryAddressLine2.getText().toString());
		assertEquals("$2,750", d.mRentalDetailsRent.getText().toString());
		assertEquals("Allston Properties", d.mRentalDetailsLandlord.getText().toString());
	}

	@Test
	public void requiredFieldsStopTheSave() {
		EditRental e = addForm();
		// Even when saved from tab 1, an empty form sends the user back to tab 0, the location
		// fields.
		e.getTabHost().setCurrentTab(1);
		save(e);
		assertEquals("Required fields should be filled in order to submit.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0, e.getTabHost().getCurrentTab());

		fillLocation(e);
		// Clearing the recorded dialogs makes the next getLatestAlertDialog the new alert rather
		// than the first one.
		ShadowAlertDialog.reset();
		save(e);
		assertEquals("Required fields should be filled in order to submit.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// With the location filled in, the same alert now sends the user to tab 1 for the rental
		// info.
		assertEquals(1, e.getTabHost().getCurrentTab());
		// No activity is started while required fields are empty.
		assertNull(shadowOf(e).getNextStartedActivity());
	}

	@Test
	public void theFiftiethListingIsTheLast() {
		EditRental e = addForm();
		// The counter is set to 50 before saving; commit writes it synchronously, so the save
		// already reads 50.
		e.getSharedPreferences("local_user_info", 0).edit().putInt("add_rental_num", 50).commit();
		fillLocation(e);
		fillInfo(e);
		save(e);
		// ProgressDialog is a subclass of AlertDialog, so the wait skips the progress dialog and
		// ends only on the limit message.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("Your account has reached to the 50 listings limit. Please upgrade!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The form gets no id and the counter stays at 50: the add was refused.
		assertNull(e.getIntent().getStringExtra("id"));
		assertEquals(50, e.getSharedPreferences("local_user_info", 0).getInt("add_rental_num", 0));
	}

	@Test
	public void editThenDelete() {
		RentalsFragment f = RentalsTest.searchForm("agent", "secret");
		// The rental is created on the back end through ConnectionManager, bypassing the form; the
		// id it returns is typed into the search so the list shows it at row 0.
		List<NameValuePair> p = List.of(new BasicNameValuePair("streetNumber", "30"), new BasicNameValuePair("streetName", "Dartmouth St"),
				new BasicNameValuePair("city", "Boston"), new BasicNameValuePair("rent", "2000"), new BasicNameValuePair("beds", "1"),
				new BasicNameValuePair("baths", "1"), new BasicNameValuePair("landlordFee", "HALF"));
		String id = ConnectionManager.getInstance(f.getActivity()).postNewRental(new ArrayList<NameValuePair>(p), "1");
		f.mId.setText(id);
		Rentals r = RentalsTest.search(f);
		ListView list = r.findViewById(R.id.mRentalsListView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Built through an ActivityController rather than start, so the test can later pause and
		// resume this same details screen.
		ActivityController<RentalDetails> c = Robolectric.buildActivity(RentalDetails.class, shadowOf(r).getNextStartedActivity()).setup();
		RentalDetails d = c.get();
		idleUntil(() -> d.mRentalID.getText().length() > 0);

		// On the details screen this header button opens the edit form.
		d.mCustomHeadView.mSearchEditView.performClick();
		EditRental e = start(EditRental.class, shadowOf(d).getNextStartedActivity());
		idleUntil(() -> e.mEditRentalStreetNo.getText().length() > 0);
		assertEquals("Dartmouth St", e.mEditRentalStreetName.getText().toString());
		assertEquals("Marlborough Holdings", e.mEditRentalOwnerReadOnly.getText().toString());
		e.mEditRentalRent.setText("2100");
		save(e);
		// A successful edit ends with a toast, not a new screen.
		idleUntil(() -> "Rental saved.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(e).getNextStartedActivity());
		// The pause and resume make the details screen show the edited rent of 2100 as "$2,100".
		c.pause().resume();
		idleUntil(() -> d.mRentalDetailsRent.getText().toString().equals("$2,100"));

		// On the details screen the header's add/delete button deletes; the screen finishes, and
		// the back end no longer returns the id.
		d.mCustomHeadView.mAddDeleteCameraView.performClick();
		idleUntil(d::isFinishing);
		assertEquals("Rental deleted.", ShadowToast.getTextOfLatestToast());
		assertNull(ConnectionManager.getInstance(d).getRental(id));
	}

	/** The camera icon over the photos, "Choose Existing", then Unit (0) or Building (1): the gallery pick this starts. */
	private static Intent pickPhoto(RentalDetails d, int type) {
		// The camera icon opens a popup menu, its "Choose Existing" button opens the type dialog,
		// and the dialog item picks the type.
		d.findViewById(R.id.viewpagerCamera).performClick();
		d.menuWindow.getContentView().findViewById(R.id.btn_choose_photos).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(type);
		// The caller answers this gallery intent with receiveResult, as the gallery would.
		Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		return pick;
	}

	@Test
	public void uploadUnitAndBuildingPhotosFromTheGallery() throws Exception {
		RentalDetails d = RentalsTest.openById("agent", "secret", "1");
		Uri picture = picture();
		// The same picture is uploaded twice, first as a unit photo (0), then as a building photo
		// (1); resetting the toasts makes each wait see only its own upload message.
		for (int type = 0; type < 2; type++) {
			shadowOf(d).receiveResult(pickPhoto(d, type), RentalDetails.RESULT_OK, new Intent().setData(picture));
			idleUntil(() -> "Photo has been uploaded".equals(ShadowToast.getTextOfLatestToast()));
			ShadowToast.reset();
		}
		// opened again, the rental shows building photos, then unit photos
		RentalDetails again = start(RentalDetails.class, d.getIntent());
		idleUntil(() -> again.mRentalID.getText().length() > 0);
		List<String> urls = new ArrayList<String>();
		for (ImageAndUrl i : again.imageInfoShow)
			urls.add(i.getUrl().replace("http://localhost:8765/files/", ""));
		// Building photos come first, then unit photos: photo2.jpg and the building upload
		// photo4.png, then photo1.jpg and the unit upload photo3.png, so the uploads are named in
		// the order they were sent.
		assertEquals(List.of("photo2.jpg", "photo4.png", "photo1.jpg", "photo3.png"), urls);
		// photo3.png holds exactly the picture's bytes, which confirms it is the first, unit,
		// upload.
		assertArrayEquals(Files.readAllBytes(new File(picture.getPath()).toPath()), new URL("http://localhost:8765/files/photo3.png").openStream().readAllBytes());
	}

	@Test
	public void galleryResultWithoutIntentIsReported() {
		RentalDetails d = RentalsTest.openById("agent", "secret", "1");
		// RESULT_OK with a null intent gives an error alert instead of an upload.
		shadowOf(d).receiveResult(pickPhoto(d, 0), RentalDetails.RESULT_OK, null);
		assertEquals("Error: intent is null", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
