/*
 * Drives the symbol detail screen for THYAO with the display turned a quarter, against the quote
 * data, through one long sequence. It checks the first daily line chart's bars and cycles the main
 * chart through its OHLC, candle, bar and line renderers. It then changes the period and bar
 * count, paints both panes into bitmaps to check colours, and drags and double-taps the price
 * chart while expecting the volume chart to move in step. Each step builds on the state the
 * previous one left. chartIn reads the renderer out of a pane, and restore undoes the rotation and
 * the running DataService.
 */
package com.veldavo.yildiz.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavo.yildiz.AppTestBase;
import com.veldavo.yildiz.DataService;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.activities.Details;
import com.veldavo.yildiz.chart.data.ChartSeries;
import com.veldavo.yildiz.chart.view.ZoomableChartView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;

/** A symbol's detail turned to landscape: price and volume charts of THYAO from stubs/data/quotes. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LandscapeChartTest extends AppTestBase {

	@After
	public void restore() {
		// The rotation is set on the shared default display, so without this reset the next test
		// would also start turned.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
		// DataService.instance is static; destroying it here keeps this test's service from
		// carrying into the next test.
		if (DataService.instance != null) DataService.instance.onDestroy();
	}

	@Test
	public void landscapeDetailChartsTheBarsAndFollowsButtonsAndTouch() throws Exception {
		// Turned before the activity is built, so Details is created in landscape rather than
		// rotated afterwards.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		Details.symbol = "THYAO";
		Details d = Robolectric.buildActivity(Details.class).setup().get();
		// Robolectric does not run services an activity starts; this helper starts the requested
		// ones so the quote data can arrive.
		startRequestedServices();
		LinearLayout mainPane = d.findViewById(R.id.detailChart), volumePane = d.findViewById(R.id.detailChartVolume);
		// Data arrives asynchronously, so await polls until the main pane holds a line renderer;
		// chartIn gives null until then and instanceof stays false.
		await("a line chart", () -> chartIn(mainPane) instanceof LineRenderer);
		// 10 past days and today; day 2 fell from 8.41 to 8.40
		ChartSeries days = (ChartSeries) chartIn(mainPane).seriesList.get(0);
		assertEquals(11, days.size());
		assertArrayEquals(new double[] {8.41, 8.41, 8.40, 8.40},
				new double[] {days.getOpen(2), days.getHigh(2), days.getLow(2), days.getClose(2)}, 1e-4);
		// The volume pane's first point is that day's volume, checked to within one unit.
		assertEquals(1810000, chartIn(volumePane).seriesList.get(0).yAt(0), 1);

		// Each renderer button swaps the main chart at once, without chartOkBtn: line becomes
		// OHLC, then candles, then bars.
		click(d, R.id.chartLineBtn);
		await("OHLC", () -> chartIn(mainPane) instanceof OhlcRenderer);
		click(d, R.id.btn_DetayChartCandle);
		await("candles", () -> chartIn(mainPane) instanceof CandleRenderer);
		click(d, R.id.btn_DetayChartBar);
		await("bars", () -> chartIn(mainPane) instanceof BarRenderer);
		// The line type and the 5-minute period are only picked here; the chart changes on
		// chartOkBtn, and its first label then reads 10:00.
		click(d, R.id.btn_DetayChartLine);
		click(d, R.id.detayChartBtn5dk);
		click(d, R.id.chartOkBtn);
		await("5-minute bars", () -> chartIn(mainPane) instanceof LineRenderer && chartIn(mainPane).seriesList.get(0).getLabel(0).equals("10:00"));
		click(d, R.id.detayChartBtnGundk);
		// Nine arrow presses after choosing the daily period bring the counter to " 10 Bar", with
		// the leading space the TextView keeps.
		for (int i = 0; i < 9; i++) click(d, R.id.detayChartBtnArrow);
		assertEquals(" 10 Bar", ((TextView) d.findViewById(R.id.chartBarCountTv)).getText().toString());
		click(d, R.id.chartOkBtn);
		// Confirming redraws the main chart with exactly ten daily bars.
		await("10 daily bars", () -> chartIn(mainPane).seriesList.get(0).size() == 10);
		// One more press from 10 wraps the counter round to 100; only the text changes, as nothing
		// confirms it.
		click(d, R.id.detayChartBtnArrow);
		assertEquals("below 10 wraps", " 100 Bar", ((TextView) d.findViewById(R.id.chartBarCountTv)).getText().toString());

		ZoomableChartView mainView = (ZoomableChartView) mainPane.getChildAt(0), volumeView = (ZoomableChartView) volumePane.getChildAt(0);
		// Layout must give the views a size first, because draw cannot create a zero-width bitmap.
		await("laid out", () -> mainView.getWidth() > 0 && volumeView.getWidth() > 0);
		XYChartRenderer main = chartIn(mainPane), volume = chartIn(volumePane);
		// GraphicsMode NATIVE on the class makes these bitmaps hold real painted pixels.
		Bitmap mainPixels = draw(mainView), volumePixels = draw(volumeView);
		ChartSeries bars = (ChartSeries) main.seriesList.get(0);
		// toScreenPoint maps the data point (bar 4, its close) through axis scale 0 to view
		// pixels, where the price line must be opaque white.
		double[] close = main.toScreenPoint(new double[] {4, bars.getClose(4)}, 0);
		assertEquals("the white price line", 0xffffffff, mainPixels.getPixel((int) close[0], (int) close[1]));
		// Half of bar 4's volume lies inside the bar, away from its top edge, so the pixel there
		// is the bar's yellow fill.
		double[] vol = volume.toScreenPoint(new double[] {4, volume.seriesList.get(0).yAt(4) / 2}, 0);
		assertEquals("a yellow volume bar", 0xfffbfa62, volumePixels.getPixel((int) vol[0], (int) vol[1]));

		// The fitted ranges are kept to measure the drag and to compare after the double tap.
		double[] fitted = main.getRange(0), volumeFitted = volume.getRange(0);
		long t = SystemClock.uptimeMillis();
		// Moving from x 300 to 200 at y 100 drags the chart 100 pixels left, which should raise
		// the start of the visible x range.
		touch(mainView, t, MotionEvent.ACTION_DOWN, 300);
		touch(mainView, t + 20, MotionEvent.ACTION_MOVE, 200);
		touch(mainView, t + 40, MotionEvent.ACTION_UP, 200);
		double shift = main.getRange(0)[0] - fitted[0];
		assertTrue("dragged left", shift > 0);
		// The volume chart's range must move by the same amount, to within 1e-9, so the two panes
		// stay linked.
		assertEquals("the volume pane follows", shift, volume.getRange(0)[0] - volumeFitted[0], 1e-9);
		// The reset button shows once the view has left its fitted range.
		assertEquals(View.VISIBLE, d.findViewById(R.id.detayChartBtnReset).getVisibility());

		// Two taps 100 ms apart, well after the drag ended, make a double tap that the drag cannot
		// join.
		touch(mainView, t + 500, MotionEvent.ACTION_DOWN, 200);
		touch(mainView, t + 550, MotionEvent.ACTION_UP, 200);
		touch(mainView, t + 650, MotionEvent.ACTION_DOWN, 200);
		touch(mainView, t + 700, MotionEvent.ACTION_UP, 200);
		assertArrayEquals("a double tap fits the data", fitted, main.getRange(0), 1e-9);
		assertArrayEquals(volumeFitted, volume.getRange(0), 1e-9);

		// A new request while grids of the last one still arrive: only its own rows are charted.
		float[] bar = {8.40f, 8.41f, 8.45f, 8.42f, 1000, 5, 20};
		// Each showIndex announces a grid of two rows; the single row of the first one must be
		// dropped when the second starts, or the series would not hold exactly 2 bars.
		d.showIndex(2);
		d.showFloats(new float[][] {bar});
		d.showIndex(2);
		d.showFloats(new float[][] {bar, bar});
		await("2 bars", () -> chartIn(mainPane).seriesList.get(0).size() == 2);

		// Reset finishes this Details and starts a new one instead of restoring the view in place.
		click(d, R.id.detayChartBtnReset);
		assertTrue(d.isFinishing());
		assertEquals(Details.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}

	private static XYChartRenderer chartIn(LinearLayout pane) {
		// Gives null unless the pane holds exactly one child, so callers see no chart while a pane
		// is empty or being rebuilt.
		return pane.getChildCount() == 1 ? (XYChartRenderer) ((ZoomableChartView) pane.getChildAt(0)).getChart() : null;
	}

	private static void click(Details d, int id) {
		d.findViewById(id).performClick();
	}

	private static Bitmap draw(View view) {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	private static void touch(View view, long time, int action, float x) {
		// Down time and event time are equal for each event and y is fixed at 100, so only x and
		// the timestamps tell events apart.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 100, 0));
	}
}
