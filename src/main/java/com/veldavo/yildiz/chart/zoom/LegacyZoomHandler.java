package com.veldavo.yildiz.chart.zoom;

import android.view.MotionEvent;

import com.veldavo.yildiz.chart.ChartRenderer;
import com.veldavo.yildiz.chart.XYChartRenderer;
import com.veldavo.yildiz.chart.view.ZoomableChartView;

import java.util.List;

/**
 * Pans the chart with one finger, on the axes the settings allow. After a long press the finger
 * picks the highlighted point instead, until it is lifted.
 */
public class LegacyZoomHandler extends ZoomBase implements ZoomController {
    protected ZoomableChartView view;
    protected float oldX, oldY;
    protected boolean longPress;

    public LegacyZoomHandler(ZoomableChartView view, ChartRenderer renderer) {
        super(renderer);
        this.view = view;
    }

    @Override
    public void processTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (longPress) {
            longPress = action != MotionEvent.ACTION_UP;
            highlight(event.getX(), event.getY());
            return;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            pan(oldX, oldY, event.getX(), event.getY());
        }
        oldX = event.getX();
        oldY = event.getY();
    }

    @Override
    public void setLongPress(boolean longPress) {
        this.longPress = longPress;
        highlight(oldX, oldY);
    }

    /**
     * Highlights the point under x while a long press lasts, nothing otherwise.
     */
    private void highlight(float x, float y) {
        XYChartRenderer chart = (XYChartRenderer) renderer;
        List<Integer> highlighted = chart.getHighlighted();
        highlighted.clear();
        if (longPress) {
            highlighted.add((int) Math.round(chart.toRealPoint(x, y, 0)[0]));
        }
        view.invalidateAsync();
    }

    /**
     * Moves each scale's range so that the data under (fromX, fromY) comes under (toX, toY).
     */
    protected void pan(float fromX, float fromY, float toX, float toY) {
        XYChartRenderer chart = (XYChartRenderer) renderer;
        for (int scale = 0; scale < zoomState.getScaleCount(); scale++) {
            double[] range = getRange(scale);
            checkRange(range, scale);
            double[] from = chart.toRealPoint(fromX, fromY, scale);
            double[] to = chart.toRealPoint(toX, toY, scale);
            if (zoomState.isZoomXEnabled()) {
                setXRange(range[0] + from[0] - to[0], range[1] + from[0] - to[0], scale);
            }
            if (zoomState.isZoomYEnabled()) {
                setYRange(range[2] + from[1] - to[1], range[3] + from[1] - to[1], scale);
            }
        }
        view.invalidateAsync();
    }
}
