// Plain stand-in for the Google Maps LatLng, which is not available here; only what the app calls.
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude, longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
