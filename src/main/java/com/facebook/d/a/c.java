/*
 * Rewrites Open Graph JSON for sharing by stripping "namespace:" prefixes from object keys,
 * recursing through nested objects and arrays. The object method splits each key with
 * getFieldNameAndNamespaceFromFullName. Depending on the namespace, a key stays whole, loses its
 * prefix, or moves under a "data" object. The array method rebuilds arrays so their nested objects
 * get the same treatment. toJSONObjectForWeb builds the action JSON with OpenGraphJSONUtility,
 * turning each photo into an object that holds its image URL.
 */
package com.facebook.d.a;

import android.net.Uri;
import android.util.Pair;

import com.facebook.FacebookException;
import com.facebook.share.internal.OpenGraphJSONUtility;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.SharePhoto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class c {
    /**
     * Builds a new array in the same order. Plain values are copied as they are, and the given
     * mode is passed down to nested arrays and objects.
     */
    public static JSONArray removeNamespacesFromOGJsonArray(JSONArray arr, boolean openGraphMode) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < arr.length(); i++) {
            Object obj = arr.get(i);
            if (obj instanceof JSONArray) {
                obj = removeNamespacesFromOGJsonArray((JSONArray) obj, openGraphMode);
            } else if (obj instanceof JSONObject) {
                obj = removeNamespacesFromOGJsonObject((JSONObject) obj, openGraphMode);
            }
            result.put(obj);
        }
        return result;
    }

    public static JSONObject removeNamespacesFromOGJsonObject(JSONObject object, boolean openGraphMode) {
        if (object == null) {
            return null;
        }
        try {
            JSONObject result = new JSONObject();
            JSONObject data = new JSONObject();
            JSONArray names = object.names();
            // names() is null for an empty object
            for (int i = 0; names != null && i < names.length(); i++) {
                String key = names.getString(i);
                Object obj = object.get(key);
                if (obj instanceof JSONObject) {
                    // Nested objects are always processed in Open Graph mode, whatever mode the
                    // caller asked for at the top.
                    obj = removeNamespacesFromOGJsonObject((JSONObject) obj, true);
                } else if (obj instanceof JSONArray) {
                    obj = removeNamespacesFromOGJsonArray((JSONArray) obj, true);
                }
                Pair<String, String> parts = getFieldNameAndNamespaceFromFullName(key);
                String namespace = parts.first;
                String fieldName = parts.second;
                // In Open Graph mode, "fbsdk:" keys stay whole, while unprefixed and "og:" keys
                // lose the prefix; any other namespace moves under "data". For example,
                // {"og:title":"A","books:isbn":"1"} becomes {"title":"A","data":{"isbn":"1"}}.
                // Keys that strip to the same name overwrite each other in names() order.
                if (openGraphMode) {
                    if (namespace == null || !namespace.equals("fbsdk")) {
                        if (namespace == null || namespace.equals("og")) {
                            result.put(fieldName, obj);
                        } else {
                            data.put(fieldName, obj);
                        }
                    } else {
                        result.put(key, obj);
                    }
                } else if (namespace == null || !namespace.equals("fb")) {
                    result.put(fieldName, obj);
                } else {
                    result.put(key, obj);
                }
            }
            if (data.length() <= 0) {
                return result;
            }
            // Put after the loop, so it replaces any top-level field that was itself named "data".
            result.put("data", data);
            return result;
        } catch (JSONException e) {
            throw new FacebookException("Failed to create json object from share content");
        }
    }

    public static Pair<String, String> getFieldNameAndNamespaceFromFullName(String str) {
        String namespace = null;
        int indexOf = str.indexOf(':');
        // Splits at the first colon only, and only if something follows it: "og:title" gives
        // ("og","title"), "title" gives (null,"title"), and "og:" gives (null,"og:").
        if (!(indexOf == -1 || str.length() <= indexOf + 1)) {
            namespace = str.substring(0, indexOf);
            str = str.substring(indexOf + 1);
        }
        return new Pair<>(namespace, str);
    }

    public static JSONObject toJSONObjectForWeb(ShareOpenGraphContent content) throws JSONException {
        return OpenGraphJSONUtility.toJSONObject(content.getAction(), new OpenGraphJSONUtility.PhotoJSONProcessor() {
            @Override
            public JSONObject toJSONObject(SharePhoto photo) {
                Uri imageUri = photo.getImageUrl();
                JSONObject object = new JSONObject();
                try {
                    object.put("url", imageUri.toString());
                    return object;
                } catch (JSONException e) {
                    throw new FacebookException("Unable to attach images", e);
                }
            }
        });
    }
}
