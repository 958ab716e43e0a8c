/*
 * Forwards incoming push intents to GcmIntentService through startWakefulService, which holds a
 * wake lock while the service starts, unless the user has turned push off. The switch is read from
 * the private "settings" preferences under PUSH_STATE. A missing key counts as on, and when push
 * is off the broadcast is dropped.
 */
package com.rentenex.yougotlistings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.rentenex.yougotlistings.service.GcmIntentService;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	public static final String PUSH_STATE = "push_state";

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(),
				GcmIntentService.class.getName());
		if (getPushState(context)) {
			// The received intent itself is retargeted to the service.
			startWakefulService(context, (intent.setComponent(comp)));
			setResultCode(Activity.RESULT_OK);
		}
	}

	public boolean getPushState(Context context) {
		SharedPreferences pushPreferences = getPushPreferences(context);
		boolean pushState = pushPreferences.getBoolean(PUSH_STATE, true);
		return pushState;
	}

	public SharedPreferences getPushPreferences(Context context) {
		return context
				.getSharedPreferences("settings", Activity.MODE_PRIVATE);
	}

}
