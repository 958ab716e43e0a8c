/*
 * Delivers push messages the way GCM does, as an ordered broadcast, then runs the service the
 * receiver starts and inspects the notification it posts and the intent a tap would start. push
 * clears all notifications first, so the one it returns is the one this message produced. Message
 * types EN, TT and NL open an email, the Dashboard and a lead, and a send_error opens Login.
 */
package com.rentenex.yougotlistings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.rentenex.yougotlistings.service.GcmIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push messages delivered as GCM delivers them, through GcmBroadcastReceiver and GcmIntentService, after a real login. */
public class PushTest extends AppTest {

	/** Broadcasts a GCM delivery, runs the service the receiver starts, and returns the notification it posts. */
	static Notification push(Intent gcm) {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		// The GCM receive action and a category set to the app's package are what the receiver
		// matches.
		app.sendOrderedBroadcast(gcm.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()), null);
		idleUntil(() -> true);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The service is built from the intent the receiver started, with start flags 0 and start
		// id 1.
		Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1);
		idleUntil(() -> shadowOf(nm).size() == 1);
		return shadowOf(nm).getAllNotifications().get(0);
	}

	/** The intent that tapping the notification starts. */
	static Intent tap(Notification n) {
		// This is the intent saved in the notification's content PendingIntent.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	static Intent message(String json) {
		// The JSON payload goes under the extra key GcmIntentService.DEFAULT.
		return new Intent().putExtra(GcmIntentService.DEFAULT, json);
	}

	@Test
	public void pushesOpenTheEmailTheDashboardOrTheLead() {
		loginToDashboard();
		Notification n = push(message("{\"type\":\"EN\",\"message\":\"New email from Carol\",\"leadId\":\"101\",\"emailId\":\"1\"}"));
		assertEquals("New email from Carol", shadowOf(n).getContentText());
		EmailDetails email = start(EmailDetails.class, tap(n));
		idleUntil(() -> "Apartment question".equals(((TextView) email.findViewById(R.id.subjectEmailDetail)).getText().toString()));

		Intent tap = tap(push(message("{\"type\":\"TT\",\"message\":\"A task is due\"}")));
		assertEquals(Dashboard.class.getName(), tap.getComponent().getClassName());
		// The flags must be exactly FLAG_ACTIVITY_CLEAR_TOP.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, tap.getFlags());

		LeadDetailFragmentActivity lead = start(LeadDetailFragmentActivity.class, tap(push(message("{\"type\":\"NL\",\"message\":\"New lead\",\"leadId\":\"104\"}"))));
		idleUntil(() -> "Frank Green".equals(lead.mLeadName.getText().toString()));
	}

	@Test
	public void gcmErrorsOpenLogin() {
		loginToDashboard();
		// A send_error message type with an empty payload still posts a notification, and its
		// intent carries "lead" set to GcmIntentService.LEAD.
		Intent tap = tap(push(message("{}").putExtra("message_type", "send_error")));
		assertEquals(Login.class.getName(), tap.getComponent().getClassName());
		assertEquals(GcmIntentService.LEAD, tap.getIntExtra("lead", 0));
	}
}
