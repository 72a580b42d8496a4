/*
 * Draws bar series from flat coordinate arrays of x, y pairs. drawBars computes one bar width,
 * then drawBar places each bar. In DEFAULT layout the bars sit side by side with the other series
 * around the point's x; in STACKED layout each bar is full width at that x. drawBarSegment fills
 * the bar with one color or with a gradient clipped to the style's bounds. drawValueLabels
 * recomputes the same width so the labels line up over their bars.
 */
package com.veldavo.yildiz.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import com.veldavo.yildiz.chart.data.Series;
import com.veldavo.yildiz.chart.data.SeriesList;
import com.veldavo.yildiz.chart.style.ChartStyle;
import com.veldavo.yildiz.chart.style.Style;

import java.util.List;

public class BarRenderer extends XYChartRenderer {
    public enum BarLayout {
        DEFAULT, STACKED
    }

    /**
     * The package-private no-argument constructor keeps DEFAULT.
     */
    protected BarLayout layout = BarLayout.DEFAULT;

    BarRenderer() {
    }

    public BarRenderer(SeriesList series, ChartStyle style, BarLayout layout) {
        super(series, style);
        this.layout = layout;
    }

    @Override
    public void drawBars(Canvas canvas, Paint paint, float[] coords, Style style, float bottom, int seriesIndex) {
        int nSeries = seriesList.size();
        int nValues = coords.length;
        paint.setColor(style.getColor());
        paint.setStyle(Paint.Style.FILL);

        float width = computeBarWidth(coords, nValues, nSeries);

        for (int i = 0; i < coords.length; i += 2) {
            float cx = coords[i];
            float cy = coords[i + 1];
            drawBar(canvas, cx, bottom, cx, cy, width, nSeries, seriesIndex, paint);
        }
        paint.setColor(style.getColor());
    }

    protected void drawBar(Canvas canvas, float centerX, float centerY, float finalX, float finalY,
                           float width, int seriesCount, int seriesIndex, Paint paint) {
        // The series' own index, passed through to toScreenPoint for the gradient bounds.
        int scale = seriesList.get(seriesIndex).getIndex();
        //grafik tipi stacked ise seriesin paint nesnesinin rengine gore boyanir ve 4 coordinatlar alinarak buyuklugu belirlenir.
        if (layout == BarLayout.STACKED) {
            drawBarSegment(canvas, centerX - width, finalY, (finalX + width), centerY, scale, seriesIndex, paint);
        } else {
            //degil ise veriler tek tek cizilir.
            float start = centerX - width * seriesCount + seriesIndex * width * 2;
            // Each bar is 2 * width wide. With x 100, width 20 and two series, series 0 spans 60
            // to 100 and series 1 spans 100 to 140, so the group is centered on x.
            drawBarSegment(canvas, start, finalY, start + width * 2, centerY, scale, seriesIndex, paint);
        }
    }

    private void drawBarSegment(Canvas canvas, float x1, float y1, float x2, float y2, int scale, int seriesIndex, Paint paint) {
        Style style = chartStyle.getStyle(seriesIndex);

        // gradientin baslangic, bitis, col1 ve col2 hesaplamalari yapilir.
        if (style.isGradient()) {
            // yMin and yMax are the screen y of the upper and lower bounds; top and bottom clip
            // the bar to this band.
            double[] upperPoint = toScreenPoint(new double[]{0.0, style.getUpperBound()}, scale);
            double[] lowerPoint = toScreenPoint(new double[]{0.0, style.getLowerBound()}, scale);
            float yMin = (float) upperPoint[1];
            float yMax = (float) lowerPoint[1];
            float top = Math.max(yMin, y1);
            float bottom = Math.min(yMax, y2);
            // The gradient runs BOTTOM_TOP, from the bottom color up to the top color.
            int fromColor = style.getBottomColor();
            int toColor = style.getTopColor();

            int col1, col2;
            // A bar top above the band gets a solid top-color cap down to the band. Otherwise the
            // gradient's upper color is blended by where the top sits: with yMin 100, yMax 300 and
            // top 150 the ratio is 0.75, three quarters top color.
            if (y1 < yMin) {
                paint.setColor(toColor);
                canvas.drawRect(Math.round(x1), Math.round(y1), Math.round(x2), Math.round(top), paint);
                col1 = toColor;
            } else {
                col1 = blendColors(toColor, fromColor, (yMax - top) / (yMax - yMin));
            }

            if (y2 > yMax) {
                paint.setColor(fromColor);
                canvas.drawRect(Math.round(x1), Math.round(bottom), Math.round(x2), Math.round(y2), paint);
            } else {
                // The same blend for the lower end: a bottom at yMax gives ratio 1, the pure
                // bottom color.
                fromColor = blendColors(fromColor, toColor, (bottom - yMin) / (yMax - yMin));
            }
            col2 = fromColor;
            //GradientDrawable dizisi olusturulur. duz bir rectangle ustune gradient cizilir.
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{col2, col1});
            drawable.setBounds(Math.round(x1), Math.round(top), Math.round(x2), Math.round(bottom));
            drawable.draw(canvas);
        } else {
            //duz tek renk ozelligi secilmis ise.
            canvas.drawRect(Math.round(x1), Math.round(y1), Math.round(x2), Math.round(y2), paint);
        }
    }

    private int blendColors(int color1, int color2, float ratio) {
        // Mixes each channel linearly: ratio 1 returns color1 and ratio 0 returns color2.
        int a = Math.round(ratio * Color.alpha(color1) + (1 - ratio) * Color.alpha(color2));
        int r = Math.round(ratio * Color.red(color1) + (1 - ratio) * Color.red(color2));
        int g = Math.round(ratio * Color.green(color1) + (1 - ratio) * Color.green(color2));
        int b = Math.round(ratio * Color.blue(color1) + (1 - ratio) * Color.blue(color2));
        return Color.argb(a, r, g, b);
    }

    @Override
    protected void drawValueLabels(Canvas canvas, Series series, Paint paint, float[] coords, int seriesIndex) {
        int nSeries = seriesList.size();
        float width = computeBarWidth(coords, coords.length, nSeries);

        for (int i = 0; i < coords.length; i += 2) {
            float x = coords[i];
            float y = coords[i + 1];
            if (layout == BarLayout.DEFAULT) {
                // Moves the label toward its bar in the side-by-side layout. With x 100, width 20
                // and two series, series 0 is drawn at 90 and series 1 at 130.
                x = x + 2 * seriesIndex * width - (nSeries - 1.5f) * width;
            }
            // i / 2 turns the pair index into the point index, and the label sits 3.5 px above the
            // bar top.
            drawText(canvas, formatLabel(series.yAt(i / 2)), x, y - 3.5f, paint, 0);
        }
    }

    @Override
    public int getIconWidth(int seriesIndex) {
        // Matches the 12 px square drawn by drawLegendIcon.
        return 12;
    }

    @Override
    public void drawLegendIcon(Canvas canvas, Style style, float xPosition, float yPosition, int seriesIndex, Paint paint) {
        canvas.drawRect(xPosition, yPosition - 6, xPosition + 12, yPosition + 6, paint);
    }

    @Override
    public void drawHighlights(Canvas canvas, Paint paint, float[] coords, List<Integer> highlighted,
                               Style style, float bottomY, int seriesIndex) {
        //do nothing
    }

    /**
     * coords holds two numbers per point, so dividing the x span by nValues - 2 gives half the
     * point spacing, and bars drawn at plus and minus width fill that spacing before the gap. For
     * 4 points from x 0 to 300, 300 / 6 = 50. Two DEFAULT series halve that to 25, and a gap ratio
     * of 0.25 divides it by 1.25 to give 20. A single point has zero span and falls back to 10.
     */
    protected float computeBarWidth(float[] coords, int nValues, int nSeries) {
        int div = nValues > 2 ? nValues - 2 : nValues;
        float width = (coords[nValues - 2] - coords[0]) / div;
        if (width == 0) {
            width = 10f;
        }
        if (layout != BarLayout.STACKED) {
            width /= nSeries;
        }
        return (float) (width / (getBarWidthFactor() * (1.0 + chartStyle.getGapRatio())));
    }

    /**
     * Divides the bar width; subclasses can override it to narrow or widen the bars.
     */
    protected float getBarWidthFactor() {
        return 1.0f;
    }

    @Override
    public String getTypeName() {
        return "Bar";
    }
}
