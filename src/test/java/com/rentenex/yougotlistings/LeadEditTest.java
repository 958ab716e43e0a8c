/*
 * Tests adding, editing and re-statusing leads through EditLead and LeadStatus, and reuses the
 * LeadsTest helpers to reach the search screen, run searches and open a lead's screen. addForm
 * taps the search header's add button and waits until the agent list has its adapter, which marks
 * the form as loaded. Saving finishes the form and starts the lead's detail screen. The tests then
 * confirm what the server kept, either through a new search or through a fresh detail screen.
 */
package com.rentenex.yougotlistings;

import static com.rentenex.yougotlistings.LeadsTest.leadScreen;
import static com.rentenex.yougotlistings.LeadsTest.list;
import static com.rentenex.yougotlistings.LeadsTest.row;
import static com.rentenex.yougotlistings.LeadsTest.search;
import static com.rentenex.yougotlistings.LeadsTest.searchScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.google.gson.JsonObject;
import com.rentenex.yougotlistings.data.Lead;
import com.rentenex.yougotlistings.fragment.SearchLeadsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Adding a lead from the search screen, editing one and setting its status through LeadStatus. */
public class LeadEditTest extends AppTest {

	/** Taps the search screen's + and returns the empty lead form it opens. */
	static EditLead addForm(SearchLeadsFragment f) {
		f.mCustomHeadView.mAddDeleteCameraView.performClick();
		EditLead edit = start(EditLead.class, nextStarted(f.getActivity()));
		idleUntil(() -> edit.mEditLeadAgent.getAdapter() != null);
		return edit;
	}

	@Test
	public void addedLeadShowsInASearch() {
		SearchLeadsFragment f = searchScreen();
		EditLead edit = addForm(f);
		edit.mEditLeadFirstName.setText("Gina");
		edit.mEditLeadLastName.setText("Hall");
		// The header's right button submits the form.
		edit.mCustomHeadView.mAddDeleteCameraView.performClick();
		idleUntil(edit::isFinishing);
		Intent details = nextStarted(edit);
		assertEquals(LeadDetailFragmentActivity.class.getName(), details.getComponent().getClassName());

		// A first-name search limited to status NEW finds the one added lead, and its id matches
		// the id the form handed to the detail screen.
		Leads leads = search(f, "gina", "", "", "", "NEW");
		assertEquals(1, list(leads).getCount());
		assertEquals("Gina Hall", row(leads, 0));
		assertEquals(details.getIntExtra("id", 0), (int) ((Lead) list(leads).getItemAtPosition(0)).id);
	}

	@Test
	public void leadWithoutFirstNameIsNotSent() {
		SearchLeadsFragment f = searchScreen();
		EditLead edit = addForm(f);
		edit.mEditLeadLastName.setText("Nameless");
		edit.mCustomHeadView.mAddDeleteCameraView.performClick();
		// The check runs before any request, so the alert is already up right after the click and
		// the form stays open.
		assertEquals("First Name is required in order to submit.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(edit.isFinishing());
		// A search with no status filter still finds no Nameless lead, so nothing reached the
		// server.
		assertEquals(0, list(search(f, "nameless", "", "", "", "")).getCount());
	}

	/** Renames a deactivated lead and changes its reason, with a comment; the server keeps both and the lead screen shows them. */
	@Test
	public void editedLeadAndItsStatusShowOnTheLeadScreen() throws Exception {
		reseed(seed -> {
			// Seed lead index 3 is Frank; he is deactivated with a reason before his screen loads.
			JsonObject frank = seed.getAsJsonArray("leads").get(3).getAsJsonObject();
			frank.addProperty("status", "INA");
			frank.addProperty("deactivateReason", "NRP");
		});
		LeadDetailFragmentActivity a = leadScreen("frank");
		a.mCustomHeadView.mAddDeleteCameraView.performClick();
		EditLead edit = start(EditLead.class, nextStarted(a));
		// Poll until the form holds the loaded lead before editing it.
		idleUntil(() -> "Frank".equals(edit.mEditLeadFirstName.getText().toString()));
		assertEquals("Deactivated: No Response", edit.mEditLeadStatus.getText().toString());
		edit.mEditLeadFirstName.setText("Franklin");

		edit.mEditLeadStatus.performClick();
		Intent pick = nextStarted(edit);
		LeadStatus status = start(LeadStatus.class, pick);
		ExpandableListView groups = (ExpandableListView) status.findViewById(R.id.expandablelist);
		groups.performItemClick(null, 5, 5); // Deactivate
		groups.performItemClick(null, 11, 5); // its reason "Other", which asks for a comment
		AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(comment).getView()).setText("moved: away");
		comment.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(status::isFinishing);
		// The result is not routed back automatically here, so receiveResult hands the picker's
		// result intent to the edit form with the original request.
		shadowOf(edit).receiveResult(pick, LeadStatus.RESULT_OK, shadowOf(status).getResultIntent());
		// The label joins the status, the reason and the comment with colons.
		assertEquals("Deactivated: Other: moved: away", edit.mEditLeadStatus.getText().toString());

		edit.mCustomHeadView.mAddDeleteCameraView.performClick();
		idleUntil(edit::isFinishing);
		LeadDetailFragmentActivity shown = start(LeadDetailFragmentActivity.class, nextStarted(edit));
		// The pager's adapter is set once the lead has loaded, so the name and status read below
		// are current.
		idleUntil(() -> shown.mPager.getAdapter() != null);
		assertEquals("Franklin Green", shown.mLeadName.getText().toString());
		assertEquals("Deactivated: Other: moved: away", shown.mLeadDetailsStatus.getText().toString());
	}
}
