/*
 * A RelativeLayout that keeps a checked flag, shows it as the platform checked drawable state so
 * selectors can react, and passes each change on to its direct children that implement Checkable.
 * Every change goes through setChecked, which stores the flag and refreshes the drawable state;
 * toggle flips the stored value.
 */
package com.veldavo.yildiz.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableLayout extends RelativeLayout implements Checkable {

	private boolean checked = false;

	/**
	 * Single-entry state list that is merged into the drawable state only while the flag is set.
	 */
	private static final int[] CHECKED_STATE_SET = {
		android.R.attr.state_checked
	};

	@SuppressLint("NewApi")
	public CheckableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CheckableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CheckableLayout(Context context) {
		super(context);
		init();
	}

	private void init() {
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		refreshDrawableState();
		// Only direct children are visited, not deeper descendants.
		int size = this.getChildCount();
		for (int i = 0; i < size; i++) {
			View v = getChildAt(i);
			if (v instanceof Checkable) {
				((Checkable) v).setChecked(checked);
			}
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is requested so mergeDrawableStates has room for the checked state.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

}
