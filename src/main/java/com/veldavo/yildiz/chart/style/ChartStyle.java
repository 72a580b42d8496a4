package com.veldavo.yildiz.chart.style;

import java.util.Arrays;

/**
 * Settings of an x/y chart: frame, grid, margins and padding, and the visible range of each scale
 * (NaN where no zoom or pan has set one, so the data's extent is shown there).
 */
public class ChartStyle extends BaseChartStyle {
    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    private Orientation orientation = Orientation.HORIZONTAL;
    private double lineWidth = 1.0;
    private int lineColor;
    private boolean showAxis = true;
    private boolean showGrid;
    private boolean showBorder;
    private int tickCount = 5;
    private int gravity;
    private float marginTop = 20f;
    private float marginLeft = 20f;
    private float marginBottom = 20f;
    private float marginRight = 20f;
    private int[] padding = new int[4];
    private int style;
    private boolean showVolume;
    private int marginsColor;
    private double gapRatio = 0.5;
    private double[] zoomLimits = new double[0];
    private final double[][] ranges = {new double[4]};

    public ChartStyle() {
        Arrays.fill(ranges[0], Double.NaN);
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public double getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(double lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * The color of the axes, the grid and the border.
     */
    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public boolean isShowAxis() {
        return showAxis;
    }

    public void setShowAxis(boolean showAxis) {
        this.showAxis = showAxis;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    /**
     * The number of horizontal grid lines.
     */
    public int getTickCount() {
        return tickCount;
    }

    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Margins part the frame (grid, border, clip) from the view's edges.
     */
    public float getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(float marginTop) {
        this.marginTop = marginTop;
    }

    public float getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(float marginLeft) {
        this.marginLeft = marginLeft;
    }

    public float getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(float marginBottom) {
        this.marginBottom = marginBottom;
    }

    public float getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(float marginRight) {
        this.marginRight = marginRight;
    }

    /**
     * Padding inside the frame around the data, as {top, left, bottom, right}.
     */
    public int[] getPadding() {
        return padding;
    }

    public void setPadding(int[] padding) {
        this.padding = padding;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * A volume chart's y range always reaches down to 0, so bar heights compare.
     */
    public boolean isShowVolume() {
        return showVolume;
    }

    public void setShowVolume(boolean showVolume) {
        this.showVolume = showVolume;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setMarginsColor(int marginsColor) {
        this.marginsColor = marginsColor;
    }

    /**
     * The gap between bars as a share of a bar's width.
     */
    public double getGapRatio() {
        return gapRatio;
    }

    /**
     * Whether zoom and pan change the x and the y range.
     */
    public void setRange(boolean zoomX, boolean zoomY) {
        this.zoomXEnabled = zoomX;
        this.zoomYEnabled = zoomY;
    }

    public boolean isZoomXEnabled() {
        return zoomXEnabled;
    }

    public boolean isZoomYEnabled() {
        return zoomYEnabled;
    }

    /**
     * Either empty (no limits) or {minX, maxX, minY, maxY} that zooming must stay within.
     */
    public double[] getZoomLimits() {
        return zoomLimits;
    }

    public int getScaleCount() {
        return ranges.length;
    }

    /**
     * The live visible range of a scale, {minX, maxX, minY, maxY}; NaN where none is set.
     */
    public double[] getVisibleRange(int scale) {
        return ranges[scale];
    }
}
