/*
 * Shows a tappable list of markets filled from DataService results and opens a detail page for the
 * one tapped. onResume attaches to DataService, and setService queues a request carrying the
 * session key. Rows arrive through showRows, which rebuilds the list, and showTable, which appends
 * to it. Both post to the ListView, keep only rows whose second column is "0", and push an array
 * copy of the shared items Vector into MarketsAdapter. A tap copies the item's rank and name into
 * static fields of StandartPage before starting it.
 */
package com.veldavo.yildiz.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldavo.yildiz.DataService;
import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.config.SessionInfo;
import com.veldavo.yildiz.matriksmobile.view.FontFitTextView;
import com.veldavo.yildiz.theme.ListStyleSettings;

import java.util.Vector;

public class Markets extends AppActivity
{
    MarketsAdapter adapter;
    /**
     * Working list that showRows rebuilds and showTable extends; the adapter shows only the array
     * copy last passed to setItems, so edits here appear only after another setItems call.
     */
    Vector <MarketItem> items;
    private ListView listView;
    private LinearLayout backLayout;
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.piyasalar);
        DefaultApplication.logScreenEvent(this, "Piyasalar Sayfası", "Piyasalar Sayfası");
        try {
            // The dialog opened here is dismissed at the end of showRows; a failure to show it is
            // swallowed.
            showDialog(76);
        }catch (Exception e) {}

        listView = findViewById(R.id.mainList);
        // Dividers are removed first and put back below only when ListStyleSettings asks for them.
        listView.setDivider(null);
        listView.setDividerHeight(0);

        items = new Vector <MarketItem>();
        adapter = new MarketsAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                onMarketClick(parent, view, position, id);

            }
        });

        ListStyleSettings listStyle = ListStyleSettings.getInstance();
        if (listStyle.hasDivider())
            listView.setDivider(getResources().getDrawable(listStyle.getDividerDrawable()));

        backLayout = findViewById(R.id.atm_brach_ll_onback);
        backLayout.setOnClickListener(new View.OnClickListener() {
           
            @Override
            public void onClick(View v)
            {
                Markets.this.onBackPressed();
                
            }
        });
    }

    public class MarketsAdapter extends BaseAdapter
    {
        /**
         * The adapter's own array, separate from the activity's Vector; it is null until the first
         * setItems, and getCount reports 0 then.
         */
        MarketItem [] items;
        @Override
        public Object getItem(int position)
        {
            return getMarketItem(position);
        }

        public void setItems(MarketItem [] items)
        {
            this.items = items;
            notifyDataSetChanged();
        }

        public MarketItem getMarketItem(int position)
        {
            // There is no bounds check, so position must be below items.length.
            return items[position];
        }

        @Override
        public int getCount()
        {
            try {
                return (items != null) ? items.length : 0;
            }catch (Exception ex) {
                logError(ex);
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            MarketItem item = getMarketItem(position);
            // A recycled row view is reused as is; only a missing one is inflated, and its text
            // and style are set on every call.
            if (convertView == null)
            {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.markets_row_item_iv_tv_iv, parent, false);
            }

            FontFitTextView tv = convertView.findViewById(R.id.tvCenter);
            tv.setText(item.name);
            tv.setTextColor(getResources().getColor(R.color.piyasalisttext));
            tv.setTextSize(16);

            return convertView;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

    }

    public class MarketItem
    {
        public String name;
        public int rank;

        @Override
        public boolean equals(Object obj)
        {
            // Two items are equal when their names match. A non-MarketItem argument, a null
            // argument or a null name throws inside the try and gives false.
            try {
                MarketItem mi = (MarketItem)obj;
                return mi.name.equals(name);
            }catch (Exception e) {
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            assert(false) : "hashCode not designed";
            return 7;
        }

    }

    public void onMarketClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The rank is passed as text, so rank 3 becomes "3". The position indexes the adapter's
        // array, which is the order the list shows.
        StandartPage.requestParam =  "" + adapter.getMarketItem(position).rank;
        StandartPage.pageTitleText = adapter.getMarketItem(position).name;
        Intent intent = new Intent(Markets.this, StandartPage.class); 
        startActivity(intent); 

    }

    @Override
    protected void onPause()
    {
        super.onPause();   
        try {
            // Pairs with DataService.attachListener in onResume, so the service stops holding this
            // activity while it is paused.
            DataService.detachActivity(this);
        }catch (Exception e) {
            AppActivity.logError(e);
        }
    }

    public void updateTitle()
    {
        TextView txtPageTitle = findViewById(R.id.pageTitle);
        txtPageTitle.setText(stringTable[17][languageIndex]);
    }

    public void clearItems()
    {
        items.removeAllElements();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // When offlineMode is set, one resume is skipped: the flag is cleared and no list or data
        // request is made.
        if (offlineMode) {
            offlineMode = false;
            return;
        }
        clearItems();
        updateTitle();
        defaultMode = 1;
        // When no service instance comes back, the service is started instead. When one does,
        // setService queues the request at once.
        dataService = DataService.attachListener(this, 1);
        if (dataService == null)
        {
            startService(new Intent(this, DataService.class));
        }
        else
            setService(dataService);

        if (!isNetworkAvailable(this.getBaseContext()))
            onNetworkLost();
    }

    @Override
    public void setService(DataService dataService)
    {
        this.dataService = dataService;
        this.dataService.enqueue(60, new String [] {
            SessionInfo.getInstance().getSessionKey()
        }, true);
    }

    /**
     * The last full data set from showRows; showTable uses its length as the rank offset for rows
     * it appends.
     */
    private String [][] rows;

    @Override
    public void showRows(final String[][] data)
    {
        rows = data;
        // Posted to the ListView so the Vector and the adapter are changed on the UI thread.
        listView.post(new Runnable()
        {
            @Override
            public void run()
            {
                items.removeAllElements();
                // only rows whose second column is "0" are listed
                for (int i = 0; i < data.length; i++)
                {
                    if (!data[i][1].matches("0"))
                        continue;
                    MarketItem item = new MarketItem();
                    item.name = data[i][0].toUpperCase();
                    // The rank is the 1-based index in the full data, counting rows that were
                    // filtered out. If the second columns read "5", "0", "0", the two listed items
                    // get ranks 2 and 3.
                    item.rank = i + 1;
                    items.add(item);
                }
                MarketItem [] itemsArray = new MarketItem[items.size()];
                itemsArray = items.toArray(itemsArray);
                adapter.setItems(itemsArray);

                try {
                    dismissDialog(76);
                }catch (Exception e) {}
            }
        });     
    }

    @Override
    public void showTable(final int flags, final int rowCount, final String[][] data)
    {
        listView.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Offset for the ranks of appended rows: the length of the last showRows data, or
                // the current item count if none has arrived yet.
                int previousRowCount = 0;
                try {
                    if (rows != null) {
                        previousRowCount = rows.length;
                    } else {
                        previousRowCount = items.size();
                    }
                }catch (Exception ex) {}

                try {
                    for (int i = 0; i < data.length; i++) {
                        if (!data[i][1].equals("0")) {
                            continue;
                        }

                        MarketItem item = new MarketItem();
                        item.name = data[i][0];
                        // If showRows received 10 rows, the appended row at i = 0 gets rank 11.
                        item.rank = previousRowCount + i + 1;
                        // contains uses the name-only equals, so a name that is already listed is
                        // not added twice.
                        if (items.contains(item)) {
                            continue;
                        }

                        items.add(item);
                    }
                    MarketItem [] itemsArray = new MarketItem[items.size()];
                    itemsArray = items.toArray(itemsArray);
                    adapter.setItems(itemsArray);
                }catch (Exception e) {
                    logError(e);
                }
            }
        });     
    }

}
