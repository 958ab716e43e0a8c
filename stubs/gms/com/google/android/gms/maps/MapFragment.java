// Plain stand-in for the Google Maps MapFragment, which is not available here: its view shows the map's markers and camera as text; only what the app calls.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	public GoogleMap getMap() {
		return mMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMap.mView = new TextView(inflater.getContext());
		mMap.show();
		return mMap.mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mMap.mView = null;
	}
}
