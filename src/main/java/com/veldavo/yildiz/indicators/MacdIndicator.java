package com.veldavo.yildiz.indicators;

import com.veldavo.yildiz.chart.style.Style;
import com.veldavo.yildiz.chart.data.Series;

public class MacdIndicator extends BaseIndicator
{
    private Series macdSeries;
    private Series signalSeries;
    // MACD calculation
    private ExponentialMovingAverage fastEma;
    private ExponentialMovingAverage slowEma;
    private ExponentialMovingAverage signalEma;
    private Style macdStyle;
    private Style signalStyle;
    private int shortPeriod;
    private int longPeriod;
    private int signalPeriod;
    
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
        // Pairing starts only once index reaches shortPeriod. From then on the fast cursor
        // advances one step for each step of the slow one.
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
                    this.macdSeries.addPoint(index,macdval);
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
        this.macdSeries.setMaxX((double)count());
        this.macdSeries.setMinX(0.0);
        this.macdSeries.setMaxY((double)high);
        this.macdSeries.setMinY((double)low);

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
            this.signalSeries.addPoint(index+Math.max(shortPeriod,longPeriod),value);
            if (value > high) high = value;
            if (value < low) low = value;
            index++;
        }

        this.signalSeries.setMaxX((double)count());
        this.signalSeries.setMinX(0.0);
        this.signalSeries.setMaxY((double)high);
        this.signalSeries.setMinY((double)low);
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
