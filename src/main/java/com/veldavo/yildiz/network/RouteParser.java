/*
 * Turns a directions reply into drawable paths: for each route it walks legs and steps, decodes
 * each step's encoded polyline and appends the points as lat/lng string maps. One path is produced
 * per route, with the steps of all its legs joined in order.
 */
package com.veldavo.yildiz.network;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteParser {

	/** Receives a JSONObject and returns a list of lists containing latitude
	 * and longitude */
	public List<List<HashMap<String, String>>> parseRoutes(JSONObject jObject) {
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		JSONArray jRoutes = null;
		JSONArray jLegs = null;
		JSONArray jSteps = null;
		JSONObject jPolyline = null;
		JSONObject jstep = null;

		try {
			jRoutes = jObject.getJSONArray("routes");

			/** Traversing all routes */
			for (int i = 0; i < jRoutes.length(); i++) {
				jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
				List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();

				/** Traversing all legs */
				for (int j = 0; j < jLegs.length(); j++) {
					jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");

					/** Traversing all steps */
					for (int k = 0; k < jSteps.length(); k++) {
						jstep = ((JSONObject) jSteps.get(k));
						jPolyline = ((JSONObject) jstep.get("polyline"));
						String polyline = (String) jPolyline.get("points");

						List<LatLng> list = decodePolyline(polyline);

						/** Traversing all points */
						for (int l = 0; l < list.size(); l++) {
							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("lat", Double.toString((list.get(l)).latitude));
							hm.put("lng", Double.toString((list.get(l)).longitude));
							path.add(hm);
						}
					}
				}
				// A route is added only after all its legs parse, so on any exception the result
				// holds just the routes finished earlier; it is never null.
				routes.add(path);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}

		return routes;
	}

	/** Method to decode polyline points */
	private List<LatLng> decodePolyline(String encoded) {

		List<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				// Each character minus 63 carries five payload bits, lowest chunk first; a value
				// of 0x20 or more means another chunk follows.
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// The lowest bit is the sign. Example: 'A' is 65, so b = 2, result 2, dlat = 1; '@' is
			// 64, result 1, so dlng = ~0 = -1.
			int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			// lat and lng are running sums in units of 1e-5 degrees, so "A@" decodes to the single
			// point (0.00001, -0.00001).
			LatLng p = new LatLng((((double) lat / 1E5)), (((double) lng / 1E5)));
			poly.add(p);
		}

		return poly;
	}
}
