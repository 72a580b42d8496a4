// Stand-in for the support library's FragmentManager: a wrapper round the framework's FragmentManager.
package android.support.v4.a;

import android.app.Fragment;
import android.app.FragmentManager;

public class s {

	final FragmentManager framework;

	public s(FragmentManager framework) {
		this.framework = framework;
	}

	/** The fragment placed under this id (in a layout or a container), or null if there is none of the app's kind. */
	public n findFragmentById(int id) {
		Fragment fragment = framework.findFragmentById(id);
		return fragment instanceof n ? (n) fragment : null;
	}
}
