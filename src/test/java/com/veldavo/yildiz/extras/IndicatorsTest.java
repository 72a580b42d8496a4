package com.veldavo.yildiz.extras;

import static org.junit.Assert.assertEquals;

import com.veldavo.yildiz.chart.data.Series;
import com.veldavo.yildiz.indicators.BollingerBands;
import com.veldavo.yildiz.indicators.ExponentialMovingAverage;
import com.veldavo.yildiz.indicators.MacdIndicator;
import com.veldavo.yildiz.indicators.RsiIndicator;
import com.veldavo.yildiz.indicators.SimpleMovingAverage;

import org.junit.Test;

/** The indicators over 1, 2, 4, 3, 5, 4, 6 against values worked out by hand. */
public class IndicatorsTest {

	private static Series input() {
		Series s = new Series("in");
		double[] v = {1, 2, 4, 3, 5, 4, 6};
		for (int i = 0; i < v.length; i++) s.addPoint(i, v[i]);
		return s;
	}

	/** Points from x = firstX on, one a step, with the given y values. */
	private static void check(Series s, int firstX, double... ys) {
		assertEquals(ys.length, s.size());
		for (int i = 0; i < ys.length; i++) {
			assertEquals("x of point " + i, firstX + i, s.xAt(i), 0);
			assertEquals("y of point " + i, ys[i], s.yAt(i), 1e-3);
		}
	}

	@Test
	public void simpleMovingAverage() {
		SimpleMovingAverage sma = new SimpleMovingAverage();
		sma.setSmaPeriod(3);
		sma.setSeries(input());
		sma.compute();
		check(sma.getSmaSeries(), 2, 7 / 3.0, 3, 4, 4, 5);
	}

	@Test
	public void exponentialMovingAverage() {
		ExponentialMovingAverage ema = new ExponentialMovingAverage();
		ema.setEmaPeriod(3);
		ema.setSeries(input());
		ema.compute();
		check(ema.getEmaSeries(), 2, 7 / 3.0, 8 / 3.0, 23 / 6.0, 47 / 12.0, 119 / 24.0);
	}

	@Test
	public void bollingerBands() {
		BollingerBands bb = new BollingerBands(3, 2, 1);
		bb.setSeries(input());
		bb.compute();
		double sd0 = Math.sqrt(14 / 9.0), sd = Math.sqrt(2 / 3.0);
		check(bb.getMiddle(), 2, 7 / 3.0, 3, 4, 4, 5);
		check(bb.getUpper(), 2, 7 / 3.0 + 2 * sd0, 3 + 2 * sd, 4 + 2 * sd, 4 + 2 * sd, 5 + 2 * sd);
		check(bb.getLower(), 2, 7 / 3.0 - sd0, 3 - sd, 4 - sd, 4 - sd, 5 - sd);
	}

	@Test
	public void macd() {
		// fast EMA(2) minus slow EMA(3), then the signal EMA(2) of that; the periods in either order
		for (MacdIndicator macd : new MacdIndicator[] {new MacdIndicator(2, 3, 2), new MacdIndicator(3, 2, 2)}) {
			macd.setSeries(input());
			macd.compute();
			check(macd.getMacdSeries(), 2, 0.8333, 0.3889, 0.5185, 0.2006, 0.4141);
			check(macd.getSignalSeries(), 3, 0.6111, 0.5494, 0.3169, 0.3817);
		}
	}

	@Test
	public void rsi() {
		RsiIndicator rsi = new RsiIndicator(3);
		rsi.setSeries(input());
		// smoothed: seed = mean of moves 1..3, then EMA factor 0.5
		rsi.compute();
		check(rsi.getRsiSeries(), 3, 75, 90, 56.25, 82.5);
		// running sums over a window of three moves
		rsi.computeWilder();
		check(rsi.getRsiSeries(), 2, 100, 75, 80, 50, 80);
	}
}
