/*
 * Checks four background tasks: each helper sets a task's fields and listener and starts it, and
 * every listener appends its boolean to mResults. results(count) waits until that many have
 * arrived, then the test checks the back end's state through ConnectionManager.
 */
package com.rentenex.yougotlistings.asynctasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rentenex.yougotlistings.AppTest;
import com.rentenex.yougotlistings.manager.ConnectionManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The four tasks: each makes its call on the back end and hands the result to its listener. */
public class AsyncTasksTest extends AppTest {
	/**
	 * Results are appended in the order the tasks finish, shared by all tasks of one test.
	 */
	private final List<Boolean> mResults = new ArrayList<Boolean>();

	private void deleteLead(int id) {
		DeleteLeadTask t = new DeleteLeadTask();
		t.id = id;
		t.listener = mResults::add;
		t.execute();
	}

	private void deleteLandlord(String id) {
		DeleteLandlordTask t = new DeleteLandlordTask();
		t.id = id;
		t.listener = mResults::add;
		t.execute();
	}

	private void setLeadActive(int id, boolean status) {
		ActivateDeactivateLeadTask t = new ActivateDeactivateLeadTask();
		t.id = id;
		t.status = status;
		t.listener = mResults::add;
		t.execute();
	}

	private List<Boolean> results(int count) {
		// Returns the live list once it holds exactly count results.
		idleUntil(() -> mResults.size() == count);
		return mResults;
	}

	@Test
	public void eachTaskDoesItsCall() {
		loginToDashboard();
		deleteLead(101);
		deleteLandlord("1");
		setLeadActive(104, false);
		DeleteRentalTask rental = new DeleteRentalTask();
		rental.id = "1";
		rental.listener = mResults::add;
		rental.execute();
		assertEquals(List.of(true, true, true, true), results(4));

		ConnectionManager cm = ConnectionManager.getInstance(null);
		String me = cm.getLoggedUser().id;
		// A deleted lead reads back as "INA", just like a deactivated one.
		assertEquals("INA", cm.getLeadExtend("101", me).status);
		assertEquals("INA", cm.getLeadExtend("104", me).status);
		assertNull(cm.getLandlord("1"));
		assertNull(cm.getRental("1"));
	}

	@Test
	public void activationMakesNoCallAndReportsFalse() {
		loginToDashboard();
		// Activating lead 102 reports false, and its status stays "NEW".
		setLeadActive(102, true);
		assertEquals(List.of(false), results(1));
		assertEquals("NEW", ConnectionManager.getInstance(null).getLeadExtend("102", "1").status);
	}
}
