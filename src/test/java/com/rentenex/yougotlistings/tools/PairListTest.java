package com.rentenex.yougotlistings.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.rentenex.yougotlistings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PairList over the "code=text" arrays that name rental sources and statuses. */
@RunWith(RobolectricTestRunner.class)
public class PairListTest {

	@Test
	public void codesGiveTheirTexts() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("Shared", PairList.nameToValue(context, R.array.source, "S"));
		assertEquals("Application Pending", PairList.nameToValue(context, R.array.status, "APP"));
		// an unknown or absent code has no text
		assertNull(PairList.nameToValue(context, R.array.status, "SOLD"));
		assertNull(PairList.nameToValue(context, R.array.source, null));
	}
}
