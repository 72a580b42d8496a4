/*
 * Draws a ChartRenderer and turns touches into chart zoom and pan. Each touch goes first to a
 * GestureDetector, which handles long press, single tap and double tap. Touches it does not
 * consume can reach the ZoomController, picked from the platform level in the constructor. They
 * are also mirrored to an optional paired view, so that two charts move together. Double tap
 * rebuilds and applies the ZoomState of this view and of the paired one, redraws are posted
 * through a Handler, and a volume-chart flag switches all gesture and zoom handling off.
 */
package com.veldavo.yildiz.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.veldavo.yildiz.activities.Details;
import com.veldavo.yildiz.chart.ChartRenderer;
import com.veldavo.yildiz.chart.XYChartRenderer;
import com.veldavo.yildiz.chart.style.BaseChartStyle;
import com.veldavo.yildiz.chart.style.ChartStyle;
import com.veldavo.yildiz.chart.zoom.LegacyZoomHandler;
import com.veldavo.yildiz.chart.zoom.ModernZoomHandler;
import com.veldavo.yildiz.chart.zoom.TapHandler;
import com.veldavo.yildiz.chart.zoom.ZoomController;
import com.veldavo.yildiz.chart.zoom.ZoomRangeCalculator;
import com.veldavo.yildiz.chart.zoom.ZoomState;

public class ZoomableChartView extends View
{
	/**
	 * Clip bounds of the most recent onDraw, copied there on every draw.
	 */
	public int clipTop;
	public int clipLeft;
	public int clipWidth;
	public int clipHeight;
	/**
	 * Size passed to chart.draw; set from the clip's right and bottom edges on the first draw
	 * only, while drawWidth is still 0.
	 */
	int drawWidth;
	int drawHeight;
	private ZoomRangeCalculator rangeX;
	private ZoomRangeCalculator rangeY;
	private LinearLayout parentLayout;
	private ZoomableChartView pairedView;
	private BaseChartStyle chartStyle;
	private ChartRenderer chart;
	private Handler handler;
	public ZoomController zoomController;
	private GestureDetector gestureDetector;
	ZoomState zoomState;
	private Rect clipBounds = new Rect();
	private RectF zoomRect = new RectF();
	private int bufferSize = 50;
	private Paint paint = new Paint();
	/**
	 * When true, gestures and touch zoom are ignored, and touches fall through to
	 * View.onTouchEvent.
	 */
	private boolean volumeChart = false;
	/**
	 * Set by onLongPress; while true, touches are not mirrored to the paired view.
	 */
	private boolean longPressed = false;
	private TapHandler tapHandler;

	public ZoomableChartView(Context context, ChartRenderer chart,
			TapHandler tapHandler, LinearLayout layout, ZoomableChartView pairedView) 
	{

		super(context);

		this.tapHandler = tapHandler;
		this.parentLayout = layout;
		this.pairedView = pairedView;
		this.chart = chart;
		this.handler = new Handler();

		if (this.chart instanceof XYChartRenderer) 
		{
			this.chartStyle = ((XYChartRenderer) this.chart).getChartStyle();
		}

		if ((this.chartStyle instanceof ChartStyle)
				&& (((ChartStyle) this.chartStyle).getMarginsColor() == 0)) 
		{
			((ChartStyle) this.chartStyle).setMarginsColor(0);
		}

		// chart must be an XYChartRenderer with a non-null chart style, because chartStyle is
		// dereferenced here.
		this.setLongClickable(this.chartStyle.isLongClickEnabled());

		// If reading SDK_INT throws, the level is taken as ECLAIR_MR1, which selects
		// ModernZoomHandler; only lower levels get LegacyZoomHandler.
		int currentapiVersion;
		try {
			currentapiVersion = Build.VERSION.SDK_INT;
		} 
		catch (Exception e) 
		{
			currentapiVersion = Build.VERSION_CODES.ECLAIR_MR1;
		}

		if (currentapiVersion < Build.VERSION_CODES.ECLAIR_MR1) 
		{
			zoomController = new LegacyZoomHandler(this, this.chart);
		} 
		else 
		{
			zoomController = new ModernZoomHandler(this, this.chart);
		}

		gestureDetector = new GestureDetector(getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					public void onLongPress(MotionEvent e) {
						if (!volumeChart) {
							zoomController.setLongPress(true);
							longPressed = true;
						}
					}

					public boolean onSingleTapUp(MotionEvent e) {

						if (!volumeChart) {
							// The tap handler may be null; when present it receives the parent
							// layout, not this view.
							if (tapHandler != null) {
								tapHandler.onTap(parentLayout);
							}
						}

						return super.onSingleTapUp(e);
					}

					public boolean onDoubleTap(MotionEvent e) {
						if (!volumeChart) {

							// A fresh ZoomState is built on each double tap, so resetZoom applies
							// state taken from the chart at that moment, here and on the paired
							// view.
							zoomState = new ZoomState(chart);

							resetZoom();

							if (pairedView != null) 
							{
								pairedView.zoomState = new ZoomState(
										pairedView.chart);

								pairedView.resetZoom();
							}
						}

						return super.onDoubleTap(e);
					}
				});

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		canvas.getClipBounds(clipBounds);

		if (clipBounds.top != clipTop) {
			clipTop = clipBounds.top;
		}

		if (clipBounds.left != clipLeft) 
		{
			clipLeft = clipBounds.left;
		}

		if (clipBounds.width() != clipWidth) 
		{
			clipWidth = clipBounds.width();
		}

		if (clipBounds.height() != clipHeight) 
		{
			clipHeight = clipBounds.height();
		}

		// Example: clip left 10, top 0, width 300 and height 200 give a drawing area of 310 by
		// 200; later clip changes do not resize it.
		if(drawWidth == 0){

			drawWidth = clipWidth + clipLeft;
			drawHeight = clipHeight + clipTop;
		}

		
		
		chart.draw(canvas, 0, 0, drawWidth, drawHeight, paint);
		

	}

	/**
	 * Does nothing while either range calculator is null; both axes take the same factor.
	 */
	public void setZoomRate(float zoomRate) {

		if (rangeX != null && rangeY != null) {

			rangeX.setZoomFactor(zoomRate);
			rangeY.setZoomFactor(zoomRate);

		}
	}

	/**
	 * Recalculates the x range and schedules a redraw through invalidateAsync.
	 */
	public void applyRangeX() {

		if (rangeX != null) {

			rangeX.recalculate();

			invalidateAsync();
		}
	}

	public void applyRangeY() {

		if (rangeY != null) {

			rangeY.recalculate();
			invalidateAsync();
		}
	}

	/**
	 * Has no effect until a double tap has created a ZoomState.
	 */
	public void resetZoom() {
		if (zoomState != null) {
			zoomState.apply();
			invalidateAsync();
		}
	}

	public RectF getZoomRectangle() {
		return zoomRect;
	}

	public boolean onTouchEvent(MotionEvent event) {

		boolean callBase = true;

		// When the gesture detector consumes the event, zoom handling is skipped and the method
		// returns true.
		if (!gestureDetector.onTouchEvent(event)) {

			// Runs for every touch the gesture detector does not consume, even on a volume chart.
			Details.showResetButton();

			if (chartStyle != null) 
			{

				if (!volumeChart) {

					if (chartStyle.isPanEnabled()
							|| chartStyle.isZoomEnabled()) 
					{

						zoomController.processTouchEvent(event);
						
						// Lifting a finger ends the long-press state.
						if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
							longPressed = false;
						}

						if (pairedView != null) {

							if (!longPressed) 
							{
								pairedView.zoomController
										.processTouchEvent(event);
							}
						}

						// Once the zoom controller has the event, View.onTouchEvent is skipped, so
						// the view's own click handling never sees it.
						callBase = false;
					
						
					}
				}

			}

			if (callBase) {
				return super.onTouchEvent(event);
			}
		}

		return true;
	}

	/**
	 * The Handler was created without a Looper argument, so invalidate runs on the looper of the
	 * thread that built the view; this lets callers on other threads request a redraw.
	 */
	public void invalidateAsync() 
	{
		handler.post(new Runnable() {

			@Override
			public void run() {

				invalidate();

			}
		});

	}

	public ChartRenderer getChart() {
		return chart;
	}

	public void setIsVolumeChart(boolean volumeChart) {
		this.volumeChart = volumeChart;
	}

}
