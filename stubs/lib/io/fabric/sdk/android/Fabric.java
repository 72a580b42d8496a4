// Stand-in for the crash-reporting start-up; no such service is served here, so it only logs.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

	private static final String TAG = "CrashReporting";

	private Fabric() {
	}

	/** Starts crash reporting for the app with the given kits: here it logs and does nothing else. */
	public static void with(Context context, Crashlytics... kits) {
		Log.i(TAG, "crash reporting not served; started with " + (kits == null ? 0 : kits.length) + " kit(s) for "
				+ (context == null ? "no context" : context.getPackageName()));
	}
}
