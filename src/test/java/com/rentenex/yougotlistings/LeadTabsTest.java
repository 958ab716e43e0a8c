/*
 * Drives the lead screen's NOTES, TASKS, INFO and EMAIL tabs through their own buttons and
 * dialogs, then checks each change against what ConnectionManager returns. openLead and showTab
 * bring up a LeadDetailFragmentActivity on a chosen pager page. rows, values and confirm turn list
 * rows, JSON fields and dialog messages into plain strings, so a test can compare the screen with
 * the back end. After an editor screen (NoteUpdate, TaskUpdate, EditCard) saves, the test starts
 * the lead screen from the intent that editor launched, so later checks run on a freshly built
 * screen. The expected counts depend on the starting data for leads 101 and 104.
 */
package com.rentenex.yougotlistings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentenex.yougotlistings.controls.WheelView;
import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.manager.ConnectionManager;
import com.rentenex.yougotlistings.view.CustomCardContent;
import com.rentenex.yougotlistings.view.CustomHeadView;
import com.rentenex.yougotlistings.view.CustomRentalCard;
import com.rentenex.yougotlistings.view.CustomSaleCard;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.richfaces.json.JSONArray;
import org.richfaces.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The NOTES, TASKS, INFO and EMAIL tabs of the lead screen, opened as Leads opens it after a real login (a tall screen shows every row). */
@Config(qualifiers = "h1600dp")
public class LeadTabsTest extends AppTest {

	/** Logs in, opens the lead as Leads does and shows the tab at page. */
	static LeadDetailFragmentActivity openLead(int id, int page) {
		// The Dashboard from the login is the context of the intent, and the lead id goes in the
		// "id" extra as an int.
		Dashboard dashboard = loginToDashboard();
		return showTab(start(LeadDetailFragmentActivity.class, new Intent(dashboard, LeadDetailFragmentActivity.class).putExtra("id", id)), page);
	}

	static LeadDetailFragmentActivity showTab(LeadDetailFragmentActivity lead, int page) {
		// A page can only be selected once the pager has an adapter, so this waits for the lead to
		// load first.
		idleUntil(() -> lead.mPager.getAdapter() != null);
		lead.mPager.setCurrentItem(page);
		// Running queued main-looper work lets the selected page's fragment lay out its views
		// before callers look them up.
		idle();
		return lead;
	}

	/** The values under key of the objects in a. */
	static List<String> values(JSONArray a, String key) {
		// Elements keep the array's order, so the result can be compared directly with rows(),
		// which follows the list's order.
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.optJSONObject(i).optString(key));
		return l;
	}

	static ConnectionManager cm() {
		return ConnectionManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The list's row texts of the view id, header rows left out. */
	static List<String> rows(ListView list, int id) {
		List<String> l = new ArrayList<>();
		// Only laid-out children are read; the tall-screen qualifier keeps every row laid out. For
		// example, one header and two notes with no footer read children 1 and 2.
		for (int i = list.getHeaderViewsCount(); i < list.getChildCount() - list.getFooterViewsCount(); i++)
			l.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		return l;
	}

	/** Clicks the view id in row i (0 = first item) and answers the confirmation that follows with button. */
	static String confirm(ListView list, int i, int id, int button) {
		// i counts items, so the header count is added to get the child index of that row.
		list.getChildAt(list.getHeaderViewsCount() + i).findViewById(id).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(button).performClick();
		idle();
		// The message is read after the button is pressed and the looper idled, so the dialog's
		// effect has already run when the caller checks its text.
		return shadowOf(d).getMessage().toString();
	}

	/**
	 * On these editor screens the head view's add/delete/camera button is the save action.
	 */
	static void save(Activity a) {
		((CustomHeadView) a.findViewById(R.id.customHeadView)).mAddDeleteCameraView.performClick();
	}

	static void idle() {
		// Runs every task pending on the main looper once, with no condition to wait on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void notesAreAddedEditedAndDeletedAfterConfirmation() {
		// Page 0 is NOTES.
		LeadDetailFragmentActivity lead = openLead(101, 0);
		ListView list = (ListView) lead.findViewById(R.id.mNotePageListView);
		((EditText) list.findViewById(R.id.mNote)).setText("Likes parks");
		list.findViewById(R.id.mAddNoteBtn).performClick();
		// The new note plus the note lead 101 starts with make two rows, and the next assertion
		// shows the new one is listed first.
		idleUntil(() -> rows(list, R.id.mNoteInfo).size() == 2);
		assertEquals(List.of("Likes parks", "Prefers email"), rows(list, R.id.mNoteInfo));
		// The rows must equal the comments the back end now holds, in the same order.
		assertEquals(rows(list, R.id.mNoteInfo), values(cm().getComments("1", "101", "NLD").json, "comments"));

		// The add form is header child 0, so child 1 is the first note, the one just added.
		list.getChildAt(1).findViewById(R.id.mNoteEdit).performClick();
		NoteUpdate update = start(NoteUpdate.class, nextStarted(lead));
		((EditText) update.findViewById(R.id.mNoteInfo)).setText("Likes big parks");
		save(update);
		// Saving in NoteUpdate starts a new lead screen, which is reopened on NOTES for the checks
		// below.
		lead = showTab(start(LeadDetailFragmentActivity.class, nextStarted(update)), 0);
		ListView list2 = (ListView) lead.findViewById(R.id.mNotePageListView);
		idleUntil(() -> rows(list2, R.id.mNoteInfo).contains("Likes big parks"));
		assertEquals(rows(list2, R.id.mNoteInfo), values(cm().getComments("1", "101", "NLD").json, "comments"));

		// Answering with the negative button must leave both notes in place.
		assertEquals("Delete this Note?", confirm(list2, 0, R.id.mNoteDelete, DialogInterface.BUTTON_NEGATIVE));
		assertEquals(2, rows(list2, R.id.mNoteInfo).size());
		// The positive answer deletes item 0, the edited note.
		confirm(list2, 0, R.id.mNoteDelete, DialogInterface.BUTTON_POSITIVE);
		// Waiting on the back end first means the list has been refreshed by the time it is
		// checked.
		idleUntil(() -> values(cm().getComments("1", "101", "NLD").json, "comments").equals(List.of("Prefers email")));
		assertEquals(List.of("Prefers email"), rows(list2, R.id.mNoteInfo));
	}

	@Test
	public void tasksAreAddedWithAWheelDateEditedDoneReopenedAndDeleted() {
		// Page 1 is TASKS.
		LeadDetailFragmentActivity lead = openLead(101, 1);
		ListView list = (ListView) lead.findViewById(R.id.mTasksPageListView);
		((EditText) list.findViewById(R.id.mDescription)).setText("Show 12 Marlborough");
		list.findViewById(R.id.mDueDate).performClick();
		// The due-date field opens a dialog of wheels that take item indexes: the year wheel
		// counts years from 1900, and the month and day wheels start at zero, so items 2 and 14
		// pick the third month and the fifteenth day.
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(2031 - 1900);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(2);
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(14);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The form shows the date as year-month-day, while the added row (checked below) shows it
		// as month/day/year.
		assertEquals("2031-03-15", ((TextView) list.findViewById(R.id.mDueDate)).getText().toString());
		list.findViewById(R.id.mAddTaskBtn).performClick();
		// The two starting tasks plus the new one make three rows, and the new task is the last.
		idleUntil(() -> rows(list, R.id.mTaskInfo).size() == 3);
		assertEquals("Show 12 Marlborough", rows(list, R.id.mTaskInfo).get(2));
		assertEquals("03/15/2031", rows(list, R.id.mTaskTime).get(2));
		assertEquals(rows(list, R.id.mTaskInfo), values(cm().getAlerts("1", "101", "NLD", "ACT").json, "comment"));

		// Child 3 is item 2 once the header is counted, so this edits the task just added.
		list.getChildAt(3).findViewById(R.id.mTaskEdit).performClick();
		TaskUpdate update = start(TaskUpdate.class, nextStarted(lead));
		assertEquals("2031-03-15", ((TextView) update.findViewById(R.id.mTaskDueDate)).getText().toString());
		((EditText) update.findViewById(R.id.mTaskInfo)).setText("Show 12 Marlborough at noon");
		save(update);
		lead = showTab(start(LeadDetailFragmentActivity.class, nextStarted(update)), 1);
		ListView list2 = (ListView) lead.findViewById(R.id.mTasksPageListView);
		idleUntil(() -> rows(list2, R.id.mTaskInfo).contains("Show 12 Marlborough at noon"));
		assertEquals(rows(list2, R.id.mTaskInfo), values(cm().getAlerts("1", "101", "NLD", "ACT").json, "comment"));

		// Ticking sets the task's status to CPL; the middle task already has CPL in the starting
		// data.
		list2.getChildAt(3).findViewById(R.id.mTaskCheck).performClick();
		idleUntil(() -> values(cm().getAlerts("1", "101", "NLD", "ACT").json, "status").equals(List.of("ACT", "CPL", "CPL")));
		// A second tick sets it back to ACT.
		list2.getChildAt(3).findViewById(R.id.mTaskCheck).performClick();
		idleUntil(() -> values(cm().getAlerts("1", "101", "NLD", "ACT").json, "status").equals(List.of("ACT", "CPL", "ACT")));

		// confirm adds the header count itself, so item 2 is the edited task.
		assertEquals("Delete this Task?", confirm(list2, 2, R.id.mTaskDelete, DialogInterface.BUTTON_POSITIVE));
		// Only the two starting tasks remain.
		idleUntil(() -> values(cm().getAlerts("1", "101", "NLD", "ACT").json, "comment").equals(List.of("Call Carol back", "Send listings")));
		assertEquals(2, rows(list2, R.id.mTaskInfo).size());
	}

	/** Presses the INFO tab's add button and opens the EditCard it starts. */
	static EditCard addCard(LeadDetailFragmentActivity lead) {
		lead.findViewById(R.id.mAddCard).performClick();
		return start(EditCard.class, nextStarted(lead));
	}

	/** Ticks row i of the list on tab of EditCard's tabs. */
	static void tick(EditCard edit, int tab, int list, int i) {
		// Each EditCard tab holds its own list, and idling after the tab switch lets that list lay
		// out its rows before one is clicked.
		edit.getTabHost().setCurrentTab(tab);
		idle();
		((ListView) edit.findViewById(list)).getChildAt(i).performClick();
	}

	static String saveAndRead(EditCard edit) {
		save(edit);
		idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static CustomCardContent card(LeadDetailFragmentActivity lead, int i) {
		// Each child of the rental-card container is a CustomRentalCard; its content view holds
		// the fields and buttons.
		return ((CustomRentalCard) ((ViewGroup) lead.findViewById(R.id.mLeadRentalCard)).getChildAt(i)).mCardContent;
	}

	@Test
	public void criteriaCardIsAddedEditedAndDeletedAfterConfirmation() throws Exception {
		// Lead 104 starts with one rental card and one sale card; page 2 is INFO.
		LeadDetailFragmentActivity lead = openLead(104, 2);
		EditCard edit = addCard(lead);
		((EditText) edit.findViewById(R.id.mEditLeadRentMax)).setText("2500");
		// Items 0 and 4 of the multi-choice beds dialog show up as "Studio, 2" on the card and are
		// stored as "0,2".
		edit.findViewById(R.id.mEditLeadMultiBeds).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		// Row 2 of the cities list on tab 1 and row 1 of the POI list on tab 2.
		tick(edit, 1, R.id.mEditLeadCities, 2);
		tick(edit, 2, R.id.mEditLeadPoi, 1);
		save(edit);
		lead = showTab(start(LeadDetailFragmentActivity.class, nextStarted(edit)), 2);
		// The new card is the first child on screen but is stored second, after the lead's
		// existing card.
		assertEquals("Studio, 2", card(lead, 0).mBeds.getText().toString());
		// The rent max is shown with a dollar sign and thousands separator: 2500 becomes "$2,500".
		assertEquals("$2,500", card(lead, 0).mToPrice.getText().toString());
		// With two rental cards the add button's container is hidden; it shows again once a card
		// is deleted.
		assertEquals(View.GONE, ((View) lead.findViewById(R.id.mAddCard).getParent()).getVisibility());
		JSONObject added = cm().getLeadExtend("104", "1").rentalCards.getJSONObject(1);
		// beds, cityNeighborhoods and poi are stored as strings and joined here with spaces for
		// one comparison.
		assertEquals("0,2 MA:Boston:Back Bay Park", added.getString("beds") + " " + added.getString("cityNeighborhoods") + " " + added.getString("poi"));

		card(lead, 0).mEditCard.performClick();
		edit = start(EditCard.class, nextStarted(lead));
		EditText max = (EditText) edit.findViewById(R.id.mEditLeadRentMax);
		// EditCard reopens with the stored rent max filled in.
		assertEquals("2500", max.getText().toString());
		max.setText("2700");
		save(edit);
		lead = showTab(start(LeadDetailFragmentActivity.class, nextStarted(edit)), 2);
		assertEquals("$2,700", card(lead, 0).mToPrice.getText().toString());
		// The back end keeps rentMax as a number.
		assertEquals(2700, cm().getLeadExtend("104", "1").rentalCards.getJSONObject(1).getInt("rentMax"));

		card(lead, 0).mDeleteCard.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this Criteria?", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// lead is reassigned in this method, so the lambdas need this effectively final copy.
		LeadDetailFragmentActivity shown = lead;
		// Both conditions are waited on, because the card count and the add button's visibility
		// change separately.
		idleUntil(() -> ((ViewGroup) shown.findViewById(R.id.mLeadRentalCard)).getChildCount() == 1
				&& ((View) shown.findViewById(R.id.mAddCard).getParent()).getVisibility() == View.VISIBLE);
		assertEquals(1, cm().getLeadExtend("104", "1").rentalCards.length());

		// the lead's sale card goes at once
		CustomSaleCard sale = (CustomSaleCard) ((ViewGroup) lead.findViewById(R.id.mLeadSaleCard)).getChildAt(0);
		// The sale card has no edit button, and deleting it asks for no confirmation.
		assertEquals("Single-Family", sale.mCardContent.mPropertyType.getText().toString());
		assertEquals(View.GONE, sale.mCardContent.mEditCard.getVisibility());
		sale.mCardContent.mDeleteCard.performClick();
		idleUntil(() -> ((ViewGroup) shown.findViewById(R.id.mLeadSaleCard)).getChildCount() == 0);
		assertEquals(0, cm().getLeadExtend("104", "1").saleCards.length());
	}

	/** With no POIs cached, EditCard fetches the configuration first and still shows the card it edits. */
	@Test
	public void criteriaCardShowsWhenNoPoisAreCached() {
		LeadDetailFragmentActivity lead = openLead(101, 2);
		ApplicationYgl.mPiosList = new ArrayList<String>();
		card(lead, 0).mEditCard.performClick();
		EditCard edit = start(EditCard.class, nextStarted(lead));
		// The test passes only once the card's stored rent max, 2600, appears in the form.
		idleUntil(() -> "2600".equals(((EditText) edit.findViewById(R.id.mEditLeadRentMax)).getText().toString()));
	}

	@Test
	public void criteriaNeedRentMaxBedsAndCity() {
		// Each save names the first missing field, in order rent max, beds, city, and no card is
		// stored while one is missing.
		EditCard edit = addCard(openLead(104, 2));
		assertEquals("Rent Max is required in order to submit.", saveAndRead(edit));
		((EditText) edit.findViewById(R.id.mEditLeadRentMax)).setText("2500");
		assertEquals("Beds is required in order to submit.", saveAndRead(edit));
		edit.findViewById(R.id.mEditLeadMultiBeds).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("City is required in order to submit.", saveAndRead(edit));
		assertEquals(1, cm().getLeadExtend("104", "1").rentalCards.length());
	}

	@Test
	public void emailTabOpensAnEmailItsReplyAndItsAttachment() throws Exception {
		LeadDetailFragmentActivity other = openLead(104, 3);
		// Lead 104 has no email, so its EMAIL page shows the empty-history view.
		assertEquals(View.VISIBLE, other.findViewById(R.id.noEmailHistory).getVisibility());
		// a second lead screen gets its own EMAIL page
		LeadDetailFragmentActivity lead = showTab(start(LeadDetailFragmentActivity.class, new Intent(other, LeadDetailFragmentActivity.class).putExtra("id", 101)), 3);
		ListView list = (ListView) lead.findViewById(R.id.mEmailPageListView);
		// The reply was created later and is listed first.
		assertEquals(List.of("Re: Apartment question", "Apartment question"), rows(list, R.id.subject));
		assertEquals(List.of("Carol White", "Carol White"), rows(list, R.id.toName));
		assertEquals(List.of("05/02/2024 3:15pm", "05/02/2024 10:45am"), rows(list, R.id.createDate));
		// Position 2 counts the header, so this opens the original message rather than the reply.
		list.performItemClick(list.getChildAt(2), 2, 0);
		EmailDetails email = start(EmailDetails.class, nextStarted(lead));
		idleUntil(() -> "Apartment question".equals(((TextView) email.findViewById(R.id.subjectEmailDetail)).getText().toString()));
		assertEquals("Carol White", ((TextView) email.findViewById(R.id.toNameEmailDetail)).getText().toString());
		assertEquals("05/02/2024 10:45am", ((TextView) email.findViewById(R.id.createDateEmailDetail)).getText().toString());
		// The body is loaded into the WebView as data with a base URL.
		assertEquals("<p>Is the Back Bay unit still open?</p>", shadowOf(email.mMessage).getLastLoadDataWithBaseURL().data);

		email.mCustomHeadView.mAddDeleteCameraView.performClick();
		// The head button starts a chooser, and the ACTION_SEND it wraps sits in EXTRA_INTENT.
		Intent send = nextStarted(email).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("lead101@leads.localhost", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		((ViewGroup) email.findViewById(R.id.mEmailDetail)).getChildAt(0).performClick();
		assertEquals("Save To /sdcard/YouGotListings/EmailAttach", ShadowToast.getTextOfLatestToast());
		Intent view = nextStarted(email);
		assertEquals("image/*", view.getType());
		byte[] png = Files.readAllBytes(Paths.get(view.getData().getPath()));
		// Bytes 1 to 3 of a PNG file's signature spell "PNG", so this checks that the saved
		// attachment is a PNG image.
		assertEquals("PNG", new String(png, 1, 3));
	}
}
