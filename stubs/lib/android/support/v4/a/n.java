// Stand-in for the support library's Fragment: the framework's own Fragment under the name the app uses.
package android.support.v4.a;

import android.app.Fragment;

public class n extends Fragment {
}
