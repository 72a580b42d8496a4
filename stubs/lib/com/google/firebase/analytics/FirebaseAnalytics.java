// Stand-in for the analytics client; no analytics service is served here, so every call only logs.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

	private static final String TAG = "Analytics";
	private static FirebaseAnalytics instance;

	private boolean collectionEnabled = true;

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new FirebaseAnalytics();
		return instance;
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
		Log.d(TAG, "collection " + (enabled ? "on" : "off"));
	}

	public void setUserProperty(String name, String value) {
		Log.d(TAG, "user property " + name + "=" + value);
	}

	public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
		Log.d(TAG, "screen " + screenName + " (" + screenClass + ") in "
				+ (activity == null ? "no activity" : activity.getClass().getSimpleName()));
	}

	/**
	 * Only logs the event, while the library's client records it to send to Analytics.
	 */
	public void logEvent(String name, Bundle params) {
		if (collectionEnabled)
			Log.d(TAG, "event " + name + " " + params);
	}

	/** Parameter names of events. */
	public static class Param {
		public static final String ITEM_NAME = "item_name";
		public static final String VALUE = "value";
	}

	/** Event names. */
	public static class Event {
		public static final String SELECT_CONTENT = "select_content";
	}
}
