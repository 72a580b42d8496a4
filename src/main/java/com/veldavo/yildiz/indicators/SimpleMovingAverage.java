/*
 * Computes a simple moving average of the input's y values through SmaCursor, which BollingerBands
 * also uses. The cursor keeps a running sum of the window, so each step after the first costs two
 * reads instead of a full rescan.
 */
package com.veldavo.yildiz.indicators;

import android.graphics.Color;

import com.veldavo.yildiz.chart.style.LineStyle;
import com.veldavo.yildiz.chart.style.Style;
import com.veldavo.yildiz.chart.data.Series;

public class SimpleMovingAverage extends BaseIndicator
{
    private Series smaSeries = new Series("sma");
    
    private Style style = new LineStyle( 2.0F, Color.rgb(0, 0, 255));
    
    private int period;
    
    public void setSmaPeriod( int period )
    {
        this.period = period;
    }
    
    public Series getSmaSeries()
    {
        return this.smaSeries;
    }
    
    public SmaCursor createCursor() 
    {
        return new SmaCursor();
    }

    @Override
    public void compute()
    {
        smaSeries.getXValues().clear();
        smaSeries.getYValues().clear();
        SmaCursor cursor = createCursor();
        while (cursor.hasNext()) {
            // index is read before next() advances it, so each point lands on the last value of
            // its window.
            smaSeries.addPoint(cursor.index, cursor.next());
        }
    }
    
    public Style getStyle()
    {
        return this.style;
    }
    
    public class SmaCursor
    {
        public double value = Double.NaN; // running sum over the window
        /**
         * Set from period when the cursor is created, while next reads period on each call, so
         * setSmaPeriod must come before createCursor.
         */
        public int index = period-1; // initial index adjusted with period
        
        public boolean hasNext() {
            // Yields nothing when the input has fewer values than period.
            return this.index < SimpleMovingAverage.this.count();
        }

        public double next()
        {
            int window = SimpleMovingAverage.this.period;
            if (Double.isNaN(this.value)) {
                // start from calculating the initial sum over the window
                double sum = 0.0;
                for (int i=0; i < window; i++) {
                    sum += SimpleMovingAverage.this.valueAt(i);
                }
                this.value = sum;
                this.index++;
                return this.value/window;
            } else {
                // add the newest value and drop the oldest one from the running sum
                double plus = SimpleMovingAverage.this.valueAt(this.index);
                // Slides the window by one: period 3 and values 1, 2, 3, 4 first give 6/3 = 2,
                // then 6 + 4 - 1 = 9, so 3.
                double minus = SimpleMovingAverage.this.valueAt(this.index-window);
                this.value += plus;
                this.value -= minus;
                this.index++;
                return this.value/window;
            }
        }
    }

    @Override
    public void setSeries(Series series)
    {
        this.series = series;
    }
}
