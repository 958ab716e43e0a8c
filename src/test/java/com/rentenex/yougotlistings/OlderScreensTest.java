/*
 * Opens the older activities directly by intent after a login: SearchLeads and SearchRentals lead
 * to their lists, Emails opens EmailDetails, LeadDetails shows cards or refuses, PhotoGallery
 * uploads and deletes, and ShowPhoto steps through photos and saves one. open uses the Dashboard
 * from the login as the context and keeps whatever extras the test has put in the intent. Because
 * these tests change the data and write files, restart reseeds after each one.
 */
package com.rentenex.yougotlistings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.rentenex.yougotlistings.data.EmailDetail;
import com.rentenex.yougotlistings.data.ExtendedLoading;
import com.rentenex.yougotlistings.data.PhotoBitmap;
import com.rentenex.yougotlistings.data.Rental;
import com.rentenex.yougotlistings.manager.SpinnerController;
import com.rentenex.yougotlistings.view.CustomCardContent;
import com.rentenex.yougotlistings.view.CustomSaleCard;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older screens Android starts by intent: the Search screens, Emails, LeadDetails, PhotoGallery and ShowPhoto. */
public class OlderScreensTest extends AppTest {

	/** Each test starts with the seed state again. */
	@After
	public void restart() throws Exception {
		// The empty lambda reseeds with no changes to the starting data.
		reseed(seed -> {});
	}

	/** Logs in from the app's start, then starts the screen with the intent Android delivers. */
	static <T extends android.app.Activity> T open(Class<T> type, Intent extras) {
		// setClass returns the same intent, so the extras built by the caller travel with it.
		return start(type, extras.setClass(loginToDashboard(), type));
	}

	@Test
	public void searchLeadsAndRentalsOpenTheirLists() {
		SearchLeads leadForm = open(SearchLeads.class, new Intent());
		leadForm.mName.setText("carol");
		SpinnerController.selectItemInSpinner(leadForm.mLeadStatus, "NEW");
		leadForm.mCustomHeadView.mAddDeleteCameraView.performClick();
		Leads leads = start(Leads.class, nextStarted(leadForm));
		// Rows count only once the loading placeholder at position 0 has been replaced.
		idleUntil(() -> LeadsTest.list(leads).getCount() > 0 && !(LeadsTest.list(leads).getItemAtPosition(0) instanceof ExtendedLoading));
		assertEquals(1, LeadsTest.list(leads).getCount());
		assertEquals("Carol White", LeadsTest.row(leads, 0));

		// SearchRentals is started straight from the Leads screen rather than through a menu.
		SearchRentals rentalForm = start(SearchRentals.class, new Intent(leads, SearchRentals.class));
		rentalForm.mStreetName.setText("harvard");
		rentalForm.mCustomHeadView.mAddDeleteCameraView.performClick();
		Rentals rentals = start(Rentals.class, nextStarted(rentalForm));
		ListView list = rentals.findViewById(R.id.mRentalsListView);
		idleUntil(() -> list.getCount() > 0 && list.getItemAtPosition(0) instanceof Rental);
		assertEquals(1, list.getCount());
		// Only listing "2" matches the street name.
		assertEquals("2", ((Rental) list.getItemAtPosition(0)).id);
	}

	@Test
	public void emailsListALeadsMailAndOpenOne() {
		Emails emails = open(Emails.class, new Intent().putExtra("agentId", "1").putExtra("leadId", "101").putExtra("leadName", "Carol White"));
		ListView list = emails.findViewById(R.id.mEmailsListView);
		// The row-count and tap helpers come from HomeTabsTest.
		idleUntil(() -> HomeTabsTest.rows(list) == 2);
		HomeTabsTest.tap(list, 0);
		Intent details = nextStarted(emails);
		assertEquals(EmailDetails.class.getName(), details.getComponent().getClassName());
		EmailDetails d = start(EmailDetails.class, details);
		idleUntil(() -> d.mSubjectEmailDetail.getText().length() > 0);
		assertEquals(((EmailDetail) list.getItemAtPosition(1)).subject, d.mSubjectEmailDetail.getText().toString());
	}

	@Test
	public void leadDetailsShowsTheLeadAndItsCards() {
		// The lead is given both as an int "id" and as a string "leadId".
		LeadDetails lead = open(LeadDetails.class, new Intent().putExtra("id", 101).putExtra("leadId", "101"));
		idleUntil(() -> lead.mLeadName.getText().length() > 0);
		assertEquals("Carol White", lead.mLeadName.getText().toString());
		assertEquals("101", lead.mLeadID.getText().toString());
		assertEquals(1, lead.mLeadRentalCard.getChildCount());
		// Lead 101 has one rental card and one sale card.
		assertEquals(1, lead.mLeadSaleCard.getChildCount());
	}

	/** An agent's sale card can be deleted but not edited: EditCard edits rental criteria only. */
	@Test
	public void leadDetailsSaleCardOffersDeleteOnly() {
		LeadDetails lead = open(LeadDetails.class, new Intent().putExtra("id", 104).putExtra("leadId", "104"));
		idleUntil(() -> lead.mLeadSaleCard.getChildCount() == 1);
		CustomCardContent sale = ((CustomSaleCard) lead.mLeadSaleCard.getChildAt(0)).mCardContent;
		assertEquals(View.VISIBLE, sale.mDeleteCard.getVisibility());
		assertEquals(View.GONE, sale.mEditCard.getVisibility());
	}

	@Test
	public void leadDetailsOfAnotherAgentsLeadIsRefused() {
		// Lead 103 belongs to another agent, so the screen refuses it and closes after OK.
		LeadDetails lead = open(LeadDetails.class, new Intent().putExtra("id", 103));
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You do not have the permission to this lead.", shadowOf(refused).getMessage());
		refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(lead::isFinishing);
	}

	@Test
	public void photoGalleryUploadsAndDeletesPhotos() throws Exception {
		PhotoGallery gallery = open(PhotoGallery.class, new Intent().putExtra("id", "1").putExtra("editMode", true));
		GridView grid = gallery.mPhotoGalleryGrid;
		// Listing "1" starts with two photos.
		idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

		gallery.onChoosePhotoClick(null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // Unit
		// The pick result returns the test picture's URI, which the gallery then uploads.
		Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(gallery).receiveResult(pick, PhotoGallery.RESULT_OK, new Intent().setData(picture()));
		// The wait needs both the third item and its loaded bitmap.
		idleUntil(() -> grid.getAdapter().getCount() == 3 && ((PhotoBitmap) grid.getAdapter().getItem(2)).bitmap != null);
		assertEquals("Photo has been uploaded", ShadowToast.getTextOfLatestToast());

		// A long press on the new photo, at position 2, offers Delete.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 0);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // Delete
		idleUntil(() -> grid.getAdapter().getCount() == 2);
	}

	@Test
	public void showPhotoStepsThroughThePhotosAndSavesOne() {
		PhotoGallery gallery = open(PhotoGallery.class, new Intent().putExtra("id", "1"));
		GridView grid = gallery.mPhotoGalleryGrid;
		idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// Tapping a photo starts ShowPhoto for a result, with every photo URL in the "urls" extra.
		grid.performItemClick(null, 1, 0);
		Intent show = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(2, show.getStringArrayExtra("urls").length);
		ShowPhoto photo = start(ShowPhoto.class, show);
		idleUntil(() -> photo.mShowPhotoImage.getDrawable() != null);
		// The head button saves the shown photo as one file in the Photos folder.
		photo.mCustomHeadView.mAddDeleteCameraView.performClick();
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "YouGotListings/Photos").list().length);

		photo.onClickRight(null);
		// Stepping right sets the result code to 0, and stepping left sets it to 1.
		assertEquals(0, shadowOf(photo).getResultCode());
		photo.onClickLeft(null);
		assertEquals(1, shadowOf(photo).getResultCode());
	}
}
