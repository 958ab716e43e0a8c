// Plain stand-in for the Google Maps MarkerOptions, which is not available here; only what the app calls.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng mPosition;

	public MarkerOptions position(LatLng latlng) {
		mPosition = latlng;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
