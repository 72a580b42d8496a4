/*
 * Draws open-high-low-close bars from a ChartSeries. Each bar's x comes from the coords that
 * XYChartRenderer mapped, and toScreenY maps each of the four prices to a screen row on the
 * series' own scale. The color comes from the series style, not from the direction of the price.
 */
package com.veldavo.yildiz.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.veldavo.yildiz.chart.data.ChartSeries;
import com.veldavo.yildiz.chart.data.SeriesList;
import com.veldavo.yildiz.chart.style.ChartStyle;
import com.veldavo.yildiz.chart.style.Style;

/**
 * Draws each bar as a line from high to low, with the open ticked to the left and the close to
 * the right.
 */
public class OhlcRenderer extends XYChartRenderer {
    public OhlcRenderer(SeriesList series, ChartStyle style) {
        super(series, style);
    }

    @Override
    public void drawBars(Canvas canvas, Paint paint, float[] coords, Style style, float bottom, int seriesIndex) {
        // The cast requires the series at seriesIndex to be a ChartSeries.
        ChartSeries series = (ChartSeries) seriesList.get(seriesIndex);
        // Each tick is 40% of the point spacing; points 25 px apart give 10 px ticks, so the ticks
        // of neighbouring bars never meet.
        float tick = getPointSpacing(coords) * 0.4f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(style.getColor());
        paint.setStrokeWidth(1f);
        for (int i = 0; i < coords.length / 2; i++) {
            float x = coords[2 * i];
            float high = toScreenY(series.getHigh(i), series.getIndex());
            float low = toScreenY(series.getLow(i), series.getIndex());
            float open = toScreenY(series.getOpen(i), series.getIndex());
            float close = toScreenY(series.getClose(i), series.getIndex());
            canvas.drawLine(x, high, x, low, paint);
            canvas.drawLine(x - tick, open, x, open, paint);
            canvas.drawLine(x, close, x + tick, close, paint);
        }
    }

    @Override
    public String getTypeName() {
        return "OHLC";
    }
}
