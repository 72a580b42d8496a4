// Stand-in for the share kit's action-to-JSON converter: walks an Open Graph action's values into
// a JSONObject, turning each photo into JSON through the caller's callback.
package com.facebook.d.a;

import com.facebook.d.b.h;
import com.facebook.d.b.j;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public final class b {

	/** Turns one photo into JSON. */
	public interface a_2 {
		JSONObject a(j photo);
	}

	private b() {
	}

	/** The action as JSON, key by key; null for a null action. */
	public static JSONObject a(h action, a_2 photos) throws JSONException {
		if (action == null)
			return null;
		JSONObject result = new JSONObject();
		for (String key : action.keySet())
			result.put(key, toJson(action.get(key), photos));
		return result;
	}

	private static Object toJson(Object value, a_2 photos) throws JSONException {
		if (value == null)
			return JSONObject.NULL;
		if (value instanceof String || value instanceof Number || value instanceof Boolean)
			return value;
		if (value instanceof j)
			return photos.a((j) value);
		if (value instanceof h)
			return a((h) value, photos);
		if (value instanceof List) {
			JSONArray array = new JSONArray();
			for (Object item : (List<?>) value)
				array.put(toJson(item, photos));
			return array;
		}
		throw new IllegalArgumentException("cannot share a value of type " + value.getClass().getName());
	}
}
