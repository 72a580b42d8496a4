// Stand-in for the crash-reporting start-up; no such service is served here, so it only logs.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

public class c {

	private static final String TAG = "CrashReporting";

	private c() {
	}

	/** Starts crash reporting for the app with the given kits: here it logs and does nothing else. */
	public static void a(Context context, com.a.a.a_2... kits) {
		Log.i(TAG, "crash reporting not served; started with " + (kits == null ? 0 : kits.length) + " kit(s) for "
				+ (context == null ? "no context" : context.getPackageName()));
	}
}
