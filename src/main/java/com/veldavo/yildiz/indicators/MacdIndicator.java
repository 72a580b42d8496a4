package com.veldavo.yildiz.indicators;

import android.graphics.Color;

import com.veldavo.yildiz.chart.style.LineStyle;
import com.veldavo.yildiz.chart.style.Style;
import com.veldavo.yildiz.chart.data.Series;

public class MacdIndicator extends BaseIndicator
{
    private Series macdSeries = new Series("macd");
    private Series signalSeries = new Series("signal");
    // MACD calculation
    private ExponentialMovingAverage fastEma = new ExponentialMovingAverage();
    private ExponentialMovingAverage slowEma = new ExponentialMovingAverage();
    private ExponentialMovingAverage signalEma = new ExponentialMovingAverage();
    private Style macdStyle = new LineStyle( 2.0F, Color.rgb(0, 0, 255));
    private Style signalStyle = new LineStyle( 2.0F, Color.rgb(255, 0, 0));
    private int shortPeriod;
    private int longPeriod;
    private int signalPeriod;
    
    public MacdIndicator( int shortPeriod, int longPeriod, int signalPeriod )
    {
        this.shortPeriod = shortPeriod;
        this.longPeriod = longPeriod;
        this.signalPeriod = signalPeriod;
        // the signal line is the EMA of the MACD line
        this.signalEma.setSeries(this.macdSeries);
    }
    
    public Series getMacdSeries() {
        return this.macdSeries;
    }
    
    public Series getSignalSeries() {
        return this.signalSeries;
    }
    
    @Override
    public void compute() {
        this.macdSeries.getXValues().clear();
        this.macdSeries.getYValues().clear();
        this.signalSeries.getXValues().clear();
        this.signalSeries.getYValues().clear();
        // calculate MACD series first
        fastEma.setEmaPeriod(shortPeriod);
        ExponentialMovingAverage.EmaCursor fcursor = fastEma.createCursor();

        slowEma.setEmaPeriod(longPeriod);
        ExponentialMovingAverage.EmaCursor lcursor = slowEma.createCursor();
        // index is one past the slow cursor's input index. The fast cursor first catches up with
        // the slow one's start when it is the shorter; otherwise pairing starts only once index
        // reaches shortPeriod. From then on both advance together over the same input index.
        while (fcursor.index < lcursor.index && fcursor.hasNext()) fcursor.next();
        int index = longPeriod;
        double low, high;
        // The bounds start at opposite extremes so that the first value sets both. If no point is
        // emitted they stay at -MAX_VALUE and MAX_VALUE.
        high = -Double.MAX_VALUE;
        low = Double.MAX_VALUE;
        while (lcursor.hasNext()) {
            double lval = lcursor.next();
            if (index >= shortPeriod) {
                if (fcursor.hasNext()) {
                    double macdval = lval-fcursor.next();
                    // when the long period exceeds the short one, flip the sign
                    // so the result is shortEMA - longEMA
                    if (longPeriod > shortPeriod) {
                        macdval = -macdval;
                    }
                    this.macdSeries.addPoint(index-1,macdval);
                    if (macdval > high) high = macdval;
                    if (macdval < low) low = macdval;
                } else {
                    // Returning here leaves the MACD bounds unset and the signal series empty.
                    return;
                }
            }
            index++;
        }
        // The x range covers the whole input, from 0 to count(), not only the emitted points.
        this.macdSeries.setMaxX(count());
        this.macdSeries.setMinX(0.0);
        this.macdSeries.setMaxY(high);
        this.macdSeries.setMinY(low);

        signalEma.setEmaPeriod(signalPeriod);
        // The signal cursor reads whatever series signalEma was given. setSeries here updates only
        // the fast and slow averages.
        ExponentialMovingAverage.EmaCursor scursor = signalEma.createCursor();

        high = -Double.MAX_VALUE;
        low = Double.MAX_VALUE;
        index = signalPeriod-1;
        while (scursor.hasNext()) {
            double value = scursor.next();
            // must offset for period-1
            this.signalSeries.addPoint(index+Math.max(shortPeriod,longPeriod)-1,value);
            if (value > high) high = value;
            if (value < low) low = value;
            index++;
        }

        this.signalSeries.setMaxX(count());
        this.signalSeries.setMinX(0.0);
        this.signalSeries.setMaxY(high);
        this.signalSeries.setMinY(low);
   }
    
    public Style getMacdStyle()
    {
        return this.macdStyle;
    }
    
    public Style getSignalStyle()
    {
        return this.signalStyle;
    }
    
    @Override
    public void setSeries(Series series)
    {
        this.series = series;
        this.fastEma.setSeries(series);
        this.slowEma.setSeries(series);
    }
}
