/*
 * Base for indicators that read the y values of an input series and fill their own output series.
 * setSeries must be called before compute, because count and valueAt read the series field
 * directly.
 */
package com.veldavo.yildiz.indicators;

import com.veldavo.yildiz.chart.data.Series;

import java.io.Serializable;

public abstract class BaseIndicator implements Serializable
{
    protected Series series;

    private int period;

    public void setPeriod( int period )
    {
        this.period = period;
    }

    public Series getSeries()
    {
        return this.series;
    }

    public abstract void setSeries( Series series );
    public abstract void compute();
    
    protected int count() 
    {
        return this.series.size();
    }
    
    protected double valueAt( int i )
    {
        return this.series.yAt( i );
    }
}
