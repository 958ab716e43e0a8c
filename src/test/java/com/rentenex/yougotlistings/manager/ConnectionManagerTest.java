package com.rentenex.yougotlistings.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.Server;

import com.rentenex.yougotlistings.data.Account;
import com.rentenex.yougotlistings.data.UserConfigInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The login sequence of Login (authenticate, configs, account, users, features, pois) through
 * the app's ConnectionManager, against the replacement back end.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

	private Server mServer;
	private ConnectionManager mConnection;

	@Before
	public void setUp() throws Exception {
		mServer = Server.start();
		mConnection = ConnectionManager.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void loginLoadsTheAgentsSetUp() throws Exception {
		mConnection.login("agent", "secret");

		assertTrue(mConnection.isLoggedIn());
		assertNotNull(mConnection.getSecret());
		UserConfigInfo config = mConnection.getUserConfigInfo();
		assertEquals("Deactivated", config.leadStatus.getString("INA"));
		Account account = mConnection.getUserAccountInfo(mConnection.getLoggedUser().accountId, mConnection.getSecret());
		assertEquals(mConnection.getLoggedUser().accountId, account.id);
		assertEquals("false", account.isPremium);
		assertEquals(2, mConnection.getAgentUsers().length());
		assertEquals(4, mConnection.getFeatures().length());
		assertEquals(3, mConnection.getPois().length());
	}

	@Test
	public void wrongPasswordIsRefused() {
		mConnection.login("agent", "wrong");

		assertFalse(mConnection.isLoggedIn());
		assertNull(mConnection.getSecret());
		// without a secret the configuration is refused too
		assertNull(mConnection.getUserConfigInfo().leadStatus);
	}
}
