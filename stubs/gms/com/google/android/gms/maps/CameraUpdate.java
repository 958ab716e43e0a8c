// Plain stand-in for the Google Maps CameraUpdate, which is not available here; only what the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	final CameraPosition mPosition;

	CameraUpdate(CameraPosition position) {
		mPosition = position;
	}
}
