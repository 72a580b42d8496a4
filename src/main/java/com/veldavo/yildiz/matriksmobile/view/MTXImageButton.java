/*
 * ImageButton that reports each new width and height to a listener through onSelected(w, h).
 */
package com.veldavo.yildiz.matriksmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.veldavo.yildiz.callback.ItemSelectListener;

/**
 * Boyutu degistiginde yeni genislik ve yuksekligi sizeListener'a bildiren
 * ImageButton
 */
public class MTXImageButton extends ImageButton {

	// Change sizes
	ItemSelectListener sizeListener;

	public MTXImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(ItemSelectListener sizeListener) {
		this.sizeListener = sizeListener;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The listener must be set before the first layout; with none set, this throws a
		// NullPointerException.
		sizeListener.onSelected(w, h);
	}
}
