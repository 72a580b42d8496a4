package com.veldavo.yildiz.chart.zoom;

import com.veldavo.yildiz.chart.ChartRenderer;
import com.veldavo.yildiz.chart.XYChartRenderer;
import com.veldavo.yildiz.chart.style.ChartStyle;

/**
 * Reads and sets the visible ranges of the scales, which the renderer's settings keep.
 */
public class ZoomBase {
    protected ChartRenderer renderer;
    protected ChartStyle zoomState;

    public ZoomBase(ChartRenderer renderer) {
        this.renderer = renderer;
        if (renderer instanceof XYChartRenderer) {
            zoomState = ((XYChartRenderer) renderer).getChartStyle();
        }
    }

    /**
     * A copy of the range set for a scale, {minX, maxX, minY, maxY}, NaN where none is set.
     */
    protected double[] getRange(int scale) {
        return zoomState.getVisibleRange(scale).clone();
    }

    /**
     * Fills the sides of range that are not set with what the renderer shows there.
     */
    protected void checkRange(double[] range, int scale) {
        double[] shown = ((XYChartRenderer) renderer).getRange(scale);
        for (int i = 0; i < range.length; i++) {
            if (Double.isNaN(range[i])) {
                range[i] = shown[i];
            }
        }
    }

    protected void setXRange(double min, double max, int scale) {
        zoomState.getVisibleRange(scale)[0] = min;
        zoomState.getVisibleRange(scale)[1] = max;
    }

    protected void setYRange(double min, double max, int scale) {
        zoomState.getVisibleRange(scale)[2] = min;
        zoomState.getVisibleRange(scale)[3] = max;
    }
}
