package com.veldavo.yildiz.chart.style;

import java.io.Serializable;

/**
 * How one series is painted: its color, the color of highlighted points and an optional gradient
 * between two y bounds (off unless set).
 */
public class Style implements Serializable {
    private int color;
    private int highlightColor;
    private boolean gradient;
    private double upperBound;
    private double lowerBound;
    private int topColor;
    private int bottomColor;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public boolean isGradient() {
        return gradient;
    }

    public double getUpperBound() {
        return upperBound;
    }

    public double getLowerBound() {
        return lowerBound;
    }

    public int getTopColor() {
        return topColor;
    }

    public int getBottomColor() {
        return bottomColor;
    }
}
