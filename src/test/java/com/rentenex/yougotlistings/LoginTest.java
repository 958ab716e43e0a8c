/*
 * Covers logging in from the launcher: a full login to Dashboard with the configuration maps
 * filled, the form's error messages, the password field's IME action, a missing network, resuming
 * a saved session, and the push registration id reaching the back end. error reads only a dialog
 * newer than the one shown before the submit, so a message from an earlier attempt is never read
 * twice.
 */
package com.rentenex.yougotlistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.rentenex.yougotlistings.core.ApplicationYgl;
import com.rentenex.yougotlistings.fragment.DashboardFragment;
import com.rentenex.yougotlistings.manager.ConnectionManager;

import org.junit.Test;
import org.richfaces.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logging in from the launcher, the form's checks, resuming a session, push registration. */
public class LoginTest extends AppTest {

	@Test
	public void logInLoadsTheConfigurationAndOpensDashboard() {
		Dashboard dashboard = loginToDashboard();
		assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardFragment);
		// After login the configuration maps hold the rental source for "S" and the agent name for
		// "2".
		assertEquals("Shared", ApplicationYgl.rentalSourceMap.get("S"));
		assertEquals("Bob Stone", ApplicationYgl.mAgentUsersMap.get("2"));
	}

	@Test
	public void theFormsChecks() {
		Login login = launch();
		assertEquals("Both the login and the password must be entered.", error(login, "agent", ""));
		// A wrong password keeps the form on screen, as the next line checks.
		assertEquals("Login failed.", error(login, "agent", "wrong"));
		assertTrue(login.findViewById(R.id.mUsername).isShown());
		// the IME action of the password field logs in as the button does
		((EditText) login.findViewById(R.id.mPassword)).setText("secret");
		((EditText) login.findViewById(R.id.mPassword)).onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals(Dashboard.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void noNetworkSendsNothing() {
		Login login = launch();
		// With no active network the form shows its network message and the session stays logged
		// out.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("Please Check the Network.", error(login, "agent", "secret"));
		assertFalse(ConnectionManager.getInstance(login).isLoggedIn());
	}

	@Test
	public void savedSessionResumesWithoutTyping() {
		loginToDashboard();
		// After a login, launching again goes straight to Dashboard without anything typed into
		// the form.
		Login again = launch();
		Intent next = nextStarted(again);
		assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
		assertEquals("", ((EditText) again.findViewById(R.id.mUsername)).getText().toString());
		assertEquals("1", ConnectionManager.getInstance(again).getLoggedUser().id);
	}

	@Test
	public void registrationIdReachesTheBackEnd() throws Exception {
		loginToDashboard();
		// The id saved under PROPERTY_REG_ID in the "Login" preferences must match the first agent
		// user's deviceToken, with deviceType "AND".
		String regid = RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE).getString(Login.PROPERTY_REG_ID, null);
		JSONObject agent = ConnectionManager.getInstance(null).getAgentUsers().getJSONObject(0);
		assertEquals(regid, agent.getString("deviceToken"));
		assertEquals("AND", agent.getString("deviceType"));
	}

	/** Submits the form and returns the message of the error dialog that it shows. */
	private static String error(Login login, String user, String password) {
		// The dialog from before the submit is kept so the wait can tell when a new one appears.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		submit(login, user, password);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
