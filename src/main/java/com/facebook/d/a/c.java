package com.facebook.d.a;

import android.net.Uri;
import android.util.Pair;

import com.facebook.d.b.g;
import com.facebook.d.b.j;
import com.facebook.f;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class c {
    /**
     * Copies an array in order, recursively converting nested arrays and objects; other values are
     * put through unchanged.
     */
    public static JSONArray a(JSONArray arr, boolean openGraphMode) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < arr.length(); i++) {
            Object obj = arr.get(i);
            if (obj instanceof JSONArray) {
                obj = a((JSONArray) obj, openGraphMode);
            } else if (obj instanceof JSONObject) {
                obj = a((JSONObject) obj, openGraphMode);
            }
            result.put(obj);
        }
        return result;
    }

    /**
     * Returns null for null input. Nested values are always converted with openGraphMode true,
     * whatever the caller passed.
     */
    public static JSONObject a(JSONObject object, boolean openGraphMode) {
        if (object == null) {
            return null;
        }
        try {
            JSONObject result = new JSONObject();
            JSONObject data = new JSONObject();
            JSONArray names = object.names();
            // names() is null for an empty object
            for (int i = 0; names != null && i < names.length(); i++) {
                String string = names.getString(i);
                Object obj = object.get(string);
                if (obj instanceof JSONObject) {
                    obj = a((JSONObject) obj, true);
                } else if (obj instanceof JSONArray) {
                    obj = a((JSONArray) obj, true);
                }
                Pair parts = a(string);
                String namespace = (String) parts.first;
                String fieldName = (String) parts.second;
                // In Open Graph mode, "fbsdk:" keys keep their prefix, "og:" and unprefixed keys
                // lose it, and any other namespace goes under "data". Otherwise only "fb:" keys
                // keep their prefix. Keys that reduce to the same field name overwrite each other,
                // so the one written last wins.
                if (openGraphMode) {
                    if (namespace == null || !namespace.equals("fbsdk")) {
                        if (namespace == null || namespace.equals("og")) {
                            result.put(fieldName, obj);
                        } else {
                            data.put(fieldName, obj);
                        }
                    } else {
                        result.put(string, obj);
                    }
                } else if (namespace == null || !namespace.equals("fb")) {
                    result.put(fieldName, obj);
                } else {
                    result.put(string, obj);
                }
            }
            // "data" is added only when at least one key went into it.
            if (data.length() <= 0) {
                return result;
            }
            result.put("data", data);
            return result;
        } catch (JSONException e) {
            throw new f("Failed to create json object from share content");
        }
    }

    /**
     * Splits at the first ':'. For example, "og:title" gives ("og", "title") and "title" gives
     * (null, "title"). "og:" gives (null, "og:") because nothing follows the colon.
     */
    public static Pair<String, String> a(String str) {
        String obj = null;
        int indexOf = str.indexOf(58);
        if (!(indexOf == -1 || str.length() <= indexOf + 1)) {
            obj = str.substring(0, indexOf);
            str = str.substring(indexOf + 1);
        }
        return new Pair<>(obj, str);
    }

    /**
     * Each photo becomes {"url": <uri>}.
     */
    public static JSONObject a(g content) throws JSONException {
        return b.a(content.c(), new b.a_2() {
            @Override
            public JSONObject a(j photo) {
                Uri imageUri = photo.a();
                JSONObject object = new JSONObject();
                try {
                    object.put("url", imageUri.toString());
                    return object;
                } catch (JSONException e) {
                    throw new f("Unable to attach images", e);
                }
            }
        });
    }
}
