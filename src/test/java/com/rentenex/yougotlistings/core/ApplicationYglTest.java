package com.rentenex.yougotlistings.core;

import static org.junit.Assert.assertEquals;

import com.rentenex.yougotlistings.AppTest;
import com.rentenex.yougotlistings.manager.ConnectionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** initUserConfigInfo over the back end's configuration reply: the lists and maps the spinners use. */
public class ApplicationYglTest extends AppTest {

	@Test
	public void buildsTheSpinnersListsAndMaps() throws Exception {
		ConnectionManager connection = ConnectionManager.getInstance(RuntimeEnvironment.getApplication());
		connection.login("agent", "secret");
		ApplicationYgl.mUserConfigInfo = connection.getUserConfigInfo();
		ApplicationYgl.mAgentUsers = connection.getAgentUsers();
		ApplicationYgl.initUserConfigInfo();
		assertEquals("", ApplicationYgl.bedList.get(0).getName()); // a blank first choice
		assertEquals("1 split", ApplicationYgl.bedMap.get("1s"));
		assertEquals("1s", ApplicationYgl.bedMap1.get("1 split"));
		assertEquals("Half Fee", ApplicationYgl.feeMap.get("HALF"));
		assertEquals("NEW", ApplicationYgl.leadStatusListForSearchLead.get(1).getName());
		assertEquals("Deactivate", ApplicationYgl.leadStatusMap1.get("INA"));
		assertEquals("Bob Stone", ApplicationYgl.mAgentUsersPairList.get(1).getValue());

		// a reply without bed "2" cuts the bed list short there; the other lists are whole
		ApplicationYgl.mUserConfigInfo.bed.remove("2");
		ApplicationYgl.initUserConfigInfo();
		assertEquals("1.5", ApplicationYgl.bedList.get(ApplicationYgl.bedList.size() - 1).getName());
		assertEquals(17, ApplicationYgl.bathList.size());
	}
}
