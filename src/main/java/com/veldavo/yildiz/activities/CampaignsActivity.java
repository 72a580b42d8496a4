/*
 * Shows the campaigns of one category as a tappable list. onCreate reads the Name and Slug extras
 * and shows the name. When a slug is given and the network is up, it starts CampaignLoader, which
 * shows a progress dialog and fetches that slug's campaigns into campaignData off the UI thread.
 * The loader then hides the progress views and either builds the list or shows a connection error.
 * Tapping a row opens the details screen with that row's Title and Slug, and the slug field is set
 * before the loader runs because the background thread reads it.
 */
package com.veldavo.yildiz.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.DialogHelper;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.activities.adapters.CampaignsAdapter;
import com.veldavo.yildiz.network.CategoryCampaignApi;

public class CampaignsActivity extends BaseActivity{

	private TextView nameText;
	private LinearLayout campaignsLayout;
	private ListView campaignListView = null;
	private CategoryCampaignApi campaignData;
	private ProgressBar progressBar;
	/**
	 * Set in onCreate before the loader starts and read on the background thread; stays null when
	 * no Slug extra was passed.
	 */
	private String slug;

    /**
     * Created at most once, by the loader's onPreExecute while it is still null, and dismissed in
     * handleResult.
     */
    public ProgressDialog progressDialog;
    
    public void onCreate(Bundle bundle) {
		
		super.onCreate(bundle);
		setContentView(R.layout.campaigns_activity);

		nameText           = findViewById(R.id.textViewCampaingsName);
		campaignsLayout    = findViewById(R.id.linearLayoutCampaigns); 
		campaignsLayout.setOnClickListener(backClickListener);
		progressBar        = findViewById(R.id.progresBarCampaignsTop);
		campaignData    = new CategoryCampaignApi();
		Bundle extras      = getIntent().getExtras();
		if (extras.getString("Name")!= null) {
			nameText.setText(extras.getString("Name"));
			DefaultApplication.logScreenEvent(this, "Kampanyalar", extras.getString("Name"));
		}
		// Without a Slug extra no loader runs, so the top progress bar stays visible, since only
		// handleResult hides it.
		if (extras.getString("Slug")!= null) {
			if(AppActivity.isNetworkAvailable(this)) {
				slug = extras.getString("Slug");
				new CampaignLoader().execute("https://portal.example/service/Process.ashx");
			} else {
				DialogHelper.showErrorDialog(this, getResources().getString(R.string.strErrorInternet));
			} 
		}
	}
	
	View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.linearLayoutCampaigns:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};
	
	public void showCampaignList() {

		campaignListView = findViewById(R.id.listViewCampaings);
		// The adapter and the click handler below both use campaignData.campaigns, so a tapped
		// position indexes the same item that the row shows.
		campaignListView.setAdapter(new CampaignsAdapter(this, R.layout.campaigns_list_item,campaignData.campaigns));
		campaignListView.setCacheColorHint(Color.TRANSPARENT); 
		campaignListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CampaignsActivity.this,CampaignsDetailsAcvtivity.class);
				intent.putExtra("Title", campaignData.campaigns.get(position).getTitle());
				intent.putExtra("Slug", campaignData.campaigns.get(position).getSlug());
				startActivity(intent); 
            }
        });
	}

    class CampaignLoader extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = DialogHelper.createProgressDialog(CampaignsActivity.this, R.string.strPleaseWait, R.string.Null);
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... urls) {
            // The request always goes to the fixed service address, not to the passed url
            campaignData.fetchCategoryCampaigns("https://portal.example/service/Process.ashx", slug);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            handleResult(result);
        }


        protected void handleResult(Void result) {

            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // An empty result list is reported as a connection error, whatever the fetch itself
            // did.
            if (campaignData.campaigns.size() > 0)
                showCampaignList();
            else
                DialogHelper.showErrorDialog(CampaignsActivity.this, getString(R.string.strErrorConnection));

        }


    }
}
