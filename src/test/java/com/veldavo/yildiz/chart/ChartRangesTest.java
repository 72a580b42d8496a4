/*
 * Checks how the chart renderers turn price bars into screen positions and pixels, and how touches
 * change what is shown. bars() and style() build the same three-bar series and margins for each
 * renderer, and draw() renders onto a 400x200 bitmap. y() maps a price to a pixel row, and event()
 * builds the touch events fed to a ZoomController. Range arrays read {xmin, xmax, ymin, ymax}, and
 * each test draws a renderer before reading its ranges or mapping points. The last test covers
 * ChartView, which lays out and scales its own quote candles.
 */
package com.veldavo.yildiz.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.veldavo.yildiz.chart.data.ChartSeries;
import com.veldavo.yildiz.chart.data.SeriesList;
import com.veldavo.yildiz.chart.style.ChartStyle;
import com.veldavo.yildiz.chart.style.LineStyle;
import com.veldavo.yildiz.chart.view.ZoomableChartView;
import com.veldavo.yildiz.chart.zoom.ZoomController;
import com.veldavo.yildiz.chart.zoom.ZoomState;
import com.veldavo.yildiz.matriksmobile.view.ChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Three bars {open, high, low, close}: {10,12,9,11}, {11,15,10,14}, {14,14,8,9}, drawn on 400x200
 * with margins 10 and padding 10/20, so the data area is x 30..370, y 20..180.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartRangesTest {

	@Test
	public void rangesCoverTheBarsAndMapOntoTheDataArea() {
		XYChartRenderer r = new LineRenderer(bars(), style());
		draw(r);
		// x runs over the bar indexes 0 to 2, and y from the lowest low, 8, to the highest high,
		// 15.
		assertArrayEquals("lows and highs count", new double[] {0, 2, 8, 15}, r.getRange(0), 1e-9);
		// (0,8) is the lower-left corner and (2,15) the upper-right; going back from (200,100)
		// gives x = (200-30)/340*2 = 1 and y = 8 + (180-100)/160*7 = 11.5.
		assertArrayEquals(new double[] {30, 180}, r.toScreenPoint(new double[] {0, 8}, 0), 1e-9);
		assertArrayEquals(new double[] {370, 20}, r.toScreenPoint(new double[] {2, 15}, 0), 1e-9);
		assertArrayEquals(new double[] {1, 11.5}, r.toRealPoint(200, 100, 0), 1e-9);
		// The visible range array is changed in place; a start of 1 puts x = 1 at the left edge,
		// 30.
		r.getChartStyle().getVisibleRange(0)[0] = 1;
		assertArrayEquals("a zoomed x start", new double[] {30, 180}, r.toScreenPoint(new double[] {1, 8}, 0), 1e-9);
		ChartStyle volume = style();
		volume.setShowVolume(true);
		// With volume shown, the y range starts at 0, so volume bars stand on the axis.
		assertEquals("volume bars stand on 0", 0, new BarRenderer(bars(), volume, BarRenderer.BarLayout.STACKED).getRange(0)[2], 0);
	}

	@Test
	public void candlesAndOhlcBarsDrawOpenHighLowClose() {
		XYChartRenderer candles = new CandleRenderer(bars(), style());
		Bitmap b = draw(candles);
		// Bar 1 sits at x 200 and rose from 11 to 14, so 12.5 inside its body is green; bar 2 at x
		// 370 fell from 14 to 9, so 11.5 is red, and 14.5 above its high stays transparent (0).
		assertEquals("bar 1 rose", Color.GREEN, b.getPixel(220, y(candles, 12.5)));
		assertEquals("bar 2 fell", Color.RED, b.getPixel(350, y(candles, 11.5)));
		assertEquals("above bar 2's high", 0, b.getPixel(350, y(candles, 14.5)));
		XYChartRenderer ohlc = new OhlcRenderer(bars(), style());
		b = draw(ohlc);
		// An OHLC bar draws its open as a tick left of the bar and its close as a tick to the
		// right.
		assertTrue("bar 1 opened at 11, left", inked(b, 180, y(ohlc, 11)));
		assertTrue("and closed at 14, right", inked(b, 220, y(ohlc, 14)));
		assertFalse(inked(b, 180, y(ohlc, 14)));
	}

	@Test
	public void panPinchAndFitMoveTheVisibleRanges() {
		XYChartRenderer main = new LineRenderer(bars(), style());
		ChartStyle xOnly = style();
		// Ranges apply to x only, so this chart's y is expected to stay put when panned.
		xOnly.setRange(true, false);
		XYChartRenderer volume = new BarRenderer(bars(), xOnly, BarRenderer.BarLayout.STACKED);
		draw(main);
		draw(volume);
		ZoomController zoom = new ZoomableChartView(RuntimeEnvironment.getApplication(), main, null, null, null).zoomController;
		ZoomController volumeZoom = new ZoomableChartView(RuntimeEnvironment.getApplication(), volume, null, null, null).zoomController;
		for (ZoomController z : new ZoomController[] {zoom, volumeZoom}) {
			// a quarter of the width left and half the height down
			z.processTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 100));
			// The drag is -85 px of the 340 px width and +80 px of the 160 px height, so x shifts
			// by a quarter of 2 to 0.5..2.5 and y by half of 7 to 11.5..18.5; dragging left and
			// down moves the range right and up.
			z.processTouchEvent(event(MotionEvent.ACTION_MOVE, 115, 180));
		}
		assertArrayEquals(new double[] {0.5, 2.5, 11.5, 18.5}, main.getRange(0), 1e-9);
		// The x-only chart pans the same in x and keeps y at 8..15.
		assertArrayEquals(new double[] {0.5, 2.5, 8, 15}, volume.getRange(0), 1e-9);

		// Index 1 shifted into the pointer bits marks the second finger going down; the two
		// fingers start 100 px apart around x 200.
		zoom.processTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 150, 100, 250, 100));
		// They end 200 px apart around the same centre, so x 0.5..2.5 becomes 1..2 around 1.5, and
		// y 11.5..18.5 becomes 13.25..16.75 around 15.
		zoom.processTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 100, 300, 100));
		assertArrayEquals("fingers twice as far apart halve the spans", new double[] {1, 2, 13.25, 16.75}, main.getRange(0), 1e-9);

		// A fresh ZoomState fits the whole data again, undoing the pan and the pinch.
		new ZoomState(main).apply();
		assertArrayEquals(new double[] {0, 2, 8, 15}, main.getRange(0), 1e-9);
	}

	@Test
	public void quoteChartWaitsThenFitsItsPricesToTheBarsItDraws() {
		ChartView v = new ChartView(RuntimeEnvironment.getApplication());
		v.setBarCount(300);
		Rect area = new Rect(0, 0, 400, 200);
		// a candle chart laid out before its first sample shows the wait message
		v.setPos(area);
		Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		v.drawContent(new Canvas(b));
		// Before any sample arrives, the panel is white, with black message text in its upper-left
		// area.
		assertEquals("a white panel", Color.WHITE, b.getPixel(300, 150));
		boolean text = false;
		for (int x = 25; x < 80; x++) for (int y = 28; y < 40; y++) text |= b.getPixel(x, y) == Color.BLACK;
		assertTrue("with the message on it", text);

		// 3 px a bar from x 400 leftwards down to the 55 px label margin (density 1): the newest 116
		// bars are drawn, and the older ones (high 50) stay out of the price range
		for (int i = 0; i < 300; i++) v.addCandle(10, i < 184 ? 50 : 12, 9, 11, 100, 9, 30);
		v.setPos(area);
		final List<String> texts = new ArrayList<>();
		// This canvas records text instead of drawing it, so the price labels can be read.
		v.drawContent(new Canvas(b) {
			@Override
			public void drawText(String t, float x, float y, Paint paint) {
				texts.add(t);
			}
		});
		DecimalFormat fmt = new DecimalFormat("#,###,###,##0.00");
		// The labels run from the high of the drawn bars, 12, through the midpoint 10.5, to the
		// low 9; the older highs of 50 do not appear.
		assertEquals(Arrays.asList(fmt.format(12), fmt.format(10.5), fmt.format(9)), texts);
	}

	static SeriesList bars() {
		ChartSeries s = new ChartSeries("main");
		s.addCandle("a", 10, 12, 9, 11, 0);
		s.addCandle("b", 11, 15, 10, 14, 1);
		s.addCandle("c", 14, 14, 8, 9, 2);
		SeriesList list = new SeriesList();
		list.add(s);
		return list;
	}

	static ChartStyle style() {
		ChartStyle style = new ChartStyle();
		style.setMarginTop(10);
		style.setMarginLeft(10);
		style.setMarginBottom(10);
		style.setMarginRight(10);
		style.setPadding(new int[] {10, 20, 10, 20});
		style.setVisible(false);
		style.setShowAxis(false);
		style.setLineStyle(new LineStyle(1, Color.WHITE));
		return style;
	}

	static Bitmap draw(XYChartRenderer r) {
		Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		// The renderer gets the whole bitmap, 0,0 to 400,200, and its margins and padding place
		// the data area inside it.
		r.draw(new Canvas(b), 0, 0, 400, 200, new Paint());
		return b;
	}

	static int y(XYChartRenderer r, double value) {
		// Only the y of the mapped point is kept, truncated to an int row.
		return (int) r.toScreenPoint(new double[] {0, value}, 0)[1];
	}

	/** Whether a line crosses x in the rows around y (a thin line may fall between two rows). */
	static boolean inked(Bitmap b, int x, int y) {
		int alpha = 0;
		// The strongest alpha of rows y-1 to y+1 counts, and anything above half (128) is ink.
		for (int row = y - 1; row <= y + 1; row++) alpha = Math.max(alpha, Color.alpha(b.getPixel(x, row)));
		return alpha > 128;
	}

	static MotionEvent event(int action, float... xy) {
		// xy holds x,y pairs, one per pointer, and the pointers get ids from 0 upward.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// Down and event times are 0, with x and y precision 1 and no meta state, buttons, device,
		// edge flags, source or flags.
		return MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
