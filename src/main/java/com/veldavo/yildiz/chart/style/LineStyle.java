package com.veldavo.yildiz.chart.style;

/**
 * A series style with a stroke width, used for lines.
 */
public class LineStyle extends Style {
    private float width = 1f;

    public LineStyle() {
    }

    public LineStyle(float width, int color) {
        this.width = width;
        setColor(color);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
