// Stand-in for the support library's FragmentActivity: a framework Activity whose fragment manager
// is handed out under the names the app uses.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.a.s;

public class FragmentActivity extends Activity {

	private s fragments;

	public s getSupportFragmentManager() {
		if (fragments == null)
			fragments = new s(getFragmentManager());
		return fragments;
	}

	/** The same manager as getSupportFragmentManager(). */
	public s e() {
		return getSupportFragmentManager();
	}
}
