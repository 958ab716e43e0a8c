// Plain stand-in for the Google Maps GoogleMap, which is not available here: it lists its markers and camera as text; only what the app calls.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	final List<Marker> mMarkers = new ArrayList<Marker>();
	CameraPosition mCamera;
	TextView mView;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition());
		mMarkers.add(marker);
		show();
		return marker;
	}

	public void animateCamera(CameraUpdate update) {
		mCamera = update.mPosition;
		show();
	}

	void show() {
		if (mView == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		for (Marker marker : mMarkers) {
			text.append("Marker ").append(marker.getPosition().latitude).append(", ")
					.append(marker.getPosition().longitude).append('\n');
		}
		if (mCamera != null) {
			text.append("Camera ").append(mCamera.target.latitude).append(", ")
					.append(mCamera.target.longitude).append(" zoom ").append(mCamera.zoom);
		}
		mView.setText(text);
	}
}
