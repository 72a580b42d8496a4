/*
 * Shows a table of market rows for the static requestParam and pageTitleText, fed by DataService.
 * Each resume clears queued work, attaches to the service and, once it has one, sends request 59;
 * the active flag lets callbacks through only after that request. In showColumns, a message with
 * head[0] of 0 carries column names: it builds the header arrays and posts populateTask. Later
 * messages carry one row each, numbered from one. Each row is queued as a PendingRow and drawn by
 * one posted addRowTask, so rows are applied in arrival order on the table's thread. At rotation 0
 * the table shows three columns with detail fields; otherwise it shows six, and two buttons shift
 * them.
 */
package com.veldavo.yildiz.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavo.yildiz.DataService;
import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.callback.ItemSelectListener;
import com.veldavo.yildiz.callback.KeyValueListener;
import com.veldavo.yildiz.config.SessionInfo;
import com.veldavo.yildiz.matriksmobile.view.MTXImageButton;
import com.veldavo.yildiz.matriksmobile.view.MTXTable;
import com.veldavo.yildiz.theme.ListStyleSettings;

import java.util.Arrays;
import java.util.Vector;

public class StandartPage extends AppActivity {

    Resources resources2;
    private byte[] columnTypes;

    /**
     * Three slots, saved and restored with the instance state under the key
     * tradeActionSelectedRow.
     */
    String[] selectedRow = new String[3];
    MTXTable table;
    /**
     * One entry per header name, with the name in slot 0 and null in slot 1, as passed to
     * setHeader.
     */
    public String[][] rows;
    /**
     * Maps each display position to a column; -1 marks a position that starts hidden.
     */
    public byte[] visibleColumns;
    boolean loading = false;
    /**
     * Filled by showColumns and emptied from the front by addRowTask, so each posted task draws
     * the oldest row.
     */
    Vector<PendingRow> pendingRows = new Vector<PendingRow>(1, 1);
    TextView titleView;
    /**
     * Index of the change column, or -1 when no header name matches, in which case no column is
     * highlighted.
     */
    byte sortColumn;
    int buyColumnIndex;
    int sellColumnIndex;
    private LinearLayout headerLayout;
    public static String requestParam;
    public static String pageTitleText;
    MTXImageButton leftShiftButton;
    MTXImageButton rightShiftButton;
    boolean hasDetailRows = false;
    private LinearLayout backLayout;
    /**
     * Set true only when the request is sent and false on pause and resume, so showColumns drops
     * any data arriving in between.
     */
    boolean active = false;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        // Rotation 0 picks the three-column layout with the normal title bar; any other rotation
        // uses the compact title and the shift buttons.
        orientation = d.getOrientation();
        setContentView(R.layout.standartpagerel);
        DefaultApplication.logScreenEvent(StandartPage.this, pageTitleText, pageTitleText);
        resources2 = getResources();

        titleView = findViewById(R.id.pageTitle);

        backLayout = findViewById(R.id.atm_brach_ll_onback);
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        headerLayout = findViewById(R.id.ll_header);
        table = findViewById(R.id.MTXEffectTable);
        table.setParent(this);

        if (orientation == 0) {
            findViewById(R.id.llSpYatikTitle).setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.GONE);
            backLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);

            leftShiftButton = findViewById(R.id.btnSpLeftShift);
            rightShiftButton = findViewById(R.id.btnSpRightShift);
            titleView = findViewById(R.id.tvspTitle);

            leftShiftButton.setOnSizeChangedListener(new ItemSelectListener() {
                @Override
                public void onSelected(int selectedIndex, int pageOffset) {
                }
            });

            rightShiftButton.setOnSizeChangedListener(new ItemSelectListener() {
                @Override
                public void onSelected(int selectedIndex, int pageOffset) {
                }
            });

            leftShiftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons shift by one column; false and true choose the direction passed
                    // to moveColumn.
                    table.moveColumn(1, false);
                }
            });

            rightShiftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    table.moveColumn(1, true);
                }
            });
        }
    }

    private void requestTradeAction() {
        active = true;
        // Request 59 with the static requestParam; the data comes back through showColumns.
        dataService.enqueue(59, new String[]{requestParam}, true);
    }

    public void showTitle() {
        titleView.setText(pageTitleText);
    }

    /**
     * Removes rows, queued rows and every posted table task, so nothing from an earlier request is
     * drawn after a resume.
     */
    public void clearPending() {
        table.clearRows();
        table.removeCallbacks(this.addRowTask);
        table.removeCallbacks(this.populateTask);
        pendingRows.removeAllElements();
        table.removeCallbacks(table.updateRunnable);
        table.highlightQueue.removeAllElements();
    }

    @Override
    protected void onResume() {

        super.onResume();


        // In offline mode the table and title are left unchanged and no request is made.
        if (!offlineMode) {
            clearPending();
            showTitle();
            dataService = DataService.attachListener(this, 1);
            active = false;
            loading = false;
            if (dataService == null) {
                // With no service attached yet, only the service is started and no request is sent
                // from here. The request goes out once setService is called.
                startService(new Intent(StandartPage.this, DataService.class));
            } else {
                setService(dataService);
            }

            if (!isNetworkAvailable(getBaseContext())) {
                // Checked after the request has been queued, so a missing network is reported even
                // though the request was sent.
                onNetworkLost();
            }
        }
    }

    @Override
    public void setService(DataService dService) {
        this.dataService = dService;
        // Every time a service is set, the request is sent again and callbacks are enabled.
        requestTradeAction();
    }

    @Override
    protected void onPause() {

        super.onPause();
        DataService.detachActivity(this);
        active = false;
        loading = false;

        // Pending highlight updates are dropped on pause, while queued rows stay until the next
        // clearPending.
        table.removeCallbacks(table.updateRunnable);
        table.highlightQueue.removeAllElements();
    }

    public void prepareColumns(int[] head, String[] columns) {
        // head[1] gives the column count. Example: head[1] of 8 at rotation 0 gives visible
        // [0,1,2,-1,-1,-1,-1,-1].
        visibleColumns = new byte[head[1]];
        Arrays.fill(visibleColumns, (byte) -1);

        if (orientation == 0) {
            for (int i = 0; i < visibleColumns.length && i < 3; i++)
                visibleColumns[i] = (byte) i;
        } else {
            for (int i = 0; i < visibleColumns.length && i < 6; i++)
                visibleColumns[i] = (byte) i;
        }

        rows = new String[columns.length][2];
        for (int i = 0; i < columns.length; i++) {
            rows[i][0] = columns[i];
            rows[i][1] = null;
        }

        columnTypes = new byte[visibleColumns.length];
        Arrays.fill(columnTypes, (byte) 0);
        // Column 1 gets type 5 and all others type 0, so head[1] must be at least two.
        columnTypes[1] = 5;
    }

    KeyValueListener rowListener = new KeyValueListener() {
        @Override
        public void onValueChanged(String key, Object value) {
            if (key.equals("OPEN_DETAILS")) {
                Intent intent = new Intent(StandartPage.this, Details.class);
                Details.compactMode = false;
                // value holds the row number; the symbol is taken from column 0 of that row.
                // compactMode and symbol are static fields of Details, set before it starts.
                Details.symbol = table.getCellText(Integer.valueOf(value.toString()), 0);
                startActivity(intent);
            }
        }
    };

    Runnable populateTask = new Runnable() {
        public void run() {
            try {
                if (orientation == 0) {
                    int[] detailColumns = new int[3];
                    int volumeIndex = -1;

                    // The volume, high and low searches each keep the first row whose name matches
                    // the pattern for the current language.
                    for (int i = 0; i < rows.length; i++) {
                        if (rows[i][0].matches(volumeKeys[languageIndex])) {
                            volumeIndex = i;
                            break;
                        }
                    }

                    int highIndex = -1;

                    for (int i = 0; i < rows.length; i++) {
                        if (rows[i][0].matches(highKeys[languageIndex])) {
                            highIndex = i;
                            break;
                        }
                    }

                    int lowIndex = -1;

                    for (int i = 0; i < rows.length; i++) {
                        if (rows[i][0]
                                .matches(lowKeys[languageIndex])) {
                            lowIndex = i;
                            break;
                        }
                    }

                    // detailColumns lists the found indices in volume, high, low order. Example: volume
                    // at 4, high at 2, no low gives [4,2]. With fewer than two found it stays
                    // three zeros.
                    if (volumeIndex != -1 && highIndex != -1 && lowIndex != -1) {
                        detailColumns = new int[3];
                        detailColumns[0] = volumeIndex;
                        detailColumns[1] = highIndex;
                        detailColumns[2] = lowIndex;
                    } else if (volumeIndex != -1 && highIndex != -1) {
                        detailColumns = new int[2];
                        detailColumns[0] = volumeIndex;
                        detailColumns[1] = highIndex;
                    } else if (highIndex != -1 && lowIndex != -1) {
                        detailColumns = new int[2];
                        detailColumns[0] = highIndex;
                        detailColumns[1] = lowIndex;
                    } else if (volumeIndex != -1 && lowIndex != -1) {
                        detailColumns = new int[2];
                        detailColumns[0] = volumeIndex;
                        detailColumns[1] = lowIndex;
                    }

                    // The last matching row wins
                    sortColumn = -1;
                    for (int i = 0; i < rows.length; i++) {
                        if (rows[i][0].matches(changeKeys[languageIndex])) {
                            sortColumn = (byte) i;
                        }
                    }

                    // Here too the last match wins; with no match, buyColumnIndex and sellColumnIndex
                    // keep their earlier values.
                    for (int i = 0; i < rows.length; i++) {
                        if (rows[i][0]
                                .matches(bidKeys[languageIndex])) {
                            buyColumnIndex = i;
                        }
                        if (rows[i][0]
                                .matches(askKeys[languageIndex])) {
                            sellColumnIndex = i;
                        }
                    }

                    // Column 0 gets width 3 and all others get 5.
                    int[] widths = new int[visibleColumns.length];
                    Arrays.fill(widths, 5);
                    widths[0] = 3;
                    table.detailMode = true;

                    table.setHeader(rows, visibleColumns, ListStyleSettings.getInstance()
                            .getRowBackground(), ListStyleSettings.getInstance().getDividerDrawable(), widths);
                    table.setHeaderBackground(true, ListStyleSettings.getInstance()
                            .getSectionBackground(orientation));
                    table.setRowListener(rowListener);

                    if (SessionInfo.getInstance().isLoggedIn()) {
                        // Logged-in users get a trading icon beside the proceed icon, with a count
                        // of 2. Others get proceed twice with a count of 1.
                        table.setRightButtons(new int[]{R.drawable.list_proceed, ListStyleSettings.getInstance().getTradingIcon()}, rowListener, 2);
                    } else {
                        table.setRightButtons(new int[]{R.drawable.list_proceed, R.drawable.list_proceed}, rowListener, 1);
                    }

                    if (sortColumn != -1) {
                        table.setHighlightColumn(sortColumn, (byte) 2);
                    }
                    table.setDetailHeader(detailColumns);
                } else {
                    int[] widths = new int[visibleColumns.length];
                    // At other rotations there is no detail header, row listener, right buttons or
                    // highlight column: only equal widths of 4 and no row background.
                    Arrays.fill(widths, 4);

                    table.setHeader(rows, visibleColumns, 0, ListStyleSettings.getInstance()
                            .getDividerDrawable(), widths);
                    table.setHeaderBackground(true, ListStyleSettings.getInstance()
                            .getSectionBackground(orientation));
                }

                table.setHighLightEffectType((byte) 1);
            } catch (Exception ex) {
                // Any failure while building the header is logged, and the table is left as it
                // was.
                logError(ex);
            }
        }
    };

    Runnable addRowTask = new Runnable() {
        @Override
        public void run() {
            try {
                // An extra posted task with an empty queue simply returns.
                if (pendingRows.size() < 1) {
                    return;
                }

                PendingRow row = pendingRows.elementAt(0);
                pendingRows.remove(0);

                // A cached row is drawn without column types, while a fresh row uses columnTypes
                // from prepareColumns.
                if (row.cached) {

                    table.setPadding(5, 0, 5, 5);
                    table.updateRow(row.rowIndex, row.cells, row.widths, null, false);
                } else {
                    table.setPadding(5, 0, 5, 5);
                    table.updateRow(row.rowIndex, row.cells, row.widths, columnTypes, false);
                }
            } catch (Exception ex) {
                logError(ex);
            }
        }
    };

    @Override
    public void showColumns(int[] head, String[] columns, int[] index, boolean cached) {
        if (!active) {
            return;
        }
        // head[0] of 0 is the header message. It drops queued rows, and only sets up the table
        // when there are more than five columns.
        if (head[0] == 0) {
            pendingRows.removeAllElements();

            if (columns.length > 5) {
                hasDetailRows = true;
                prepareColumns(head, reorderByIndex(columns, index));
                table.post(populateTask);
            }
        } else if (hasDetailRows) {
            String[] rowTexts;

            // A message with fewer indices than header columns is a partial update. Example: index
            // [2,4] with columns ["a","b"] sets cells 2 and 4 of the existing row and keeps the
            // rest.
            if (index.length < rows.length) {
                // A partial update for a row not yet in the table is dropped, since there are no
                // cells to patch.
                if (head[0] - 1 >= table.getRowCount()) {
                    return;
                }

                rowTexts = table.getRowTexts(head[0] - 1);

                for (int i = 0; i < index.length; i++) {
                    int targetIndex = index[i];
                    rowTexts[targetIndex] = columns[i];
                }
            } else {
                rowTexts = reorderByIndex(columns, index);
            }

            String[][] fields = new String[rowTexts.length][2];
            for (int i = 0; i < rowTexts.length; i++) {
                fields[i][0] = rowTexts[i];
                fields[i][1] = null;
            }
            int widths[] = new int[rowTexts.length];
            Arrays.fill(widths, 0);

            // Only the first width is taken from the message, from head[5]; the rest stay 0.
            widths[0] = head[5];

            PendingRow prow = new PendingRow();
            prow.widths = widths;
            prow.cells = fields;
            prow.cached = cached;
            prow.rowIndex = head[0] - 1;
            pendingRows.add(prow);

            // One post per queued row, so the number of tasks matches the number of rows.
            table.post(addRowTask);
        }
    }

    /**
     * One row waiting to be drawn: rowIndex counts from zero, and cells uses the same
     * name-and-null pairs as rows.
     */
    public class PendingRow {
        public String[][] cells;
        public int rowIndex;
        public int[] widths;
        public boolean cached;
    }

    @Override
    public void showTable(int ID, int type, String[][] data) {

    }

    @Override
    public void showIndex(int index) {
    }

    @Override
    public void showFloats(float[][] data) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        outBundle.putStringArray("tradeActionSelectedRow", selectedRow);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inBundle) {
        super.onRestoreInstanceState(inBundle);
        // Replaces the three-slot array with whatever was saved, which may be null if nothing was
        // stored under the key.
        selectedRow = inBundle.getStringArray("tradeActionSelectedRow");
    }
}
