package com.veldavo.yildiz.chart.zoom;

import com.veldavo.yildiz.chart.ChartRenderer;

/**
 * The view that shows all data.
 */
public class ZoomState extends ZoomBase {
    public ZoomState(ChartRenderer renderer) {
        super(renderer);
    }

    /**
     * Drops every range that zoom and pan set, so each scale shows all its data again.
     */
    public void apply() {
        for (int scale = 0; scale < zoomState.getScaleCount(); scale++) {
            setXRange(Double.NaN, Double.NaN, scale);
            setYRange(Double.NaN, Double.NaN, scale);
        }
    }
}
