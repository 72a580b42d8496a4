package com.veldavo.yildiz.chart.style;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Chart-wide settings: labels, legend, the style of each series, and which axes touch may zoom
 * and pan.
 */
public class BaseChartStyle implements Serializable {
    private boolean visible = true;
    private int backgroundColor;
    private boolean showLegend;
    private float textSize = 10f;
    private int textColor;
    private int labelCount = 5;
    private boolean longClickEnabled;
    protected boolean zoomXEnabled = true;
    protected boolean zoomYEnabled = true;
    private final List<Style> styles = new ArrayList<>();

    /**
     * Whether the axis labels are drawn.
     */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setLabelSize(float textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * The number of labels on each axis.
     */
    public int getLabelCount() {
        return labelCount;
    }

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }

    /**
     * Styles are taken by series position: the first added is series 0's.
     */
    public Style getStyle(int seriesIndex) {
        return styles.get(seriesIndex);
    }

    public void setLineStyle(Style style) {
        styles.add(style);
    }

    public boolean isLongClickEnabled() {
        return longClickEnabled;
    }

    public boolean isPanEnabled() {
        return zoomXEnabled || zoomYEnabled;
    }

    public boolean isZoomEnabled() {
        return zoomXEnabled || zoomYEnabled;
    }
}
