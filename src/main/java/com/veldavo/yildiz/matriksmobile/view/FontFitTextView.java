/*
 * TextView that shrinks its text to fit its box. initialize records the starting text size as the
 * maximum and 10 dp as the minimum. On measure, text change or size change, fitText measures the
 * text with a separate paint copied from the view's and either restores the maximum or
 * binary-searches a smaller size in pixels.
 */
package com.veldavo.yildiz.matriksmobile.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class FontFitTextView extends TextView {
	private float maxTextSize = 0;
	private float minTextSize;

	private Paint textPaint;

	public float density;
	
	public FontFitTextView(Context context) {
		super(context);
		initialize();
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		textPaint = new Paint();
		// A separate paint is used for measuring, so trial sizes never touch the view's own paint.
		textPaint.set(this.getPaint());
		density = getContext().getResources().getDisplayMetrics().density;
		minTextSize = 10;
		maxTextSize = this.getTextSize();
		
	}
	
	public int dpToPx(float dp){
		 return (int) (dp * density + 0.5f);
	}

	private void fitText(String text, int textViewWidth, int textViewHeight) {
		// Sizes are 0 before layout, when there is nothing to fit yet.
		if (textViewWidth <= 0 || textViewHeight <= 0)
			return;

		 int minTextPx =  dpToPx(minTextSize);	
		 	 
		Rect bounds = new Rect();
		int targetWidth = textViewWidth - this.getPaddingLeft() - this.getPaddingRight();
		int targetHeight = textViewHeight - this.getPaddingTop() - this.getPaddingBottom();

		textPaint.set(this.getPaint());
		textPaint.setTextSize(maxTextSize);
		textPaint.getTextBounds(text, 0, text.length(), bounds);

		// Text counts as too big when it reaches either the width or the height inside the
		// padding.
		if (Math.abs(bounds.width()) >= targetWidth ||
				Math.abs(bounds.height()) >= targetHeight) {
		     // Too big, need to reduce the font size
			float high = maxTextSize;
			float low = minTextPx;

			// Bisects until the bounds are within half a pixel, with low the largest size known to
			// fit: from 40 and 20 it tries 30, then 25 or 35, and so on; if nothing fits, the
			// minimum is used.
			while (high - low > 0.5f) {
				float mid = (low + high) / 2f;				
				textPaint.setTextSize(mid);
				textPaint.getTextBounds(text, 0, text.length(), bounds);

				if (Math.abs(bounds.width()) >= targetWidth ||
						Math.abs(bounds.height()) >= targetHeight) {
					// Too big
					high = mid;
				} else {
					// Too small
					low = mid;
				}
			}

			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
		} else {
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		 // Fits against the measure-spec sizes, which may be an upper bound rather than the final
		 // size.
		 int targetHeight = MeasureSpec.getSize(heightMeasureSpec);
		 int targetWidth = MeasureSpec.getSize(widthMeasureSpec);
		 fitText(this.getText().toString(), targetWidth, targetHeight);
		 setMeasuredDimension(this.getMeasuredWidth(), this.getMeasuredHeight());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		// Uses the current size; before the first layout it is 0, so fitText returns without
		// changing anything.
		fitText(text.toString(), this.getWidth(), this.getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw || h != oldh) {
			fitText(this.getText().toString(), w, h);
		}
	}
}
