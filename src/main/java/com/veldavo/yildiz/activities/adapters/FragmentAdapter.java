package com.veldavo.yildiz.activities.adapters;

import android.support.v4.a.n;
import android.support.v4.a.s;
import android.support.v4.a.w;

import java.util.List;

public class FragmentAdapter extends w {

	private final List<n> fragments;
	
	public FragmentAdapter(s fm,List<n> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	/**
	 * Returns the fragment at position; an out-of-range index throws.
	 */
	public n a(int position) {
		return fragments.get(position);
	}

	/**
	 * The page count is the size of the list.
	 */
	public int b() {
		return fragments.size();
	}

}
