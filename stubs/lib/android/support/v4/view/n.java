// Stand-in for the support library's PagerAdapter: what a ViewPager asks of its pages.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class n {

	/** Number of pages. */
	public abstract int b();

	/** Called before the pager changes its pages. */
	public void startUpdate(ViewGroup container) {
	}

	/** Creates the page at position inside container and returns the object that stands for it. */
	public Object instantiateItem(ViewGroup container, int position) {
		throw new UnsupportedOperationException("instantiateItem not given by " + getClass().getName());
	}

	/** Removes the page at position that object stands for. */
	public void destroyItem(ViewGroup container, int position, Object object) {
		throw new UnsupportedOperationException("destroyItem not given by " + getClass().getName());
	}

	/** Called when the pager has finished changing its pages. */
	public void finishUpdate(ViewGroup container) {
	}

	/** Whether view is the view of the page that object stands for. */
	public abstract boolean isViewFromObject(View view, Object object);
}
