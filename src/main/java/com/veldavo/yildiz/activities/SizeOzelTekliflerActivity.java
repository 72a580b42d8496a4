/*
 * Shows a grid of offer categories held in a static list, so the list outlives this screen and
 * later visits can reuse it. Each resume checks the network, then either shows the held list or
 * starts LoadOffersTask. That task shows a wait dialog, runs the fetch off the main thread with
 * this activity passed in, and on completion reads categories back. A non-empty list fills the
 * grid, and an empty one counts as a connection failure. The running task and its dialog sit in
 * fields so onDestroy can stop and close them.
 */
package com.veldavo.yildiz.activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.DialogHelper;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.activities.adapters.CategoriesAdapter;
import com.veldavo.yildiz.model.Contact;
import com.veldavo.yildiz.model.UserOptions;
import com.veldavo.yildiz.network.CategoryApi;

import java.util.ArrayList;

public class SizeOzelTekliflerActivity extends BaseActivity {
    private GridView gridView = null;
    /**
     * Static, so its contents survive between instances of this screen. A fresh empty list is
     * assigned before every load, so a failed load never shows stale entries.
     */
    public static ArrayList<Contact> categories = new ArrayList<Contact>();
    CategoryApi offersFetcher;
    public LinearLayout backLayout;
    public ProgressDialog progressDialog;
    AsyncTask<String, Void, Void> loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.size_ozel_teklifler);
        DefaultApplication.logScreenEvent(SizeOzelTekliflerActivity.this, "Size Özel Fırsatlar", "Size Özel Fırsatlar");

        this.gridView = findViewById(R.id.gridViewCategories);
        backLayout = findViewById(R.id.linearLayoutBackCategories);
        backLayout.setOnClickListener(backClickListener);

        offersFetcher = new CategoryApi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isNetworkAvailable = AppActivity.isNetworkAvailable(this);

        if (isNetworkAvailable) {
            // When launchCount is anything other than one, the list is reloaded once and
            // launchCount is set to one. After that, resumes reuse a non-empty list, and an empty
            // list triggers another load.
            if (UserOptions.launchCount == 1) {
                if (categories.size() > 0) {
                    showCategories();
                } else {
                    categories = new ArrayList<Contact>();

                    loadTask = new LoadOffersTask().execute("https://offers.example/app/Process.ashx");
                }
            } else {
                UserOptions.launchCount = 1;

                categories = new ArrayList<Contact>();

                loadTask = new LoadOffersTask().execute("https://offers.example/app/Process.ashx");
            }
        } else {
            // Without a network nothing is loaded, and whatever the grid already shows stays as it
            // is.
            DialogHelper.showErrorDialog(this, getResources().getString(R.string.strErrorInternet));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running is not reported to the closed screen, and its dialog goes with it.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a new adapter over the current categories object on each call, so a list reassigned
     * by a load is picked up.
     */
    public void showCategories() {
        this.gridView.setAdapter(new CategoriesAdapter(SizeOzelTekliflerActivity.this, R.layout.categories_list_item, categories));
        this.gridView.setCacheColorHint(Color.TRANSPARENT);
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the back layout uses this listener; a click on any other id does nothing.
            switch (view.getId()) {
                case R.id.linearLayoutBackCategories:
                    onBackPressed();
                break;
            }
        }
    };

    class LoadOffersTask extends AsyncTask<String, Void, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // If a dialog from an earlier load is still open, it is reused rather than stacked
            // under a second one.
            if (progressDialog == null) {
                progressDialog = DialogHelper.createProgressDialog(SizeOzelTekliflerActivity.this, R.string.strPleaseWait, R.string.Null);
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... urls) {
            // Runs on a worker thread and returns nothing; whether it worked is judged only by the
            // size of categories in onPostExecute.
            offersFetcher.fetchCategories("https://offers.example/app/Process.ashx", SizeOzelTekliflerActivity.this);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Nulled so that the next load's onPreExecute creates and shows a new dialog
                // instead of skipping it.
                progressDialog = null;
            }

            // An empty list after the fetch is treated as a failed connection and is never shown
            // as an empty grid.
            if (categories.size() > 0) {
                showCategories();
            } else {
                DialogHelper.showErrorDialog(SizeOzelTekliflerActivity.this, getString(R.string.strErrorConnection));
            }
        }
    }
}
