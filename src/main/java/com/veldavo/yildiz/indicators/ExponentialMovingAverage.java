/*
 * Computes an exponential moving average of the input's y values into emaSeries using EmaCursor.
 * The cursor seeds itself with the mean of the first period values, then blends each next value in
 * with weight 2/(period+1).
 */
package com.veldavo.yildiz.indicators;

import android.graphics.Color;

import com.veldavo.yildiz.chart.style.LineStyle;
import com.veldavo.yildiz.chart.style.Style;
import com.veldavo.yildiz.chart.data.Series;

public class ExponentialMovingAverage extends BaseIndicator
{
    private Series emaSeries = new Series("ema");
    private int period;
    private Style style = new LineStyle( 2.0F, Color.rgb(0, 160, 0));
    
    public EmaCursor createCursor()
    {
        return new EmaCursor();
    }
    
    public void setEmaPeriod( int period )
    {
        this.period = period;
    }
    
    public Series getEmaSeries() {
        return this.emaSeries;
    }
    
    @Override
    public void compute() {
        this.emaSeries.getXValues().clear();
        this.emaSeries.getYValues().clear();

        EmaCursor cursor = createCursor();
        
        while( cursor.hasNext() ) {
            // index is read before next() advances it, so each point sits at the last input used:
            // period 3 and values 2, 4, 6, 8 give (2, 4) and then (3, 6).
            this.emaSeries.addPoint( cursor.index, cursor.next());
        }
    }

    public static double smoothingFactor( int period )
    {
        return 2.0 / (1.0+period);
    }
    
    public Style getStyle()
    {
        return this.style;
    }
    
    public class EmaCursor 
    {
        public double value = Double.NaN;
        /**
         * Both the start index and alpha read period when the cursor is created, so setEmaPeriod
         * must come before createCursor.
         */
        public int index = period-1;
        private final double alpha = 2.0/(1.0+ExponentialMovingAverage.this.period);
        
        public boolean hasNext() 
        {
            // Stops once index reaches the input size; with fewer values than period no point is
            // produced.
            return this.index < ExponentialMovingAverage.this.count();    
        }

        public double next()
        {
            if (Double.isNaN(this.value)) {
                // start similar to SMA; initial EMA is computed as SMA
                double sum = 0.0;
                for (int i=0; i < ExponentialMovingAverage.this.period; i++) {
                    sum += ExponentialMovingAverage.this.valueAt(i);
                }
               this.value = sum/ExponentialMovingAverage.this.period;
               this.index++;
            } else {
                this.value = (ExponentialMovingAverage.this.valueAt(this.index)*this.alpha) + (this.value*(1.0-this.alpha));
                this.index++;
            }
            return this.value;
        }
    }

    @Override
    public void setSeries( Series series )
    {
        this.series = series;
    }
}
