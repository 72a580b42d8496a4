/*
 * Renders a series as a polyline. drawBars hands the series' screen coordinates to
 * XYChartRenderer.drawLine, which strokes them in the style's color and width (1 when the style is
 * not a LineStyle) and draws nothing for an empty series.
 */
package com.veldavo.yildiz.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.veldavo.yildiz.chart.data.SeriesList;
import com.veldavo.yildiz.chart.style.ChartStyle;
import com.veldavo.yildiz.chart.style.Style;

/**
 * Joins the closes (the series' y values) with a line.
 */
public class LineRenderer extends XYChartRenderer {
    public LineRenderer(SeriesList series, ChartStyle style) {
        super(series, style);
    }

    @Override
    public void drawBars(Canvas canvas, Paint paint, float[] coords, Style style, float bottom, int seriesIndex) {
        drawLine(canvas, paint, coords, style);
    }

    @Override
    public String getTypeName() {
        return "Line";
    }
}
