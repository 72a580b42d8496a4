/*
 * Shows one symbol's detail screen in one of two layouts, chosen by the orientation value read in
 * initViews. In portrait (orientation 0), showColumns queues row updates that processRowsTask
 * applies to a three-column list, and non-snapshot value changes are highlighted and later cleared
 * by clearHighlightTask. The small portrait chart is fed four-column grids from showFloats through
 * drawChartTask. In the other layout, requestChartData asks the DataService for barCount bars at
 * the chosen period. showIndex then announces the row count, showFloats buffers the chunks until
 * that count is reached, and drawCharts builds the main and lower charts from the assembled
 * matrix. The service reaches the activity through attachListener in onResume and is detached in
 * onPause.
 */
package com.veldavo.yildiz.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldavo.yildiz.DataService;
import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.DeviceUtils;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.chart.BarRenderer;
import com.veldavo.yildiz.chart.CandleRenderer;
import com.veldavo.yildiz.chart.XYChartRenderer;
import com.veldavo.yildiz.chart.LineRenderer;
import com.veldavo.yildiz.chart.OhlcRenderer;
import com.veldavo.yildiz.chart.data.ChartSeries;
import com.veldavo.yildiz.chart.data.SeriesList;
import com.veldavo.yildiz.indicators.BaseIndicator;
import com.veldavo.yildiz.indicators.MacdIndicator;
import com.veldavo.yildiz.indicators.RsiIndicator;
import com.veldavo.yildiz.chart.style.ChartStyle;
import com.veldavo.yildiz.chart.style.LineStyle;
import com.veldavo.yildiz.chart.view.ZoomableChartView;
import com.veldavo.yildiz.config.SessionInfo;
import com.veldavo.yildiz.matriksmobile.view.ChartView;
import com.veldavo.yildiz.theme.ListStyleSettings;

import java.util.HashMap;
import java.util.Vector;

/**
 * Sembolun detay sayfasinin hem portrait, hem landscape modu gosteriliyor
 */

public class Details extends AppActivity implements OnClickListener {
	public enum GraphType {GraphTypeC, GraphTypeB, GraphTypeL};
	/**
	 * Static, so every Details instance shares it; it is read when building requests and titles
	 * and must be set before onResume runs.
	 */
	public static String symbol;
	/**
	 * Evaluated once when the class loads, so a later change to ListStyleSettings' background does
	 * not reach this constant.
	 */
	public static final int themeColor = ListStyleSettings.getInstance().getBackgroundColor();
	public ListView listView;
	public ChartView chartView;
	public  int columnCount;
	public int columnWidth;
	/**
	 * List position given to the next row id seen for the first time; resetState sets it back to
	 * 0.
	 */
	public int nextRowIndex = 2;
	public  int lastPriceRowId = -1, highlightIdB = -1, highlightIdC = -1, highlightIdD = -1;
	/**
	 * Both are set from the count passed to showIndex; remainingBars counts down as chunks arrive
	 * in showFloats, while barCountRequest keeps the total used to size the assembled matrix.
	 */
	public  int remainingBars;
	private TextView pageTitle;
	private TextView header0Label;
	private TextView header1Label;
	private TextView header2Label;
	private TextView stockCodeLabel;
	public TextView barCountLabel;
	public int barCountRequest;
	public TextView periodLabel;
	/**
	 * Gates list updates: showColumns drops rows until a header row has been seen, and onResume
	 * and onPause clear it.
	 */
	private boolean headerReady;
	private ProgressBar progressBar; 
	/**
	 * Background colour for the value cell of each list position; getView reads it, and the
	 * highlight logic swaps entries between highlightColor and themeColor.
	 */
	public HashMap<Integer, Integer> colorByIndex = new HashMap<Integer, Integer>();
	/**
	 * Maps a row id (rowKeys[0]) to its fixed position in rowAdapter, so later updates for that id
	 * land on the same row.
	 */
	public HashMap<Integer, Integer> rowIndexById = new HashMap<Integer, Integer>();
	/**
	 * Entries are {position, expiry in elapsedRealtime ms, kind}, consumed oldest first by
	 * clearHighlightTask.
	 */
	protected Vector<long[]> highlightQueue = new Vector<long[]>(1, 1); 
	public RowAdapter rowAdapter;
	private LinearLayout chartLayout;
	private LinearLayout volumeLayout;
	private DataService dataService2;
	private Button chartTypeBtn;
	private Button barBtn,lineBtn,candleBtn,ohlcBtn,btn1Min,btn5Min,btn60Min,btnDaily,arrowUpBtn,arrowDownBtn,okBtn;
	public int highlightColor=Color.parseColor("#fbfa62");
	
	Drawable markerIcon;
	public int pendingFrames;
	/**
	 * 0 to 3 selects the 1, 5, 60-minute or daily segment button and the period code that
	 * requestChartData sends.
	 */
	public int periodIndex=3;
	/**
	 * Bars requested by requestChartData; the arrow buttons change it and initViews resets it to
	 * 100.
	 */
	public int barCount=100;
	/**
	 * Static and replaced in onCreate; drawCharts reads it to decide what the lower chart shows.
	 */
	public static BaseIndicator lowerChartIndicator;
	private static Button resetButton; 
	public static boolean compactMode = false;
	private ZoomableChartView chartHost;
	com.veldavo.yildiz.ChartDataSet dataSet;
	/**
	 * Updates waiting for processRowsTask; each showColumns call adds one entry and posts one run,
	 * and each run consumes one entry.
	 */
	protected Vector<RowData> pendingRows = new Vector<RowData>(1, 1); 
	/**
	 * Set by showIndex and cleared by requestChartData and onPause; showFloats ignores data while
	 * it is false, so chunks from a superseded request are dropped.
	 */
	boolean loading = false;
	boolean requested = false;
	/**
	 * Grids waiting for drawChartTask, which takes one per run.
	 */
	Vector<float[][]> pendingChartFrames = new Vector<float[][]>(1, 1); 
	
	/**
	 * 0 line, 1 OHLC, 2 stacked bar, 3 candle; drawCharts picks the renderer from it.
	 */
	private int chartStyleIndex=0;
	/**
	 * Drops queued chart and list work and returns the list to an empty state; onResume calls it
	 * right after initViews.
	 */
	public void resetState(){
		pendingChartFrames.removeAllElements();
		// The list, highlight and row-index state exists only in portrait, where orientation is 0.
		if (orientation == 0) {
			pendingRows.removeAllElements();
			highlightQueue.removeAllElements();
			listView.removeCallbacks(processRowsTask);
			listView.removeCallbacks(clearHighlightTask);
			rowAdapter.clear();
			colorByIndex.clear();
			colorByIndex.put(0, themeColor);
			colorByIndex.put(1, themeColor);
			rowIndexById = new HashMap<Integer, Integer>();
			lastPriceRowId = -1;
			highlightIdB = -1;
			highlightIdC = -1;
			highlightIdD = -1;
			// Numbering restarts at 0, so after a reset the first new row id goes to the top of
			// the list.
			nextRowIndex = 0;
			rowCounter = 0;
		}
	}
		
	
	/**
	 * Logs the screen, builds the views, and installs an RSI indicator whose series tag is 3,
	 * which drawCharts treats as showing the volume series in the lower chart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DefaultApplication.logScreenEvent(Details.this, "Sembol Detay", symbol);
		initViews();
		
		lowerChartIndicator = new RsiIndicator(3);
		((RsiIndicator) lowerChartIndicator).getRsiSeries().setTag(3);
		((RsiIndicator) lowerChartIndicator).setStyle(new LineStyle(2.0f, Color.parseColor("#fbfa62")));
	}
	
	/**
	 * Static access to resetButton, which is assigned only by the landscape branch of initViews,
	 * so it depends on that branch having run.
	 */
	public static void showResetButton(){
		resetButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Inflates the layout for the current orientation and binds its widgets; onResume calls it
	 * again, so views are re-created on each resume that is not in offline mode.
	 */
	private void initViews(){
		orientation = DeviceUtils.getOrientation(this);
		resources = getResources();
		if (orientation == 0) {
			setContentView(R.layout.detay2);
			
			colorByIndex.put(0, themeColor);
			colorByIndex.put(1, themeColor);
			rowIndexById = new HashMap<Integer, Integer>();

			chartView = findViewById(R.id.detaychart);
			listView = findViewById(R.id.detayList);
			rowAdapter = new RowAdapter(this, R.layout.detaylistrow, android.R.id.text1);
			listView.setAdapter(rowAdapter);
			pageTitle = findViewById(R.id.pageTitle);
			LinearLayout onback=findViewById(R.id.ll_onback);
			onback.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Splits the display width, less the list padding and 50dp, into four columns; e.g.
			// width 1080px, zero padding, density 3 gives 50dp = 150px and (1080 - 150) / 4 = 232.
			columnWidth = (display.getWidth() - (listView.getListPaddingLeft() + listView.getListPaddingRight() + dpToPx(50))) / 4;
			
			header0Label = findViewById(R.id.listHeaderTV0);
			header1Label = findViewById(R.id.listHeaderTV1);
			header2Label = findViewById(R.id.listHeaderTV2);
			findViewById(R.id.rootlayout).setBackgroundColor(ListStyleSettings.getInstance().getBackgroundColor());
		} else {
			setContentView(R.layout.detaychart);
			chartView = findViewById(R.id.detaychart);
			chartLayout = findViewById(R.id.detailChart);
			volumeLayout = findViewById(R.id.detailChartVolume);
			progressBar = findViewById(R.id.progressbar_default);
			
			progressBar.setVisibility(View.VISIBLE);
			chartLayout.setVisibility(View.GONE);
			volumeLayout.setVisibility(View.GONE);
			
			stockCodeLabel = findViewById(R.id.stockCodeTv);

			barBtn = findViewById(R.id.btn_DetayChartBar);
			lineBtn = findViewById(R.id.btn_DetayChartLine);
			ohlcBtn = findViewById(R.id.btn_DetayChartOHLC);
			candleBtn = findViewById(R.id.btn_DetayChartCandle);
			
			chartTypeBtn=findViewById(R.id.chartLineBtn);
			okBtn=findViewById(R.id.chartOkBtn);
			barCountLabel = findViewById(R.id.chartBarCountTv);
			periodLabel = findViewById(R.id.chartPeriodTv);
			
			btn1Min = findViewById(R.id.detayChartBtn1dk);
			btn5Min = findViewById(R.id.detayChartBtn5dk);
			btn60Min = findViewById(R.id.detayChartBtn60dk);
			btnDaily = findViewById(R.id.detayChartBtnGundk);
			arrowDownBtn = findViewById(R.id.detayChartBtnArrow);
			arrowUpBtn = findViewById(R.id.detayChartBtnUp);
			resetButton = findViewById(R.id.detayChartBtnReset);


			btn1Min.setOnClickListener(periodClickListener);
			btn5Min.setOnClickListener(periodClickListener);
			btn60Min.setOnClickListener(periodClickListener); 
			btnDaily.setOnClickListener(periodClickListener);
			arrowDownBtn.setOnClickListener(periodClickListener);
			arrowUpBtn.setOnClickListener(periodClickListener);
			resetButton.setOnClickListener(periodClickListener);
			resetButton.setVisibility(View.INVISIBLE);
			
			// Daily is the preselected segment, matching periodIndex 3 below.
			btnDaily.setBackgroundResource(R.drawable.seg_small_right_selected);
			btnDaily.setTextColor(getResources().getColor(R.color.market_data_header_back));
			
			periodIndex=3;
			barCount=100;

			periodLabel.setText(intervalNames[periodIndex][languageIndex]);
			barCountLabel.setText(" "+barCount+" Bar");
			
			barBtn.setOnClickListener(this);
			lineBtn.setOnClickListener(this);
			ohlcBtn.setOnClickListener(this);
			candleBtn.setOnClickListener(this);
			// chart type changed
			chartTypeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cycles the button label from the localized line label to OHLC, then BAR,
					// then CANDLE and back, setting chartStyleIndex 0, 1, 2, 3 in step; any other
					// text falls back to the line choice. Each press fetches new data instead of
					// redrawing the held data.
					String type=chartTypeBtn.getText().toString();
					if(type.equals(stringTable[10][languageIndex])){
						chartTypeBtn.setText("OHLC");
						chartStyleIndex=1;
					}else if(type.equals("OHLC")){
						chartTypeBtn.setText("BAR");
						chartStyleIndex=2;
					}else if(type.equals("BAR")){
						chartTypeBtn.setText("CANDLE");
						chartStyleIndex=3;
					}else{
						chartTypeBtn.setText(stringTable[10][languageIndex]);
						chartStyleIndex=0;
					}
					requestChartData();
				}
			});
			
			// OK sends a request with the current period and bar count; period and arrow buttons
			// only record their choice.
			okBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					requestChartData();
				}
			});
		}
		
	}
	
	/**
	 * Maps periodIndex to a period code and to longPeriod, which drawCharts passes to buildSeries;
	 * indexes 2 and 3 set longPeriod true. Clearing loading makes showFloats drop data until
	 * showIndex answers this request.
	 */
	private void requestChartData(){
		loading = false;
		String periodCode = "G";
		switch (periodIndex) {
		case 0:
			periodCode="1";
			longPeriod = false;
			break;
		case 1:
			periodCode="5";
			longPeriod = false;
			break;
		case 2:
			periodCode="6";
			longPeriod = true;
			break;
		case 3:
			periodCode="G";
			longPeriod = true;
			break;
		default:
			periodCode="G";
			longPeriod = true;
			break;
		}		
		// The progress bar stays up until drawCharts swaps it for the chart layouts.
		progressBar.setVisibility(View.VISIBLE);
		chartLayout.setVisibility(View.GONE);
		volumeLayout.setVisibility(View.GONE);
		dataService2.enqueue(66, new String[] { symbol, "" + barCount, periodCode, "B" }, true);
		requested = true;
	}
	
	/**
	 * Detaches from DataService, clears the loading gates and pending work, and cancels posted
	 * tasks so none runs while paused; any exception is logged rather than thrown.
	 */
	@Override
	protected void onPause() {
		try {
			super.onPause();
			DataService.detachActivity(this);
			loading = false;
			headerReady = false;
			requested = false;
			chartView.removeCallbacks(drawChartTask);
			pendingChartFrames.removeAllElements();
			if (orientation == 0) {
				pendingRows.removeAllElements();
				highlightQueue.removeAllElements();
				listView.removeCallbacks(processRowsTask);
				listView.removeCallbacks(clearHighlightTask);
			}
		} catch (Exception x) {
			logError(x);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// When offlineMode is set, this resume only clears the flag and skips re-binding views and
		// the service.
		if (offlineMode) {
			offlineMode = false;
		} else {
			initViews();

			resetState();
			refreshTitles();
			
			loading = false;
			headerReady = false;
			if (orientation == 0) {
				// The portrait chart is reset for the symbol before new points arrive through
				// drawChartTask.
				chartView.setData(symbol, 3, 1, null, false);
			}
			
			// A null result means the service is not running yet, so it is started here; otherwise
			// setService sends the requests at once.
			dataService2 = DataService.attachListener(this, 1);
			if (dataService2 == null) {
				startService(new Intent(this, DataService.class));
			} else {
				setService(dataService2);
			}
			
			if (!isNetworkAvailable(getBaseContext())) {
				onNetworkLost();
			}
		}
		
	}
	
	/**
	 * Refreshes the visible titles for the current layout and sets defaultMode to 0 in compact
	 * mode and to 1 otherwise.
	 */
	public void refreshTitles() {
		if (orientation == 0) {
			this.pageTitle.setText(symbol);
		} else {
			stockCodeLabel.setText(symbol);
			chartTypeBtn.setText(stringTable[10][languageIndex]);
			okBtn.setText(stringTable[11][languageIndex]);
			periodLabel.setText(intervalNames[periodIndex][languageIndex]);
		}
		if (compactMode) {
			defaultMode = 0;
		} else {
			defaultMode = 1;
		}
	}
	/**
	 * Sends request 66 for the symbol with one third of the display size as its count; the last
	 * argument is L in portrait and B otherwise. E.g. a size of 1080 sends "360".
	 */
	@Override
	public void setService(DataService svc) {
		dataService2 = svc;
		int screenSize=DeviceUtils.getDisplaySize(this)[0]/3;
		String screenSizeStr="" + screenSize;
		if (orientation == 0) {
			dataService2.enqueue(66, new String[] { symbol, screenSizeStr, "G", "L" }, true);
		} else{
			dataService2.enqueue(66, new String[] { symbol, screenSizeStr, "G", "B" }, true);
		}
		// In landscape a second request follows using the user's barCount and period;
		// requestChartData needs the landscape progress bar and layouts.
		if(dataService2!=null && DeviceUtils.getOrientation(this)!=0){
			requestChartData();
		}
	}

	@Override
	public void showTable(int row, int col, String[][] cells) {}
	
	// verileri pending edecek
	@Override
	public void showIndex(int count) {
		// Starts a new chart load of count rows: resets the countdown, empties both frame buffers,
		// and opens the loading gate for showFloats.
		remainingBars = barCountRequest = count;
		if(orientation==1){
			remainingBars = barCountRequest = count;
			if(barCountLabel!=null){
				// post runs the label update on the UI thread, so this callback can arrive on any
				// thread.
				barCountLabel.post(new Runnable() {
					
					@Override
					public void run() {
						if(barCountLabel!=null){
							barCountLabel.setText(barCount+" Bar");
						}
					}
				});
			}
		}
		pendingChartFrames.removeAllElements();
		chartBuffer.removeAllElements();
		pendingFrames = count;
		loading = true;
		
		chartView.setBarCount(count);
	}
	
	/**
	 * Landscape chunks collected until their row total equals the count from showIndex.
	 */
	Vector<float[][]> chartBuffer = new Vector<float[][]>();
	
	/**
	 * Accepts one chunk of chart rows while loading is set; portrait and landscape handle it in
	 * different ways.
	 */
	@Override
	public void showFloats(float[][] grid) {
		if(!loading)
			return ;
		
		if(orientation==0){
			// Portrait keeps only four-column grids and hands them to drawChartTask; grids of any
			// other width are ignored.
			if (grid[0].length == 4) {
				pendingChartFrames.add(grid);
				chartView.post(drawChartTask);
			}
			return;
		}
		
		chartBuffer.add(grid);
		
		// Only an exact sum reaches zero; e.g. showIndex(100) followed by chunks of 40, 40 and 20
		// leaves 60, 20, then 0.
		remainingBars -= grid.length;
		
		logMessage("lenght="+remainingBars);
		
		if (remainingBars == 0) {
			// Once the set is complete, request 62 is sent and the service's waiting state is
			// cleared.
			dataService2.enqueue(62, new String[] {""}, true);
			dataService2.setWaiting(false);
			
			// The width of the first row of the first chunk fixes columnCount for the whole set.
			columnCount = (chartBuffer.elementAt(0)[0]).length;
			
			// This local dataSet shadows the field. The field, a com.veldavo.yildiz.ChartDataSet, is what
			// drawCharts receives as its first argument.
			float[][] dataSet = new float[ barCountRequest ] [ columnCount ];
			int counter = 0;
			
			// Copies chunk rows in arrival order into consecutive matrix rows, emptying
			// chartBuffer; the row arrays are shared, not copied.
			while( chartBuffer.size() > 0 ){
				for(int j=0; j<chartBuffer.firstElement().length; j++){
					dataSet[counter] = chartBuffer.firstElement()[j]; 
					counter++;
				}
				
				chartBuffer.removeElement( chartBuffer.firstElement() );
			}
			
			// The views in drawCharts must be changed on the UI thread.
			Details.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					drawCharts(Details.this.dataSet, dataSet);
				}
			});
			
		}
		
	}
	
	/**
	 * One queued showColumns call, held until processRowsTask applies it.
	 */
	public class RowData {
		int[] rowKeys;
		String[] cells;
		int[] cellIndexes;
		boolean isSnapshot;
	}

	/**
	 * Holds each list row as a three-cell String[] (label, value, third cell) that processRowsTask
	 * edits in place.
	 */
	public class RowAdapter extends ArrayAdapter<String[]>{

		Context context;

		public RowAdapter(Context context, int resource, int textViewResourceId) {
			super(context, resource, textViewResourceId);
			this.context = context;
		}

		/**
		 * Routes the item lookup through getRow, which processRowsTask also uses to reach a row's
		 * array.
		 */
		@Override
		public String[] getItem(int position) {
			return this.getRow(position);
		}

		public String[] getRow(int position) {
			return super.getItem(position);
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		/**
		 * Fills a recycled or newly inflated detaylistrow2 row from the three cells; on any
		 * exception it logs and returns the ArrayAdapter's default view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				LinearLayout row;
				if(convertView!=null){
					row = (LinearLayout) convertView;
				}else
				{
					row = (LinearLayout) View.inflate(context, R.layout.detaylistrow2, null);
				}
				TextView label0 = row.findViewById(R.id.tv1);
				TextView label1 = row.findViewById(R.id.tv2);
				TextView label2 = row.findViewById(R.id.tv3);
				ImageView iv1 = row.findViewById(R.id.iv1);

				row.setBackgroundColor(getResources().getColor(R.color.traderHeaderFg));
				label0.setTextColor(ListStyleSettings.getInstance().getTextColor());
				label1.setTextColor(ListStyleSettings.getInstance().getTextColor());
				label2.setTextColor(ListStyleSettings.getInstance().getTextColor());
				
				String[] rowStr = this.getRow(position);
				
				label0.setText(rowStr[0]);
				label1.setText(rowStr[1]);
				label2.setText(rowStr[2]);
				
				// These colours are set after the ListStyleSettings text colour, so they are the
				// ones shown.
				label0.setTextColor(getResources().getColor(R.color.piyasalisttext));
				label1.setTextColor(getResources().getColor(R.color.piyasalisttext));
				label2.setTextColor(getResources().getColor(R.color.piyasalisttext));
				
				if(bidKeys[languageIndex].equals(rowStr[0]) ||
						askKeys[languageIndex].equals(rowStr[0]))
					label1.setText(rowStr[1]);							
				
				// Only the row whose label equals the localized last-price key shows markerIcon,
				// set by updateMarker.
				if(lastKeys[languageIndex].equals(rowStr[0])){
					iv1.setImageDrawable(markerIcon);
					iv1.setVisibility(View.VISIBLE);
				} else {
					iv1.setImageDrawable(null);
					iv1.setVisibility(View.INVISIBLE);
				}
				
				
				// Positions with no entry keep whatever background the reused view already had.
				if(colorByIndex.get(position)!=null){
					label1.setBackgroundColor( colorByIndex.get(position));
				}
				
				return row;
			} catch (Exception e) {
				logError(e);
				return super.getView(position, convertView, parent);
			}
		}
	}
	
	/**
	 * Set by requestChartData and passed to buildSeries for both the main and volume series.
	 */
	boolean longPeriod = false;
	/**
	 * Handles one highlightQueue entry per run, oldest first. E.g. an update at time t queues
	 * expiry t + 1000 and posts this task for t + 1100, so when it runs the entry has expired and
	 * position temp[0] returns to themeColor. The entry is removed even when it has not expired.
	 */
	Runnable clearHighlightTask = new Runnable() {

		@Override
		public void run() {
			try {
				long[] temp = highlightQueue.elementAt(0);
				highlightQueue.remove(0);
				if(SystemClock.elapsedRealtime()>=temp[1]) {
					if (temp[2] == 0) {
						colorByIndex.put((int)temp[0], themeColor);
					} else {
						colorByIndex.put((int)temp[1], themeColor);
					}
					rowAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				logError(e);
				logMessage("----------------DETAY HIGHLIGH Exception-------------");
			}
		}
	};
	
	/**
	 * Row arrays by row id; it tells processRowsTask whether an id already has a list row and is
	 * cleared by each header row.
	 */
	HashMap<Integer, String[]> rowsById = new HashMap<Integer, String[]>();
	
	/**
	 * Applies the oldest queued update on the UI thread: a header row (id 0) clears the list and
	 * sets the three column titles, while any other row is inserted or updated in place once
	 * headerReady is set.
	 */
	Runnable processRowsTask = new Runnable() {
		
		@Override
		public void run() {
			try {
				if (pendingRows.size() >= 1) {
					int[] rowKeys = pendingRows.elementAt(0).rowKeys;
					String[] cells = pendingRows.elementAt(0).cells;
					int[] cellIndexes = pendingRows.elementAt(0).cellIndexes;
					boolean isSnapshot = pendingRows.elementAt(0).isSnapshot;
					pendingRows.remove(0);
					if (rowKeys[0] == 0) {
						rowAdapter.clear();
						headerReady = true;
						rowsById.clear();
    					header0Label.setText(cells[0]);
    					header1Label.setText(cells[1]);
    					header2Label.setText(cells[2]);
					} else if (headerReady) {
						// lastPriceRowId is captured from a row whose label, the cell that
						// cellIndexes places at 0, matches the localized lastKeys entry. matches()
						// treats the key as a regular expression over the whole cell. An update
						// without the label leaves lastPriceRowId as it is.
						if ((highlightIdB == -1 || lastPriceRowId == -1 || (SessionInfo.getInstance().hasExtendedSymbols() && (highlightIdC == -1 || highlightIdD == -1)))) {
							for (int i = 0; i < cellIndexes.length; i++)
								if (cellIndexes[i] == 0 && cells[i].matches(lastKeys[languageIndex]))
									lastPriceRowId = rowKeys[0];
						}
						// rowKeys[5] selects the marker icon for the lastPriceRowId row, so that row
						// needs at least six keys.
						if (rowKeys[0] == lastPriceRowId) updateMarker(rowKeys[5]);
						// Positions are handed out in first-arrival order; e.g. after a reset, ids
						// 7, 3, 7 give 7 position 0 and 3 position 1.
						if (rowIndexById.get(rowKeys[0]) == null) {
							rowIndexById.put(rowKeys[0], nextRowIndex);
							nextRowIndex++;
						}
						// cellIndexes says which of the three columns each cell fills, so its
						// values must lie in 0 to 2. The insert position must not exceed the
						// adapter's current count, or insert throws and the exception is logged.
						if (rowsById.get(rowKeys[0]) == null) {
							String[] row = new String[3];
							for (int i = 0; i < cellIndexes.length; i++) {
								row[cellIndexes[i]] = cells[i];
							}
							rowsById.put(rowKeys[0], row);
							rowAdapter.insert(row, rowIndexById.get(rowKeys[0]));
						} else {
							// Edits the array held by the adapter, so notifyDataSetChanged below
							// is enough to show the change.
							String[] row = rowAdapter.getRow(rowIndexById.get(rowKeys[0]));
							for (int i = 0; i < cellIndexes.length; i++) {
								row[cellIndexes[i]] = cells[i];
							}
							// Only live updates flash: the value cell turns highlightColor and is
							// queued to return to themeColor about a second later, while snapshot
							// updates change text only.
							if (!isSnapshot) {
								colorByIndex.put(rowIndexById.get(rowKeys[0]), highlightColor);
								highlightQueue.add(new long[]{rowIndexById.get(rowKeys[0]), SystemClock.elapsedRealtime() + 1000, 0});
								listView.postDelayed(clearHighlightTask, 1100);
							}
							rowAdapter.notifyDataSetChanged();
						}
					}
				}
			} catch (Exception e) {
				logError(e);
			}
		}
	};
	
	int rowCounter = 0;
	
	/**
	 * Receives row updates from the service. A header row (id 0) drops queued rows and highlights,
	 * and only a three-cell header opens the gate. Rows are queued and posted to the list's thread
	 * only after the gate is open.
	 */
	@Override
	public void showColumns(int[] rowKeys, String[] cells, int[] cellIndexes, boolean isSnapshot) {
            
		if (rowKeys[0] == 0) {
			if (cells.length == 3) {
				headerReady = true;
			}
			pendingRows.removeAllElements();
			highlightQueue.removeAllElements();
		}
		if (headerReady) {
			RowData data = new RowData();
			data.cellIndexes = cellIndexes;
			data.cells = cells;
			data.rowKeys = rowKeys;
			data.isSnapshot = isSnapshot;
			pendingRows.add(data);
			listView.post(processRowsTask);
		}
	}
	
	
	/**
	 * Picks the up icon for marker 50, the down icon for 51, and no icon for any other value;
	 * getView draws it on the last-price row.
	 */
	public void updateMarker(int marker){
		if (marker == 50) {
			markerIcon = getResources().getDrawable(ListStyleSettings.getInstance().getUpIcon());
		} else if (marker == 51) {
			markerIcon = getResources().getDrawable(ListStyleSettings.getInstance().getDownIcon());
		} else {
			markerIcon = null;
		}
	}
	
	Rect tmpRectA = new Rect();
	Rect tmpRectB = new Rect();
	Rect tmpRectC = new Rect();
	Rect tmpRectD = new Rect();
	
	/**
	 * Rounds to the nearest pixel; e.g. 50dp at density 2.0 gives (int)(100.5) = 100.
	 */
	int dpToPx(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

      
	/**
	 * Takes one queued grid per run and adds its rows to chartView, refreshing after each row and
	 * counting pendingFrames down from the total set by showIndex.
	 */
	Runnable drawChartTask = new Runnable() {
		
		@Override
		public void run() { 
			try {
				chartView.refreshDrawableState();
				
				if (pendingChartFrames.size() >= 1) {
					// Portrait handles only four-column grids; when the last announced point has
					// been added, request 58 is sent for the symbol.
					if(orientation==0){
						float[][] grid = pendingChartFrames.elementAt(0);
						pendingChartFrames.remove(0);
						if (grid[0].length == 4) {
							for (int i = 0; i < grid.length; i++) {
								chartView.addPoint(
										grid[i][0],
										grid[i][1],
										(int) grid[i][2],
										(int) grid[i][3]
									);
								
								pendingFrames--;
								
								chartView.refresh();
							}
							if (pendingFrames == 0) {
								dataService2.enqueue(58, new String[] { symbol }, true);
							}
						}
					}else{
							// The width of the first row chooses the call used for every row:
							// seven columns add candles, four add points, three add samples.
							float[][] grid = pendingChartFrames.elementAt(0);
							pendingChartFrames.remove(0);
							
							for(int i=0; i<grid.length; i++){
								if (grid[0].length == 7) {
									chartView.addCandle(
													grid[i][0],
													grid[i][1],
													grid[i][2],
													grid[i][3],
													grid[i][4],
													(int) grid[i][5],
													(int) grid[i][6]
										);
								} else if (grid[0].length == 4) {
									chartView.addPoint(
													grid[i][0],
													grid[i][1],
													(int) grid[i][2],
													(int) grid[i][3]
										);
								} else if (grid[0].length == 3) {
									chartView.addSample(grid[i][0],
														(int) grid[i][1],
														(int) grid[i][2]
										);
								}
								pendingFrames--;
								chartView.refresh();
							}
							// Reaching zero means every announced row is drawn, so the service's
							// waiting state is cleared.
							if (pendingFrames == 0) {
								dataService2.setWaiting(false);
							}
						}
				}
			} catch (Exception e) {
				logError(e);
			}
		}
	};
	
	/**
	 * Rebuilds both charts from the assembled matrix, replacing any earlier chart views.
	 */
	public void drawCharts(com.veldavo.yildiz.ChartDataSet dataSet, float[][] chartData) {
		ChartStyle mainStyle = new ChartStyle();
		ChartSeries cMain = new ChartSeries("main");
		SeriesList list = cMain.buildSeries(dataSet, longPeriod, chartData);
		
		// With no series built, the method returns before touching the layouts, so the progress
		// bar shown by requestChartData stays visible.
		if (list == null || list.asArray().length == 0)
			return;
		
		LineStyle style = new LineStyle();
		style.setWidth(5.0f);
		style.setColor(Color.parseColor("#ffffff"));
		style.setHighlightColor(Color.RED);
		
		mainStyle = styleMainChart(mainStyle);
		mainStyle.setLineStyle(style);

		// Every indicator in DefaultApplication.chartIndicators is attached to the new main series
		// on each draw.
		for (Integer key : DefaultApplication.chartIndicators.keySet()) {
			BaseIndicator indicator = DefaultApplication.chartIndicators.get(key);
			indicator.setSeries(cMain);
			list.getIndicators().add(indicator);
		}
		
		// chartStyleIndex chooses the main renderer; this is the only place it takes effect.
		XYChartRenderer main = null;
		switch (chartStyleIndex) {
			case 0:
				main = new LineRenderer(list,mainStyle);
				break;
			case 1:
				main = new OhlcRenderer(list, mainStyle);
				break;
			case 2:
				main = new BarRenderer(list, mainStyle, BarRenderer.BarLayout.STACKED);
				break;
			case 3:
				main = new CandleRenderer(list, mainStyle);
				break;
			default:
				main = null;
				break;
		}

		// The previous chart views are removed before the new hosts are added, so repeated draws
		// do not stack views.
		chartLayout.removeAllViewsInLayout();
		chartLayout.refreshDrawableState();
		
		progressBar.setVisibility(View.GONE);
		chartLayout.setVisibility(View.VISIBLE);
		volumeLayout.setVisibility(View.VISIBLE);
		
		ChartStyle volumeStyle = new ChartStyle();
		XYChartRenderer volume = null;
		ChartSeries cVolume = new ChartSeries("volume");
		SeriesList volumeList = new SeriesList();
		
		volumeStyle = styleVolumeChart(volumeStyle);
		// RSI with series tag 2 computes the Wilder RSI over the main series; tag 3 (set in
		// onCreate) shows the volume series built from the same data. Any other tag leaves the
		// lower list empty.
		if (lowerChartIndicator instanceof RsiIndicator) {
			RsiIndicator rsiInd = (RsiIndicator) lowerChartIndicator;
			volumeStyle.setLineStyle(rsiInd.getStyle());

			if (rsiInd.getRsiSeries().getTag() == 2) {
				rsiInd.setSeries(cMain);
				rsiInd.computeWilder();
				volumeList.add(rsiInd.getRsiSeries());
			} else if (rsiInd.getRsiSeries().getTag() == 3) {
				cVolume.setShowDetails(true);
				volumeList = cVolume.buildSeries(dataSet, longPeriod, chartData);
			}
		} else if (lowerChartIndicator instanceof MacdIndicator) {
			volumeStyle.setLineStyle(((MacdIndicator) lowerChartIndicator).getMacdStyle());
			volumeStyle.setLineStyle(((MacdIndicator) lowerChartIndicator).getSignalStyle());
			lowerChartIndicator.setSeries(cMain);
			lowerChartIndicator.compute();
			volumeList.add(((MacdIndicator) lowerChartIndicator).getMacdSeries());
			volumeList.add(((MacdIndicator) lowerChartIndicator).getSignalSeries());
		}
		
		// The lower chart is always drawn with a stacked BarRenderer, whatever series it holds.
		volume = new BarRenderer(volumeList, volumeStyle, BarRenderer.BarLayout.STACKED); 
		
		volumeLayout.removeAllViewsInLayout();
		volumeLayout.refreshDrawableState();
		
		// The volume host is built first because the main ZoomableChartView takes it as its last
		// constructor argument.
		ZoomableChartView volumeHost = new ZoomableChartView(this, volume, null, null, null);
		volumeHost.setIsVolumeChart(true);
		chartHost = new ZoomableChartView(this, main, null, null, volumeHost);
		
		chartLayout.addView(chartHost);
		volumeLayout.addView(volumeHost);
	}
	
	/**
	 * Configures the passed style and returns the same object; its padding evaluates to 20, 40,
	 * 22, 10.
	 */
	public ChartStyle styleMainChart(ChartStyle style) {
		style.setVisible(true);
		style.setLineWidth(1.0);

		style.setShowAxis(false);
		style.setLabelCount(6);
		style.setTickCount(6);

		style.setShowGrid(true);
		style.setTextColor(Color.WHITE);
		style.setGravity(Gravity.NO_GRAVITY);

		style.setShowBorder(false);
		style.setLabelSize(15.0f);
		style.setMarginTop(18.0f + 4);
		style.setMarginLeft(16.0f);
		style.setMarginRight(20.0f);

		style.setBackgroundColor(Color.WHITE);
		style.setMarginBottom(16.0f);

		style.setPadding(new int[] {5 * 4, 10 * 4, 18 + 4, 1 * 10});
		style.setStyle(0);

		style.setLineColor(Color.WHITE);
		return style;
	}
	
	/**
	 * Configures the lower chart's style on the passed object and returns it; its padding
	 * evaluates to 12, 40, 20, 10.
	 */
	public ChartStyle styleVolumeChart(ChartStyle style) {
		style.setVisible(false);
		style.setLineWidth(1.0);

		style.setShowAxis(false);
		style.setLabelCount(0);
		style.setTickCount(1);

		style.setShowGrid(false);
		style.setTextColor(Color.WHITE);
		style.setGravity(Gravity.NO_GRAVITY);

		style.setShowBorder(false);
		style.setLabelSize(10.0f);
		style.setMarginTop(16.0f + 4);
		style.setMarginLeft(16.0f);

		style.setMarginBottom(16.0f);
		style.setPadding(new int[] { 3 * 4, 10 * 4, 16 + 4, 10 });
		style.setStyle(0);

		style.setShowVolume(true);
		style.setRange(true, false);
		style.setLineColor(Color.WHITE);
		return style;
	}
	
	/**
	 * Handles the reset, period and bar-count buttons; they only update state and labels, and a
	 * new request waits for OK or a chart-type button.
	 */
	View.OnClickListener periodClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Restarts the screen by finishing this activity and starting its own intent again.
			case R.id.detayChartBtnReset:				
				Intent intent=getIntent();
				finish();
				startActivity(intent);
				
				break;
			case R.id.detayChartBtn1dk:
				btn1Min.setBackgroundResource(R.drawable.seg_small_left_selected);
				btn1Min.setTextColor(getResources().getColor(R.color.market_data_header_back));

				btn5Min.setBackgroundResource(R.drawable.seg_center1);
				btn5Min.setTextColor(getResources().getColor(R.color.piyasaGrafik));

				btn60Min.setBackgroundResource(R.drawable.seg_center2);
				btn60Min.setTextColor(getResources().getColor(R.color.piyasaGrafik));

				btnDaily.setBackgroundResource(R.drawable.seg_small_right);
				btnDaily.setTextColor(getResources().getColor(R.color.piyasaGrafik));

				// The index chosen here maps to period code 1 in requestChartData.
				periodIndex = 0;
				
				periodLabel.setText(intervalNames[periodIndex][languageIndex]);
				
				break;
			case R.id.detayChartBtn5dk:
				btn1Min.setBackgroundResource(R.drawable.seg_small_left);
				btn1Min.setTextColor(getResources().getColor(R.color.piyasaGrafik));

				btn5Min.setBackgroundResource(R.drawable.seg_center1_selected);
				btn5Min.setTextColor(getResources().getColor(R.color.market_data_header_back));

				btn60Min.setBackgroundResource(R.drawable.seg_center2);
				btn60Min.setTextColor(getResources().getColor(R.color.piyasaGrafik));

				btnDaily.setBackgroundResource(R.drawable.seg_small_right);
				btnDaily.setTextColor(getResources().getColor(R.color.piyasaGrafik));
				
				periodIndex = 1;
				
				periodLabel.setText(intervalNames[periodIndex][languageIndex]);
				
				break;
			case R.id.detayChartBtn60dk:
				btn1Min.setBackgroundResource(R.drawable.seg_small_left);
				btn1Min.setTextColor(getResources().getColor(R.color.piyasaGrafik));

				btn5Min.setBackgroundResource(R.drawable.seg_center1);
				btn5Min.setTextColor(getResources().getColor(R.color.piyasaGrafik));

				btn60Min.setBackgroundResource(R.drawable.seg_center2_selected);
				btn60Min.setTextColor(getResources().getColor(R.color.market_data_header_back));

				btnDaily.setBackgroundResource(R.drawable.seg_small_right);
				btnDaily.setTextColor(getResources().getColor(R.color.piyasaGrafik));
				
				
				periodIndex = 2;
				
				periodLabel.setText(intervalNames[periodIndex][languageIndex]);
				break;
			case R.id.detayChartBtnGundk:
				btn1Min.setBackgroundResource(R.drawable.seg_small_left);
				btn1Min.setTextColor(getResources().getColor(R.color.piyasaGrafik));

				btn5Min.setBackgroundResource(R.drawable.seg_center1);
				btn5Min.setTextColor(getResources().getColor(R.color.piyasaGrafik));

				btn60Min.setBackgroundResource(R.drawable.seg_center2);
				btn60Min.setTextColor(getResources().getColor(R.color.piyasaGrafik));

				btnDaily.setBackgroundResource(R.drawable.seg_small_right_selected);
				btnDaily.setTextColor(getResources().getColor(R.color.market_data_header_back));
				
				periodIndex = 3;
				periodLabel.setText(intervalNames[periodIndex][languageIndex]);
				break;
			case R.id.detayChartBtnArrow:
				
				// Stepping down uses 50 above 100 and 10 at or below 100, and 10 wraps to 100. For
				// example: 150, 100, 90, …, 20, 10, 100.
				if (barCount >= 0) {
					if (barCount > 100) {
						barCount -= 50;
					} else if (barCount <= 100) {
						if (barCount == 10) {
							barCount = 100;
						} else {
							barCount -= 10;
						}
					}

				} else if (barCount <= 0) {
					barCount = 100;
				}
				barCountLabel.setText(" "+barCount+" Bar");

				break;
			case R.id.detayChartBtnUp:
				
				// Stepping up adds 10 below 100 and 50 from 100 on, and stops at 2000; e.g. 90,
				// 100, 150, …, 1950, 2000.
				if (barCount < 2000) {
					if (barCount >= 100) {
						barCount += 50;
					} else if (barCount < 100) {
						barCount += 10;
					}
				} else if(barCount <=0){
					barCount = 100;
				}
				
				
				barCountLabel.setText(" "+barCount+" Bar");
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * In landscape the key is passed to chartView first, with errors logged; default key handling
	 * then runs in both layouts.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean retVal;
		if(orientation==1){
			try {
				chartView.keyPressed(keyCode, event);
			} catch (Exception e) {
				logError(e);
			}
			retVal=super.onKeyDown(keyCode, event);
		}else{
			retVal=super.onKeyDown(keyCode, event);
		}
		return retVal;
	}

	/**
	 * Each chart-type button sets chartStyleIndex, restyles the buttons and fetches the data again
	 * so drawCharts uses the new renderer.
	 */
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_DetayChartOHLC:
				chartStyleIndex=1;
				updateChartTypeButtons();
				requestChartData();
				break;
			case R.id.btn_DetayChartLine:
				chartStyleIndex=0;
				updateChartTypeButtons();
				requestChartData();
				break;
			case R.id.btn_DetayChartBar:
				chartStyleIndex=2;
				updateChartTypeButtons();
				requestChartData();
				break;
			case R.id.btn_DetayChartCandle:
				chartStyleIndex=3;
				updateChartTypeButtons();
				requestChartData();
				break;
			default:
				break;
			}
		}
	
	/**
	 * Indexes 0 and 1 restyle backgrounds and text colours, while 2 and 3 change backgrounds only,
	 * so text colours stay as the last 0 or 1 call left them.
	 */
	private void updateChartTypeButtons(){
		if(chartStyleIndex==0){
			lineBtn.setBackgroundResource(R.drawable.seg_left_selected);
			lineBtn.setTextColor(getResources().getColor(R.color.market_data_header_back));
			
			ohlcBtn.setBackgroundResource(R.drawable.seg_right);
			barBtn.setBackgroundResource(R.drawable.seg_right_selected);
			candleBtn.setBackgroundResource(R.drawable.seg_right_selected);
			
			ohlcBtn.setTextColor(getResources().getColor(R.color.googleMapsLine));
			barBtn.setTextColor(getResources().getColor(R.color.googleMapsLine));
			candleBtn.setTextColor(getResources().getColor(R.color.googleMapsLine));
			
		}else if(chartStyleIndex==1){
			lineBtn.setBackgroundResource(R.drawable.seg_left);
			lineBtn.setTextColor(getResources().getColor(R.color.googleMapsLine));
			ohlcBtn.setBackgroundResource(R.drawable.seg_right_selected);
			barBtn.setBackgroundResource(R.drawable.seg_right_selected);
			candleBtn.setBackgroundResource(R.drawable.seg_right_selected);
			
			ohlcBtn.setTextColor(getResources().getColor(R.color.market_data_header_back));
			barBtn.setTextColor(getResources().getColor(R.color.googleMapsLine));
			candleBtn.setTextColor(getResources().getColor(R.color.googleMapsLine));
		}else if(chartStyleIndex==2){
			lineBtn.setBackgroundResource(R.drawable.page_title_background);
			ohlcBtn.setBackgroundResource(R.drawable.page_title_background);
			barBtn.setBackgroundResource(R.drawable.atm_lienar_hover2);
			candleBtn.setBackgroundResource(R.drawable.page_title_background);
		}else if(chartStyleIndex ==3){
			lineBtn.setBackgroundResource(R.drawable.page_title_background);
			ohlcBtn.setBackgroundResource(R.drawable.page_title_background);
			barBtn.setBackgroundResource(R.drawable.page_title_background);
			candleBtn.setBackgroundResource(R.drawable.atm_lienar_hover2);
		}
	}
	
}
