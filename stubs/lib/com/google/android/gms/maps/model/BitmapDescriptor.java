// Stand-in for the map library's BitmapDescriptor: names a marker's picture (a drawable, or the
// default pin in a hue); nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;
	final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}

	@Override
	public String toString() {
		return resourceId != 0 ? "resource " + resourceId : "default pin, hue " + hue;
	}
}
