// Plain stand-in for Google Play services' ConnectionResult, which is not available here; only what the app calls.
package com.google.android.gms.common;

public final class ConnectionResult {

	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
