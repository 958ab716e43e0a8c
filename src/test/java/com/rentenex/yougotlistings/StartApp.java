package com.rentenex.yougotlistings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The start: the back end runs, and the manifest's launcher starts as Android starts it; prints the texts of its screen. */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		clearSession(); // as on a fresh install
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = start(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : new int[] { R.id.mUsername, R.id.mPassword, R.id.mLoginBtn })
			assertTrue(screen.findViewById(id).isShown());
		System.out.println("Started " + launcher.getComponent().flattenToShortString() + ", its screen shows:");
		print(screen.getWindow().getDecorView());
	}

	/** Prints each shown text, or the hint of an empty field. */
	private static void print(View v) {
		if (v instanceof TextView && v.isShown()) {
			TextView t = (TextView) v;
			CharSequence s = TextUtils.isEmpty(t.getText()) ? t.getHint() : t.getText();
			if (!TextUtils.isEmpty(s))
				System.out.println("  " + (s == t.getHint() ? "[" + s + "]" : s));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
		}
	}
}
