// Stand-in for the map library's Marker: a marker the map holds. showInfoWindow opens its info
// window, as a user's tap on the marker does; a tap on the map's view then goes to that window.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options, GoogleMap map) {
		this.map = map;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	/** Opens this marker's info window and closes any other on the same map. */
	public void showInfoWindow() {
		for (Marker other : map.getMarkers())
			other.infoWindowShown = false;
		infoWindowShown = true;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	@Override
	public String toString() {
		return "marker \"" + title + "\" at " + position;
	}
}
