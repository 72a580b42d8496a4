package com.veldavo.yildiz.chart.zoom;

import android.widget.LinearLayout;

/**
 * Told of a single tap on a chart view, with the layout the view was given.
 */
public interface TapHandler {
    void onTap(LinearLayout layout);
}
