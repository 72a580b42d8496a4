/*
 * Serves pages from a fixed list: each position indexes the list directly and the page count is
 * the list size.
 */
package com.veldavo.yildiz.activities.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentAdapter extends FragmentStatePagerAdapter {

	private final List<Fragment> fragments;
	
	public FragmentAdapter(FragmentManager fm,List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	public int getCount() {
		return fragments.size();
	}

}
