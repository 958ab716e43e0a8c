// Plain stand-in for the Google Maps Marker, which is not available here; only what the app calls.
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng mPosition;

	public Marker(LatLng position) {
		mPosition = position;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
