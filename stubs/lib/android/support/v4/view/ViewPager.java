// Stand-in for the support library's ViewPager: shows one page of its adapter at a time, filling the
// pager; a horizontal swipe or setCurrentItem turns to another page and tells the page listener.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewPager extends ViewGroup {

	/** Told when the pages move: a(int, float, int) while scrolling, a(int) on a new page, b(int) on a drag state change. */
	public interface f {
		void a(int position, float positionOffset, int positionOffsetPixels);

		void a(int position);

		void b(int state);
	}

	private static final int IDLE = 0;
	private static final int DRAGGING = 1;
	private static final int SETTLING = 2;

	private final int touchSlop;
	private n adapter;
	private f listener;
	private int current;
	private Object currentPage;

	private float downX, downY;
	private boolean dragging;

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(n adapter) {
		if (this.adapter != null && currentPage != null) {
			this.adapter.startUpdate(this);
			this.adapter.destroyItem(this, current, currentPage);
			this.adapter.finishUpdate(this);
		}
		this.adapter = adapter;
		current = 0;
		currentPage = null;
		if (adapter != null && adapter.b() > 0) {
			adapter.startUpdate(this);
			currentPage = adapter.instantiateItem(this, current);
			adapter.finishUpdate(this);
		}
		requestLayout();
	}

	public void setOnPageChangeListener(f listener) {
		this.listener = listener;
	}

	public int getCurrentItem() {
		return current;
	}

	/** Turns to the page at item (kept within the pages there are); a new page is told to the listener. */
	public void setCurrentItem(int item) {
		turnTo(item);
	}

	private void turnTo(int item) {
		if (adapter == null)
			return;
		int count = adapter.b();
		if (count == 0)
			return;
		item = Math.max(0, Math.min(item, count - 1));
		if (item == current && currentPage != null)
			return;
		adapter.startUpdate(this);
		if (currentPage != null)
			adapter.destroyItem(this, current, currentPage);
		current = item;
		currentPage = adapter.instantiateItem(this, current);
		adapter.finishUpdate(this);
		requestLayout();
		invalidate();
		if (listener != null) {
			listener.a(current);
			listener.a(current, 0f, 0);
		}
	}

	private boolean isCurrent(View child) {
		return adapter != null && currentPage != null && adapter.isViewFromObject(child, currentPage);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int width = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
		int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
		int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int hs = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE)
				child.measure(ws, hs);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Pages other than the current one are kept off to the right, out of sight.
			int left = getPaddingLeft() + (isCurrent(child) ? 0 : width);
			int top = getPaddingTop();
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				dragging = false;
				return false;
			case MotionEvent.ACTION_MOVE:
				if (!dragging)
					startDragIfSideways(ev);
				return dragging;
			default:
				return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null || adapter.b() == 0)
			return false;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!dragging)
					startDragIfSideways(ev);
				if (dragging)
					dragBy(ev.getX() - downX);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging)
					endDrag(ev.getActionMasked() == MotionEvent.ACTION_UP ? ev.getX() - downX : 0);
				return true;
			default:
				return true;
		}
	}

	private void startDragIfSideways(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		if (dx > touchSlop && dx > dy) {
			dragging = true;
			ViewParent parent = getParent();
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(true);
			if (listener != null)
				listener.b(DRAGGING);
		}
	}

	private void dragBy(float dx) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isCurrent(child))
				child.setTranslationX(dx);
		}
		if (listener != null) {
			int width = Math.max(1, getWidth());
			if (dx <= 0)
				listener.a(current, Math.min(1f, -dx / width), (int) -dx);
			else if (current > 0)
				listener.a(current - 1, Math.max(0f, 1f - dx / width), width - (int) dx);
		}
	}

	private void endDrag(float dx) {
		dragging = false;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setTranslationX(0);
		if (listener != null)
			listener.b(SETTLING);
		// A drag past the touch slop turns the page, as a fling would.
		if (dx < -touchSlop)
			turnTo(current + 1);
		else if (dx > touchSlop)
			turnTo(current - 1);
		if (listener != null)
			listener.b(IDLE);
	}
}
