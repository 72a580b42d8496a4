/*
 * Base for chart renderers. Subclasses supply the icon width, the chart drawing and the legend
 * icon. This class adds shared helpers for a background fill, a wrapping legend and polylines. The
 * legend layout checks widths against the right edge, or against trueTop when the style is a
 * vertical ChartStyle, through exceedsBounds and isVertical.
 */
package com.veldavo.yildiz.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.veldavo.yildiz.chart.style.BaseChartStyle;
import com.veldavo.yildiz.chart.style.ChartStyle;
import com.veldavo.yildiz.chart.style.Style;

import java.io.Serializable;

public abstract class ChartRenderer implements Serializable {
    public abstract int getIconWidth(int seriesIndex);

    public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);

    public abstract void drawLegendIcon(Canvas canvas, Style style, float xPosition, float yPosition, int seriesIndex, Paint paint);

    protected void fillRect(BaseChartStyle chartStyle, Canvas canvas, int x, int y, int width, int height, Paint paint,
                            boolean forceColor, int color) {
        // forceColor draws even when the style is not visible, using the given color instead of
        // the style's color.
        if (chartStyle.isVisible() || forceColor) {
            if (forceColor) {
                paint.setColor(color);
            } else {
                paint.setColor(chartStyle.getColor());
            }
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
    }

    /**
     * Lays out legend entries left to right, wrapping to new lines, and returns the legend height.
     * The height is 32 plus one text size per wrap, plus one more text size. For example, text
     * size 20 with one wrap gives 20 + 52 = 72. When measureOnly is true, nothing is drawn and
     * only the height is measured.
     */
    protected int drawLabels(Canvas canvas, BaseChartStyle chartStyle, String[] labels, int left, int right, int top,
                             int trueTop, int bottom, int decrementHorizontalX, Paint paint, boolean measureOnly) {
        float size = 32;
        if (chartStyle.isShowLegend()) {
            float x = left;
            // The first legend line starts 32 px below top + bottom - decrementHorizontalX.
            float y = top + bottom - decrementHorizontalX + 32f;
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(chartStyle.getTextSize());

            int count = Math.min(labels.length, chartStyle.getLabelCount());
            for (int i = 0; i < count; i++) {
                final float legendSize = getIconWidth(i);
                String labelText = labels[i];
                // Series colors apply only when the label count equals the style's label count
                // exactly; otherwise every label is light gray.
                if (labels.length == chartStyle.getLabelCount()) {
                    paint.setColor(chartStyle.getStyle(i).getColor());
                } else {
                    paint.setColor(Color.LTGRAY);
                }
                float[] widths = new float[labelText.length()];
                paint.getTextWidths(labelText, widths);
                float extra = 0;
                for (float w : widths) {
                    extra += w;
                }
                // The entry width is the text width plus the icon width plus 10. That leaves 5 px
                // before the text and 5 px after it before the next entry.
                extra += 10 + legendSize;

                // wrap to a new line when the label does not fit
                if (i > 0 && exceedsBounds(x + extra, chartStyle, right, trueTop)) {
                    x = left;
                    y += chartStyle.getTextSize();
                    size += chartStyle.getTextSize();
                }

                // This check is reached even for the first entry, which never wraps, so an
                // overlong first label is truncated here. breakText counts the characters that fit
                // in the space left after the icon and gap, and the label is cut there and given
                // an ellipsis.
                if (exceedsBounds(x + extra, chartStyle, right, trueTop)) {
                    float availableWidth = right - x - legendSize - 10;
                    if (isVertical(chartStyle)) {
                        // Vertical charts measure against trueTop, the same limit exceedsBounds
                        // receives as its bottom.
                        availableWidth = trueTop - x - legendSize - 10;
                    }
                    int fitCount = paint.breakText(labelText, true, availableWidth, widths);
                    labelText = labelText.substring(0, fitCount) + "...";
                }
                if (!measureOnly) {
                    drawLegendIcon(canvas, chartStyle.getStyle(i), x, y, i, paint);
                    canvas.drawText(labelText, x + legendSize + 5, y + 5, paint);
                }
                x += extra;
            }
        }
        return Math.round(chartStyle.getTextSize() + size);
    }

    protected boolean exceedsBounds(float endX, BaseChartStyle chartStyle, int right, int bottom) {
        boolean exceeds = endX > right;
        if (isVertical(chartStyle)) {
            // For a vertical ChartStyle the limit is the bottom argument instead of right.
            exceeds = endX > bottom;
        }
        return exceeds;
    }

    protected boolean isVertical(BaseChartStyle chartStyle) {
        // Only ChartStyle carries an orientation, so any other BaseChartStyle counts as
        // horizontal.
        return chartStyle instanceof ChartStyle && ((ChartStyle) chartStyle).getOrientation() == ChartStyle.Orientation.VERTICAL;
    }

    /**
     * coords needs at least one x, y pair; closed adds a final segment back to the first point.
     */
    protected void drawPolyline(Canvas canvas, float[] coords, Paint paint, boolean closed) {
        Path poly = new Path();
        poly.moveTo(coords[0], coords[1]);
        for (int i = 2; i < coords.length; i += 2) {
            float x = coords[i];
            float y = coords[i + 1];
            poly.lineTo(x, y);
        }
        if (closed) {
            poly.lineTo(coords[0], coords[1]);
        }
        canvas.drawPath(poly, paint);
    }
}
