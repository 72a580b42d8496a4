/*
 * Shows the detail of one campaign and lets the user share it or start a reservation. onCreate
 * reads the Title and Slug extras, resets the static campaigns list and, when online, runs
 * DetailsLoader, whose background fetch fills campaigns and Catalog.keywords. handleResult then
 * builds the banner pager from the keywords and fills the views from the first campaign. Every
 * later action (showDetails, sharing, reservation) reads only campaigns.get(0). A reservation
 * stores the form type and slug in UserOptions, sends logged-out users through LoginActivity under
 * request code 101, and onActivityResult resumes by opening the reservation form.
 */
package com.veldavo.yildiz.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.DialogHelper;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.activities.adapters.BannerFragment;
import com.veldavo.yildiz.activities.adapters.FragmentAdapter;
import com.veldavo.yildiz.model.Catalog;
import com.veldavo.yildiz.model.UserOptions;
import com.veldavo.yildiz.network.CampaignApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CampaignsDetailsAcvtivity extends BaseActivity {

	/**
	 * Static, so it is reachable through the class from other code; onCreate replaces it with a
	 * fresh empty list when a Slug is given, and this class reads only index 0.
	 */
	public static ArrayList<Catalog> campaigns = null;
	private String slug;

	private Button reservationButton;
	private LinearLayout backLayout;

	private ImageView shareImage;
	private TextView titleText,priceText,headlineText,addressText,branchText;
	private WebView detailWebView = null;
	private ProgressBar progressBar;
	private PagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private List<Fragment> fragments;
	private LinearLayout mansetLayout;
	private View mansetView;

	public ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.campaigns_details_acvtivity);

		backLayout               = findViewById(R.id.ll_onback);
		backLayout.setOnClickListener(clickListener);

		titleText                = findViewById(R.id.textViewCampaignsDetailTitle);
		priceText                = findViewById(R.id.textVCampaignsDetalsPrice);
		headlineText             = findViewById(R.id.textViewCampaignsDetailHeadline);
		addressText              = findViewById(R.id.textViewCampaignsDetailAdress);
		branchText               = findViewById(R.id.textViewCampaignsDetailAdressBranch);

		detailWebView            = findViewById(R.id.webViewCampaignsDetail);

		progressBar              = findViewById(R.id.progresBarCampaignsDetails);

		shareImage                    = findViewById(R.id.imageViewCampaignsDetailShare);
		shareImage.setOnClickListener(clickListener);

		reservationButton             = findViewById(R.id.btn_make_reservation);
		reservationButton.setOnClickListener(clickListener);

		Bundle extras        = getIntent().getExtras();
		if (extras.getString("Title")!= null) {
			titleText.setText(extras.getString("Title"));
			DefaultApplication.logScreenEvent(this, "Kampanyalar Detay", extras.getString("Title"));
		}
		if (extras.getString("Slug")!= null) {

			slug = extras.getString("Slug");
			// Emptied before the fetch, so a size of zero in handleResult means nothing was stored
			// for this slug.
			campaigns = new ArrayList<Catalog>();

			if(AppActivity.isNetworkAvailable(this)) {
				new DetailsLoader().execute("https://portal.example/service/Process.ashx");
			} else {
				DialogHelper.showErrorDialog(this, getResources().getString(R.string.strErrorInternet));
			} 
		}
	}

	/**
	 * Only called once campaigns has at least one item. Each field is optional: a null value
	 * leaves that view as the layout set it, except a missing address, which blanks the branch
	 * label.
	 */
	public void showDetails() {

		if (campaigns.get(0).getDiscount() != null)
			priceText.setText(" % "+campaigns.get(0).getDiscount()+" İndirim"); 
		if (campaigns.get(0).getHeadline() != null) 
			headlineText.setText(campaigns.get(0).getHeadline());
		if (campaigns.get(0).getAddress() != null) {
			branchText.setText("Adres");
			addressText.setText(campaigns.get(0).getAddress());
		} else 
			branchText.setText("");

		if (campaigns.get(0).getContent() != null) {
			detailWebView.getSettings().setJavaScriptEnabled(true);
			// The HTML content is rendered directly with an empty base URL and history URL,
			// declared as UTF-8 text/html.
			detailWebView.loadDataWithBaseURL("",campaigns.get(0).getContent(),"text/html","UTF-8","");
		}
		// Runs after handleResult has made the button visible, so a form type of zero or less
		// hides it again here.
		if(campaigns.get(0).getFormType() > 0)
			reservationButton.setVisibility(View.VISIBLE);
		else
			reservationButton.setVisibility(View.GONE);

	}


	class DetailsLoader extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				progressDialog = DialogHelper.createProgressDialog(CampaignsDetailsAcvtivity.this, R.string.strPleaseWait, R.string.Null);
				progressDialog.show();
			}

		}

		@Override
		protected Void doInBackground(String... urls) {
			// Results are stored in the static campaign and keyword lists
			CampaignApi.fetchCampaignDetail("https://portal.example/service/Process.ashx", slug);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			handleResult(result);
		}


		protected void handleResult(Void result) {

			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressBar.setVisibility(View.GONE);
			shareImage.setVisibility(View.VISIBLE);
			// When no campaign was loaded the button stays visible, but its click handler does
			// nothing because it checks that campaigns is not empty.
			reservationButton.setVisibility(View.VISIBLE);

			// The banner pager is built before the details, from the keyword list that the same
			// fetch filled.
			if (Catalog.keywords.size() > 0)
				setupManset();
			if (campaigns.size() > 0)
				showDetails();
			else
				DialogHelper.showErrorDialog(CampaignsDetailsAcvtivity.this, getString(R.string.strErrorConnection));
		}

	}

	  int currentPage = 0;
	
	/**
	 * Builds one BannerFragment per keyword, passing its index, and wires a ViewPager over them
	 * with a dot indicator. For three keywords it creates fragments 0, 1 and 2 and three dots with
	 * the first highlighted. Each call inflates and appends another pager view to the container.
	 */
	public void setupManset() {

		fragments = new Vector<Fragment>();

		for (int i=0; i<Catalog.keywords.size();i++) {
			BannerFragment banner = BannerFragment.newInstance(i);
			fragments.add(banner);

		}

		if(Catalog.keywords.size() > 0)
			updatePagingDots(0);

		this.pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);

		mansetLayout = findViewById(R.id.linearLayoutCampaignsDetailManset);

		mansetView = View.inflate(this, R.layout.viewpager_manset, null);
		// The inflated pager takes the container's layout-param width and height, so it fills
		// whatever size the layout gives that container.
		mansetLayout.addView(mansetView, new LinearLayout.LayoutParams(mansetLayout.getLayoutParams().width,mansetLayout.getLayoutParams().height));

		viewPager = (ViewPager) mansetLayout.findViewById(R.id.viewpager0);
		viewPager.setAdapter(this.pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updatePagingDots(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

			@Override
			public void onPageScrollStateChanged(int state) { }
		});
		
	}

	/**
	 * Rebuilds the indicator from scratch on every page change: it clears the row, then adds one
	 * dot per keyword, highlighted only at the selected index. With three keywords and page 1 the
	 * row reads normal, highlighted, normal.
	 */
	private void updatePagingDots(int page) {

		LinearLayout layoutPaging = this.findViewById(R.id.lay_paging);
		layoutPaging.removeAllViews();
		currentPage = page;

		for (int i = 0; i < Catalog.keywords.size(); ++i) {

			ImageView imgDot = new ImageView(this);

			if(i == page)
				imgDot.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.noktaclick));
			else
				imgDot.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.nokta));

			imgDot.setPadding(15, 0, 0, 0);
			layoutPaging.addView(imgDot);

		}

	}


	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ll_onback:
					onBackPressed();
					break;

				case R.id.imageViewCampaignsDetailShare:
					shareCampaign();
					break;

				// The form type and slug are stored in UserOptions before either path. When
				// DefaultApplication.loggedIn is false, login runs first under request code 101.
				case R.id.btn_make_reservation:
					// Ignores taps that come before a campaign is loaded, which also keeps
					// openReservation's get(0) from running on an empty list.
					if (campaigns.size() > 0) {
						UserOptions.reservationFormType = campaigns.get(0).getFormType();
						UserOptions.reservationSlug = slug;
				
						if(!DefaultApplication.loggedIn) {
							Intent intent = new Intent(CampaignsDetailsAcvtivity.this, com.veldavo.yildiz.activities.LoginActivity.class);
							startActivityForResult(intent, 101);
						} else
							openReservation();
					}
					break;


				default:
					break;
			}
		}
	};
	
	 /**
	  * Only request code 101, the login started by the reservation button, is acted on.
	  */
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			// RESULT_FIRST_USER means login failed. RESULT_OK opens the form, and any other result code
			// does nothing.
			if (requestCode == 101) 
				if(resultCode == RESULT_FIRST_USER) {
					showMessage(getString(R.string.login_failed));
				}
				else if(resultCode == RESULT_OK) {
					openReservation();
				}

	 }

	    public void showMessage(String msg) {

		  	// A plain information dialog whose single button has an empty listener, so pressing it
		  	// only closes the dialog.
		  	AlertDialog alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).create();
			alertDialog.setTitle("Bilgi");
			alertDialog.setMessage(msg);
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setButton("Tamam", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
			});
			alertDialog.show();
	    }
	public void shareCampaign() {

		// Shares only once a titled campaign is loaded; the text is the title, a newline, then the
		// campaign's public page address ending with its slug.
		if(campaigns.size()>0 && campaigns.get(0).getTitle() != null) {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, campaigns.get(0).getTitle() + "\nhttp://www.campaigns.example/kampanya/" + campaigns.get(0).getSlug());
			sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(sharingIntent,getResources().getString(R.string.strShare)));
		}
	}



	/**
	 * Needs campaigns to hold an item; both paths that call it run only after the click handler's
	 * size check passed.
	 */
	public void openReservation() {

		Intent intent = new Intent(this,ReservationFormActivity.class);
		intent.putExtra("form_type", campaigns.get(0).getFormType());
		intent.putExtra("rezervationTitle", campaigns.get(0).getTitle());
		intent.putExtra("slug", slug);

		startActivity(intent);
	}

}
