// Stand-in for the map library's map fragment, placed by <fragment> in a layout: its view is a
// plain blank view (a tap on it is a tap on the map) and getMapAsync hands over its GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final Handler mainThread = new Handler(Looper.getMainLooper());
	private GoogleMap map;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setBackgroundColor(0xffe8e4dc);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map().tap();
			}
		});
		return view;
	}

	/** Hands the map to callback on the main thread, after the current work. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map());
			}
		});
	}

	private GoogleMap map() {
		if (map == null)
			map = new GoogleMap(getActivity());
		return map;
	}
}
