package com.veldavo.yildiz.indicators;

import android.graphics.Color;

import com.veldavo.yildiz.chart.style.LineStyle;
import com.veldavo.yildiz.chart.style.Style;
import com.veldavo.yildiz.chart.data.Series;

public class RsiIndicator extends BaseIndicator
{
    private int period = 5;
    private Style style = new LineStyle( 2.0F, Color.rgb(255, 0, 0));
    private final Series rsiSeries;
    
    public RsiIndicator( int period ) 
    {
        this.period = period;
        this.rsiSeries = new Series("rsi");
    }
    
    /*
     * RSI computed from running sums of gains and losses over the period:
     * RSI = 100 - (100/(1 + sumGain/sumLoss))
     */
    public void computeWilder() {
        // A series shorter than period leaves the previous output untouched.
        if (this.period <= this.getSeries().size()) {
            this.rsiSeries.getXValues().clear();
            this.rsiSeries.getYValues().clear();

            double[] gain = new double[this.getSeries().size()];
            double[] loss = new double[this.getSeries().size()];

            // Index 0 has no predecessor, so it contributes neither gain nor loss.
            gain[0] = loss[0] = 0.0;
            double curr;
            for (int i=1; i < this.getSeries().size(); i++) {
                double prev = this.valueAt(i-1);
                curr = this.valueAt(i);
                if (curr > prev) {
                    gain[i] = curr-prev;
                    loss[i] = 0.0;
                } else if (curr < prev) {
                    loss[i] = prev-curr;
                    gain[i] = 0.0;
                } else {
                    gain[i]=loss[i]=0.0;
                }
            }
            double sgain = 0.0;
            double sloss = 0.0;

            // gain[], loss[] arrays are computed from all values at the beginning.
            for (int i=0; i < this.period-1; i++) {
                sgain += gain[i];
                sloss += loss[i];
            }
            double previous_gain_value = 0.0;
            double previous_loss_value = 0.0;
            // RSI lies within 0 to 100, so these starts are overwritten by the first emitted
            // value.
            double highest = 0.0;
            double lowest = Double.MAX_VALUE;
            for (int i = this.period-1; i < this.getSeries().size(); i++) {
                sgain += gain[i]-previous_gain_value;
                sloss += loss[i]-previous_loss_value;
                double rsi_v = 100.0;
                // With no losses the ratio is undefined and RSI stays at 100. Example: sgain 3 and
                // sloss 1 give 100 - 100/4 = 75.
                if (sloss != 0.0)
                    rsi_v -= (100/(1+(sgain/sloss)));
                this.rsiSeries.addPoint(i,rsi_v);
                if (rsi_v > highest) highest = rsi_v;
                if (rsi_v < lowest) lowest = rsi_v;
                // the oldest entry of this window leaves the sums at the next step
                previous_gain_value=gain[i-this.period+1];
                previous_loss_value=loss[i-this.period+1];
            }
            this.rsiSeries.setMaxY(highest);
            this.rsiSeries.setMinY(lowest);
        }
    }
    
    @Override
    public void compute() {
        // for all values {
        //  initial value is AvgGain/Loss (first is SimpleMovingAverage over Gain(i), period = RsiStep)
        //  then exponentially smoothed with factor 2/(period+1)
        // }
        this.rsiSeries.getXValues().clear();
        this.rsiSeries.getYValues().clear();
        // The smoothing factor 2/(period+1): period 9 gives 0.2.
        double smoothing = ExponentialMovingAverage.smoothingFactor(this.period);
        double sgain = 0.0;
        double sloss = 0.0;
        double avggain = Double.NaN;

        double avgloss = Double.NaN;
        double highest = 0.0;
        double lowest = Double.MAX_VALUE;
        for (int i = 1; i < this.getSeries().size(); i++) { // starts at 1, gain/loss needs the previous value
            double[] values = gainLoss(i);
            // Indices 1 to period-1 only accumulate, so the first RSI point is at x = period.
            if (i >= this.period) {
                // once we reach 'period' step, we start emission; previous values are built-up
                if (Double.isNaN(avggain) && Double.isNaN(avgloss)) {
                    // start similar to SMA; initial EMA is computed as SMA over moves 1 to period
                    avggain = (sgain+values[0])/this.period;
                    avgloss = (sloss+values[1])/this.period;
                } else {
                    avggain = (values[0]*smoothing)+(avggain*(1.0-smoothing));
                    avgloss =  (values[1]*smoothing)+(avgloss*(1.0-smoothing));
                }

                double rsi_v = 100.0;
                // A zero average loss keeps RSI at 100 instead of dividing by zero.
                if (avgloss != 0.0)
                    rsi_v -= (100/(1+(avggain/avgloss)));

                if (rsi_v > highest) highest = rsi_v;
                if (rsi_v < lowest) lowest = rsi_v;
                this.rsiSeries.addPoint(i,rsi_v);
            } else {
                // build-up: just keep both sums
                sgain += values[0];
                sloss += values[1];
            }
        }
        this.rsiSeries.setMaxY(highest);
        this.rsiSeries.setMinY(lowest);
    }
    
    /**
     * Splits the move from i-1 to i into a non-negative gain and loss, with at most one of them
     * nonzero. Requires i >= 1. Example: 10 then 8 gives {0, 2}.
     */
    private double[] gainLoss( int i ) 
    {
        double gain, loss;
        double curr = this.valueAt(i);
        double prev = this.valueAt(i-1);
        if (curr > prev) {
            gain = curr - prev;
            loss = 0;
        } else if (curr < prev) {
            gain = 0;
            loss = prev - curr;
        } else {
            gain = loss = 0;
        }
        return new double[] {gain,loss};
    }
    
    public Style getStyle()
    {
        return this.style;
    }

    public void setStyle( Style style )
    {
        this.style = style;
    }
    
    public Series getRsiSeries()
    {
        return this.rsiSeries;
    }
    
    @Override
    public void setSeries(Series series)
    {
        this.series = series;
    }
}
