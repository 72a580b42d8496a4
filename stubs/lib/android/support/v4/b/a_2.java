// Stand-in for the support library's permission check; hands on to ContextCompat.
package android.support.v4.b;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public final class a_2 {

	private a_2() {
	}

	/** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for permission in context. */
	public static int a(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission);
	}
}
