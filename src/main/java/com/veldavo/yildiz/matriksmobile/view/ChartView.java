/*
 * Draws a price chart from an array of bars kept in the order they were added. Callers set up the
 * pane with setData, size the array with setBarCount, append samples with addCandle, addPoint or
 * addSample, then call refresh. setPos and the size callback split the view height into a price
 * band (top three quarters) and a volume band, and firstIndex..lastIndex select the visible
 * window. computeRange turns that window into minValue/maxValue, which priceToY and volumeToY map
 * to pixels. onDraw then draws either a wait message or the grid, series, volume bars and labels,
 * with the newest bar at the right edge; zoom and D-pad keys change barSpacing or move the window
 * and recompute the range.
 */
package com.veldavo.yildiz.matriksmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.veldavo.yildiz.theme.ListStyleSettings;

import java.text.DecimalFormat;

/**
 * Chart programi cizim controlu.
 */
public class ChartView extends View {
	/**
	 * Raw pixel sizes passed to Paint.setTextSize for chart labels and for the wait message shown
	 * while no bars are loaded; they are static, so every ChartView shares them.
	 */
	public static int labelTextSize = 10;
	public static int emptyTextSize = 16;
	/**
	 * Grid rengi
	 */
	private int gridColor = ListStyleSettings.getInstance().getGridColor();
	/**
	 * Label rengi
	 */
	private int labelColor = ListStyleSettings.getInstance().getLabelColor();
	/**
	 * Arka yuzey rengi
	 */
	private int backgroundColor = ListStyleSettings.getInstance().getBackgroundColor();
	/**
	 * Kucuk ekranlarda Arka yuzey rengi
	 */
	private int smallScreenColor = ListStyleSettings.getInstance().getSmallScreenColor();
	/**
	 * Hacim barlarinin rengi
	 */
	private int volumeColor = Color.WHITE;

	private Canvas lastCanvas;
	/**
	 * Cizim yapilacak alanin pozisyonu
	 */
	private int topY, bottomY;
	/**
	 * Min, Max deger araligi
	 */
	private float minValue, maxValue;

	/**
	 * A quarter of the price range, set by computeRange while scrollSteps is 0.
	 */
	private float gridStep;
	/**
	 * Dizi indeks degiskenleri
	 */
	private int firstIndex, lastIndex, count;
	/**
	 * Samples oldest first; only indexes below count are filled, and the length set by setBarCount
	 * caps how many samples fit.
	 */
	private Bar[] bars;
	/**
	 * Chart alani toplam Genislik ve Yukseklik olculeri
	 */
	private int viewWidth, viewHeight;
	/**
	 * Chart cizim alani genisligi
	 */
	private int chartWidth;
	/**
	 * Fiyat cizim alani height miktari. Buradan volume alani degere gore
	 * azaltiliyor
	 */
	private int chartHeight;
	/**
	 * Volume alani height miktari
	 */
	private int sectionHeight;
	/**
	 * Chart programinin basligi
	 */
	String title;
	/**
	 * En yuksek hacim degeri
	 */
	int maxVolume;
	/**
	 * Pozisyon tasma degeri
	 */
	int scrollOffset = 0;
	/**
	 * Bar cizilir mi
	 */
	private boolean showBars = true;
	/**
	 * Alt kisimda etiketler icin birakilan bosluk
	 */
	private int bottomPadding;

	/**
	 * Month or date of the last sample that got a label; formatLabel gives a new label only when
	 * this value changes, and setData resets it to -1.
	 */
	int lastLabelValue = -1;
	/**
	 * Chart labelmode
	 */
	int labelMode;

	/**
	 * chart sol pozisyonu
	 */
	private int leftMargin;
	/**
	 * Orientation - sabit (1: normal, diger: 90 derece dondurulmus)
	 */
	int orientationDefault = 1;
	/**
	 * Grafik tipi: 0 ise mum grafigi, diger degerlerde cizgi grafik
	 */
	public int chartType = 0;
	/**
	 * Candle mi cizilecek ?
	 */
	boolean candleMode;
	/**
	 * Barlar arasi piksel mesafesi
	 */
	public int barSpacing = 3;
	/**
	 * Scroll ediliyorsa adim sayisi
	 */
	private int scrollSteps = 0;

	/**
	 * Dil: 0 ise Turkce metin
	 */
	int language = 0;

	/**
	 * Cizgiler cizdirilecek mi true/false
	 */
	public boolean showLines = true;

	/**
	 * Reused by drawSeries for the fill shape of every line segment; it is reset before each use
	 * instead of being allocated per bar.
	 */
	Path path = new Path();

	/**
	 * Base of the volume scale; it is never reassigned, so volumeToY scales volume proportionally
	 * up from bottomY.
	 */
	private float minVolume = 0;
	private float density;

	/**
	 * paint fills volume bars, candle bodies and the wait screen; linePaint draws prices, grid
	 * lines and labels, and its colour, alpha and stroke width change along the way, so each step
	 * sets what it needs.
	 */
	Paint paint = new Paint();
	Paint linePaint;

	public ChartView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextSize(12);

		linePaint = new Paint();

		setBackgroundColor(backgroundColor);
		// density must be read before dpToPx is used: at density 2, leftMargin becomes (int)(110 +
		// 0.5) = 110 px, the strip left of the bars where the price labels go.
		density = getContext().getResources().getDisplayMetrics().density;
		leftMargin = dpToPx(55);
	}

	/**
	 * Same setup as the single-argument constructor, used when the view is inflated from layout
	 * XML.
	 */
	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextSize(12);

		linePaint = new Paint();

		setBackgroundColor(backgroundColor);
		density = getContext().getResources().getDisplayMetrics().density;
		leftMargin = dpToPx(55);
	}

	/**
	 * Records the new size; setPos(null) then rereads it from getHeight/getWidth (swapped when
	 * rotated) and rebuilds the layout and the visible window.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewHeight = h;
		viewWidth = w;

		setPos(null);
	}

	/**
	 * Chart verileri alaniyla baslatir
	 * 
	 * @param title
	 *            Chart pane basligi
	 * @param labelMode
	 *            Chart label modu
	 * @param chartType
	 *            Mumlar mi cizilecek vb.
	 * @param cr
	 *            Chart alani
	 * @param showBars
	 *            Hacimler cizilsin mi
	 */
	public void setData(String title, int labelMode, int chartType, Rect cr,
			boolean showBars) {
		// Clears the loaded bars and the label state, so setBarCount must follow before samples
		// are added; the title is copied, and a null title throws here.
		this.labelMode = labelMode;
		this.title = new String(title);
		this.chartType = chartType;
		count = 0;
		bars = null;
		lastLabelValue = -1;

		this.showBars = showBars; // Hacimle cizilsin mi
		// setPos picks bottomPadding from the showBars value set just above.
		setPos(cr);
	}

	/**
	 * DP to px
	 */
	public int dpToPx(float dp) {
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 55 dp at
		// density 1.5 gives 82.5 + 0.5, so 83 px.
		return (int) (dp * density + 0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		lastCanvas = canvas;

		// In normal orientation the chart is drawn straight onto the canvas; otherwise drawContent
		// records into a fixed 430x320 Picture, which is rotated 90 degrees about (viewHeight/2,
		// viewHeight/2) and played back.
		if (orientationDefault == 1)
			drawContent(canvas);

		else {
			Picture picture = new Picture();
			drawContent(picture.beginRecording(430, 320));
			picture.endRecording();
			canvas.rotate(90, viewHeight / 2, viewHeight / 2);
			canvas.drawPicture(picture);
		}
	}

	/**
	 * Writes the max, mid and min prices at the left edge and draws three faint horizontal lines
	 * right of leftMargin at the top, middle and bottom of the price band. The mid label is the
	 * mean of the bounds, so 10 and 20 give 15.00; the +6 offsets move each label's baseline below
	 * its line.
	 */
	private void drawGrid(Canvas canvas) {

		linePaint.setColor(Color.WHITE);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setAntiAlias(true);
		linePaint.setFakeBoldText(true);
		linePaint.setTextSize(15f);

		// Grouped thousands with two decimals, so 12345.6 prints as 12,345.60; the separators
		// follow the default locale.
		DecimalFormat fmt = new DecimalFormat("#,###,###,##0.00");

		String lastPriceText = fmt.format((maxValue + minValue) / 2f);

		String maxPriceText = fmt.format(maxValue);

		String minPriceText = fmt.format(minValue);

		linePaint.setColor(labelColor);
		canvas.drawText(maxPriceText, 3, topY + 6, linePaint);

		canvas.drawText(lastPriceText, 3, topY + chartHeight / 2 + 6, linePaint);

		canvas.drawText(minPriceText, 3, topY + chartHeight + 6, linePaint);

		linePaint.setColor(gridColor);
		// setAlpha must come after setColor, which would reset the alpha; this keeps gridColor's
		// RGB at 50 of 255 opacity.
		linePaint.setAlpha(50);
		canvas.drawLine(leftMargin, topY, viewWidth, topY, linePaint);
		canvas.drawLine(leftMargin, topY + chartHeight / 2, viewWidth, topY
				+ chartHeight / 2, linePaint);
		canvas.drawLine(leftMargin, topY + chartHeight, viewWidth, topY + chartHeight, linePaint);

	}

	/**
	 * Recomputes the vertical layout. Example: viewHeight 410 and bottomPadding 0 give bottomY 410,
	 * sectionHeight (410 - 10) / 4 = 100 and chartHeight 300; the last quarter is the volume band.
	 */
	public void setPos(Rect cr) {

		// bottomPadding keeps 20 px for labels only when volume bars are hidden, and is left as it
		// was while the view has no height yet.
		if (viewHeight != 0) {
			if (showBars) {
				bottomPadding = 0;
			} else {
				bottomPadding = 20;
			}
		}

		// A given rectangle overrides the view size; otherwise the view's own size is used, with
		// width and height swapped when orientationDefault is not 1 because the drawing is
		// rotated.
		if (cr != null) {
			viewHeight = cr.height();
			viewWidth = cr.width();

		} else {
			if (orientationDefault == 1) {
				viewHeight = getHeight();
				viewWidth = getWidth();
			} else {
				viewHeight = getWidth();
				viewWidth = getHeight();
			}
		}

		// The window always ends at the newest sample; with count 0, lastIndex becomes -1.
		lastIndex = count - 1;

		this.topY = 10;
		this.bottomY = viewHeight - bottomPadding;

		this.sectionHeight = (bottomY - topY) / 4;

		this.chartHeight = sectionHeight * 3;

		this.chartWidth = viewWidth;

		if (bars != null) {
			// Only the bars right of leftMargin are drawn: lastIndex 499, chartWidth 400,
			// leftMargin 55, barSpacing 3 give 499 - 345 / 3 = 384.
			firstIndex = lastIndex - (this.chartWidth - leftMargin)
					/ barSpacing;
			// When fewer bars exist than fit, the window is clamped to start at the oldest sample.
			if (firstIndex < 0) {
				firstIndex = 0;
			}
			computeRange();
		}
	}

	/**
	 * Fiyat min,max miktarlarini bulur
	 */
	private void computeRange() {
		// Scans bars firstIndex..lastIndex for the price and volume extremes; if bars is null or
		// firstIndex lies outside it, the catch zeroes the range and returns.
		Bar b;
		try {
			b = bars[firstIndex];
		} catch (Exception exc) {
			minValue = 0;
			maxValue = 0;
			maxVolume = 0;
			return;
		}

		// Candle charts span lows and highs; other types use closes only. An empty slot (no sample
		// added yet) takes the closes branch, which reads it as 0.
		if (chartType == 0 && b != null) {
			minValue = b.low;
			maxValue = b.high;
			maxVolume = (int) b.volume;

			for (int i = firstIndex + 1; i <= lastIndex; ++i) {
				b = bars[i];

				if (b.high > maxValue) {
					maxValue = b.high;
				}
				if (b.low < minValue) {
					minValue = b.low;
				}
				if (b.volume > maxVolume) {
					maxVolume = (int) b.volume;
				}
			}
		}

		else {
			// Closes only; min and max start equal, so each later close can move just one of them:
			// closes 5, 7, 3 give min 3 and max 7.
			float price = 0;
			try {
				price = b.close;
			} catch (Exception e) {
			}
			float amount = 0;

			minValue = price;
			maxValue = price;
			try {
				amount = b.volume;
			} catch (Exception e) {
			}

			maxVolume = (int) amount;

			for (int i = firstIndex + 1; i <= lastIndex; ++i) {
				b = bars[i];
				price = b.close;
				amount = b.volume;

				if (price > maxValue) {
					maxValue = price;
				}

				else if (price < minValue) {
					minValue = price;
				}

				if (amount > maxVolume) {
					maxVolume = (int) amount;
				}
			}
		}

		// A flat window would give priceToY a zero span, so it is widened by half the price each
		// way: 10 becomes 5..15.
		if (maxValue == minValue) {
			float half = maxValue / 2f;
			maxValue = maxValue + half;
			minValue = minValue - half;
		}

		// Grid icin deger hesapla
		if (scrollSteps == 0) {
			// A quarter of the span: 5..15 gives a gridStep of 2.5.
			gridStep = (maxValue - minValue) / 4f;
		} else {
			maxValue = maxValue + (scrollSteps * gridStep);
			minValue = minValue + (scrollSteps * gridStep);
		}

	}

	/**
	 * Chart cizdirir
	 * 
	 * @param canvas
	 */
	public void drawContent(Canvas canvas) {
		// With no bars a full-size white rectangle and a black two-line wait message replace the
		// chart; language 0 selects the Turkish text.
		if (count > 0) {
			paint.setFakeBoldText(true);
			paint.setTextSize(labelTextSize);
			drawBackground(canvas);
			drawGrid(canvas);
		} else {
			paint.setTextSize(emptyTextSize);
			paint.setColor(Color.WHITE);
			canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
			paint.setColor(Color.BLACK);

			if (language == 0) {
				canvas.drawText("L\u00dcTFEN", 25, 40, paint);
				// The second line sits one text height plus 2 px below the first, so size 16 puts
				// it at y 58.
				canvas.drawText("BEKLEY\u0130N\u0130Z...", 25, (int) (40 + (paint
						.getTextSize() + 2)), paint);
			} else {
				canvas.drawText("PLEASE", 25, 40, paint);
				canvas.drawText("WAIT...", 25, (int) (40 + (paint.getTextSize() + 2)),
						paint);
			}

		}

	}

	/**
	 * The candle type draws the series directly; other types first paint a vertical gradient
	 * behind the bars and then draw the series as a line. drawSeries reads candleMode, so it is
	 * set before each call.
	 */
	private void drawBackground(Canvas canvas) {

		if (chartType == 0) {
			candleMode = true;
			drawSeries(canvas);
		}

		else {

			GradientDrawable gradient;
			if (viewWidth < 200) {
				int[] colorGroup = new int[2];
				colorGroup[1] = Color.parseColor("#ffffff");
				colorGroup[0] = Color.parseColor("#4AC4BD");

				gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
						colorGroup);
			} else {
				int[] colorGroup = new int[2];
				colorGroup[1] = Color.parseColor("#ffffff");
				colorGroup[0] = Color.parseColor("#4AC4BD");

				gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
						colorGroup);
			}

			// When every bar fits right of leftMargin, the gradient starts at the oldest bar:
			// width 400, 50 bars and spacing 3 give 400 - 150 = 250 > 55, so it spans x 253..400.
			// Otherwise it starts just right of the margin.
			if ((viewWidth - (count * barSpacing)) > leftMargin) {
				gradient.setBounds(viewWidth - ((count - 1) * barSpacing), 0,
						viewWidth, viewHeight - bottomPadding);
			} else {
				gradient.setBounds(leftMargin + 3, 0, viewWidth, viewHeight
						- bottomPadding);

			}

			// 200 of 255 opacity, so the grid and background show through slightly.
			gradient.setAlpha(200);
			gradient.draw(canvas);
			candleMode = false;
			drawSeries(canvas);
		}

	}

	/**
	 * Seriyi cizdirir
	 */
	private void drawSeries(Canvas canvas) {
		// Walks from the newest bar leftward, one barSpacing per bar. For each bar it draws a
		// volume bar, then either a candle or a line segment back to the newer bar drawn just
		// before, plus any label that fits; x2/y2 hold that newer point.
		final Path path = this.path;

		Bar bar;
		float close;
		int x1, y1, x2, y2;

		// The newest bar sits at the right edge; its label is drawn at the baseline with a 2 px
		// tick under bottomY.
		x2 = chartWidth;
		y2 = priceToY(bars[lastIndex].close);

		bar = bars[lastIndex];
		if (bar.label != null) {
			linePaint.setColor(labelColor);

			canvas.drawText(bar.label, x2 - 5, viewHeight - bottomPadding, linePaint);
			canvas.drawLine(x2, bottomY, x2, bottomY + 2, linePaint);
		}

		// Volume bars are 2 px wide and shifted 20 px up; volumeToY gives bottomY for zero volume
		// and bottomY - sectionHeight for maxVolume.
		y1 = volumeToY(bar.volume);
		if (showBars) {
			paint.setColor(volumeColor);
			canvas.drawRect(x2, y1 - 20, x2 + 2, bottomY - 20, paint);
		}

		// x of the last label drawn; a label whose measured width would reach it is skipped, which
		// keeps labels from running into the one to their right.
		int last = viewWidth;
		for (int i = lastIndex - 1, x = x2 - barSpacing; i >= firstIndex; --i, x -= barSpacing) {
			bar = bars[i];

			// Close of the next older bar, which the candle colour is compared against; index 0
			// has no older bar, so it is compared against 0.
			try {
				close = bars[i - 1].close;

			} catch (ArrayIndexOutOfBoundsException e) {
				close = 0;
			}

			y1 = volumeToY(bar.volume);
			if (showBars) {
				paint.setColor(volumeColor);
				canvas.drawRect(x, y1 - 20, x + 2, bottomY - 20, paint);
			}

			// y position of this bar's close price
			int priceY = 0;
			if (candleMode) {

				try {
					// Each candle is a 2 px vertical bar from high to low with a 1 px close tick
					// to its left; priceToY puts higher prices at smaller y.
					int lowY = priceToY(bar.low);
					int highY = priceToY(bar.high);

					priceY = priceToY(bar.close);

					// Green when this close is above the older close, red when below, transparent
					// when equal.
					if (bar.close > close) {
						paint.setColor(Color.rgb(0, 200, 0));
					} else if (bar.close < close) {
						paint.setColor(Color.rgb(200, 0, 0));
					} else {
						paint.setColor(Color.TRANSPARENT);
					}

					canvas.drawRect(x, highY, x + 2, lowY, paint);

					linePaint.setColor(paint.getColor());
					canvas.drawLine(x, priceY, x - 1, priceY, linePaint);

					if (bar.open > 0) {
						y1 = priceToY(bar.open);
					}

				} catch (Exception exc) {
					linePaint.setColor(Color.TRANSPARENT);

				}
			} else {
				// Line mode: the path x,0 -> close -> newer point -> x2,0 covers the area above
				// the segment with the background colour (the small-screen colour below 200 px
				// width), so the gradient drawn earlier shows only beneath the line.
				try {
					priceY = priceToY(bar.close);
					linePaint.setColor(Color.WHITE);
					Paint p = new Paint();

					path.reset();
					path.moveTo(x, 0);
					path.lineTo(x, priceY);
					path.lineTo(x2, y2);
					path.lineTo(x2, 0);

					if (viewWidth < 200)
						p.setColor(smallScreenColor);
					else
						p.setColor(backgroundColor);

					canvas.drawPath(path, p);
					if (showLines) {
						linePaint.setColor(Color.WHITE);
						linePaint.setStrokeWidth(4f);
						canvas.drawLine(x, priceY, x2, y2, linePaint);
						// Stroke width 0 returns linePaint to hairline width, so later grid and
						// label lines are not 4 px wide.
						linePaint.setStrokeWidth(0);
					}

				} catch (Exception exc) {
					linePaint.setColor(Color.TRANSPARENT);
					paint.setColor(Color.TRANSPARENT);

				}
			}

			bar = bars[i];
			if (bar.label != null) {
				// check if we have empty space to draw it
				Rect rect = new Rect();
				linePaint.getTextBounds(bar.label, 0, bar.label.length(), rect);

				if (rect.width() + x < last) {

					linePaint.setColor(labelColor);

					linePaint.setStyle(Paint.Style.FILL);
					linePaint.setAntiAlias(true);
					linePaint.setFakeBoldText(true);
					linePaint.setTextSize(15f);
					// The label baseline is 4 px above the view bottom, and a faint vertical line
					// marks the labelled bar.
					canvas.drawText(bar.label, x - 5, viewHeight - 4, linePaint);

					linePaint.setColor(gridColor);
					linePaint.setAlpha(50);
					canvas.drawLine(x, viewHeight - bottomPadding, x, 0, linePaint);

					last = x;
				}
			}

			close = bar.close;
			// The current point becomes the newer end of the next, older segment.
			x2 = x;
			y2 = priceY;
			x1 = x - barSpacing;

			// stop once the next bar would fall into the left margin; fill the margin area
			if (x1 < leftMargin) {
				if (viewWidth < 200) {
					linePaint.setColor(Color.rgb(57, 56, 57));

				} else
					linePaint.setColor(Color.rgb(94, 94, 94));

				canvas.drawRect(leftMargin, 0, x, viewHeight - bottomPadding,
						linePaint);

				break;
			}

		}

	}

	/**
	 * Linear map with larger prices higher up: minValue goes to topY + chartHeight and maxValue to
	 * topY. With range 5..15, chartHeight 300 and topY 10, price 10 gives localY 150 and y 160.
	 */
	private int priceToY(float value) {
		float localY = (chartHeight * (value - minValue)) / (maxValue - minValue);
		return topY + chartHeight - ((int) localY);
	}

	/**
	 * With minVolume 0, maxVolume 1000 and sectionHeight 100, volume 250 maps to bottomY - 25; the
	 * int cast truncates toward zero.
	 */
	private int volumeToY(float volume) {

		return bottomY
				- (int) (sectionHeight * (volume - minVolume) / (maxVolume - minVolume));
	}

	/**
	 * Stores at index count and then advances count; if bars is null or full, the exception is
	 * printed, the sample is dropped and count is unchanged, though formatLabel has already
	 * updated lastLabelValue.
	 */
	public void addCandle(float open, float high, float low, float close,
			float volume, int month, int date) {
		try {
			String label = formatLabel(month, date);
			bars[count] = new Bar(open, high, low, close, volume, label);
			count++;
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Same as addCandle but for line data; open, high and low stay 0.
	 */
	public void addPoint(float value, float volume, int month, int date) {
		try {
			String label = formatLabel(month, date);
			bars[count] = new Bar(value, volume, label);
			count++;

		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Stores a close and a label only; volume also stays 0.
	 */
	public void addSample(float value, int month, int date) {
		try {
			String label = formatLabel(month, date);
			bars[count] = new Bar(value, label);

			count++;
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Returns null (no label) while the watched value repeats. labelMode 2 watches date and gives
	 * day/month, so 5 and 3 give 05/03; other modes watch month, giving day/month above 2 and
	 * otherwise treating month as hour and date as minute, so 9 and 7 give 09:07.
	 */
	private String formatLabel(int month, int date) {

		String label = null;

		if (labelMode == 2) {
			if (lastLabelValue != date) {
				String day = (date < 10) ? "0" + date : "" + date;
				label = month < 10 ? day + "/0" + month : day + "/"
						+ month;
				lastLabelValue = date;
			}

		} else {

			if ((lastLabelValue != month)) {

				if (labelMode > 1) {
					// gun/ay bilgisi
					label = (date < 10) ? "0" + date : "" + date;

					label = month < 10 ? label + "/0" + month : label + "/"
							+ month;

				} else {
					// saat:dakika bilgisi
					String hour = month < 10 ? "0" + month : "" + month;
					label = (date < 10) ? hour + ":0" + date : hour + ":"
							+ date;
				}

				lastLabelValue = month;
			}
		}
		return label;
	}

	/**
	 * Allocates room for count samples and restarts filling at index 0, with no bar in view; call
	 * it after setData, which clears the array.
	 */
	public void setBarCount(int count) {
		bars = new Bar[count];
		this.count = 0;
		// A lastIndex of -1 keeps the window empty until setPos or refresh recompute it from
		// count.
		lastIndex = -1;
	}

	/**
	 * Fields a constructor is not given stay 0, and the label is copied only when it is non-null.
	 */
	private class Bar {
		private String label = null;
		private float open, high, low, close, volume;

		Bar(float open, float high, float low, float close, float volume,
				String label) {
			this.open = open;
			this.high = high;
			this.low = low;
			this.close = close;
			this.volume = volume;

			if (label != null) {
				this.label = new String(label);
			}
		}

		Bar(float close, float volume, String label) {

			this.close = close;
			this.volume = volume;

			if (label != null) {
				this.label = new String(label);
			}
		}

		Bar(float close, String label) {
			this.close = close;
			if (label != null) {
				this.label = new String(label);
			}
		}
	}

	/**
	 * Moves the window to end at the newest sample, recomputes the range and schedules a redraw,
	 * swallowing any exception. Here the width is chartWidth / barSpacing, so 400 px at spacing 3
	 * reaches 133 bars back from lastIndex.
	 */
	public void refresh() {
		try {
			lastIndex = count - 1;
			firstIndex = lastIndex - this.chartWidth / barSpacing;
			if (firstIndex < 0) {
				firstIndex = 0;
			}
			computeRange();
			invalidate();
		} catch (Exception ex) {
		}
	}

	private void scrollUp() {
	}

	private void scrollDown() {
	}

	/**
	 * Moves the window toward older samples by half its width (at least 1) and does nothing once
	 * lastIndex is 0. With first 200, last 300, chartWidth 400 and spacing 4: incr 50, last 250,
	 * first 150.
	 */
	private void scrollBack() {
		int incr = (lastIndex - firstIndex) / 2;
		if (incr == 0) {
			incr++;
		}

		if (lastIndex > 0) {
			lastIndex -= incr;
			if (lastIndex < 0) {
				lastIndex = 0;
				firstIndex = 0;
			} else {
				firstIndex = lastIndex - this.chartWidth / barSpacing;
				if (firstIndex < 0) {
					firstIndex = 0;
				}
			}
			computeRange();
		}
	}

	/**
	 * Mirror of scrollBack toward newer samples, with lastIndex clamped to count - 1; neither
	 * scroll method redraws, so handleKey calls invalidate after them.
	 */
	private void scrollForward() {
		int incr = (lastIndex - firstIndex) / 2;
		if (incr == 0) {
			incr++;
		}

		if (lastIndex < count) {
			lastIndex += incr;
			if (lastIndex >= count) {
				lastIndex = count - 1;
			}

			firstIndex = lastIndex - this.chartWidth / barSpacing;
			if (firstIndex < 0) {
				firstIndex = 0;
			}
			computeRange();
		}
	}

	/**
	 * Wider spacing shows fewer bars and stops increasing once it reaches 8; lastIndex stays and
	 * firstIndex is recomputed, so at chartWidth 400, going from 4 to 5 shrinks the window from
	 * 100 to 80 bars.
	 */
	public void zoomIn() {
		if (barSpacing != 8) {
			barSpacing++;
			firstIndex = lastIndex - this.chartWidth / barSpacing;
			if (firstIndex < 0) {
				firstIndex = 0;
			}
			computeRange();
			invalidate();
		}
	}

	/**
	 * Narrower spacing, down to 1 px, shows more bars: 400 px at spacing 1 spans 400 bars.
	 */
	public void zoomOut() {
		if (barSpacing != 1) {
			barSpacing--;
			firstIndex = lastIndex - this.chartWidth / barSpacing;
			if (firstIndex < 0) {
				firstIndex = 0;
			}
			computeRange();
			invalidate();
		}
	}

	/**
	 * Maps D-pad keys to window moves and swaps the axes when rotated: normally left/right scroll
	 * back/forward and up/down call scrollUp/scrollDown, while rotated, up/down scroll
	 * forward/back. Returns false for any other key.
	 */
	private boolean handleKey(int keyCode) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			if (orientationDefault == 1) {
				scrollUp();
			} else {
				scrollForward();
			}
			invalidate();
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (orientationDefault == 1) {
				scrollDown();
			} else {
				scrollBack();
			}
			invalidate();
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (orientationDefault == 1) {
				scrollBack();
			} else {
				scrollUp();
			}
			invalidate();
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (orientationDefault == 1) {
				scrollForward();
			} else {
				scrollDown();
			}
			invalidate();
			break;

		default:
			handled = false;
		}
		return handled;
	}

	/**
	 * Keypress methodu
	 * 
	 * @param key
	 *            tus kodu
	 * @param e
	 *            tus olayi
	 */
	public void keyPressed(int key, KeyEvent e) {

		// Not a View key callback, so callers must forward key codes here; up/down zoom directly
		// and only left/right go through handleKey.
		switch (key) {

		// Zooming
		case KeyEvent.KEYCODE_DPAD_UP:
			zoomIn();
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			zoomOut();
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			this.handleKey(KeyEvent.KEYCODE_DPAD_LEFT);
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			this.handleKey(KeyEvent.KEYCODE_DPAD_RIGHT);
			break;
		}
	}

	public void setBarSpacing(int spacing, MTXTable table) {
		// The window and range are not recomputed here; they change on the next setPos, refresh or
		// zoom.
		barSpacing = spacing;
	}

}
