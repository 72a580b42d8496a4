package com.veldavo.yildiz.chart.zoom;

import android.view.MotionEvent;

import com.veldavo.yildiz.chart.ChartRenderer;
import com.veldavo.yildiz.chart.view.ZoomableChartView;

/**
 * Adds pinch zoom to the one-finger pan: the visible spans shrink as two fingers part and grow as
 * they close, around each range's center.
 */
public class ModernZoomHandler extends LegacyZoomHandler {
    private float oldDistance;

    public ModernZoomHandler(ZoomableChartView view, ChartRenderer renderer) {
        super(view, renderer);
    }

    @Override
    public void processTouchEvent(MotionEvent event) {
        if (event.getPointerCount() < 2 || longPress) {
            super.processTouchEvent(event);
            return;
        }
        int action = event.getActionMasked();
        float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        if (action == MotionEvent.ACTION_MOVE && oldDistance > 0 && distance > 0) {
            new ZoomRangeCalculator(renderer, true, distance / oldDistance).recalculate();
            view.invalidateAsync();
        }
        oldDistance = distance;
        if (action == MotionEvent.ACTION_POINTER_UP) {
            // the finger that stays pans on from where it is
            int stays = event.getActionIndex() == 0 ? 1 : 0;
            oldX = event.getX(stays);
            oldY = event.getY(stays);
        }
    }
}
