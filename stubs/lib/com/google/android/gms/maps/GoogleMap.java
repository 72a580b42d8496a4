// Stand-in for the map library's GoogleMap: nothing is drawn; it keeps its markers, lines and
// camera, tells the camera listener of each camera move, and with my-location on hands the
// device's last known location (LocationManager: GPS, then network) to the my-location listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	/** Told when a camera animation ends or is cut short. */
	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final Context context;
	private final Handler mainThread = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);

	private boolean myLocationEnabled;
	private boolean locationPending;

	private OnCameraChangeListener cameraListener;
	private OnMyLocationChangeListener myLocationListener;
	private OnInfoWindowClickListener infoWindowListener;
	private OnMapClickListener mapClickListener;

	GoogleMap(Context context) {
		this.context = context == null ? null : context.getApplicationContext();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, this);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	/** Removes every marker and line. */
	public void clear() {
		markers.clear();
		polylines.clear();
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	/** The lines on the map, in the order they were added. */
	public List<Polyline> getPolylines() {
		return Collections.unmodifiableList(new ArrayList<Polyline>(polylines));
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.applyTo(camera);
		if (cameraListener != null)
			cameraListener.onCameraChange(camera);
	}

	/** Moves the camera at once; there is no animation to watch. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null)
			callback.onFinish();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		passMyLocationLater();
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationListener = listener;
		passMyLocationLater();
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	/**
	 * A tap on the map's view: on the open info window if a marker has one, else on the map at the
	 * camera's target.
	 */
	void tap() {
		for (Marker marker : markers) {
			if (marker.isInfoWindowShown()) {
				if (infoWindowListener != null)
					infoWindowListener.onInfoWindowClick(marker);
				return;
			}
		}
		if (mapClickListener != null)
			mapClickListener.onMapClick(camera.target);
	}

	// The fix arrives on the main thread after the current work, as a location fix would; one
	// delivery is pending at a time.
	private void passMyLocationLater() {
		if (!myLocationEnabled || myLocationListener == null || locationPending)
			return;
		locationPending = true;
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				locationPending = false;
				if (!myLocationEnabled || myLocationListener == null)
					return;
				Location location = lastKnownLocation();
				if (location != null)
					myLocationListener.onMyLocationChange(location);
			}
		});
	}

	private Location lastKnownLocation() {
		if (context == null)
			return null;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null)
			return null;
		Location location = lastKnownLocation(manager, LocationManager.GPS_PROVIDER);
		return location != null ? location : lastKnownLocation(manager, LocationManager.NETWORK_PROVIDER);
	}

	private static Location lastKnownLocation(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException | IllegalArgumentException e) {
			return null;
		}
	}
}
