/*
 * Handles incoming push messages on the IntentService worker thread and turns each one into a
 * system notification. onHandleIntent asks GoogleCloudMessaging for the message type. Send-error
 * and deleted notices become a plain-text notification that opens Login. Ordinary messages are
 * parsed from the JSON string under the "default" extra and routed to an email, dashboard or lead
 * screen. mSettingsManager is assigned in onHandleIntent before either sendNotification runs, and
 * the bundle version reads the signed-in user from it. Every path ends by releasing the wake lock
 * held for the delivering intent.
 */
package com.rentenex.yougotlistings.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rentenex.yougotlistings.Dashboard;
import com.rentenex.yougotlistings.EmailDetails;
import com.rentenex.yougotlistings.GcmBroadcastReceiver;
import com.rentenex.yougotlistings.LeadDetailFragmentActivity;
import com.rentenex.yougotlistings.Login;
import com.rentenex.yougotlistings.R;
import com.rentenex.yougotlistings.manager.SettingsManager;

import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class GcmIntentService extends IntentService {
    /**
     * Fixed id for the plain-text notifications, so a newer error or deleted notice replaces the
     * one already shown.
     */
    public static final int NOTIFICATION_ID = 1;

    NotificationCompat.Builder builder;

    private SettingsManager mSettingsManager;

    private NotificationManager mNotificationManager;

    /**
     * Sent as the "lead" extra to Login from plain-text notifications.
     */
    public static final int LEAD = 2;

    public static final String TAG = "GcmIntentService";

    public static final String DEFAULT = "default";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Extra key whose int is used as both the PendingIntent request code and the notification id
     * for message notifications; getInt returns 0 when the key is absent, so such notifications
     * all share id 0 and replace one another.
     */
    public static final String NOTIFICATIONID = "android.support.content.wakelockid";

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("startWakefulService", "herehere111");
        mSettingsManager = SettingsManager.getInstance(this);
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // A null or empty extras bundle, as with the intent sent by start, posts nothing and goes
        // straight to releasing the wake lock.
        if (extras != null && !extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; any message type not handled
             * below is ignored.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " +
                        extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                // Post notification of received message.
                sendNotification(extras);
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Builds the notification for an ordinary message: the JSON payload's "type" picks the target
     * screen, "message" becomes the title text body, and "leadId" and "emailId" go into the
     * target's extras.
     */
    private void sendNotification(Bundle bundle) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        String leadId = null;
        String type = null;
        String emailId = null;
        String buildMessage = null;

        String leadInfo = bundle.getString(DEFAULT);
        Log.i("leadInfo", leadInfo);
        // Fields are read in the order type, message, leadId, emailId, and a missing key throws
        // out of the block, so everything read before it keeps its value; a payload with type,
        // message and leadId but no emailId still carries leadId, with emailId null.
        try {
            JSONObject jsonLead = new JSONObject(leadInfo);
            type = jsonLead.getString("type");
            buildMessage = jsonLead.getString("message");
            if (jsonLead.getString("leadId") != null)
                leadId = jsonLead.getString("leadId");
            if (jsonLead.getString("emailId") != null)
                emailId = jsonLead.getString("emailId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no signed-in user the intent gets no target class, but the notification is still
        // posted.
        if (mSettingsManager.getUser() != null) {
            // Type "EN" opens EmailDetails, "TT" brings Dashboard to the top of the task, and any
            // other or missing type opens LeadDetailFragmentActivity.
            if ("EN".equals(type)) {
                intent.setClass(this, EmailDetails.class);
                if (leadId != null) {
                    intent.putExtra("leadId", leadId);
                    intent.putExtra("agentId", mSettingsManager.getUser().id);
                    intent.putExtra("emailId", emailId);
                }
            } else if ("TT".equals(type)) {
                intent.setClass(this, Dashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent.setClass(this, LeadDetailFragmentActivity.class);
                if (leadId != null) {
                    Log.i("leadId", leadId);
                    // leadId must be decimal digits here; a value such as "abc" makes
                    // Integer.valueOf throw NumberFormatException.
                    intent.putExtra("id", Integer.valueOf(leadId).intValue());
                }
            }
        }
        // FLAG_UPDATE_CURRENT with the same request code replaces the extras of an existing
        // PendingIntent, so tapping an older notification that shares the id opens the newest
        // target.
        PendingIntent contentIntent = PendingIntent.getActivity(this, bundle.getInt(NOTIFICATIONID), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.logo_small)
                        .setContentTitle("You Got Listings")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(buildMessage))
                        .setContentText(buildMessage)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();
        // Assignment replaces any flags the builder set; AUTO_CANCEL removes the notification when
        // tapped, and SHOW_LIGHTS with the values below blinks the LED green, one second on and
        // one second off.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.ledARGB = 0xff00ff00;
        notification.ledOnMS = 1000;
        notification.ledOffMS = 1000;
        mNotificationManager.notify(bundle.getInt(NOTIFICATIONID), notification);
    }

    /**
     * Posts a fixed-id notification carrying diagnostic text; tapping it opens Login with
     * CLEAR_TOP and the lead extras.
     */
    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent();
        intent.setClass(this, Login.class);
        intent.putExtra("lead", LEAD);
        intent.putExtra("leadTag", "LEAD");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with no flags means an existing matching PendingIntent is reused
        // unchanged.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, 0);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.app_icon)
                        .setContentTitle("You Got Listings")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * start and stop use an intent that names only this class; an IntentService also stops itself
     * once its queue is empty.
     */
    public static void start(Context ctx) {
        Intent serviceLauncher = new Intent(ctx, GcmIntentService.class);
        ctx.startService(serviceLauncher);
    }

    public static void stop(Context ctx) {
        Intent serviceLauncher = new Intent(ctx, GcmIntentService.class);
        ctx.stopService(serviceLauncher);
    }

}
