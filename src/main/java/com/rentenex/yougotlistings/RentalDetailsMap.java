/*
 * Shows one rental's location as a marker on a zoomed, tilted map. The map handle and a pending
 * coordinate pair are static, so updatePoint can be called before the map exists: it then stores
 * the pair, and onResume applies and clears it.
 */
package com.rentenex.yougotlistings;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * An Activity to show a Map with the location of a rental.
 *
 */
public class RentalDetailsMap extends Activity
{
	// Map object.
	private static GoogleMap mMap;

	// Provide latitude and longitude when show the map.
	private static String sLatitude, sLongitude;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rental_details_map);

		mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// With the handle cleared, later updatePoint calls store the point instead of touching a
		// destroyed map.
		mMap = null;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (sLatitude != null && sLongitude != null)
		{
			updatePoint(sLatitude, sLongitude);
			sLatitude = null;
			sLongitude = null;
		}
	}

	/**
	 * Update Map Camera position.
	 *
	 * @param latitude
	 * @param longitude
	 */
	public static void updatePoint(String latitude, String longitude)
	{
		if (mMap != null)
		{
			if (latitude != null && longitude != null)
			{
				// Coordinates arrive as decimal strings; a non-numeric value throws
				// NumberFormatException.
				final float lat = new Float(latitude);
				final float lon = new Float(longitude);

				mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon)));

				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(new LatLng(lat, lon)).zoom(15.5f).bearing(300).tilt(50)
						.build();
				changeCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			}
		}
		else
		{
			sLatitude = latitude;
			sLongitude = longitude;
		}
	}

	private static void changeCamera(CameraUpdate update)
	{
		mMap.animateCamera(update);
	}
}
