// Stand-in for the support library's state pager adapter: each page is a fragment, added into the
// pager when its page is shown and removed when it is left, through the framework's FragmentManager.
package android.support.v4.a;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

public abstract class w extends android.support.v4.view.n {

	private final FragmentManager manager;
	private FragmentTransaction transaction;

	public w(s manager) {
		this.manager = manager.framework;
	}

	/** The fragment of the page at position. */
	public abstract n a(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (container.getId() == View.NO_ID)
			throw new IllegalStateException("a pager of fragments needs an id");
		n fragment = a(position);
		if (!fragment.isAdded()) {
			if (transaction == null)
				transaction = manager.beginTransaction();
			transaction.add(container.getId(), fragment);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment.isAdded()) {
			if (transaction == null)
				transaction = manager.beginTransaction();
			transaction.remove(fragment);
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			transaction.commitAllowingStateLoss();
			transaction = null;
			manager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
