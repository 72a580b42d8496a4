/*
 * Draws a scrollable, column-configurable table as a custom Android View, and turns touches and
 * D-pad keys into scrolling, button presses and listener callbacks. setHeader must run first: it
 * sets headerSet, which gates onDraw and onTouchEvent, and it supplies the columnVisibility array
 * that createCells, setHeaderBackground and setRightButtons read. Row, cell, button, divider and
 * detail rectangles all derive from getRowRect, which places rows from the header bottom,
 * rowHeight, dividerHeight, scrollOffset and the open detail row. Drawing and hit-testing
 * therefore agree on positions, and both write into shared scratch Rects. Rows live in a Vector of
 * Cell arrays that addRow and updateRow change, and highlightQueue with updateRunnable clears
 * timed cell highlights after a delay.
 */
package com.veldavo.yildiz.matriksmobile.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.activities.AppActivity;
import com.veldavo.yildiz.callback.KeyValueListener;
import com.veldavo.yildiz.theme.ListStyleSettings;

import java.util.Arrays;
import java.util.Vector;

public class MTXTable extends View {

    /**
     * These layout sizes are static, so all instances share them, and each init rewrites them in
     * pixels from its own display density.
     */
    private static int smallPadding;
    private static int margin;
    private static int arrowSize;
    private static int buttonGap;
    private static int iconGap;
    private static int detailPadding;
    private static int textIndent;
    private static int scrollBarWidth;
    private static int iconWidth;
    private static int dividerHeight;
    /**
     * Set to 50 dp. It is the minimum row height when a row drawable is given, the drag distance
     * that cancels a press, the width of the left and right touch zones, and, halved, the drag
     * needed to start a fling.
     */
    private static int threshold;
    /**
     * One dp in pixels; scrollBy multiplies each drag step by it.
     */
    private static int scrollFactor;
    /**
     * Read once when the class loads. Entries 0 to 3 colour the up picture and entries 4 to 7 the
     * down picture, so the array needs at least eight colours.
     */
    private static final int[] gradientColors = ListStyleSettings.getInstance().getChartColors();

    public ChartView chartView;

    /**
     * Each entry is {row index, expiry time in SystemClock.elapsedRealtime milliseconds, first
     * cell offset}. updateRunnable consumes entries from the head in order.
     */
    public Vector<long[]> highlightQueue = new Vector<long[]>(1, 1);
    private Handler handler = new Handler();
    /**
     * Index of the row whose detail panel is open, or -1. Rows after it are pushed down by
     * detailHeight. As a byte it holds row indices from -1 up to 127.
     */
    private byte detailRowId = -1;
    /**
     * Row pressed while a row listener is set, or -1. onDraw tints it, and a release sends its
     * index to detailListener.
     */
    int touchedRow = -1;
    /**
     * Rows whose left check or right button is currently pressed, or -1. handleTouchDown sets
     * them, and a release or a long enough drag clears them.
     */
    int pressedLeftButton = -1;
    int pressedRightButton = -1;
    /**
     * highlightColumn is a data column index. highlightPosition is a display position, which
     * drawTrendIcons maps back with findColumnIndex.
     */
    private byte highlightColumn = -1;
    private byte highlightPosition = -1;
    private Rect tableRect = new Rect();
    /**
     * When true, a press in the zone from the last visible column to the right touch zone marks
     * scrollbarPressed, and releasing it there calls shiftColumns.
     */
    public boolean scrollbarEnabled = false;
    private boolean columnSelectionEnabled = false;
    private boolean rightButtonEnabled = false;
    /**
     * Turned on by setHighlightColumn. drawCells then colours the highlight column by the sign of
     * its value.
     */
    private boolean columnColorEnabled = false;
    public boolean headerSet = false;
    public boolean detailMode = false;
    private boolean headerVisible = false;
    private boolean chartDataReady = false;
    private boolean leftCheckEnabled = false;
    private boolean rowListenerSet = false;
    /**
     * 0 means no right buttons, 1 draws rightButtonDrawable on every row, and 2 picks
     * rightButtonAltDrawable for rows whose first cell is selected. In state 2 a tap on a selected
     * row also sends TRADE_ACTION instead of OPEN_DETAILS.
     */
    private int rightButtonState = 0;
    private boolean detailPressed = false;
    private Picture detailPicture = new Picture();
    private int highlightColor = Color.YELLOW;
    private int headerTextColor = ListStyleSettings.getInstance().getHeaderTextColor();
    private int textColor = ListStyleSettings.getInstance().getTextColor();
    private int detailLabelColor = ListStyleSettings.getInstance().getDetailLabelColor();
    private int detailValueColor = ListStyleSettings.getInstance().getDetailValueColor();
    /**
     * drawHighlight uses this colour at alpha 90 as the tint of highlighted cells.
     */
    private int detailBackgroundColor = Color.YELLOW;
    private int detailHeaderColor = ListStyleSettings.getInstance().getDetailHeaderColor();
    private int rowBackgroundColor = ListStyleSettings.getInstance().getRowBackgroundColor();
    private int headerBackgroundColor = ListStyleSettings.getInstance().getHeaderBackgroundColor();
    private int roundSelectionColor = Color.rgb(170, 170, 170);
    private int upColor = ListStyleSettings.getInstance().getUpColor();
    private int downColor = ListStyleSettings.getInstance().getDownColor();
    private Rect drawRect = new Rect();
    private Rect cellRect = new Rect();
    private RectF roundRect = new RectF();


    private Rect touchRect = new Rect();
    private Rect tempRect = new Rect();
    private Path clipPath = new Path();
    private int[][] hitTestCells = new int[3][2];
    /**
     * When true and no row drawable is set, drawRowBackgrounds paints the last row in a fixed
     * orange instead of the theme row colour.
     */
    private boolean lastRowFlag = false;


    Rect headerRect = new Rect();
    /**
     * Scratch rectangle that updateRunnable fills with each cleared cell's bounds, so it can
     * invalidate just that area.
     */
    public Rect scrollRect = new Rect();


    // Clears the highlight of queued rows once their scheduled time has passed.
    public Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Any exception is swallowed. Examples are elementAt on an empty queue, or a queued
            // row index that no longer exists after clearRows.
            try {
                Rect scrollRect = MTXTable.this.scrollRect;
                // With effect type above 1 the queue is drained in order. Each due entry clears
                // cells.length / 2 cells starting at its offset; with 10 cells and offset 0, cells
                // 0 to 4 are cleared.
                if (highlightEffectType > 1) {
                    while (highlightQueue.size() > 0) {
                        long now = SystemClock.elapsedRealtime();
                        long[] rowAndTime = highlightQueue.elementAt(0);
                        int offset = (int) rowAndTime[2];
                        Cell[] cells = MTXTable.this.rows.elementAt((int) rowAndTime[0]);
                        boolean removeOk = false;
                        int i = 0;

                        while (i < cells.length / 2) {
                            // The first entry that is not yet due stops the run and stays queued.
                            // Every updateRow that queues an entry also posts this runnable 100 ms
                            // after that entry expires, so a later run reaches it.
                            if (now >= rowAndTime[1]) {
                                cells[i + offset].setHighlight(0);
                                if (MTXTable.this.getCellRect((int) rowAndTime[0], i + offset, scrollRect)) {
                                    MTXTable.this.invalidate(scrollRect);
                                }

                                ++i;
                                removeOk = true;
                            } else {
                                return;
                            }
                        }

                        // The entry is removed only after at least one cell was cleared, so an
                        // entry on a row with fewer than two cells stays at the head.
                        if (removeOk) {
                            highlightQueue.remove(0);
                        }
                    }
                } else {
                    // With effect type 0 or 1 just the head entry is handled: it is removed first,
                    // and its row's highlighted cells are cleared only if its expiry has passed.
                    long[] data = highlightQueue.elementAt(0);
                    highlightQueue.remove(0);
                    int row = (int) data[0];
                    if (SystemClock.elapsedRealtime() >= data[1]) {
                        Cell[] cells = MTXTable.this.rows.elementAt(row);

                        for (int i = 0; i < cells.length; ++i) {
                            if (cells[i].getHighlight() > 0) {
                                cells[i].setHighlight(0);
                                if (MTXTable.this.getCellRect(row, i, scrollRect)) {
                                    MTXTable.this.invalidate(scrollRect);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

        }
    };
    /**
     * 0 turns highlights off. Above 0, onDraw tints cells whose highlight is positive. Above 1,
     * updateRunnable clears half-rows instead of whole rows.
     */
    private byte highlightEffectType;
    private byte visibleColumnCount;
    /**
     * One entry per data column, holding its display position or -1 when hidden. For example {0,
     * -1, 1} shows column 0 first, column 2 second, and hides column 1.
     */
    private byte[] columnVisibility;
    /**
     * One entry per data column: [0] is the title and [1] an optional second line, which may be
     * null.
     */
    private String[][] tableHeader;
    /**
     * Each Cell array is as long as columnVisibility was when createCells built it.
     */
    private Vector<Cell[]> rows;
    /**
     * Equal to cellTextSize. drawTextInRect takes it as the largest size to try before it shrinks
     * cell text.
     */
    private int rowTextSize;
    private int detailLabelTextSize;
    private int detailValueTextSize;
    private int[] extraColumnIndexes;

    private Paint textPaint;
    private Paint paint;
    private Paint highlightPaint;

    private int viewWidth;
    private int checkColumnWidth;
    private int rightButtonWidth;
    private int columnWidth;
    private int viewHeight;
    private int rowHeight;
    private int detailHeight;

    private int headerHeight;

    private Drawable checkDrawable;
    private Drawable checkSelectedDrawable;
    private Drawable rightButtonDrawable;
    private Drawable rightButtonAltDrawable;
    private Drawable detailDrawable;
    private Drawable headerDrawable;
    private Drawable headerBackground;
    private Drawable buyIcon;
    private Drawable sellIcon;
    private Picture upPicture;
    private Picture downPicture;
    private int headerTextSize;
    private int cellTextSize;
    private int cellPadding;
    private int[] detailHeaderColumns;

    private float density;
    private Resources resources;
    /**
     * Pixels the body is scrolled; scroll, key and fling code keep it between 0 and maxScroll. It
     * is subtracted from every row's top in getRowRect.
     */
    private int scrollOffset;
    /**
     * Content height beyond the visible body, computed by updateContentHeight. 0 means everything
     * fits, and then the visible-row helpers skip their scans.
     */
    private int maxScroll;

    boolean scrollbarPressed = false;

    /**
     * Pixels moved per fling step. Positive values move toward the top of the content, matching a
     * downward drag.
     */
    public int flingSpeed;
    /**
     * touchDownX and touchDownY hold the last point used for delta computation; lastX and lastY
     * are the down point.
     */
    private float touchDownX = 0.0F;
    private float touchDownY = 0.0F;
    private float lastX;
    private float lastY;
    private int totalDeltaY = 0;
    private int totalDeltaX = 0;

    /**
     * Steps every 100 ms: it moves scrollOffset by flingSpeed, clamps, halves the speed, and
     * reposts while |speed| is above 1. A start speed of 40 moves 40, 20, 10, 5 and 2 pixels, then
     * stops at speed 1.
     */
    private Runnable flingRunnable = new Runnable() {

        @Override
        public void run() {
            // A positive speed lowers scrollOffset and is clamped at 0. Zero or negative speed
            // raises it and is clamped at maxScroll.
            if (flingSpeed > 0) {
                scrollOffset = scrollOffset - flingSpeed;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                    invalidate();
                }

                invalidate();
            } else {
                scrollOffset = scrollOffset - flingSpeed;
                if (scrollOffset > maxScroll) {
                    scrollOffset = maxScroll;
                    invalidate();
                }

                invalidate();
            }

            flingSpeed = flingSpeed / 2;
            if (flingSpeed > 1) {
                handler.postDelayed(this, 100L);
            } else if (flingSpeed < -1) {
                handler.postDelayed(this, 100L);
            }

        }
    };
    private int pressedRow = -1;
    /**
     * Set by setRightButtons. It receives OPEN_DETAILS for detail-panel taps and right-button
     * taps, and TRADE_ACTION for right-button taps on selected rows in state 2, each with the row
     * index as a string.
     */
    KeyValueListener rowListener;
    /**
     * Set by setRowListener. It receives OPEN_DETAILS with the tapped row's index when a plain row
     * press is released.
     */
    KeyValueListener detailListener;
    AppActivity parentActivity;
    /**
     * Built in init. Its onCreate reads tableHeader, so the dialog can only be shown after
     * setHeader; showColumnDialog is reached from touches, which are ignored until then.
     */
    HeaderDialog dialog;
    private Context context;

    /**
     * This constructor does not change the layer type, unlike the attribute-set constructor.
     */
    public MTXTable(Context context) {
        super(context);
        this.context = context;
        this.init();
    }

    /**
     * Used when the view is inflated from layout XML.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MTXTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // On API levels above 10 the view is switched to a software layer. onDraw plays back
        // Pictures with drawPicture, which hardware-accelerated canvases did not support on older
        // releases.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        this.init();
    }

    /**
     * Creates the helpers and converts the fixed dp sizes to pixels. dividerHeight is not set
     * here, so it stays 0 until a setHeader call with a detail drawable sets it.
     */
    private void init() {
        this.resources = this.getResources();
        this.headerSet = false;
        this.headerVisible = false;
        this.highlightEffectType = 0;
        this.dialog = new HeaderDialog(this.context);
        this.chartView = new ChartView(this.context);
        this.chartView.setBarSpacing(20, null);
        this.scrollOffset = 0;
        this.detailValueTextSize = 10;
        // Density must be read before the dpToPx calls below, since each of them multiplies by it.
        this.density = this.getContext().getResources().getDisplayMetrics().density;
        margin = this.dpToPx(0.0F);
        arrowSize = this.dpToPx(8.0F);
        buttonGap = this.dpToPx(3.0F);
        detailPadding = this.dpToPx(8.0F);
        iconGap = this.dpToPx(0.0F);
        textIndent = this.dpToPx(0.0F);
        smallPadding = this.dpToPx(4.0F);
        scrollBarWidth = this.dpToPx(4.0F);
        iconWidth = this.dpToPx(17.0F);
        scrollFactor = this.dpToPx(1.0F);
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
        // These colours are placeholders; every draw method sets the colour it needs first.
        this.paint.setColor(Color.rgb(255, 255, 47));
        this.textPaint = new Paint();
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(Color.rgb(255, 255, 47));
        this.buyIcon = this.resources.getDrawable(ListStyleSettings.getInstance().getBuyIconRes());
        this.sellIcon = this.resources.getDrawable(ListStyleSettings.getInstance().getSellIconRes());
        this.rows = new Vector<Cell[]>(1, 1);
        this.detailRowId = -1;
        this.setFocusable(true);
        threshold = this.dpToPx(50.0F);
    }

    public byte getHighLightEffectType() {
        return this.highlightEffectType;
    }

    /**
     * Stores the given array itself, recounts the visible columns and recomputes the header
     * rectangle and the column width, then rebuilds derived state and redraws. It needs at least
     * one visible column, since the width is divided by the visible count.
     */
    public void setColumnVisibility(byte[] columnVisibility) {
        this.columnVisibility = columnVisibility;
        this.visibleColumnCount = countVisibleColumns(columnVisibility);
        this.tableRect.left = margin;
        this.tableRect.top = margin;
        this.tableRect.right = this.viewWidth - margin;
        this.tableRect.bottom = this.headerHeight;
        // The width left after margins, check column, right button and their gaps, one arrowSize
        // gap between each pair of columns, smallPadding and the scrollbar is split evenly. At
        // density 1, viewWidth 480, no buttons and 4 visible columns: (480 - 3 * 8 - 4 - 4) / 4 =
        // 112.
        if (this.leftCheckEnabled && this.rightButtonState > 0) {
            this.columnWidth = (this.viewWidth - this.checkColumnWidth - this.rightButtonWidth - margin * 2 - buttonGap * 2 - (this.visibleColumnCount - 1) * arrowSize - smallPadding - scrollBarWidth) / this.visibleColumnCount;
        } else if (this.leftCheckEnabled) {
            this.columnWidth = (this.viewWidth - this.checkColumnWidth - margin * 2 - buttonGap - (this.visibleColumnCount - 1) * arrowSize - smallPadding - scrollBarWidth) / this.visibleColumnCount;
        } else if (this.rightButtonState > 0) {
            this.columnWidth = (this.viewWidth - this.rightButtonWidth - margin * 2 - buttonGap - (this.visibleColumnCount - 1) * arrowSize - smallPadding - scrollBarWidth) / this.visibleColumnCount;
        } else {
            this.columnWidth = (this.viewWidth - margin * 2 - (this.visibleColumnCount - 1) * arrowSize - smallPadding - scrollBarWidth) / this.visibleColumnCount;
        }

        // The trend pictures are sized from columnWidth and rowHeight, so they are rebuilt on
        // every relayout.
        if (this.rightButtonEnabled) {
            this.buildIndicatorPictures();
        }

        // maxScroll depends on the row geometry just computed, so it is refreshed before the
        // redraw.
        this.updateContentHeight();
        this.invalidate();
    }

    /**
     * Must be the first configuration call. It sets headerSet and the row sizing, then hands a
     * copy of columnVisibility to setColumnVisibility, which completes the layout.
     */
    public void setHeader(String[][] tableHeader, byte[] columnVisibility, int headerID, int detailID, int[] extraColIndexes) {
        this.headerSet = true;
        this.tableHeader = tableHeader;
        this.extraColumnIndexes = extraColIndexes;
        // Without a row drawable rows are 20 dp tall with 13 dp text, and detailLabelTextSize
        // keeps its earlier value.
        if (headerID == 0) {
            this.rowHeight = this.dpToPx(20.0F);
            this.cellTextSize = this.dpToPx(13.0F);
        } else {
            this.headerDrawable = this.resources.getDrawable(headerID);
            // Drawables up to threshold (50 dp) tall get rows exactly threshold tall with 18 dp
            // text.
            if (this.headerDrawable.getIntrinsicHeight() <= threshold) {
                this.rowHeight = threshold;
                this.cellTextSize = this.dpToPx(18.0F);
                this.detailLabelTextSize = this.dpToPx(15.0F);
                this.textPaint.setTextSize(this.cellTextSize);
            } else {
                // Taller drawables set the row height, and the text size is a third of that pixel
                // height passed through dpToPx. At density 2 with a 120 px drawable: rowHeight
                // 120, cellTextSize dpToPx(40) = 80, detailLabelTextSize dpToPx(40 - 6) = 68.
                this.rowHeight = this.headerDrawable.getIntrinsicHeight();
                this.cellTextSize = this.dpToPx(this.headerDrawable.getIntrinsicHeight() / 3);
                this.detailLabelTextSize = this.dpToPx(this.headerDrawable.getIntrinsicHeight() / 3 - this.dpToPx(3.0F));
            }
        }

        // cellPadding is later passed to drawTextInRect as the smallest text size, not as spacing.
        this.cellPadding = this.dpToPx(10.0F);
        this.rowTextSize = this.cellTextSize;
        // The divider strip, 1 dp, exists only when a detail drawable is given; otherwise
        // dividerHeight stays at its last value, which is 0 unless an earlier call set it.
        if (detailID != 0) {
            this.detailDrawable = this.resources.getDrawable(detailID);
            dividerHeight = this.dpToPx(1.0F);
        }

        // The detail panel is two and a half rows tall; with rowHeight 100 it is 250 px.
        this.detailHeight = this.rowHeight * 5 / 2;
        // The copy keeps later edits of the caller's array from changing the layout. Later
        // relayouts pass the internal array, which shiftColumns, moveColumn and the dialog change
        // in place or replace.
        this.setColumnVisibility(columnVisibility.clone());
    }

    /**
     * Also creates highlightPaint, which drawHighlight and drawTrendIcons need; init sets the type
     * to 0 without creating the paint.
     */
    public void setHighLightEffectType(byte effectType) {
        this.highlightEffectType = effectType;
        this.highlightPaint = new Paint();
        this.highlightPaint.setStyle(Paint.Style.FILL);
        this.highlightPaint.setAntiAlias(true);
    }

    /**
     * Both branches give a 35 dp header with 18 dp text; the image, when given, only replaces the
     * plain header fill. Call after setHeader, because the relayout reads columnVisibility.
     */
    public void setHeaderBackground(boolean headerVisible, int headerImg) {
        this.headerVisible = headerVisible;
        if (headerImg == 0) {
            this.headerHeight = this.dpToPx(35.0F);
            this.headerTextSize = this.dpToPx(18.0F);
        } else {
            this.headerBackground = this.resources.getDrawable(headerImg);
            this.headerHeight = this.dpToPx(35.0F);
            this.headerTextSize = this.dpToPx(18.0F);
        }

        this.setColumnVisibility(this.columnVisibility);
    }

    /**
     * The listener is stored as detailListener, the one row-press releases call.
     */
    public void setRowListener(KeyValueListener listener) {
        this.rowListenerSet = true;
        this.detailListener = listener;
    }

    /**
     * State 2 reads two images and reserves the wider one's width, so neither image is cut. Call
     * after setHeader, because the relayout reads columnVisibility.
     */
    public void setRightButtons(int[] rightBtnImage, KeyValueListener listener, int state) {
        this.rowListener = listener;
        this.rightButtonDrawable = this.resources.getDrawable(rightBtnImage[0]);
        this.rightButtonState = state;
        if (this.rightButtonState == 2) {
            this.rightButtonAltDrawable = this.resources.getDrawable(rightBtnImage[1]);
            this.rightButtonWidth = Math.max(this.rightButtonDrawable.getIntrinsicWidth(), this.rightButtonAltDrawable.getIntrinsicWidth());
        } else {
            this.rightButtonWidth = this.rightButtonDrawable.getIntrinsicWidth();
        }

        this.setColumnVisibility(this.columnVisibility);
    }

    /**
     * Rounds to the nearest pixel; at density 1.5, 3 dp gives 4.5 + 0.5 = 5.
     */
    public int dpToPx(float dp) {
        return (int) (dp * this.density + 0.5F);
    }

    public byte[] getColumnVisibility() {
        return this.columnVisibility;
    }

    /**
     * With the header hidden only top and bottom are zeroed, and left and right keep whatever the
     * Rect held. The return value tells callers which layout branch applies.
     */
    public boolean getHeaderBounds(Rect r) {
        if (!this.headerVisible) {
            r.top = 0;
            r.bottom = 0;
        } else {
            r.top = this.tableRect.top;
            r.left = this.tableRect.left;
            r.right = this.tableRect.right;
            r.bottom = this.tableRect.bottom;
        }

        return this.headerVisible;
    }

    /**
     * The strip dividerHeight tall just above row i. With dividerHeight 0 it is empty.
     */
    public boolean getDividerRect(int i, Rect r) {
        this.getRowRect(i, r);
        r.top -= dividerHeight;
        r.bottom = r.top + dividerHeight;
        return this.isRectVisible(r);
    }

    /**
     * A rect counts as visible when it lies fully inside the body band, when it starts inside the
     * band and runs past its bottom, or when it crosses the band's top edge. The band runs from
     * margin, or from the header bottom, to viewHeight - margin.
     */
    public boolean isRectVisible(Rect r) {
        boolean isVisible = true;
        if (!this.headerVisible) {
            // Without a header, a rect outside the band still counts as visible if it spans the
            // top edge (top at or above margin, bottom below it). With margin 0, top -10 and
            // bottom -2 is not visible.
            if ((r.top < margin || r.bottom > this.viewHeight - margin) && (r.top >= this.viewHeight - margin || r.top < 0 || r.bottom < this.viewHeight - margin)) {
                isVisible = !(r.top > margin || r.bottom <= margin);
            }
        } else {
            Rect rh = new Rect();
            this.getHeaderBounds(rh);
            // With a header bottom at 70, a row from 60 to 110 is partly under the header but
            // spans its edge, so it counts as visible.
            if ((r.top < rh.bottom || r.bottom > this.viewHeight - margin) && (r.top >= this.viewHeight - margin || r.top < 0 || r.bottom < this.viewHeight - margin)) {
                isVisible = !(r.top > rh.bottom || r.bottom < rh.bottom);
            }
        }

        return isVisible;
    }

    /**
     * Computes row i's bounds in view coordinates and reports whether any of it shows.
     */
    public boolean getRowRect(int i, Rect rect) {
        if (this.getHeaderBounds(rect)) {
            // With a header bottom at 70, rowHeight 100, dividerHeight 2, i 3 and scrollOffset 50:
            // top = 70 + 300 + 8 - 50 = 328, bottom 428. Left and right come from the header
            // bounds.
            rect.top = rect.bottom + this.rowHeight * i + dividerHeight * (i + 1) - this.scrollOffset;
        } else {
            rect.left = margin;
            rect.top = margin + (this.rowHeight + dividerHeight) * i - this.scrollOffset;
            rect.right = this.viewWidth - margin;
        }

        // Rows after the open detail row move down by the panel height; the detail row itself
        // stays put, and its panel sits below it.
        if (this.detailRowId != -1 && this.detailRowId < i) {
            rect.top += this.detailHeight;
        }

        rect.bottom = rect.top + this.rowHeight;
        return this.isRectVisible(rect);
    }

    /**
     * The chart area: the right two thirds of the detail panel, inset by twice detailPadding. The
     * left edge is measured from x = 0; with a 480 px panel and a 16 px padding it is 160 + 32 =
     * 192.
     */
    public void getCellTextRect(int i, Rect rect) {
        this.getDetailRect(i, rect);
        rect.left = rect.width() / 3 + detailPadding * 2;
        rect.right -= detailPadding * 2;
        rect.top += detailPadding * 2;
        rect.bottom -= detailPadding * 2;
    }

    /**
     * The panel for row i, detailHeight tall, starting at the row's bottom when i is the open
     * detail row.
     */
    public void getDetailRect(int i, Rect rect) {
        this.getRowRect(i, rect);
        // For any other row the panel starts at that row's top edge instead.
        if (this.detailRowId != i) {
            rect.bottom = rect.top;
        }

        rect.top = rect.bottom;
        rect.bottom += this.detailHeight;
    }

    /**
     * The button sits at the row's right, leaving room for smallPadding and the scrollbar. In
     * state 0 a zero-height rect is produced and false is returned.
     */
    public boolean getRightButtonRect(int i, Rect rect) {
        boolean visible = false;
        if (this.rightButtonState == 0) {
            rect.bottom = 0;
            rect.top = 0;
        } else {
            this.getRowRect(i, rect);
            rect.right = rect.right - smallPadding - scrollBarWidth;
            rect.left = rect.right - this.rightButtonWidth;
            visible = this.isRectVisible(rect);
        }

        return visible;
    }

    /**
     * Without the check column a zero-height rect is produced and false is returned; otherwise it
     * spans checkColumnWidth from the row's left.
     */
    public boolean getLeftButtonRect(int i, Rect rect) {
        boolean visible = false;
        if (!this.leftCheckEnabled) {
            rect.bottom = 0;
            rect.top = 0;
        } else {
            this.getRowRect(i, rect);
            rect.right = rect.left + this.checkColumnWidth;
            visible = this.isRectVisible(rect);
        }

        return visible;
    }

    /**
     * Hidden columns return false and leave rect untouched, so callers must skip them. A visible
     * column at display position p starts at p * (columnWidth + arrowSize); with p 2, width 112
     * and arrowSize 8 it spans 240 to 352.
     */
    public boolean getCellRect(int row, int col, Rect rect) {
        boolean columnVisible = false;
        if (this.columnVisibility[col] != -1) {
            if (this.leftCheckEnabled) {
                this.getLeftButtonRect(row, rect);
                // With the check column on, positions start buttonGap to the right of it.
                rect.left = rect.right + buttonGap + this.columnVisibility[col] * this.columnWidth + this.columnVisibility[col] * arrowSize;
            } else {
                this.getRowRect(row, rect);
                rect.left = this.columnVisibility[col] * this.columnWidth + this.columnVisibility[col] * arrowSize;
            }

            rect.right = rect.left + this.columnWidth;
            columnVisible = this.isRectVisible(rect);
        }

        return columnVisible;
    }

    /**
     * Treats col as a display position and ignores visibility; getScrollbarRectBounds uses it to
     * find the last visible column's left edge.
     */
    public void getCellRectNoVisibility(int row, int col, Rect rect) {
        if (this.leftCheckEnabled) {
            this.getLeftButtonRect(row, rect);
            rect.left = rect.right + buttonGap + this.columnWidth * col + arrowSize * col;
        } else {
            this.getRowRect(row, rect);
            rect.left = this.columnWidth * col + arrowSize * col;
        }

        rect.right = rect.left + this.columnWidth;
    }

    /**
     * Reverse lookup from display position to data column, returning the first match or -1. With
     * {0, -1, 1}, position 1 gives column 2.
     */
    public int findColumnIndex(int index) {
        byte[] visibility = this.columnVisibility;

        for (int col = 0; col < this.columnVisibility.length; ++col) {
            if (visibility[col] == index) {
                return col;
            }
        }

        return -1;
    }

    public int getVisibleDetailRowId() {
        return this.detailRowId;
    }

    /**
     * Only stores the index. maxScroll is recomputed on the next setColumnVisibility or addRow,
     * and the caller must redraw.
     */
    public void setVisibleDetailRowId(byte detailRowId) {
        this.detailRowId = detailRowId;
    }

    /**
     * Paints in layers: header, then inside the body clip the row backgrounds, trend pictures,
     * highlights, text, touched-row tint, buttons, divider icons, detail panel and scroll thumb.
     * Each later layer covers the earlier ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setHeader has run, because the layout fields are unset before
        // then.
        if (this.headerSet) {
            Rect drawRect = this.drawRect;
            Rect cellRect = this.cellRect;
            Rect headerRect = this.headerRect;
            // The clip set for the body is undone by the restore at the end, so the next frame
            // starts unclipped.
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            if (this.headerVisible) {
                this.drawHeaderBackground(canvas, drawRect);
                this.drawHeader(canvas, drawRect, cellRect, headerRect);
                this.getHeaderBounds(drawRect);
                // The body starts below the header and one divider, so scrolled rows never paint
                // over the header.
                drawRect.top = drawRect.bottom + dividerHeight;
                drawRect.bottom = this.viewHeight - margin;
                canvas.clipRect(drawRect);
            } else {
                drawRect.left = 0;
                drawRect.right = this.viewWidth;
                drawRect.top = margin;
                drawRect.bottom = this.viewHeight - margin;
                canvas.clipRect(drawRect);
            }

            // From here drawRect is reused as scratch. The clip has already been applied, so
            // overwriting it does no harm.
            int firstRow = this.getFirstVisibleRow(drawRect);
            int lastRow = this.getLastVisibleRow(drawRect);
            this.drawRowBackgrounds(canvas, firstRow, lastRow, drawRect);
            if (this.rightButtonEnabled) {
                this.drawTrendIcons(canvas, firstRow, lastRow, drawRect, this.clipPath, this.hitTestCells, cellRect, headerRect);
            }

            if (this.highlightEffectType > 0) {
                this.drawHighlight(canvas, firstRow, lastRow, drawRect);
            }

            this.drawCells(canvas, firstRow, lastRow, drawRect, cellRect);
            // A pressed row gets a 50-alpha tint that stops at the right button, so the button's
            // own tint stays distinct.
            if (this.rowListenerSet && this.touchedRow != -1) {
                this.paint.setColor(this.highlightColor);
                this.paint.setAlpha(50);
                this.getRowRect(this.touchedRow, drawRect);
                this.getRightButtonRect(this.touchedRow, cellRect);
                if (this.rightButtonState > 0) drawRect.right = cellRect.left;
                canvas.drawRect(drawRect, this.paint);
            }

            if (this.leftCheckEnabled || this.rightButtonState > 0) {
                this.drawSelectionMarkers(canvas, firstRow, lastRow, drawRect);
            }

            if (this.detailDrawable != null) {
                this.drawPlusIcons(canvas, firstRow, lastRow, drawRect);
            }

            if (this.detailRowId != -1) {
                this.drawDetailRow(canvas, drawRect, cellRect);
            }

            // The scroll thumb appears only when content overflows, which also keeps
            // computeScrollThumb from dividing by a zero maxScroll.
            if (this.maxScroll > 0) {
                this.drawRoundSelection(canvas, drawRect, this.roundRect);
            }

            canvas.restore();
        }
    }

    /**
     * Records two Pictures, columnWidth + arrowSize wide and rowHeight tall. Each has a two-band
     * gradient body starting at x = arrowSize and a left-pointing arrow whose two triangles meet
     * at (0, rowHeight / 2). With columnWidth 112, arrowSize 8 and rowHeight 40 the picture is 120
     * by 40 and the tip is at (0, 20).
     */
    public void buildIndicatorPictures() {
        this.upPicture = new Picture();
        Canvas c = this.upPicture.beginRecording(this.columnWidth + arrowSize, this.rowHeight);
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        p.setAlpha(255);
        Path path = new Path();
        // The upper and lower halves get separate gradients: colours 0-1 and 2-3 here, 4-5 and 6-7
        // for the down picture.
        LinearGradient grad1 = new LinearGradient(arrowSize, 0.0F, this.columnWidth + arrowSize, this.rowHeight / 2, gradientColors[0], gradientColors[1], Shader.TileMode.CLAMP);
        LinearGradient grad2 = new LinearGradient(arrowSize, this.rowHeight / 2, this.columnWidth + arrowSize, this.rowHeight, gradientColors[2], gradientColors[3], Shader.TileMode.CLAMP);
        p.setShader(grad1);
        c.drawRect(arrowSize, 0.0F, this.columnWidth + arrowSize, this.rowHeight / 2, p);
        p.setShader(grad2);
        c.drawRect(arrowSize, this.rowHeight / 2, this.columnWidth + arrowSize, this.rowHeight, p);
        // The upper triangle spans from rowHeight / 2 - arrowSize to the centre line, and the
        // lower one from the centre line down by arrowSize.
        path.moveTo(arrowSize, this.rowHeight / 2 - arrowSize);
        path.lineTo(0.0F, this.rowHeight / 2);
        path.lineTo(arrowSize, this.rowHeight / 2);
        path.lineTo(arrowSize, this.rowHeight / 2 - arrowSize);
        p.setShader(new LinearGradient(0.0F, 0.0F, arrowSize, arrowSize, gradientColors[0], gradientColors[1], Shader.TileMode.CLAMP));
        c.drawPath(path, p);
        path.reset();
        path.moveTo(arrowSize, this.rowHeight / 2);
        path.lineTo(0.0F, this.rowHeight / 2);
        path.lineTo(arrowSize, this.rowHeight / 2 + arrowSize);
        path.lineTo(arrowSize, this.rowHeight / 2);
        p.setShader(new LinearGradient(0.0F, arrowSize, arrowSize, arrowSize * 2, gradientColors[2], gradientColors[3], Shader.TileMode.CLAMP));
        c.drawPath(path, p);
        this.upPicture.endRecording();
        this.downPicture = new Picture();
        Canvas c_down = this.downPicture.beginRecording(this.columnWidth + arrowSize, this.rowHeight);
        LinearGradient grad_down1 = new LinearGradient(arrowSize, 0.0F, this.columnWidth + arrowSize, this.rowHeight / 2, gradientColors[4], gradientColors[5], Shader.TileMode.CLAMP);
        LinearGradient grad_down2 = new LinearGradient(arrowSize, this.rowHeight / 2, this.columnWidth + arrowSize, this.rowHeight, gradientColors[6], gradientColors[7], Shader.TileMode.CLAMP);
        p.setShader(grad_down1);
        c_down.drawRect(arrowSize, 0.0F, this.columnWidth + arrowSize, this.rowHeight / 2, p);
        p.setShader(grad_down2);
        c_down.drawRect(arrowSize, this.rowHeight / 2, this.columnWidth + arrowSize, this.rowHeight, p);
        path.reset();
        path.moveTo(arrowSize, this.rowHeight / 2 - arrowSize);
        path.lineTo(0.0F, this.rowHeight / 2);
        path.lineTo(arrowSize, this.rowHeight / 2);
        path.lineTo(arrowSize, this.rowHeight / 2 - arrowSize);
        p.setShader(new LinearGradient(0.0F, 0.0F, arrowSize, arrowSize, gradientColors[4], gradientColors[5], Shader.TileMode.CLAMP));
        c_down.drawPath(path, p);
        path.reset();
        path.moveTo(arrowSize, this.rowHeight / 2);
        path.lineTo(0.0F, this.rowHeight / 2);
        path.lineTo(arrowSize, this.rowHeight / 2 + arrowSize);
        path.lineTo(arrowSize, this.rowHeight / 2);
        p.setShader(new LinearGradient(0.0F, arrowSize, arrowSize, arrowSize * 2, gradientColors[6], gradientColors[7], Shader.TileMode.CLAMP));
        c_down.drawPath(path, p);
        this.downPicture.endRecording();
    }

    /**
     * Uses highlightPaint, so setHighLightEffectType must have been called.
     */
    public void drawTrendIcons(Canvas canvas, int firstRow, int lastRow, Rect drawRect, Path clipPath, int[][] colRectLeft, Rect cellRect, Rect headerRect) {
        int valueColIndex = this.findColumnIndex(this.highlightPosition);
        // Draws only when the data column shown at display position highlightPosition is
        // highlightColumn itself.
        if (valueColIndex == this.highlightColumn) {
            this.highlightPaint.setAlpha(255);
            Vector<Cell[]> rows = this.rows;
            if (this.visibleColumnCount >= this.highlightColumn) {
                for (int i = firstRow; i <= lastRow; ++i) {
                    try {
                        // Commas become dots before parsing. Rows whose value fails to parse are
                        // skipped by the catch.
                        float value = Float.valueOf(rows.elementAt(i)[this.highlightColumn].getValue().replace(',', '.'));
                        if (this.getCellRect(i, valueColIndex, drawRect)) {
                            // The picture is widened left by arrowSize, so the arrow fills the gap
                            // before the cell. drawPicture then scales the recorded picture into
                            // this rect. Positive values get downPicture; zero and negative values
                            // get upPicture.
                            drawRect.left -= arrowSize;
                            if (value > 0.0F) {
                                canvas.drawPicture(this.downPicture, drawRect);
                            } else {
                                canvas.drawPicture(this.upPicture, drawRect);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

    }

    /**
     * For each visible row and visible column it draws an optional type icon, chooses the text
     * colour, then draws the value, or the value over the detail line.
     */
    public void drawCells(Canvas canvas, int firstRow, int lastRow, Rect drawRect, Rect cellRect) {
        Paint p = this.paint;
        p.setTextSize(this.cellTextSize);
        p.setColor(this.textColor);
        p.setAlpha(255);
        p.setStyle(Paint.Style.FILL);
        canvas.save(Canvas.CLIP_SAVE_FLAG);

        for (int i = firstRow; i <= lastRow; ++i) {
            Cell[] cells = this.rows.elementAt(i);
            if (this.getRowRect(i, drawRect)) {
                for (int j = 0; j < this.columnVisibility.length; ++j) {
                    if (this.getCellRect(i, j, drawRect)) {
                        // Type 0 means no icon. Types 49 and 50 draw sellIcon, and 51 and 52 draw
                        // buyIcon, in a strip iconWidth wide at the cell's left.
                        if (cells[j].getType() != 0) {
                            // The colours set for types 49 and 52 last only when the colour branch
                            // below leaves the paint alone, which happens in the highlight column
                            // while columnColorEnabled is off.
                            drawRect.right = drawRect.left + iconWidth;
                            if (cells[j].getType() == 49) {
                                drawDrawableCentered(drawRect, this.sellIcon, canvas, false);
                                p.setColor(this.downColor);
                            } else if (cells[j].getType() == 50) {
                                drawDrawableCentered(drawRect, this.sellIcon, canvas, false);
                            } else if (cells[j].getType() == 51) {
                                drawDrawableCentered(drawRect, this.buyIcon, canvas, false);
                            } else if (cells[j].getType() == 52) {
                                p.setColor(this.upColor);
                                drawDrawableCentered(drawRect, this.buyIcon, canvas, false);
                            }

                            // The cell rect is recomputed because the icon step narrowed it; the
                            // text then starts after the icon and iconGap.
                            this.getCellRect(i, j, drawRect);
                            drawRect.left = drawRect.left + iconWidth + iconGap;
                        }

                        // The highlight column is coloured by sign. Float.parseFloat does not
                        // accept commas, so a value like "1,5" stays 0 and is drawn in textColor.
                        if (j == this.highlightColumn) {
                            if (this.columnColorEnabled) {
                                float valueNumber = 0.0F;

                                try {
                                    valueNumber = Float.parseFloat(cells[j].getValue());
                                } catch (Exception e) {
                                }

                                if (valueNumber > 0.0F) {
                                    p.setColor(this.upColor);
                                } else if (valueNumber < 0.0F) {
                                    p.setColor(this.downColor);
                                } else {
                                    p.setColor(this.textColor);
                                }
                            }
                        } else if (DefaultApplication.locked) {
                            if (cells[5].getValue().equals("A")) {
                                p.setColor(this.upColor);
                            } else if (cells[5].getValue().equals("S")) {
                                p.setColor(this.downColor);
                            } else {
                                p.setColor(this.textColor);
                            }
                        } else {
                            p.setColor(this.textColor);
                        }

                        // Cells with a detail show the value in the top half and the detail from
                        // five pixels below the middle, at detailValueTextSize, which is in raw
                        // pixels. The rect and text size are restored afterwards for the next
                        // column.
                        if (cells[j].getDetail() != null) {
                            drawRect.left += textIndent;
                            int topoff = drawRect.top;
                            int bottomoff = drawRect.bottom;
                            drawRect.bottom = drawRect.top + drawRect.height() / 2;
                            // Alignment 4 centres both ways. Text shrinks from rowTextSize toward
                            // cellPadding until it fits the cell width.
                            drawTextInRect(canvas, cells[j].getValue(), drawRect, p, 4, cellRect, this.cellPadding, this.rowTextSize);
                            p.setTextSize(this.detailValueTextSize);
                            drawRect.top = drawRect.bottom + 5;
                            drawRect.bottom = bottomoff;
                            drawTextInRect(canvas, cells[j].getDetail(), drawRect, p, 4, cellRect, this.cellPadding, this.rowTextSize);
                            drawRect.top = topoff;
                            drawRect.bottom = bottomoff;
                            p.setTextSize(this.cellTextSize);
                        } else {
                            drawTextInRect(canvas, cells[j].getValue(), drawRect, p, 4, cellRect, this.cellPadding, this.rowTextSize);
                        }
                    }
                }
            }
        }

    }

    /**
     * Tints every visible cell whose highlight is positive with detailBackgroundColor at alpha 90,
     * on top of the row backgrounds and under the text.
     */
    public void drawHighlight(Canvas canvas, int firstRow, int lastRow, Rect drawRect) {
        Paint p = this.highlightPaint;
        p.setColor(this.detailBackgroundColor);
        p.setAlpha(90);
        if (this.highlightEffectType > 0) {
            for (int i = firstRow; i <= lastRow; ++i) {
                Cell[] cells = this.rows.elementAt(i);
                for (int j = 0; j < this.columnVisibility.length; ++j) {
                    if (this.getCellRect(i, j, drawRect)) {
                        if (cells[j].getHighlight() > 0) {
                            canvas.drawRect(drawRect, p);
                        }
                    }
                }
            }
        }


    }

    /**
     * Header cells take their x-range from row 0's cell geometry and their y-range from the header
     * bounds, so titles line up with the columns below.
     */
    public void drawHeader(Canvas canvas, Rect drawRect, Rect cellRect, Rect headerRect) {
        this.getHeaderBounds(drawRect);
        Paint p = this.paint;
        p.setTextSize(this.headerTextSize);
        p.setStyle(Paint.Style.FILL);
        p.setColor(this.headerTextColor);

        for (int i = 0; i < this.columnVisibility.length; ++i) {
            if (this.columnVisibility[i] != -1) {
                this.getCellRect(0, i, cellRect);
                cellRect.top = drawRect.top;
                cellRect.bottom = drawRect.bottom;
                int topoff;
                // Two-line titles are split at the middle: the first line ends one pixel above it
                // and the second starts one pixel below.
                if (this.tableHeader[i][1] != null) {
                    topoff = cellRect.top;
                    int bottomoff = cellRect.bottom;
                    cellRect.bottom = cellRect.top + cellRect.height() / 2 - 1;
                    drawTextInRect(canvas, this.tableHeader[i][0], cellRect, p, 4, headerRect, this.cellPadding, this.headerTextSize);
                    cellRect.top = cellRect.bottom + 2;
                    cellRect.bottom = bottomoff;
                    drawTextInRect(canvas, this.tableHeader[i][1], cellRect, p, 4, headerRect, this.cellPadding, this.headerTextSize);
                    cellRect.top = topoff;
                    cellRect.bottom = bottomoff;
                } else {
                    drawTextInRect(canvas, this.tableHeader[i][0], cellRect, p, 4, headerRect, this.cellPadding, this.headerTextSize);
                }
            }
        }

    }

    /**
     * Draws the left checks and right buttons for the visible rows, then tints at most one pressed
     * button, with the right button taking precedence.
     */
    public void drawSelectionMarkers(Canvas canvas, int firstRow, int lastRow, Rect drawRect) {
        Paint p = this.paint;
        Drawable checkSelectedDrawable = this.checkSelectedDrawable;
        Drawable checkDrawable = this.checkDrawable;
        Drawable rightArrowDrawable = this.rightButtonDrawable;
        Drawable rightArrowAltDrawable = this.rightButtonAltDrawable;
        p.setAlpha(255);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.GRAY);
        if (this.leftCheckEnabled) {
            int selectedRow;
            for (selectedRow = firstRow; selectedRow <= lastRow; ++selectedRow) {
                this.getLeftButtonRect(selectedRow, drawRect);
                checkDrawable.setBounds(drawRect);
                checkDrawable.draw(canvas);
            }

            // The open detail row's check is drawn again in its selected form, over the plain one.
            if (this.detailRowId != -1 && firstRow <= this.detailRowId && this.detailRowId <= lastRow) {
                selectedRow = this.detailRowId;
                this.getLeftButtonRect(selectedRow, drawRect);
                checkSelectedDrawable.setBounds(drawRect);
                checkSelectedDrawable.draw(canvas);
            }
        }

        if (this.rightButtonState > 0) {
            if (this.rightButtonState == 1) {
                for (int i = firstRow; i <= lastRow; ++i) {
                    this.getRightButtonRect(i, drawRect);
                    drawDrawableCentered(drawRect, rightArrowDrawable, canvas, false);
                }
            } else if (this.rightButtonState == 2) {
                for (int i = firstRow; i <= lastRow; ++i) {
                    this.getRightButtonRect(i, drawRect);
                    if (this.rows.elementAt(i)[0].isSelected()) {
                        drawDrawableCentered(drawRect, rightArrowAltDrawable, canvas, false);
                    } else {
                        drawDrawableCentered(drawRect, rightArrowDrawable, canvas, false);
                    }
                }
            }
        }

        // The pressed right button's tint reaches smallPadding further right than the button.
        if (this.pressedRightButton != -1) {
            p.setColor(this.highlightColor);
            p.setAlpha(50);
            this.getRightButtonRect(this.pressedRightButton, drawRect);
            drawRect.right += smallPadding;
            canvas.drawRect(drawRect, p);
        } else if (this.pressedLeftButton != -1) {
            p.setColor(this.highlightColor);
            p.setAlpha(50);
            this.getLeftButtonRect(this.pressedLeftButton, drawRect);
            canvas.drawRect(drawRect, p);
        }

    }

    /**
     * Rows are filled with a solid colour, or, when setHeader was given a row drawable, that
     * drawable is stretched over each row.
     */
    public void drawRowBackgrounds(Canvas canvas, int firstRow, int lastRow, Rect drawRect) {
        Drawable d = this.headerDrawable;
        Paint p = this.paint;
        if (d == null) {
            for (int i = firstRow; i <= lastRow; ++i) {
                if (this.lastRowFlag && i == this.rows.size() - 1) {
                    this.rowBackgroundColor = Color.rgb(245, 124, 0);
                    p.setColor(this.rowBackgroundColor);
                } else {
                    this.rowBackgroundColor = ListStyleSettings.getInstance().getRowBackgroundColor();
                    p.setColor(this.rowBackgroundColor);
                }

                this.getRowRect(i, drawRect);
                canvas.drawRect(drawRect, p);
            }
        } else {
            for (int i = firstRow; i <= lastRow; ++i) {
                this.getRowRect(i, drawRect);
                d.setBounds(drawRect);
                d.draw(canvas);
            }
        }

    }

    /**
     * Uses the image from setHeaderBackground when there is one, otherwise a solid header colour.
     */
    public void drawHeaderBackground(Canvas canvas, Rect drawRect) {
        this.getHeaderBounds(drawRect);
        Drawable d = this.headerBackground;
        if (d != null) {
            d.setBounds(drawRect);
            d.setAlpha(255);
            d.draw(canvas);
        } else {
            Paint p = this.paint;
            p.setColor(this.headerBackgroundColor);
            p.setAlpha(255);
            canvas.drawRect(drawRect, p);
        }

    }

    /**
     * Data column indexes whose titles and values are listed, in order, in the left third of the
     * detail panel.
     */
    public void setDetailHeader(int[] detailHeaderColumns) {
        this.detailHeaderColumns = detailHeaderColumns;
    }

    public void setChartDataIsReady(boolean b) {
        this.chartDataReady = b;
    }

    /**
     * Fills the open detail panel. When detail columns are set it also lists label and value pairs
     * on the left, draws the chart on the right and tints the panel while it is pressed. Without
     * detail columns only the fill is drawn.
     */
    public void drawDetailRow(Canvas canvas, Rect drawRect, Rect cellRect) {
        Paint p = this.paint;
        p.setTextSize(this.cellTextSize);
        p.setAlpha(255);
        p.setStyle(Paint.Style.FILL);
        p.setColor(this.detailHeaderColor);
        this.getDetailRect(this.detailRowId, drawRect);
        canvas.drawRect(drawRect, p);
        if (this.detailHeaderColumns != null) {
            drawRect.left += detailPadding;
            // The list area ends at a third of the panel width, measured from x = 0, and the clip
            // keeps long lists inside it.
            drawRect.right = drawRect.width() / 3;
            drawRect.top += detailPadding;
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            canvas.clipRect(drawRect);

            int top = drawRect.top;
            // Each label is drawn at its measured height below top, with a half padding before the
            // value. The value is indented by two paddings and followed by a full padding. With
            // label height 20 and padding 16, the first value line starts 28 px below the first
            // label's top.
            for (int i = 0; i < this.detailHeaderColumns.length; ++i) {
                p.setTextSize(this.detailLabelTextSize + this.dpToPx(1.0F));
                p.getTextBounds(this.tableHeader[this.detailHeaderColumns[i]][0], 0, this.tableHeader[this.detailHeaderColumns[i]][0].length(), cellRect);
                int textheight = cellRect.height();
                p.setColor(this.detailLabelColor);
                canvas.drawText(this.tableHeader[this.detailHeaderColumns[i]][0], drawRect.left, top + textheight, p);
                top = top + textheight + detailPadding / 2;
                p.setTextSize(this.detailLabelTextSize);
                p.setColor(this.detailValueColor);
                // The value line's height is measured from the label text at the smaller size, not
                // from the value text.
                p.getTextBounds(this.tableHeader[this.detailHeaderColumns[i]][0], 0, this.tableHeader[this.detailHeaderColumns[i]][0].length(), cellRect);
                textheight = cellRect.height();
                canvas.drawText(this.getCellText(this.detailRowId, this.detailHeaderColumns[i]), drawRect.left + detailPadding * 2, top + textheight, this.paint);
                top = top + textheight + detailPadding;
            }

            canvas.restore();
            // The chart is recorded into a Picture sized to the chart rectangle, and only after
            // setChartDataIsReady has been called.
            if (this.chartDataReady) {
                this.getCellTextRect(this.detailRowId, drawRect);
                this.chartView.setPos(drawRect);
                Canvas chartCanvas = this.detailPicture.beginRecording(drawRect.width(), drawRect.height());
                this.chartView.drawContent(chartCanvas);
                this.detailPicture.endRecording();
                canvas.drawPicture(this.detailPicture, drawRect);
            }

            // The press tint covers the whole panel, including the chart, at alpha 100.
            if (this.detailPressed) {
                this.getDetailRect(this.detailRowId, drawRect);
                this.paint.setColor(Color.YELLOW);
                this.paint.setAlpha(100);
                canvas.drawRect(drawRect, this.paint);
            }
        }

    }

    public String getCellText(int row, int col) {
        return this.rows.elementAt(row)[col].getValue();
    }


    /**
     * The detail drawable is stretched into the divider strip above each visible row, which is 1
     * dp tall once setHeader has set a detail drawable.
     */
    public void drawPlusIcons(Canvas canvas, int firstRow, int lastRow, Rect drawRect) {
        Drawable drawable = this.detailDrawable;

        for (int i = firstRow; i <= lastRow; ++i) {
            this.getDividerRect(i, drawRect);
            drawDrawableCentered(drawRect, drawable, canvas, true);
        }

    }

    /**
     * The thumb is drawn as a pill whose corner radius is half its width.
     */
    public void drawRoundSelection(Canvas canvas, Rect sr, RectF roundRect) {
        this.computeScrollThumb(sr);
        Paint p = this.paint;
        roundRect.set(sr);
        if (roundRect != null) {
            p.setStyle(Paint.Style.FILL);
            p.setColor(this.roundSelectionColor);
            canvas.drawRoundRect(roundRect, roundRect.width() / 2.0F, roundRect.width() / 2.0F, p);
            canvas.drawRoundRect(roundRect, roundRect.width() / 2.0F, roundRect.width() / 2.0F, p);
        }

    }

    /**
     * Track length is the body height; thumb length is track² / (maxScroll + track), and it moves
     * in proportion to scrollOffset / maxScroll. With a 72 px header-plus-divider, viewHeight 800
     * and margin 0 the track is 728. With maxScroll 728 the thumb is 364 long, and at offset 364
     * it runs from 254 to 618.
     */
    private void computeScrollThumb(Rect sr) {
        int height;
        if (this.getHeaderBounds(sr)) {
            height = sr.height() + dividerHeight;
        } else {
            height = margin;
        }

        int screen = this.viewHeight - margin * 2 - height;
        float range = maxScroll + screen;
        float offset = this.scrollOffset;
        // The guard cuts a thumb longer than the track to nine tenths of it.
        int barLength = (int)(screen / range * screen);
        if (barLength > screen) {
            barLength = screen - screen / 10;
        }

        sr.left = this.viewWidth - margin - scrollBarWidth;
        sr.top = height + (int)((screen - barLength) * (offset / maxScroll));
        sr.right = sr.left + scrollBarWidth;
        sr.bottom = sr.top + barLength;
    }

    /**
     * One value per header column, so the row must have at least tableHeader.length cells.
     */
    public String[] getRowTexts(int row) {
        String[] texts = new String[this.tableHeader.length];

        for (int i = 0; i < this.tableHeader.length; ++i) {
            texts[i] = this.rows.elementAt(row)[i].getValue();
        }

        return texts;
    }

    /**
     * The layout is redone only when setHeader has already supplied columnVisibility; otherwise
     * the size is recorded for later.
     */
    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.viewWidth = width;
        this.viewHeight = height;
        if (this.columnVisibility != null) {
            this.setColumnVisibility(this.columnVisibility);
        }

    }

    /**
     * Counts entries that are not -1 in a byte, so counts above 127 wrap.
     */
    public static byte countVisibleColumns(byte[] flags) {
        byte result = 0;

        for (int i = 0; i < flags.length; ++i) {
            byte val = flags[i];
            if (val != -1) {
                ++result;
            }
        }

        return result;
    }

    // Draws content aligned inside r; when both sizes are positive the text is shrunk from maxTextSize toward minTextSize until it fits the width.
    public static int drawTextInRect(Canvas c, String content, Rect r, Paint p, int align, Rect dimenRect, int minTextSize, int maxTextSize) {
        // The paint's size is saved so that, when fitting ran, the caller's paint comes back
        // unchanged.
        float savedTextSize = p.getTextSize();
        // Fitting needs both sizes positive; otherwise the text is drawn at the paint's current
        // size.
        boolean fitToWidth = minTextSize > 0 && maxTextSize > 0;
        if (fitToWidth) {
            int len = content.length();
            // Four pixels of the width are kept free, two on each side.
            int maxWidth = r.width() - 4;
            p.getTextBounds(content, 0, len, dimenRect);
            int size = maxTextSize;

            // Each step sets a size, measures, then decrements, so the smallest size reached is
            // minTextSize + 1. With min 20 the text never drops below 21.
            while (size > minTextSize && dimenRect.width() > maxWidth) {
                p.setTextSize(size);
                p.getTextBounds(content, 0, len, dimenRect);
                --size;
            }
        }

        // Measures at the final size to position the text.
        p.getTextBounds(content, 0, content.length(), dimenRect);
        p.setTextAlign(Paint.Align.LEFT);
        // stringWidth and stringHeight are the spare room around the text, clamped at 0 for text
        // larger than the rect.
        int stringWidth = r.width() - (int) p.measureText(content);
        int stringHeight = r.height() - dimenRect.height();
        if (stringWidth < 0) {
            stringWidth = 0;
        }

        if (stringHeight < 0) {
            stringHeight = 0;
        }

        c.save(Canvas.CLIP_SAVE_FLAG);
        c.clipRect(r);
        int dy = -1;
        // Returns the baseline y used. 0 is left-aligned, 1 horizontally centred, 3 left and
        // vertically centred, 4 centred both ways, 5 right-aligned and vertically centred, 6 left
        // on the bottom edge, 7 centred ten pixels above the bottom. 2 and unknown values draw
        // nothing and return -1. Under 4, 60 by 20 text in a 112 by 40 rect at x 0, bottom 140
        // lands at x 26, baseline 130.
        switch (align) {
            case 0:
                c.drawText(content, r.left, r.bottom - stringHeight, p);
                dy = r.bottom - stringHeight;
                break;
            case 1:
                c.drawText(content, r.left + stringWidth / 2, r.bottom - stringHeight, p);
                dy = r.bottom - stringHeight;
                break;
            case 2:
                dy = -1;
                break;
            case 3:
                c.drawText(content, r.left, r.bottom - stringHeight / 2, p);
                dy = r.bottom - stringHeight / 2;
                break;
            case 4:
                c.drawText(content, r.left + stringWidth / 2, r.bottom - stringHeight / 2, p);
                dy = r.bottom - stringHeight / 2;
                break;
            case 5:
                c.drawText(content, r.left + stringWidth, r.bottom - stringHeight / 2, p);
                dy = r.bottom - stringHeight / 2;
                break;
            case 6:
                c.drawText(content, r.left, r.bottom, p);
                dy = r.bottom;
                break;
            case 7:
                c.drawText(content, r.left + stringWidth / 2, r.bottom - 10, p);
                dy = r.bottom;
                break;
            default:
                dy = -1;
        }

        c.restore();
        // Restoring only after fitting keeps the caller's size when no fitting was done.
        if (fitToWidth) {
            p.setTextSize(savedTextSize);
        }

        return dy;
    }

    /**
     * The drawable is centred at its intrinsic size. It is stretched to the rect when fillTarget
     * is set or when it is larger than the rect in either direction.
     */
    public static void drawDrawableCentered(Rect rect, Drawable d, Canvas c, boolean fillTarget) {
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();
        int x = (rect.width() - width) / 2;
        int y = (rect.height() - height) / 2;
        if (!fillTarget && x >= 0 && y >= 0) {
            d.setBounds(rect.left + x, rect.top + y, rect.left + x + width, rect.top + y + height);
        } else {
            d.setBounds(rect);
        }

        d.draw(c);
    }

    /**
     * maxScroll is the last row's unscrolled bottom, plus its panel when it is the open detail
     * row, minus the visible bottom. For an empty table getRowRect(-1) yields the header bottom,
     * giving 0.
     */
    private int updateContentHeight() {
        Rect rect = new Rect(0, 0, 0, 0);
        this.getRowRect(this.rows.size() - 1, rect);
        // scrollOffset is added back so the result does not depend on the current scroll.
        rect.bottom += this.scrollOffset;
        // Panels of earlier rows already push the last row down in getRowRect; only a panel on the
        // last row must be added here.
        if (this.detailRowId == this.rows.size() - 1) {
            rect.bottom += this.detailHeight;
        }

        // With a header bottom at 70, ten 100 px rows, dividerHeight 2 and viewHeight 800, the
        // last row ends at 1090, so maxScroll is 290.
        this.maxScroll = rect.bottom - (this.viewHeight - margin);
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }

        return this.maxScroll;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Each key press scrolls 25 px, clamped to the range. The event is consumed only when the
        // content can scroll.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (this.maxScroll > 0) {
                    if (this.scrollOffset > 0) {
                        this.scrollOffset -= 25;
                    }

                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    }

                    this.invalidate();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (this.maxScroll > 0) {
                    if (this.scrollOffset < this.maxScroll) {
                        this.scrollOffset += 25;
                    }

                    if (this.scrollOffset > this.maxScroll) {
                        this.scrollOffset = this.maxScroll;
                    }

                    this.invalidate();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, msg);
    }

    /**
     * Appends a row built by createCells, recomputes maxScroll and redraws. It returns the new
     * index, or -1 when anything throws, for example before setHeader, when columnVisibility is
     * still null.
     */
    public int addRow(String[][] rowTexts, int[] types, byte[] rowVisibility) {
        int n = -1;

        try {
            Cell[] cells = this.createCells(rowTexts, types, rowVisibility);
            this.rows.add(cells);
            n = this.rows.size() - 1;
            this.updateContentHeight();
            Rect rect = new Rect();
            if (this.getRowRect(n, rect)) {
                this.invalidate(rect);
            }

            // The whole view is redrawn anyway, because adding a row can change maxScroll, the
            // scroll thumb and the visible range.
            this.invalidate();
            // rect is reused for the scrollbar strip.
            this.invalidateScrollbar(rect);
        } catch (Exception e) {
            AppActivity.logError(e);
            n = -1;
        }

        return n;
    }

    public int getRowCount() {
        return this.rows.size();
    }

    /**
     * Invalidates the scrollbar strip at the right edge, from margin to the view's bottom.
     */
    public void invalidateScrollbar(Rect rect) {
        rect.top = margin;
        rect.bottom = this.viewHeight;
        rect.right = this.viewWidth - margin;
        rect.left = rect.right - scrollBarWidth;
        this.invalidate(rect);
    }

    /**
     * Overwrites row n in place, creating blank rows up to n first, and returns n, or -1 on
     * failure.
     */
    public int updateRow(int n, String[][] rowTexts, int[] types, byte[] rowVisibility, boolean isSelected) {
        int returnValue = -1;

        try {
            Rect rect = new Rect();

            // Missing rows up to n are filled with blank rows; before setHeader none can be built,
            // and the method returns -1. A negative n throws inside the try, and it returns -1 too.
            while (n >= this.rows.size()) {
                if (this.addRow(null, null, null) == -1) return returnValue;
            }

            // Highlighted updates queue an entry that expires 1000 ms from now, and post
            // updateRunnable at 1100 ms, so the entry is due when the run happens.
            if (rowVisibility != null) {
                this.highlightQueue.add(new long[]{n, SystemClock.elapsedRealtime() + 1000L, 0L});
                this.postDelayed(this.updateRunnable, 1100L);
            }

            Cell[] cells = this.rows.elementAt(n);

            // Every cell is overwritten. Null arrays reset cells to type 0, no highlight, value "
            // " and no detail, and given arrays need at least one entry per cell.
            for (int i = 0; i < cells.length; ++i) {
                if (types != null) {
                    cells[i].setType(types[i]);
                } else {
                    cells[i].setType(0);
                }

                if (rowVisibility != null) {
                    cells[i].setHighlight(rowVisibility[i]);
                } else {
                    cells[i].setHighlight(0);
                }

                if (rowTexts != null) {
                    cells[i].setValue(rowTexts[i][0]);
                    cells[i].setDetail(rowTexts[i][1]);
                } else {
                    cells[i].setValue(" ");
                    cells[i].setDetail(null);
                }
            }

            // The first cell's selected flag is the row's selection; drawSelectionMarkers and
            // handleTouchUp read it in right-button state 2.
            cells[0].setSelected(isSelected);
            this.rows.setElementAt(cells, n);
            // The open detail panel is redrawn as well, because it shows this row's values.
            if (this.getRowRect(n, rect)) {
                this.invalidate(rect);
                if (this.detailRowId == n) {
                    this.getDetailRect(n, rect);
                    this.invalidate(rect);
                }
            }

            returnValue = n;

        } catch (Exception e) {
            AppActivity.logError(e);
        }

        return returnValue;
    }

    /**
     * One Cell per data column. Null arrays leave the Cell defaults: value " ", no detail, type 0,
     * no highlight.
     */
    public Cell[] createCells(String[][] rowTexts, int[] types, byte[] rowVisibility) {
        Cell[] cells = new Cell[this.columnVisibility.length];

        for (int i = 0; i < this.columnVisibility.length; ++i) {
            cells[i] = new Cell();
            if (types != null) {
                cells[i].setType(types[i]);
            }

            if (rowVisibility != null) {
                cells[i].setHighlight(rowVisibility[i]);
            }

            if (rowTexts != null) {
                cells[i].setValue(rowTexts[i][0]);
                cells[i].setDetail(rowTexts[i][1]);
            }
        }

        return cells;
    }

    /**
     * Before setHeader every event goes to View. After that, down picks a press target, move
     * scrolls or cancels the press, and up acts on the press or starts a fling. Other actions
     * return false and keep the press state.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (!this.headerSet) {
            handled = super.onTouchEvent(event);
            return handled;
        } else {
            Rect touchRect = this.touchRect;
            // The visible range is computed up front because both press handlers scan it.
            // touchRect is scratch throughout.
            int first = this.getFirstVisibleRow(touchRect);
            int last = this.getLastVisibleRow(touchRect);
            handled = false;
            switch (event.getAction()) {
                // Other actions return false and leave any press state as it is.
                case MotionEvent.ACTION_DOWN:
                    this.totalDeltaY = 0;
                    this.totalDeltaX = 0;
                    this.touchDownY = event.getY();
                    this.touchDownX = event.getX();
                    this.lastX = event.getX();
                    this.lastY = event.getY();
                    handled = this.handleTouchDown(event, first, last, touchRect);
                    break;
                case MotionEvent.ACTION_UP:
                    handled = this.handleTouchUp(event, first, last, touchRect);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // In scroll mode the reference point moves to each new event, so dx and dy are
                    // per-move steps and the totals sum to the whole drag.
                    int dy = (int) (event.getY() - this.touchDownY);
                    int dx = (int) (event.getX() - this.touchDownX);
                    this.totalDeltaY += dy;
                    this.totalDeltaX += dx;
                    // With no press pending, a drag scrolls. A scrollbar press is dropped after
                    // threshold pixels of drag in either axis, so its release will not shift
                    // columns.
                    if (this.pressedLeftButton == -1 && this.pressedRightButton == -1 && this.touchedRow == -1 && !this.detailPressed) {
                        if (this.scrollbarPressed && (this.totalDeltaY > threshold || this.totalDeltaY < -threshold
                                || this.totalDeltaX > threshold || this.totalDeltaX < -threshold)) {
                            this.scrollbarPressed = false;
                        }

                        handled = this.scrollBy(event, first, last, touchRect, dx, dy);
                        this.touchDownY = event.getY();
                        this.touchDownX = event.getX();
                        handled = true;
                    } else {
                        // With a press pending the reference point stays at the down point, so
                        // each move adds its whole distance from it. Once the total passes
                        // threshold the press is cancelled and its area redrawn, without any
                        // listener call.
                        if (this.totalDeltaY > threshold || this.totalDeltaY < -threshold
                                || this.totalDeltaX > threshold || this.totalDeltaX < -threshold) {
                            if (this.pressedLeftButton != -1) {
                                this.getLeftButtonRect(this.pressedLeftButton, touchRect);
                                this.pressedLeftButton = -1;
                                this.invalidate(touchRect);
                            } else if (this.pressedRightButton != -1) {
                                this.getRightButtonRect(this.pressedRightButton, touchRect);
                                this.pressedRightButton = -1;
                                this.invalidate(touchRect);
                            } else if (this.touchedRow != -1) {
                                this.getRowRect(this.touchedRow, touchRect);
                                this.touchedRow = -1;
                                this.invalidate(touchRect);
                            } else if (this.detailPressed) {
                                this.detailPressed = false;
                                this.getDetailRect(this.detailRowId, touchRect);
                                this.invalidate(touchRect);
                            }
                        }

                        handled = true;
                    }
            }

            return handled;
        }
    }

    /**
     * Dragging down (dy > 0) lowers scrollOffset, revealing earlier rows. Each step is dy *
     * scrollFactor, clamped to 0..maxScroll; with offset 100, dy 30 and scrollFactor 2 the new
     * offset is 40. It returns true in every case.
     */
    private boolean scrollBy(MotionEvent event, int firstVisibleRow, int lastVisibleRow, Rect sr, int dx, int dy) {
        int max = this.maxScroll;
        int offset = this.scrollOffset;
        if (max > 0 || offset > 0) {
            int newOffset = offset;
            if (dy > 0) {
                if (offset > 0) {
                    newOffset = offset - dy * scrollFactor;
                    if (newOffset < 0) {
                        newOffset = 0;
                    }
                }
            } else if (offset < max) {
                newOffset = offset - dy * scrollFactor;
                if (newOffset > max) {
                    newOffset = max;
                }
            }

            this.scrollOffset = newOffset;
            this.invalidate();
        }

        return true;
    }

    /**
     * Rotates which hidden column fills the last display position. It needs some column hidden and
     * at least three visible, and visibleColumnCount stays the same. It returns whether a shift
     * happened.
     */
    public boolean shiftColumns(Rect dirtyRect) {
        boolean shifted = false;
        if (this.visibleColumnCount != this.columnVisibility.length && this.visibleColumnCount > 2) {
            // With {0, 1, 2, -1, -1}, position 2 is column 2; it is hidden and the scan finds
            // column 3, giving {0, 1, -1, 2, -1}. Repeating gives {0, 1, -1, -1, 2}, then wraps
            // back to {0, 1, 2, -1, -1}.
            int colpos = this.findColumnIndex(this.visibleColumnCount - 1);
            this.columnVisibility[colpos] = -1;
            int checkedColumns = 0;

            // Show the next hidden column after the one just hidden.
            while (checkedColumns < this.columnVisibility.length) {
                colpos = (colpos + 1) % this.columnVisibility.length;
                if (this.columnVisibility[colpos] != -1) {
                    ++checkedColumns;
                    continue;
                }

                // The scan always ends here at the latest when it wraps round to the column just
                // hidden.
                this.columnVisibility[colpos] = (byte) (this.visibleColumnCount - 1);
                this.getCellRect(0, this.visibleColumnCount, dirtyRect);
                dirtyRect.top = margin;
                dirtyRect.bottom = this.viewHeight - margin;
                this.invalidate(dirtyRect);
                break;
            }

            // The header is redrawn too, since its titles follow the new column.
            this.getHeaderBounds(dirtyRect);
            this.invalidate(dirtyRect);

            shifted = true;
        }
        return shifted;
    }


    /**
     * Only an Activity context can report finishing; any other context, or null, counts as not
     * finishing.
     */
    public static boolean isContextFinishing(Context context) {
        if (context == null) {
            return false;
        } else if (context instanceof Activity) {
            return ((Activity) context).isFinishing();
        } else {
            return false;
        }
    }

    /**
     * Acts on the press set at touch down, in the order scrollbar, detail panel, left check, right
     * button, row, and falls back to a fling test. While the activity is finishing, presses are
     * not cleared or dispatched, but the event still counts as handled.
     */
    private boolean handleTouchUp(MotionEvent event, int first, int last, Rect touchRect) {
        boolean handled;
        if (this.scrollbarEnabled && this.scrollbarPressed) {
            this.scrollbarPressed = false;
            this.shiftColumns(touchRect);
            handled = true;
        } else if (this.detailPressed) {
            // A detail-panel release sends OPEN_DETAILS with the detail row index to rowListener.
            if (!isContextFinishing(this.context)) {
                this.detailPressed = false;
                this.getDetailRect(this.detailRowId, touchRect);
                this.invalidate(touchRect);
                this.rowListener.onValueChanged("OPEN_DETAILS", "" + this.detailRowId);
            }

            handled = true;
        } else if (this.leftCheckEnabled && this.pressedLeftButton != -1) {
            if (!isContextFinishing(this.context)) {
                this.getLeftButtonRect(this.pressedLeftButton, touchRect);
                this.pressedLeftButton = -1;
                this.invalidate(touchRect);
            }

            handled = true;
        } else if (this.rightButtonState > 0 && this.pressedRightButton != -1) {
            if (!isContextFinishing(this.context)) {
                // In state 2 a selected row sends TRADE_ACTION; otherwise the right button sends
                // OPEN_DETAILS.
                this.rowListener.onValueChanged(this.rightButtonState == 2 && this.rows.elementAt(this.pressedRightButton)[0].isSelected() ? "TRADE_ACTION" : "OPEN_DETAILS", "" + this.pressedRightButton);
                this.getRightButtonRect(this.pressedRightButton, touchRect);
                this.pressedRightButton = -1;
                this.invalidate(touchRect);
            }

            handled = true;
        } else if (this.rowListenerSet && this.touchedRow != -1 && !isContextFinishing(this.context)) {
            this.detailListener.onValueChanged("OPEN_DETAILS", "" + this.touchedRow);
            this.getRowRect(this.touchedRow, touchRect);
            this.touchedRow = -1;
            this.invalidate(touchRect);
            handled = true;
        } else if (event.getEventTime() - event.getDownTime() < 500L && (this.totalDeltaY > threshold / 2 || this.totalDeltaY < -threshold / 2)) {
            // Half the total drag is the start speed. At threshold 100, a 180 px drag gives speed
            // 90, which moves 90, 45, 22, 11, 5 and 2 px, 175 in all.
            this.flingSpeed = this.totalDeltaY / 2;
            this.handler.removeCallbacks(this.flingRunnable);
            this.handler.post(this.flingRunnable);
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Hit-tests in order header, open detail panel, scrollbar zone, left touch zone, right touch
     * zone, row; the first match records its press and returns. It returns true unless the header
     * is hit while column selection is off.
     */
    private boolean handleTouchDown(MotionEvent event, int firstVisibleRow, int lastVisibleRow, Rect sr) {
        boolean handled = true;
        this.getHeaderBounds(sr);
        int px = (int) event.getX();
        int py = (int) event.getY();
        if (sr.contains(px, py)) {
            if (this.columnSelectionEnabled) {
                this.showColumnDialog();
            } else {
                handled = false;
            }
        } else {
            // The detail panel is tested only when the open detail row lies in the visible range.
            if (firstVisibleRow <= this.detailRowId && this.detailRowId <= lastVisibleRow) {
                this.getDetailRect(this.detailRowId, sr);
                if (sr.contains(px, py)) {
                    this.detailPressed = true;
                    this.invalidate(sr);
                    return handled;
                }
            }

            if (this.scrollbarEnabled) {
                this.getScrollbarRectBounds(sr);
                if (sr.contains(px, py)) {
                    this.scrollbarPressed = true;
                    return handled;
                }
            }

            int selectedRow;
            if (this.leftCheckEnabled) {
                this.getLeftTouchRect(0, sr);
                // The zone's x-range is checked first with row 0, then the visible rows are
                // scanned for the one whose zone contains the point.
                if (px < sr.right && px > sr.left) {
                    for (selectedRow = firstVisibleRow; selectedRow <= lastVisibleRow; ++selectedRow) {
                        this.getLeftTouchRect(selectedRow, sr);
                        if (sr.contains(px, py)) {
                            this.pressedLeftButton = selectedRow;
                            this.getLeftButtonRect(selectedRow, sr);
                            this.invalidate(sr);
                            return handled;
                        }
                    }
                }
            }

            if (this.rightButtonState > 0) {
                this.getRightTouchRect(0, sr);
                if (px < sr.right && px > sr.left) {
                    for (selectedRow = firstVisibleRow; selectedRow <= lastVisibleRow; ++selectedRow) {
                        this.getRightTouchRect(selectedRow, sr);
                        if (sr.contains(px, py)) {
                            this.pressedRightButton = selectedRow;
                            this.getRightButtonRect(selectedRow, sr);
                            this.invalidate(sr);
                            return handled;
                        }
                    }
                }
            }

            // Row presses are recorded only when a row listener is set; otherwise a touch in a row
            // stays without a press target.
            if (this.rowListenerSet) {
                for (selectedRow = firstVisibleRow; selectedRow <= lastVisibleRow; ++selectedRow) {
                    this.getRowRect(selectedRow, sr);
                    if (sr.contains(px, py)) {
                        this.touchedRow = selectedRow;
                        this.invalidate(sr);
                        return handled;
                    }
                }
            }
        }

        return handled;
    }

    public void setParent(AppActivity at) {
        this.parentActivity = at;
    }

    /**
     * The left touch zone is threshold wide from the row's left, which may be wider than the drawn
     * check.
     */
    private void getLeftTouchRect(int item, Rect rect) {
        this.getLeftButtonRect(item, rect);
        rect.right = rect.left + threshold;
    }

    /**
     * The zone spans from the last visible column's left edge to the right touch zone, or to the
     * view edge, and vertically from the header top, or margin, to the body bottom.
     */
    private void getScrollbarRectBounds(Rect rect) {
        int screenbottom = this.viewHeight - margin;
        int top;
        if (this.getHeaderBounds(rect)) {
            top = rect.top;
        } else {
            top = margin;
        }

        int screenright;
        if (this.rightButtonState > 0) {
            this.getRightTouchRect(0, rect);
            screenright = rect.left;
        } else {
            screenright = this.viewWidth - margin;
        }

        // Only the left edge of this rect is kept; right, top and bottom are set below.
        this.getCellRectNoVisibility(0, this.visibleColumnCount - 1, rect);
        rect.right = screenright;
        rect.bottom = screenbottom;
        rect.top = top;
    }

    /**
     * threshold pixels wide against the view's right edge, over the row's height.
     */
    private void getRightTouchRect(int i, Rect rect) {
        this.getRightButtonRect(i, rect);
        rect.right = this.getWidth();
        rect.left = rect.right - threshold;
    }

    /**
     * show() comes first so the dialog's onCreate runs and columnList exists before the check
     * marks are set.
     */
    public void showColumnDialog() {

        this.dialog.show();

        for (int i = 0; i < this.columnVisibility.length; ++i) {
            boolean isVisible = this.columnVisibility[i] != -1;
            this.dialog.columnList.setItemChecked(i, isVisible);
        }

    }

    /**
     * Joins two-line titles with "|" for the dialog list; {"High", "Day"} becomes "High|Day".
     */
    public String[] flattenHeader(String[][] header) {
        String[] flat = new String[header.length];

        for (int i = 0; i < header.length; ++i) {
            if (header[i][1] != null) {
                flat[i] = header[i][0] + "|" + header[i][1];
            } else {
                flat[i] = header[i][0];
            }
        }

        return flat;
    }

    /**
     * highlightQueue is left as it is; entries naming removed rows make updateRunnable throw
     * inside its catch.
     */
    public void clearRows() {
        this.rows.removeAllElements();
        this.detailRowId = -1;
        this.scrollOffset = 0;
        this.maxScroll = 0;
        this.invalidate();
    }

    /**
     * Checks each adjacent pair and fails when the left position exceeds the right one and the
     * right one is visible. {0, -1, 1} and {1, 0} give true and false. Hidden entries break the
     * chain, so {2, -1, 1} still counts as ordered.
     */
    public boolean isColumnOrdered(byte[] visibility) {
        boolean isOrdered = false;
        int i = 0;

        for (; i < visibility.length - 1; ++i) {
            // A hidden entry on the left is -1, which never exceeds a visible position.
            if (visibility[i] > visibility[i + 1] && visibility[i + 1] != -1) {
                return isOrdered;
            }
        }

        isOrdered = true;
        return isOrdered;
    }

    /**
     * Makes the first k columns visible in order, where k is the visible count: {2, -1, 0, 1}
     * becomes {0, 1, 2, -1}.
     */
    public void resetColumnOrder(byte[] columnVisibilityBuffer) {
        byte visibleCount = countVisibleColumns(columnVisibilityBuffer);
        int i = 0;

        Arrays.fill(columnVisibilityBuffer, (byte) -1);

        // c is the byte form of i after each step, so entry i gets position i.
        for (byte c = 0; i < visibleCount; c = (byte) i) {
            columnVisibilityBuffer[i] = c;
            ++i;
        }

    }

    /**
     * Shifts in place by one slot and returns the same array. With isLeft true, entries move
     * toward higher indices and the fill goes to index 0, so {0, 1, 2, -1} becomes {-1, 0, 1, 2}.
     * With false, they move toward lower indices and the fill goes last.
     */
    public static byte[] shiftBytes(byte[] bytes, boolean isLeft, byte fillbyte) {
        if (!isLeft) {

            for (int i = 0; i < bytes.length - 1; ++i) {
                bytes[i] = bytes[i + 1];
            }

            bytes[bytes.length - 1] = fillbyte;
        } else {

            for (int i = bytes.length - 1; i > 0; --i) {
                bytes[i] = bytes[i - 1];
            }

            bytes[0] = fillbyte;
        }

        return bytes;
    }

    public void setColumnSelectionEnabled(boolean enabled) {
        this.columnSelectionEnabled = enabled;
    }

    /**
     * Slides the window of visible data columns by one while display positions stay in order. It
     * does nothing on an empty table.
     */
    public void moveColumn(int direction, boolean isLeft) {
        if (this.rows.size() >= 1) {
            byte[] visibility = this.columnVisibility;
            // Shifting left is refused when the last entry already holds the final position, and
            // shifting right when the first column is already shown at position 0. From {0, 1, 2,
            // -1, -1}, only a left shift is possible, and it gives {-1, 0, 1, 2, -1}.
            if ((visibility[visibility.length - 1] != this.visibleColumnCount - 1 || !isLeft) && (visibility[0] != 0 || isLeft)) {
                // Out-of-order positions are reset first, so the shift moves a plain contiguous
                // block.
                if (!isColumnOrdered(visibility)) {
                    this.resetColumnOrder(visibility);
                }

                if (isLeft) {
                    shiftBytes(visibility, true, (byte) -1);
                } else {
                    shiftBytes(visibility, false, (byte) -1);
                }

                this.setColumnVisibility(visibility);
                invalidate();
            }
        }
    }

    public String[][] getTableHeader() {
        return this.tableHeader;
    }

    /**
     * hc is a data column and hv a display position. Sign colouring turns on at once, while trend
     * pictures appear only when position hv shows column hc.
     */
    public void setHighlightColumn(byte hc, byte hv) {
        this.columnColorEnabled = true;
        this.highlightPosition = hv;
        this.highlightColumn = hc;
    }

    /**
     * Returns the first row whose bottom reaches below the body top, scanning from row 0. It
     * returns 0 when nothing overflows and -1 when no row qualifies. r is overwritten with the
     * header bounds.
     */
    public int getFirstVisibleRow(Rect r) {
        int firstVisibleRowId = -1;
        if (this.rows.size() < 0) {
            firstVisibleRowId = -1;
        } else if (this.maxScroll == 0) {
            firstVisibleRowId = 0;
        } else {
            int i;
            int rowOffset;
            // With a header bottom at 70, rowHeight 100, dividerHeight 2 and scrollOffset 250: row
            // 1 ends at 204 + 70 - 250 = 24, not past 72, while row 2 ends at 126, so the result
            // is 2.
            if (this.getHeaderBounds(r)) {
                rowOffset = r.bottom;

                for (i = 0; i < this.rows.size(); ++i) {
                    // From the detail row on, its panel is counted, so a row is not treated as
                    // visible while only its panel still shows.
                    if (this.detailRowId <= i && this.detailRowId != -1) {
                        if ((this.rowHeight + dividerHeight) * (i + 1) + rowOffset + this.detailHeight - this.scrollOffset > rowOffset + dividerHeight) {
                            firstVisibleRowId = i;
                            break;
                        }
                    } else if ((this.rowHeight + dividerHeight) * (i + 1) + rowOffset - this.scrollOffset > rowOffset + dividerHeight) {
                        firstVisibleRowId = i;
                        break;
                    }
                }
            } else {
                rowOffset = margin;

                for (i = 0; i < this.rows.size(); ++i) {
                    if (this.detailRowId <= i && this.detailRowId != -1) {
                        if (this.rowHeight * (i + 1) + rowOffset + dividerHeight * i + this.detailHeight - this.scrollOffset > rowOffset) {
                            firstVisibleRowId = i;
                            break;
                        }
                    } else if (this.rowHeight * (i + 1) + rowOffset + dividerHeight * i - this.scrollOffset > rowOffset) {
                        firstVisibleRowId = i;
                        break;
                    }
                }
            }
        }

        return firstVisibleRowId;
    }

    /**
     * Returns the row before the first one whose top lies below the body bottom, or the last row
     * if none does. With no overflow it is simply the last index, -1 for an empty table.
     */
    public int getLastVisibleRow(Rect r) {
        int lastVisibleRowId;
        if (this.rows.size() < 0) {
            lastVisibleRowId = -1;
        } else if (this.maxScroll == 0) {
            lastVisibleRowId = this.rows.size() - 1;
        } else {
            int rowOffset;
            if (this.getHeaderBounds(r)) {
                // The divider under the header is added here, so the row offsets match getRowRect.
                rowOffset = r.bottom + dividerHeight;
            } else {
                rowOffset = margin;
            }

            for (int i = 0; i < this.rows.size(); ++i) {
                // With body start 72, rowHeight 100, dividerHeight 2, scrollOffset 250 and
                // viewHeight 800, row 10 starts at 1020 + 72 - 250 = 842, past 800, so with at
                // least eleven rows the result is 9.
                if (this.detailRowId < i && this.detailRowId != -1) {
                    if ((this.rowHeight + dividerHeight) * i + rowOffset + this.detailHeight - this.scrollOffset > this.viewHeight - margin) {
                        return i - 1;
                    }
                } else if ((this.rowHeight + dividerHeight) * i + rowOffset - this.scrollOffset > this.viewHeight - margin) {
                    return i - 1;
                }
            }

            lastVisibleRowId = this.rows.size() - 1;
        }

        return lastVisibleRowId;
    }

    public int getRightButtonState() {
        return this.rightButtonState;
    }


    /**
     * A multi-choice list of all column titles. OK rebuilds the visibility so the checked columns
     * show in data-column order; Cancel closes the dialog without changes.
     */
    public class HeaderDialog extends Dialog implements View.OnClickListener {

        Context context;
        ListView columnList;
        Button okButton;
        Button cancelButton;
        LinearLayout headerLayout;

        public HeaderDialog(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Runs on the first show; the adapter is built from tableHeader as it is at that moment.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LayoutInflater layoutInflator = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.headerLayout = (LinearLayout) layoutInflator.inflate(R.layout.headerdlg, null);
            this.setContentView(this.headerLayout);
            this.columnList = this.headerLayout.findViewById(R.id.headerList);
            this.setTitle(AppActivity.stringTable[32][AppActivity.languageIndex]);
            this.okButton = this.headerLayout.findViewById(R.id.headerOkBtn);
            // The buttons get fixed ids 1001 and 1000, which onClick switches on.
            this.okButton.setId(1001);
            this.okButton.setOnClickListener(this);
            this.okButton.setText(AppActivity.stringTable[15][AppActivity.languageIndex]);
            this.cancelButton = this.headerLayout.findViewById(R.id.headerCancelBtn);
            this.cancelButton.setId(1000);
            this.cancelButton.setText(AppActivity.stringTable[16][AppActivity.languageIndex]);
            this.cancelButton.setOnClickListener(this);
            this.columnList.setItemsCanFocus(false);
            this.columnList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            this.columnList.setAdapter(new ArrayAdapter<String>(this.context, android.R.layout.simple_list_item_multiple_choice, MTXTable.this.flattenHeader(tableHeader)));
        }


        /**
         * Clicks with other ids do nothing.
         */
        @Override
        public void onClick(View v) {
            byte nextPosition;
            byte[] columnVisibilityBuffer;
            switch (v.getId()) {
                case 1000:
                    MTXTable.this.dialog.cancel();
                    break;
                case 1001:
                    // Checked columns are numbered in data-column order, so any custom order is
                    // lost. Checking columns 0, 2 and 3 of five gives {0, -1, 1, 2, -1}.
                    nextPosition = 0;
                    columnVisibilityBuffer = new byte[columnVisibility.length];
                    for (int i = 0; i < columnVisibility.length; ++i) {
                        if (this.columnList.isItemChecked(i)) {
                            columnVisibilityBuffer[i] = nextPosition++;
                        } else {
                            columnVisibilityBuffer[i] = -1;
                        }
                    }
                    // At least two columns must stay checked; otherwise the visibility is left
                    // unchanged, though the dialog still closes.
                    if (MTXTable.countVisibleColumns(columnVisibilityBuffer) > 1) {
                        MTXTable.this.columnVisibility = columnVisibilityBuffer;
                        MTXTable.this.visibleColumnCount = MTXTable.countVisibleColumns(MTXTable.this.columnVisibility);
                        MTXTable.this.setColumnVisibility(MTXTable.this.columnVisibility);
                    }

                    MTXTable.this.dialog.cancel();
                    MTXTable.this.invalidate();
            }

        }
    }

    /**
     * One table cell. value is the main text, detail an optional second line (null draws one
     * line), type selects the icon, a positive highlight tints the cell, and selected is read on a
     * row's first cell.
     */
    public class Cell {
        public int rank;
        private String value;
        private String detail;
        private int type;
        private int highlight;
        private boolean selected;

        /**
         * New cells show a single space, so an empty row still has text to draw.
         */
        public Cell() {
            this.rank = 0;
            this.value = " ";
            this.detail = null;
            this.type = 0;
            this.highlight = 0;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getValue() {
            return this.value;
        }

        public String getDetail() {
            return this.detail;
        }

        public int getType() {
            return this.type;
        }

        public void setHighlight(int highlight) {
            this.highlight = highlight;
        }

        public int getHighlight() {
            return this.highlight;
        }

        public boolean isSelected() {
            return this.selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

}
