/*
 * Turns rows of a float matrix into candles held by this same object and returns it wrapped in a
 * SeriesList. buildSeries picks the row columns and the label format from showDetails and the
 * local graph type, then feeds each row to addCandle. addCandle stores the four prices in parallel
 * lists, adds the close as a labelled point through TrackedSeries and widens the Y range to the
 * candle's low and high. The price getters read those lists by point index, and setShowDetails
 * must be called before buildSeries to have any effect.
 */
package com.veldavo.yildiz.chart.data;

import com.veldavo.yildiz.ChartDataSet;
import com.veldavo.yildiz.activities.AppActivity;
import com.veldavo.yildiz.activities.Details;

import java.util.ArrayList;
import java.util.List;

public class ChartSeries extends TrackedSeries
{
    private boolean showDetails;

    private List<Double> opens = new ArrayList<>();
    private List<Double> highs = new ArrayList<>();
    private List<Double> lows = new ArrayList<>();
    private List<Double> closes = new ArrayList<>();
    
    public ChartSeries(String name) {
        super(name);
    }

    /**
     * Each row needs at least seven columns in the branch taken. A shorter row throws; the error
     * is logged and the returned list is empty, while candles added before the failure stay in
     * this series. Nothing is cleared first, so a second call appends another run of points after
     * the first.
     */
    public SeriesList buildSeries(ChartDataSet dataSet, boolean isHFT, float[][] graphData)
    {
        Details.GraphType graphtype = Details.GraphType.GraphTypeB;
        SeriesList seriesList = new SeriesList();
        for(int i = 0; i < 1; i++)
        {
            try
            {
                // labels are built from two time columns of each row
                if (!showDetails) 
                {
                    if (graphtype == Details.GraphType.GraphTypeB)
                    {
                        for (int j = 0; j < graphData.length; j++) 
                        {
                            // Hour and minute are zero-padded to two digits and joined with ':'
                            // or, for HFT, '/': hour 9 and minute 5 give "09:05".
                            String hour = "" + (int) graphData[j][5];
                            String min = "" + (int) graphData[j][6];
                            if (hour.length() != 2) hour = "0" + hour;
                            if (min.length() != 2) min = "0" + min;
                            hour = hour + (!isHFT ? ":" : "/") + min;
                            // Columns map as open 1, high 2, low 0, close 3, and the row index j
                            // becomes the x value.
                            addCandle(hour, graphData[j][1], graphData[j][2], graphData[j][0], graphData[j][3], j);
                        }
                    }
                    else
                    {
                        for (int j = 0; j < graphData.length; j++) 
                        {
                            String hour = "" + (int) graphData[j][2];
                            String min = "" + (int) graphData[j][3];
                            if (hour.length() != 2) hour = "0" + hour;
                            if (min.length() != 2) min = "0" + min;
                            hour = hour + (!isHFT ? ":" : "/") + min;
                            addCandle(hour, graphData[j][0], graphData[j][0], graphData[j][0], graphData[j][0], j);
                        }
                    }
                }
                else
                {
                    if (graphtype == Details.GraphType.GraphTypeB)
                    {
                        for (int j = 0; j < graphData.length; j++) 
                        {
                            String hour = "" + (int) graphData[j][5];
                            String min = "" + (int) graphData[j][6];
                            if (hour.length() != 2) hour = "0" + hour;
                            if (min.length() != 2) min = "0" + min;
                            hour=hour + (!isHFT ? ":" : "/") + min;
                            // Every price here is column 4, and the label is column 6 printed as a
                            // float, so minute 5 shows as "5.0".
                            addCandle(String.valueOf(graphData[j][6]), graphData[j][4], graphData[j][4], graphData[j][4], graphData[j][4], j);
                        }
                    }
                    else
                    {
                        for (int j = 0; j < graphData.length; j++) 
                        {
                            String hour = "" + (int) graphData[j][2];
                            String min = "" + (int) graphData[j][3];
                            if (hour.length() != 2) hour = "0" + hour;
                            if (min.length() != 2) min = "0" + min;
                            hour=hour + (!isHFT ? ":" : "/") + min;
                            addCandle("" + graphData[j][3], graphData[j][1], graphData[j][1], graphData[j][1], graphData[j][1], j);
                        }
                    }
                }
            // The list holds this object itself, so later changes to this series are seen through
            // the list.
            seriesList.add(this);
            }
            catch (Exception e) 
            { 
                AppActivity.logError(e);
                break; 
            }
        }
        return seriesList;
    }

    // building series
    public synchronized void addCandle( String name, double open, double high, double low, double close, int index ) 
    {
        // Stores the close as both y value and tracked value at x = index and appends the label,
        // so label i stays aligned with candle i.
        super.addLabeledPoint( name, close, index);
        opens.add(open);
        highs.add(high);
        lows.add(low);
        closes.add(close);
        // range extremes
        includeValue(low);
        includeValue(high);
    }
    
    @Override
    protected void updateExtremes( double x, double y ) 
    {
        // A point at x 0 restarts the range from itself, so the 0.0 the range starts with is not
        // counted as data: a first close of 101.5 gives minY 101.5, not 0.
        if( x == 0.0 ) 
        {
            setMinX(x);
            setMinY(y);
        }

        setMinX(Math.min(getMinX(), x));
        setMaxX(Math.max(getMaxX(), x));

        setMaxY(Math.max(getMaxY(), y));
        setMinY(Math.min(getMinY(), y));       
    }

    public Double getOpen( int index )
    {
        // Throws for an index at or past the number of candles; addCandle appends to all four
        // price lists together, so they share one length.
        return opens.get(index);
    }

    public Double getHigh( int index )
    {
        return highs.get(index);
    }

    public Double getLow( int index )
    {
        return lows.get(index);
    }

    public Double getClose( int index )
    {
        return closes.get(index);
    }

    public void setShowDetails( boolean showDetails )
    {
        this.showDetails = showDetails;
    }
}
