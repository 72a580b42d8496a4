package com.veldavo.yildiz.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.veldavo.yildiz.chart.data.Series;
import com.veldavo.yildiz.chart.data.SeriesList;
import com.veldavo.yildiz.chart.style.ChartStyle;
import com.veldavo.yildiz.chart.style.LineStyle;
import com.veldavo.yildiz.chart.style.Style;
import com.veldavo.yildiz.indicators.BaseIndicator;
import com.veldavo.yildiz.indicators.BollingerBands;
import com.veldavo.yildiz.indicators.ExponentialMovingAverage;
import com.veldavo.yildiz.indicators.SimpleMovingAverage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draws the series of a SeriesList on x/y axes. The frame is the view less the style's margins,
 * the data area the frame less its padding; each series is mapped from the visible range of its
 * scale (Series.getIndex()) onto the data area and clipped to the frame. Subclasses draw one
 * series in drawBars.
 */
public abstract class XYChartRenderer extends ChartRenderer {
    protected SeriesList seriesList;
    protected ChartStyle chartStyle;
    // the data area of the last draw, in view pixels
    private float left, top, right, bottom;
    // indexes of the points a long press picked
    private final List<Integer> highlighted = new ArrayList<>();

    XYChartRenderer() {
    }

    public XYChartRenderer(SeriesList seriesList, ChartStyle chartStyle) {
        this.seriesList = seriesList;
        this.chartStyle = chartStyle;
        for (BaseIndicator indicator : seriesList.getIndicators()) {
            indicator.compute();
        }
    }

    public ChartStyle getChartStyle() {
        return chartStyle;
    }

    public List<Integer> getHighlighted() {
        return highlighted;
    }

    public abstract void drawBars(Canvas canvas, Paint paint, float[] coords, Style style, float bottom, int seriesIndex);

    public abstract String getTypeName();

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        int[] padding = chartStyle.getPadding();
        float frameLeft = x + chartStyle.getMarginLeft();
        float frameTop = y + chartStyle.getMarginTop();
        float frameRight = x + width - chartStyle.getMarginRight();
        float frameBottom = y + height - chartStyle.getMarginBottom();
        left = frameLeft + padding[1];
        top = frameTop + padding[0];
        right = frameRight - padding[3];
        bottom = frameBottom - padding[2];

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float) chartStyle.getLineWidth());
        paint.setColor(chartStyle.getLineColor());
        if (chartStyle.isShowBorder()) {
            canvas.drawRect(frameLeft, frameTop, frameRight, frameBottom, paint);
        }
        if (chartStyle.isShowAxis()) {
            canvas.drawLine(frameLeft, frameTop, frameLeft, frameBottom, paint);
            canvas.drawLine(frameLeft, frameBottom, frameRight, frameBottom, paint);
        }
        // grid lines and y labels share the positions i/(n+1) of the data area's height
        int ticks = chartStyle.getTickCount();
        for (int i = 1; chartStyle.isShowGrid() && i <= ticks; i++) {
            float gridY = bottom - (bottom - top) * i / (ticks + 1);
            canvas.drawLine(frameLeft, gridY, frameRight, gridY, paint);
        }

        canvas.save();
        canvas.clipRect(frameLeft, frameTop, frameRight, frameBottom);
        for (int i = 0; i < seriesList.size(); i++) {
            Series series = seriesList.get(i);
            if (series.size() == 0) {
                continue;
            }
            float[] coords = toScreenPoints(series);
            Style style = chartStyle.getStyle(i);
            // bars stand on the zero line, or on the frame when zero is below it
            float zeroY = (float) Math.min(frameBottom, toScreenPoint(new double[]{0, 0}, series.getIndex())[1]);
            drawBars(canvas, paint, coords, style, zeroY, i);
            if (!highlighted.isEmpty()) {
                drawHighlights(canvas, paint, coords, highlighted, style, zeroY, i);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(chartStyle.getTextSize());
                paint.setTextAlign(Paint.Align.CENTER);
                drawValueLabels(canvas, series, paint, coords, i);
            }
        }
        drawIndicators(canvas, paint);
        canvas.restore();

        if (chartStyle.isVisible()) {
            drawAxisLabels(canvas, paint, frameLeft, frameBottom);
        }
    }

    private void drawAxisLabels(Canvas canvas, Paint paint, float frameLeft, float frameBottom) {
        int count = chartStyle.getLabelCount();
        double[] range = getRange(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(chartStyle.getTextColor());
        paint.setTextSize(chartStyle.getTextSize());
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 1; i <= count; i++) {
            double value = range[2] + (range[3] - range[2]) * i / (count + 1);
            drawText(canvas, formatLabel(value), frameLeft + 2, bottom - (bottom - top) * i / (count + 1) - 2, paint, 0);
        }
        if (seriesList.size() == 0) {
            return;
        }
        // x labels: the label of the point nearest each of the positions i/(n+1) of the x range
        Series first = seriesList.get(0);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 1; i <= count; i++) {
            long index = Math.round(range[0] + (range[1] - range[0]) * i / (count + 1));
            String label = index < 0 ? "" : first.getLabel((int) index);
            if (label.length() > 0) {
                float labelX = (float) toScreenPoint(new double[]{index, 0}, first.getIndex())[0];
                drawText(canvas, label, labelX, frameBottom + chartStyle.getTextSize(), paint, 0);
            }
        }
    }

    /**
     * Draws the lines of the moving averages and Bollinger bands over the main series.
     */
    private void drawIndicators(Canvas canvas, Paint paint) {
        for (BaseIndicator indicator : seriesList.getIndicators()) {
            if (indicator instanceof SimpleMovingAverage) {
                SimpleMovingAverage sma = (SimpleMovingAverage) indicator;
                drawLine(canvas, paint, toScreenPoints(sma.getSmaSeries()), sma.getStyle());
            } else if (indicator instanceof ExponentialMovingAverage) {
                ExponentialMovingAverage ema = (ExponentialMovingAverage) indicator;
                drawLine(canvas, paint, toScreenPoints(ema.getEmaSeries()), ema.getStyle());
            } else if (indicator instanceof BollingerBands) {
                BollingerBands bands = (BollingerBands) indicator;
                drawLine(canvas, paint, toScreenPoints(bands.getMiddle()), bands.getMiddleStyle());
                drawLine(canvas, paint, toScreenPoints(bands.getUpper()), bands.getUpperStyle());
                drawLine(canvas, paint, toScreenPoints(bands.getLower()), bands.getLowerStyle());
            }
        }
    }

    protected void drawLine(Canvas canvas, Paint paint, float[] coords, Style style) {
        if (coords.length < 2) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(style.getColor());
        paint.setStrokeWidth(style instanceof LineStyle ? ((LineStyle) style).getWidth() : 1f);
        drawPolyline(canvas, coords, paint, false);
    }

    /**
     * Marks each highlighted point with a vertical line across the data area.
     */
    public void drawHighlights(Canvas canvas, Paint paint, float[] coords, List<Integer> highlighted,
                               Style style, float bottomY, int seriesIndex) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(style.getHighlightColor());
        for (int index : highlighted) {
            if (index >= 0 && 2 * index < coords.length) {
                canvas.drawLine(coords[2 * index], top, coords[2 * index], bottom, paint);
            }
        }
    }

    /**
     * Writes the value of each highlighted point above it.
     */
    protected void drawValueLabels(Canvas canvas, Series series, Paint paint, float[] coords, int seriesIndex) {
        for (int index : highlighted) {
            if (index >= 0 && 2 * index < coords.length) {
                drawText(canvas, formatLabel(series.yAt(index)), coords[2 * index], coords[2 * index + 1] - 10, paint, 0);
            }
        }
    }

    @Override
    public int getIconWidth(int seriesIndex) {
        return 20;
    }

    @Override
    public void drawLegendIcon(Canvas canvas, Style style, float xPosition, float yPosition, int seriesIndex, Paint paint) {
        canvas.drawLine(xPosition, yPosition, xPosition + 20, yPosition, paint);
    }

    protected String formatLabel(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    protected void drawText(Canvas canvas, String text, float x, float y, Paint paint, float angle) {
        if (angle != 0) {
            canvas.save();
            canvas.rotate(angle, x, y);
        }
        canvas.drawText(text, x, y, paint);
        if (angle != 0) {
            canvas.restore();
        }
    }

    /**
     * The distance between neighbouring points of coords, 10 for a single point.
     */
    protected float getPointSpacing(float[] coords) {
        return coords.length > 2 ? (coords[coords.length - 2] - coords[0]) / (coords.length / 2 - 1) : 10f;
    }

    /**
     * The visible range of a scale, {minX, maxX, minY, maxY}: what zoom and pan set, and the extent
     * of the scale's data where they set nothing.
     */
    public double[] getRange(int scale) {
        double[] range = chartStyle.getVisibleRange(scale).clone();
        double[] data = getDataRange(scale);
        for (int i = 0; i < range.length; i++) {
            if (Double.isNaN(range[i])) {
                range[i] = data[i];
            }
        }
        return range;
    }

    private double[] getDataRange(int scale) {
        double[] range = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        for (Series series : seriesList.asArray()) {
            if (series.getIndex() == scale && series.size() > 0) {
                range[0] = Math.min(range[0], series.getMinX());
                range[1] = Math.max(range[1], series.getMaxX());
                range[2] = Math.min(range[2], series.getMinY());
                range[3] = Math.max(range[3], series.getMaxY());
            }
        }
        if (chartStyle.isShowVolume()) {
            range[2] = Math.min(range[2], 0);
        }
        for (int i = 0; i < range.length; i += 2) {
            if (range[i] > range[i + 1]) {
                // no data
                range[i] = 0;
                range[i + 1] = 1;
            } else if (range[i] == range[i + 1]) {
                // a single value
                range[i] -= 1;
                range[i + 1] += 1;
            }
        }
        return range;
    }

    /**
     * Maps a data point {x, y} of a scale to view pixels, as of the last draw.
     */
    public double[] toScreenPoint(double[] point, int scale) {
        return toScreenPoint(point[0], point[1], getRange(scale));
    }

    /**
     * The view row of a value on a scale, as of the last draw.
     */
    protected float toScreenY(double value, int scale) {
        return (float) toScreenPoint(0, value, getRange(scale))[1];
    }

    private double[] toScreenPoint(double x, double y, double[] range) {
        return new double[]{
                left + (x - range[0]) / (range[1] - range[0]) * (right - left),
                bottom - (y - range[2]) / (range[3] - range[2]) * (bottom - top)};
    }

    /**
     * Maps view pixels back to a data point {x, y} of a scale; the inverse of toScreenPoint.
     */
    public double[] toRealPoint(float screenX, float screenY, int scale) {
        double[] range = getRange(scale);
        return new double[]{
                range[0] + (screenX - left) / (right - left) * (range[1] - range[0]),
                range[2] + (bottom - screenY) / (bottom - top) * (range[3] - range[2])};
    }

    private float[] toScreenPoints(Series series) {
        float[] coords = new float[series.size() * 2];
        double[] range = getRange(series.getIndex());
        for (int j = 0; j < series.size(); j++) {
            double[] point = toScreenPoint(series.xAt(j), series.yAt(j), range);
            coords[2 * j] = (float) point[0];
            coords[2 * j + 1] = (float) point[1];
        }
        return coords;
    }
}
