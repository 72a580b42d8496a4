package com.veldavo.yildiz.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.veldavo.yildiz.chart.data.ChartSeries;
import com.veldavo.yildiz.chart.data.SeriesList;
import com.veldavo.yildiz.chart.style.ChartStyle;
import com.veldavo.yildiz.chart.style.Style;

/**
 * Draws each bar as a candle: a wick from high to low and a body from open to close, green when
 * the close is at or above the open, red below it.
 */
public class CandleRenderer extends XYChartRenderer {
    public CandleRenderer(SeriesList series, ChartStyle style) {
        super(series, style);
    }

    @Override
    public void drawBars(Canvas canvas, Paint paint, float[] coords, Style style, float bottom, int seriesIndex) {
        ChartSeries series = (ChartSeries) seriesList.get(seriesIndex);
        float half = getPointSpacing(coords) * 0.35f;
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1f);
        for (int i = 0; i < coords.length / 2; i++) {
            float x = coords[2 * i];
            float high = toScreenY(series.getHigh(i), series.getIndex());
            float low = toScreenY(series.getLow(i), series.getIndex());
            float open = toScreenY(series.getOpen(i), series.getIndex());
            float close = toScreenY(series.getClose(i), series.getIndex());
            paint.setColor(series.getClose(i) >= series.getOpen(i) ? Color.GREEN : Color.RED);
            canvas.drawLine(x, high, x, low, paint);
            canvas.drawRect(x - half, Math.min(open, close), x + half, Math.max(open, close), paint);
        }
    }

    @Override
    public String getTypeName() {
        return "Candle";
    }
}
