/*
 * Extends Series with a list of tracked values that has its own min and max, and folds every
 * tracked value into the Y range as well.
 */
package com.veldavo.yildiz.chart.data;

import java.util.ArrayList;
import java.util.List;

public class TrackedSeries extends Series
{
    private List<Double> auxValues = new ArrayList<>();
    private double minAux = 0;
    private double maxAux = 0;

    public TrackedSeries( String name )
    {
        super(name);
    }

    public synchronized void addPointWithAux( double x, double y, double auxValue ) 
    {
        super.addPoint(x, y);
        auxValues.add(auxValue);
        // At x 0 the tracked minimum restarts from y, dropping the initial 0.
        if (x == 0.0) minAux = y;
        includeValue(auxValue);
    }
    
    /**
     * Stores the tracked value as both y and aux at x = auxIndex, then appends the label so that
     * label i names point i.
     */
    public synchronized void addLabeledPoint( String label, double auxValue, int auxIndex  ) 
    {
        this.addPointWithAux(auxIndex, auxValue, auxValue);
        this.addLabel(label);
    }
    
    public void includeValue( double y )
    {
        minAux = Math.min(minAux, y);
        maxAux = Math.max(maxAux, y);
        setMaxY(Math.max(getMaxY(), y));
        setMinY(Math.min(getMinY(), y));
    }
}
