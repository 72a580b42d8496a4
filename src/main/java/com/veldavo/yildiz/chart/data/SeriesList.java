/*
 * Collects the series of one chart together with the indicators drawn on them. Access to the
 * series list is synchronized, and asArray returns a copy taken under the lock. getIndicators
 * hands out the live list without locking.
 */
package com.veldavo.yildiz.chart.data;

import com.veldavo.yildiz.indicators.BaseIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeriesList implements Serializable
{
    private List<Series> series = new ArrayList<>();
    private List<BaseIndicator> indicators = new ArrayList<>();
    
    public synchronized void add( Series series )
    {
        this.series.add(series);
    }
    
    public synchronized Series get( int index )
    {
        return this.series.get(index);
    }
    
    public synchronized int size()
    {
        return this.series.size();
    }

    public synchronized Series[] asArray() 
    {
        return this.series.toArray(new Series[0]);
    }
    
    public List<BaseIndicator> getIndicators() 
    {
        return this.indicators;
    }
}
