package com.veldavo.yildiz.chart.zoom;

import android.view.MotionEvent;

/**
 * Turns a chart view's touch events into zoom and pan.
 */
public interface ZoomController {
    void processTouchEvent(MotionEvent event);

    void setLongPress(boolean longPress);
}
