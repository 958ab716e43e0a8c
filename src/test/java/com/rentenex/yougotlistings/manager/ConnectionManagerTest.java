/*
 * Checks that ConnectionManager's login first ends the session it holds, so a refused login after
 * a good one leaves no user logged in.
 */
package com.rentenex.yougotlistings.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentenex.yougotlistings.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** ConnectionManager's own rule for login: it first ends the session it holds. */
public class ConnectionManagerTest extends AppTest {

	@Test
	public void refusedLoginEndsTheEarlierSession() {
		ConnectionManager connection = ConnectionManager.getInstance(RuntimeEnvironment.getApplication());
		connection.login("agent", "secret");
		assertTrue(connection.isLoggedIn());

		// The refused second login also clears the stored secret.
		connection.login("agent", "wrong");
		assertFalse(connection.isLoggedIn());
		assertNull(connection.getSecret());
	}
}
