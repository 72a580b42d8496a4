/*
 * Holds a named chart series as parallel lists of x and y values, a separate label list, and a
 * running min/max box over the points. addPoint appends a point and widens the box through
 * updateExtremes, which subclasses may override. Labels are kept apart and match points only by
 * position. The value lists are handed out live, so callers that clear them leave the box
 * unchanged.
 */
package com.veldavo.yildiz.chart.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Series implements Serializable 
{
	private List<String> labels = new ArrayList<>();
	private List<Double> xValues;
	private int tag;
	private List<Double> yValues;
	private double minX;
	private double maxX;
	private double minY;
	private double maxY;
	private String name;
	private int index;

    public Series(String name, int index) 
    {
		this.tag = 0;
		this.minX = 0.0;
		this.maxX = 0.0;
		this.minY = 0.0;
		this.maxY = 0.0;
		this.xValues = new ArrayList<>();
		this.yValues = new ArrayList<>();
		
        this.name = name;
        this.index = index;
        recomputeExtremes();
    }
	
    public Series(String name) 
	{
		this(name, 0);
	}

    /**
     * A point at x 0 resets both minimums to itself, dropping the 0.0 set by the constructor:
     * points (0, 50) then (1, 40) give minY 40 and maxY 50. maxX and maxY are not reset and start
     * from 0.
     */
    protected void updateExtremes( double x, double y ) 
    {
        if( x == 0.0 ) 
        {
            this.minX = x;
            this.minY = y;
        }
        minX = Math.min(minX, x);
        maxX = Math.max(maxX, x);
        minY = Math.min(minY, y);
        maxY = Math.max(maxY, y);        
    }
    
    public String getName()
    {
        return this.name;
    }
    
    public int getIndex()
    {
        return this.index;
    }

    /**
     * Synchronized with the readers below, so a point's x and y are appended together.
     */
    public synchronized void addPoint( double xValue, double yValue ) 
    {
        xValues.add(xValue);
        yValues.add(yValue);
        updateExtremes(xValue, yValue);
    }
    
    public void addLabel( String label )
    {
        labels.add(label);
    }
    
    /**
     * Returns an empty string for an index at or past the number of labels instead of throwing.
     */
    public String getLabel( int index )
    {
        String result = "";
        if( labels.size() > index ) 
        {
            result = labels.get(index);
        }
        return result;
    }
	
    public synchronized double xAt( int index )
    {
        return xValues.get(index);
    }
    
    public synchronized double yAt( int index  ) 
    {
        return yValues.get(index);
    }
    
    public synchronized int size() 
    {
        return xValues.size();
    }

    /**
     * Starts from zero and replays every stored point through updateExtremes; in the constructor
     * the lists are still empty, so the box stays at zero.
     */
    private void recomputeExtremes() 
    {
        this.minX = 0.0;
        this.maxX = 0.0;
        this.minY = 0.0;
        this.maxY = 0.0;
        
        int size = this.size();
        for( int i = 0; i < size; i++ ) 
        {
            double xValue = this.xAt(i);
            double yValue = this.yAt(i);
            this.updateExtremes(xValue, yValue);
        }
    }

    /**
     * Returns the live list; clearing it empties the series but keeps the previous min and max.
     */
    public List<Double> getXValues()
    {
        return this.xValues;
    }
    
    public List<Double> getYValues()
    {
        return this.yValues;
    }

    public double getMaxY() 
    {
        return this.maxY;
    }
    
    public void setMaxY( double maxY ) 
    {
        this.maxY = maxY;
    }
    
    public double getMinY() 
    {
        return this.minY;
    }
    
    public void setMinY( double minY ) 
    {
        this.minY = minY;
    }
    
    public double getMaxX() 
    {
        return this.maxX;
    }
    
    public void setMaxX( double maxX )
    {
        this.maxX = maxX;
    }
    
    public double getMinX() 
    {
        return this.minX;
    }

    public void setMinX( double minX )
    {
        this.minX = minX;
    }
    
    /**
     * Alias of getMaxY; the three getters below likewise return the same fields as the min/max
     * getters.
     */
    public double getHighestY()
    {
        return this.maxY;
    }
    
    public double getHighestX()
    {
        return this.maxX;
    }
    
    public double getLowestY()
    {
        return this.minY;
    }
    
    public double getLowestX()
    {
        return this.minX;
    }

    public int getTag()
    {
        return tag;
    }
    
    public void setTag( int tag )
    {
        this.tag = tag;
    }
}
