/*
 * Draws a driving route between two points on a map. By default it runs from the device's position
 * to the place in the UserOptions place fields, or else between points the user taps. setUpMap
 * runs once the map is ready: it seeds the route from a last-known fix, subscribes to location
 * updates and installs a tap listener. Each route request goes through buildDirectionsUrl, then a
 * RouteDownloadTask that fetches the JSON off the main thread, then a RouteParserTask that parses
 * it with RouteParser and adds a polyline. The points list, the map and the latitude/longitude
 * fields are shared by the tap listener, onLocationChanged and addPoint.
 */
package com.veldavo.yildiz.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.network.RouteParser;
import com.veldavo.yildiz.model.UserOptions;
import com.veldavo.yildiz.DeviceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ATMBranchFlatMarkers extends BaseActivity implements LocationListener, OnMapReadyCallback {
	private LocationManager locationManager;
	private Location lastLocation;
	private boolean gpsEnabled;
	private boolean networkEnabled;
	private LinearLayout backButton = null;
	/**
	 * Device coordinates from the latest fix taken in onLocationChanged or findLastKnownLocation.
	 * They stay 0 until a fix arrives, and they become the start point when a tap resets the
	 * route.
	 */
	double latitude = 0;
	double longitude = 0;
	private TextView titleView;
	/**
	 * Route endpoints, at most two: index 0 is the start and index 1 the end. The list is created
	 * in setUpMap, so onLocationChanged, addPoint and the tap listener all need setUpMap to have
	 * reached its else branch first.
	 */
	ArrayList<LatLng> points;
	GoogleMap map;
	/**
	 * Latest parser task, kept so that onDestroy can cancel it. Each finished download replaces
	 * it.
	 */
	RouteParserTask routeTask;
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			switch(view.getId())
			{
				case R.id.atm_brach_ll_onback:
						onBackPressed();
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atm_branch_flatt_markers);
		DefaultApplication.logScreenEvent(this, "Şube/ATM Yol Tarifi", UserOptions.placeName);
		
		titleView = findViewById(R.id.atm_branch_detail_back_title);
		titleView.setText(UserOptions.placeTitle); 
		
		//Sembolik CLOSE
		backButton = findViewById(R.id.atm_brach_ll_onback);
		backButton.setOnClickListener(clickListener);
		
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
	}
	
	@SuppressWarnings("deprecation")
	public void setUpMap(GoogleMap googleMap)
	{
		// If Play Services is unavailable, only its error dialog is shown and nothing else is set
		// up. points and map stay null and no listeners are registered.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
		
		if(status!=ConnectionResult.SUCCESS){ // Google Play Services are not available
		    
		    int requestCode = 10;
		    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
		    dialog.show();
			  
		}

		else
		{
			points = new ArrayList<LatLng>();	
			
			map = googleMap;
			
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			{
				map.setMyLocationEnabled(true);
				
				locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
				Criteria criteria = new Criteria();
			    // With enabledOnly set to true, only a provider that is currently enabled can be
			    // returned for the empty Criteria.
			    String provider = locationManager.getBestProvider(criteria, true);
			    // With location services off no provider is enabled and provider is null.
			    Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);
		        
		        // A fix from the best provider is tried first. Failing that, findLastKnownLocation
		        // tries network and then GPS. With neither, points stay empty until a live update
		        // or a tap.
		        if(location != null)
		        {
		            onLocationChanged(location);
		        }
		        else
		        {
		        	Location lastKnown = findLastKnownLocation();
		        	if(lastKnown != null)
		        	{
		        		DefaultApplication.logMessage("Location :" + "Latitude  :" + lastKnown.getLatitude() + "Longitude :"+ lastKnown.getLongitude());
		        		onLocationChanged(lastKnown);
		        	}
		        }
		        
		        // Later updates arrive at most every 20 s, with no distance threshold. Each one
		        // moves the camera back to the device. onDestroy removes them.
		        if(provider != null)
		        	locationManager.requestLocationUpdates(provider, 20000, 0, this);
			}
			
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener()
			{
 	            
 				 @Override
 	             public void onMapClick(LatLng point) {
 	                
 	                 //If points already has 2 points replace the second with new one
 	                 if(points.size()>1){
 	                     // With a full pair, a tap restarts the route. The map is wiped and the
 	                     // device position from latitude/longitude becomes the new start, so the
 	                     // tap becomes the end. For example, a device at (41.0, 29.0) and a tap at
 	                     // (41.1, 29.1) give start (41.0, 29.0) and end (41.1, 29.1). Before any
 	                     // fix these fields are 0, so the start is (0, 0).
 	                     points.clear();
 	                     map.clear();
 	                     
 	                     LatLng locationLatLng = new LatLng(latitude, longitude);
 	                     addPoint(locationLatLng);
 	                 }
 	                 
 	                 // With no points, the first tap becomes the start and only a marker is drawn.
 	                 // The second tap completes the pair and triggers the request below.
 	                 addPoint(point);
 	                 
 	                 if(points.size()>=2){
 	                     LatLng start = points.get(0);
 	                     LatLng end = points.get(1);
 	                     String url = buildDirectionsUrl(start,end);
 	                     // A new download task is made per request, because an AsyncTask instance
 	                     // can be executed only once.
 	                     RouteDownloadTask downloadTask = new RouteDownloadTask();
 	                     downloadTask.execute(url);
 	                 }
 	                 
 	             }
 	         });
		}
	}	
	
	/**
	 * Tries the network provider and then, only if that gave no fix, GPS. A fix found is stored in
	 * lastLocation and latitude/longitude. It returns lastLocation, which may be null or may still
	 * hold a fix from an earlier call. Any exception is printed and the current lastLocation is
	 * returned.
	 */
	public Location findLastKnownLocation()
	{
		try
		{
			locationManager= (LocationManager) getSystemService(LOCATION_SERVICE);
	
			// getting GPS status
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	
			// getting network status
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			
			if(gpsEnabled||networkEnabled)
			{
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				{
				
				// Get Last Location
				
				// First get location from Network Provider
				if (networkEnabled) {
					// Also registers this activity for network updates every 100 m, with no time
					// floor. removeUpdates(this) in onDestroy ends these together with the other
					// registrations.
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 100, this);
					if (locationManager != null) {
						lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (lastLocation != null) {
							latitude = lastLocation.getLatitude();
							longitude = lastLocation.getLongitude();
						}
					}
				}
	
				//get the location by gps
				if (gpsEnabled) {
					if (lastLocation == null) {
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 100, this);
						if (locationManager != null) {
							lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (lastLocation != null) {
								latitude = lastLocation.getLatitude();
								longitude = lastLocation.getLongitude();
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return lastLocation;
	}
	
	/**
	 * Builds the Directions JSON request from plain double formatting. For example, start (41.0,
	 * 29.0) and end (41.1, 29.1) append origin=41.0,29.0&destination=41.1,29.1&sensor=false to the
	 * endpoint.
	 */
	private String buildDirectionsUrl(LatLng start,LatLng end){
	     
	    String str_origin = "origin="+start.latitude+","+start.longitude;
	    String str_dest = "destination="+end.latitude+","+end.longitude;
	    String sensor = "sensor=false";
	     
	    String parameters = str_origin+"&"+str_dest+"&"+sensor;
	    String output = "https://maps.googleapis.com/maps/api/directions/json?";
	    return output+parameters;
	 }

	/**
	 * Reads the whole HTTP response body into one string, joining the lines without their line
	 * breaks. Any exception inside the try yields the empty string, and finally closes the stream
	 * and disconnects.
	 */
	@SuppressWarnings("resource")
	private String fetchUrl(String mapsUrl) throws IOException{
	     
	    String data = "";
	    InputStream iStream = null;
	    HttpURLConnection urlConnection = null;
	     
	    try{
	        URL url = new URL(mapsUrl);
	        urlConnection= (HttpURLConnection) url.openConnection();
			// Applied before connect, because an HttpURLConnection can only be configured before
			// it connects.
			DeviceUtils.applyTlsSocketFactory(urlConnection, url);

	        urlConnection.connect();
	         
	        iStream = urlConnection.getInputStream();
	         
	        BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
	         
	        StringBuffer sb  = new StringBuffer();
	         
	        String line = "";
	        
	        while( ( line = br.readLine())  != null){
	            sb.append(line);
	        }
	         
	        data = sb.toString();
	         
	        br.close();
	         
	    }catch(Exception e)
	    {
	        // errors yield the data read so far (empty)
	    }finally{
	        if(iStream != null)
	            iStream.close();
	        urlConnection.disconnect();
	    }
	    return data;
	 }
	
	/**
	 * First stage of a route request. fetchUrl runs on a background thread. onPostExecute then
	 * runs on the main thread and hands the JSON text to a new RouteParserTask.
	 */
	private class RouteDownloadTask extends AsyncTask<String,Void,String>{

		@Override
		protected String doInBackground(String... url) {
		  
		    String data = "";
		     
		    try{
		        data = fetchUrl(url[0]);
		    }catch(Exception e){
		        // Failures are only logged. The empty string still goes on to the parser, where it
		        // fails and yields null.
		        Log.d("Background Task",e.toString());
		    }
		    return data;
		}
		 
		@Override
		protected void onPostExecute(String result) {
		    super.onPostExecute(result);
		     
		    routeTask = new RouteParserTask();
		    routeTask.execute(result);
		}
	}
	
	/**
	 * Second stage of a route request. It parses the Directions JSON into routes, each a list of
	 * point maps holding "lat" and "lng" strings, and draws them on the main thread.
	 */
	private class RouteParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>>
	{
	     
	    @Override
	    protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
	         
	        JSONObject jObject;
	        List<List<HashMap<String, String>>> routes = null;
	         
	        try{
	            
	            RouteParser parser = new RouteParser();
	            // Empty or malformed JSON throws here, leaving routes null.
	            jObject = new JSONObject(jsonData[0]);
	             
	            routes = parser.parseRoutes(jObject);
	        }catch(Exception e){
	            e.printStackTrace();
	        }
	        return routes;
	    }
	     
	    @Override
	    protected void onPostExecute(List<List<HashMap<String, String>>> routes) {
	         
	        // parsing failed (e.g. no data downloaded)
	        if (routes == null) {
	            return;
	        }
	        
	        ArrayList<LatLng> points = null;
	        PolylineOptions polyLineOptions = null;
	         
	        // A PolylineOptions is built for each route, but each iteration replaces the previous
	        // one. Only the options of the last route reach addPolyline below.
	        for(int i=0;i<routes.size();++i)
	        {    
	            points = new ArrayList<LatLng>();
	            polyLineOptions = new PolylineOptions();
	        
	            List<HashMap<String, String>> path = routes.get(i);
	            
	            for(int j=0;j<path.size();++j)
	            { 
	                
	                HashMap<String,String> point = path.get(j);
	                 
	                double lat = Double.parseDouble(point.get("lat"));
	                double lng = Double.parseDouble(point.get("lng"));
	                LatLng position = new LatLng(lat, lng);
	                 
	                points.add(position);
	            }
	            
	            polyLineOptions.addAll(points);
	            polyLineOptions.width(18);            
	            polyLineOptions.color(getResources().getColor( R.color.googleMapsLine ) );  //SET LINE COLOR HERE
	            polyLineOptions.visible(true);
	             
	        }
	        
	        // An empty route list leaves polyLineOptions null, and then nothing is drawn.
	        if( null != map && null != polyLineOptions ){
	            map.addPolyline(polyLineOptions);
	        }
	    }
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) 
	{
		setUpMap(googleMap);
	}
	
	@Override
	protected void onDestroy()
	{
		// Cancels only the latest parser task. removeUpdates(this) drops every location
		// registration held by this listener, both from setUpMap and from findLastKnownLocation.
		super.onDestroy();
		if (routeTask != null) 
		{
			routeTask.cancel(true);
		}
		if (locationManager != null)
		{
			locationManager.removeUpdates(this);
		}
	}
	
	/**
	 * Appends a point and drops a marker for it: hue 120 (green) for the start and hue 0 (red) for
	 * the end. map and points must already be set by setUpMap.
	 */
	private void addPoint(LatLng point) 
	{
		points.add(point);
		MarkerOptions options = new MarkerOptions();
		options.position(point);

		if (points.size() == 1) {
			options.icon(BitmapDescriptorFactory.defaultMarker(120F));
		} else if (points.size() == 2) {
			options.icon(BitmapDescriptorFactory.defaultMarker(0F));
		}

		map.addMarker(options);
	}
		
	/**
	 * Animates to the given spot at zoom 13 over 2000 ms, with no completion callback.
	 */
	private void animateTo(double latitude, double longitude)
	{
		LatLng latLng = new LatLng(latitude, longitude);
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13), 2000, null);
	}

	@Override
	public void onLocationChanged(Location location) 
	{
		// Only the first fix seeds markers and a route. After that, fixes only move the camera. A
		// start tapped before it is dropped, so the route runs from the device to the selection.
		if(points.size() < 2)
	    {
			points.clear();
			map.clear();
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			LatLng latLngLocation = new LatLng(latitude,longitude);
			LatLng latLngDestination = new LatLng(UserOptions.placeLatitude, UserOptions.placeLongitude);
			
			addPoint(latLngLocation);
			addPoint(latLngDestination);
			
			// The first fix jumps the camera to the device and zooms to 13. animateTo below then
			// repeats the centring with an animation.
			map.moveCamera(CameraUpdateFactory.newLatLng(latLngLocation));
			map.animateCamera(CameraUpdateFactory.zoomTo(13));
			
			if(points.size()>=2){
				String url = buildDirectionsUrl(points.get(0),points.get(1));
				RouteDownloadTask downloadTask = new RouteDownloadTask();
				downloadTask.execute(url);
			}
	    }
		
		// Every fix, including the first, ends by animating the camera to the device. This pulls
		// the view back even after the user has panned away.
		animateTo(location.getLatitude(), location.getLongitude());
	}

	/**
	 * Provider on/off changes are ignored here, and location registrations are left as they are.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		

		
	}

	@Override
	public void onProviderEnabled(String provider) {
		

		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
