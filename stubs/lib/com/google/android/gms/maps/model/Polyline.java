// Stand-in for the map library's Polyline: a line the map holds.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {

	private final List<LatLng> points;
	private final int color;

	public Polyline(PolylineOptions options) {
		points = Collections.unmodifiableList(new ArrayList<LatLng>(options.points));
		color = options.color;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}
}
