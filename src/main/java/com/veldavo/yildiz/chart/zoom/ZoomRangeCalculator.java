/*
 * Scales the visible x and y ranges of every scale of an XYChartRenderer around their centers.
 * ZoomState supplies the scale count, the per-axis enable flags and the optional limits. Callers
 * set the factor with setZoomFactor and then call recalculate, which writes the new ranges back
 * through setXRange and setYRange.
 */
package com.veldavo.yildiz.chart.zoom;

import com.veldavo.yildiz.chart.ChartRenderer;
import com.veldavo.yildiz.chart.XYChartRenderer;

/**
 * Recalculates each scale's visible range around its current center, scaling the span by
 * zoomFactor. It does nothing unless the renderer is an XYChartRenderer.
 */
public class ZoomRangeCalculator extends ZoomBase 
{
	/**
	 * Selects dividing the span by zoomFactor instead of multiplying it.
	 */
	private boolean inverted;
	private float zoomFactor;
	
	public ZoomRangeCalculator(ChartRenderer chartRenderer, boolean inverted, float zoomFactor)
	{
		super(chartRenderer);
		this.inverted = inverted;
		setZoomFactor(zoomFactor);
	}
	
	public void setZoomFactor(float zoomFactor) {
		this.zoomFactor = zoomFactor;
	}

	public void recalculate()
	{
		if(renderer instanceof XYChartRenderer)
		{
			int scaleCount = zoomState.getScaleCount();

			for (int scale = 0; scale < scaleCount; scale++) 
			{

				double[] range = getRange(scale);

				checkRange(range, scale);

				double[] limits = zoomState.getZoomLimits();

				boolean useLimits = false;

				// Limits count only as a full array of four values, read as min x, max x, min y,
				// max y.
				if (limits.length == 4) 
				{
					useLimits = true;
				}

				// Example: an x range of 10 to 30 has center 20 and span 20; factor 2 gives 0 to
				// 40, or 15 to 25 when inverted.
				double centerX = (range[0] + range[1]) / 2;
				double centerY = (range[2] + range[3]) / 2;
				double spanX = range[1] - range[0];
				double spanY = range[3] - range[2];
				
				// inverted shrinks the visible span, otherwise it grows
				if (inverted) 
				{
					if (zoomState.isZoomXEnabled()) 
					{
						spanX /= zoomFactor;
					}
					if (zoomState.isZoomYEnabled()) 
					{
						spanY /= zoomFactor;
					}
				} 
				
				else 
				{
					if (zoomState.isZoomXEnabled()) 
					{
						spanX *= zoomFactor;
					}
					if (zoomState.isZoomYEnabled()) 
					{
						spanY *= zoomFactor;
					}
				}

				if (zoomState.isZoomXEnabled()) 
				{
					double minX = centerX - spanX / 2;
					double maxX = spanX / 2 + centerX;

					// apply only when the new range stays inside the limits
					if (!useLimits 
							|| (limits[0] <= minX && limits[1] >= maxX)) 
					{
						setXRange(minX, maxX, scale);
					}
				}

				if (zoomState.isZoomYEnabled()) 
				{
					double minY = centerY - spanY / 2;
					double maxY = spanY / 2 + centerY;

					// A range that crosses a limit is dropped for that axis only; the other axis
					// can still change.
					if (!useLimits 
							|| (limits[2] <= minY && limits[3] >= maxY)) 
					{
						setYRange(minY, maxY, scale);
					}
				}

			}
		} 
		
	}
}
