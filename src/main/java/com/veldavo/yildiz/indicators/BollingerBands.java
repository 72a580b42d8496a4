/*
 * Computes Bollinger bands over the input's y values: a moving mean, plus upper and lower lines a
 * multiple of the standard deviation away. compute takes the mean at each position from a
 * SimpleMovingAverage cursor, then rescans the window for the deviation. setSeries passes the
 * input to both this object and that helper.
 */
package com.veldavo.yildiz.indicators;

import android.graphics.Color;

import com.veldavo.yildiz.chart.style.LineStyle;
import com.veldavo.yildiz.chart.style.Style;
import com.veldavo.yildiz.chart.data.Series;

public class BollingerBands extends BaseIndicator
{
    private SimpleMovingAverage smaCalculator = new SimpleMovingAverage();
    private Series middle = new Series("bollinger");
    private Series upper = new Series("bollinger upper");
    private Series lower = new Series("bollinger lower");
    private double upperMultiplier;
    private double lowerMultiplier;
    private int window;
    private Style middleStyle = new LineStyle( 2.0F, Color.rgb(0, 0, 255));
    private Style upperStyle = new LineStyle( 2.0F, Color.rgb(255, 0, 0));
    private Style lowerStyle = new LineStyle( 2.0F, Color.rgb(0, 160, 0));
    
    public BollingerBands( int window, double upperMultiplier, double lowerMultiplier )
    {
        this.window = window;
        this.upperMultiplier = upperMultiplier;
        this.lowerMultiplier = lowerMultiplier;
    }
    
    public Series getMiddle()
    {
        return this.middle;
    }
    
    public Series getUpper()
    {
        return this.upper;
    }
    
    public Series getLower()
    {
        return this.lower;
    }
    
    @Override
    public void compute() {
        // Clearing the value lists lets compute run again without duplicating points; the min and
        // max of each output series are kept from earlier runs.
        middle.getXValues().clear();
        middle.getYValues().clear();
        upper.getXValues().clear();
        upper.getYValues().clear();
        lower.getXValues().clear();
        lower.getYValues().clear();
        
        smaCalculator.setSmaPeriod(window);
        SimpleMovingAverage.SmaCursor cursor = smaCalculator.createCursor();
        
        // no values are produced for the first window-1 points
        double sum, sd;
        double mean;
        // Matches the SMA cursor's first index, so each mean is paired with the window that ends
        // at this position.
        int windowValueIndex = window-1;			// start computations here
        // An input shorter than window makes the cursor yield nothing, leaving all three series
        // empty.
        while (cursor.hasNext()) 
        {
            mean = cursor.next();
            sum = 0.0;
            // compute std.deviation over the window
            for (int i=0; i < window; i++) {
                // Reads the window ending at the current position: window 3 at position 4 reads
                // values 4, 3 and 2.
                double v = valueAt(windowValueIndex-i);
                sum += ((v-mean)*(v-mean)); // square between value and SMA
            }
            // With window 3 and values 1, 2, 3: mean 2, squared sum 2, sd √(2/3) ≈ 0.816, so an
            // upper multiplier of 2 puts the upper band near 3.63.
            sd = Math.sqrt(sum/window); // population sd

            // add sd*multiplier to sma
            this.middle.addPoint(windowValueIndex, mean);
            this.upper.addPoint(windowValueIndex, mean+(upperMultiplier*sd));
            this.lower.addPoint(windowValueIndex, mean-(sd*lowerMultiplier));
            windowValueIndex++;
        }
    }
    
    public Style getMiddleStyle()
    {
        return this.middleStyle;
    }
    
    public Style getUpperStyle()
    {
        return this.upperStyle;
    }
    
    public Style getLowerStyle()
    {
        return this.lowerStyle;
    }
    
    @Override
    public void setSeries(Series series)
    {
        this.series = series;
        this.smaCalculator.setSeries(series);
    }
}
