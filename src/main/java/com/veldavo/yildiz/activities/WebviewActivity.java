/*
 * Shows a web page whose title and address come from the TAG_PAGE_TITLE and TAG_SOURCE_ADRESS
 * intent extras, keeping link navigation inside its own WebView.
 */
package com.veldavo.yildiz.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.R;

public class WebviewActivity extends BaseActivity{
	private TextView titleView;
	private WebView webView; 

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_viewer_main);
		initViews(); 
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		String pageTitle = getIntent().getStringExtra("TAG_PAGE_TITLE");
		String sourceAdress = getIntent().getStringExtra("TAG_SOURCE_ADRESS");

		// Without a title extra the title view keeps its layout text and no screen event is
		// logged.
		if(pageTitle != null) {

			titleView.setText(pageTitle);

			DefaultApplication.logScreenEvent(this,"Hizmet Koşuları Formu", "Hizmet Koşuları Formu");
		}
		loadPage(sourceAdress);

	}

	private void loadPage(String sourceAdress) {
		// Zoom settings are applied before the load so the first page already allows pinch and
		// built-in zoom.
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webView.loadUrl(sourceAdress);

	}

	public void onResume() {
		super.onResume();
	}

	public void onClickLLBackLogin(View v) {
		onBackPressed();
	}

	private void initViews() {
		titleView = findViewById(R.id.pageTitle);
		webView = findViewById(R.id.webView);  
	}
}
