/*
 * Runs the home screen: its tiles and icons open in-app screens, the dialer, an info dialog, or an
 * external app (or its store page), and it asks a version service whether this build should or
 * must be updated. A version check runs from onCreate, and again from onResume when either of two
 * booleans in the "YildizVersion" preferences is set. The "market" flag is set before leaving for
 * the external app or store and cleared before opening in-app sections; the "version" flag is set
 * on those same exits and by onStop when DefaultApplication is not initialized. LoadDataTask runs
 * the check off the main thread and passes the returned flags to showAlert. LogoutTask posts a
 * LogOut request and, on a "1" result, hides the logout icon and clears
 * DefaultApplication.loggedIn.
 */
package com.veldavo.yildiz.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.DialogHelper;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.model.UserOptions;
import com.veldavo.yildiz.network.VersionService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class TebYildizMain extends BaseActivity {
	private LinearLayout marketsLayout;
	private LinearLayout specialOffersLayout;
	private LinearLayout cardAppealLayout;
	private ImageView logoutImage, infoImage, atmImage, phoneImage;
	private LinearLayout cepteBLayout = null;
	/**
	 * Filled by reloadData from the package info and sent to the version service; stays "" if the
	 * lookup fails.
	 */
	public static String appVersion = "";
	/**
	 * Replaced with a new instance on every reloadData, so each check has its own result fields.
	 */
	VersionService dataLoader;
	/**
	 * Holds the latest update dialog so a later check can dismiss it before showing another.
	 */
	AlertDialog alertDialog;
	AppActivity marketState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		DefaultApplication.logScreenEvent(this, "Main Sayfası", "Main Sayfası");

		logoutImage = findViewById(R.id.logoutIV);
		infoImage = findViewById(R.id.ivInfo);
		atmImage = findViewById(R.id.ivSubeAtm);
		phoneImage = findViewById(R.id.ivPhoneCall);

		marketsLayout = findViewById(R.id.ll_piyasalar);
		marketsLayout.setOnClickListener(clickListener);
		specialOffersLayout = findViewById(R.id.ll_size_ozel_teklifler);
		specialOffersLayout.setOnClickListener(clickListener);
		cardAppealLayout = findViewById(R.id.llCardAppeal);
		cardAppealLayout.setOnClickListener(clickListener);
		cepteBLayout = findViewById(R.id.ll_cepteb_uygulmasi);
		cepteBLayout.setOnClickListener(clickListener);

		logoutImage.setOnClickListener(clickListener);
		infoImage.setOnClickListener(clickListener);
		atmImage.setOnClickListener(clickListener);
		phoneImage.setOnClickListener(clickListener);
		// First version check; the market flag is then cleared because this check already covers
		// any pending return from the store.
		reloadData();
		setMarketFlag(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The logout icon shows only while DefaultApplication.loggedIn is set; LogoutTask clears it
		// on success.
		if (DefaultApplication.loggedIn) {
			logoutImage.setVisibility(View.VISIBLE);
		} else {
			logoutImage.setVisibility(View.GONE);
		}
		// Either flag means the user left for the store or external app, or the app stopped while
		// not initialized, so the version is checked again; both branches do the same reload.
		if(isVersionDismissed()) 
		{
			reloadData();
		} else if(isMarketFlagSet()) {
			reloadData();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!DefaultApplication.isInitialized()) {
			setVersionDismissed(true);
		} else {
			setVersionDismissed(false);
		}
	}

	/**
	 * One listener for every tile and icon, dispatched by view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.ll_size_ozel_teklifler:
				setMarketFlag(false);
				Intent offerIntent = new Intent(TebYildizMain.this,
						SizeOzelTekliflerActivity.class);
				startActivity(offerIntent);
				break;

			case R.id.ll_piyasalar:
				// Sets AppActivity.defaultMode to 1 before Markets starts; FLAG_ACTIVITY_CLEAR_TOP
				// reuses a Markets instance already in the task instead of stacking a new one.
				AppActivity.defaultMode = 1;
				setMarketFlag(false);
				Intent intent = new Intent(TebYildizMain.this, Markets.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;

			case R.id.llCardAppeal:
				setMarketFlag(false);
				Intent cardAppealIntent = new Intent(TebYildizMain.this,
						CardAppealActivity.class);
				startActivity(cardAppealIntent);
				break;

			case R.id.logoutIV:
				logout();
				break;

			case R.id.ivInfo:
				showInfoDialog(TebYildizMain.this);
				break;

			case R.id.ll_cepteb_uygulmasi:
				// Both flags are set so that coming back from the other app or the store triggers
				// a fresh version check in onResume.
				setVersionDismissed(true);
				setMarketFlag(true);
				PackageManager pm = getPackageManager();
				try {
					String app = "com.veldavo";
					Intent i = pm.getLaunchIntentForPackage(app);
					// Open the store page when the app is not installed
					if (i == null) {
						String url = "https://play.google.com/store/apps/details?id=com.veldavo";
						Intent startWebBrowserForMarketIntent = new Intent(
								Intent.ACTION_VIEW);
						startWebBrowserForMarketIntent.setData(Uri.parse(url));
						startActivity(startWebBrowserForMarketIntent);
					} else {
						i.addCategory(Intent.CATEGORY_LAUNCHER);
						startActivity(i);
					}
				} catch (Exception ignore) {

				}
				break;

			case R.id.ivSubeAtm:
				Intent locationActivity = new Intent(TebYildizMain.this,
						ATMBranchActivity.class);
				startActivity(locationActivity);
				break;

			case R.id.ivPhoneCall:
				try {
					// ACTION_DIAL only opens the dialer with the number filled in; it does not
					// place the call.
					final Intent dialIntent = new Intent(Intent.ACTION_DIAL);
					dialIntent.setData(Uri.parse("tel:5550100"));
					startActivity(dialIntent);
				} catch (Exception e) {

				}
				break;
			}
		}
	};

	private void showInfoDialog(Context context) {
		final Dialog dialog = new Dialog(this, R.style.CardView_Dark);
		dialog.setContentView(R.layout.dialog_info);
		// A transparent window background, so only the layout's own background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(true);

		TextView tvPhoneCall, tvVersion, tvGizlilikPolitikasi;

		tvPhoneCall = dialog.findViewById(R.id.tvPhoneCall);
		tvVersion = dialog.findViewById(R.id.tvVersion);
		tvGizlilikPolitikasi = dialog
				.findViewById(R.id.tvGizlilikPolitikasi);

		tvPhoneCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					final Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:5550100"));
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});

		tvGizlilikPolitikasi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri
						.parse("https://www.bank.example/gizlilik-politikasi#gizlilik-politikasi");
				Intent openURL = new Intent(android.content.Intent.ACTION_VIEW,
						uri);
				startActivity(openURL);
			}
		});

		// If the package lookup fails, the version text keeps whatever the layout defines.
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String version = pInfo.versionName;
			tvVersion.setText("Sürüm " + version);
		} catch (Exception ignore) {

		}
		dialog.show();
	}

	private void logout() {
		new LogoutTask().execute();
	}

	private class LogoutTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Returns true only when the response JSON has "result" equal to "1"; a null stream, a
		 * missing field or any exception gives false.
		 */
		protected Boolean doInBackground(String... params) {
			InputStream inputStream = null;
			String result = "";
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpPost httpPost = new HttpPost(
						"https://service.example/app/Process.ashx");
				String msisdn = UserOptions.loadPhoneNumber(TebYildizMain.this);
				String udid = DefaultApplication.deviceId;
				JSONObject data = new JSONObject();
				data.put("Msisdn", msisdn);
				data.put("UdId", udid);
				JSONObject json = new JSONObject();
				// The request id is 1 to 10000, e.g. nextInt(10000) returning 0 gives 1.
				json.put("id", randomInRange(1, 10000));
				json.put("method", "LogOut");
				json.put("params", data);
				String jsonString = json.toString();
				StringEntity se = new StringEntity(jsonString);
				httpPost.setEntity(se);

				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-type", "application/json");

				HttpResponse httpResponse = httpclient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();

				inputStream = httpEntity.getContent();
				if (inputStream != null) {
					result = readStream(inputStream);
					DefaultApplication.logPair("Logout", result);
					JSONObject jObj = new JSONObject(result);
					String strResult = jObj.getString("result");
					if ("1".equals(strResult)) {
						return true;
					} else {
						return false;
					}
				}
			} catch (Exception e) {
				Log.d("InputStream", String.valueOf(e.getMessage()), e);
			} finally {
				// Runs on every path, releasing the client's connections even after an exception.
				httpclient.getConnectionManager().shutdown();
			}
			return false;

		}

		/**
		 * On failure, the icon and the logged-in state are left as they were, so the user can try
		 * again.
		 */
		protected void onPostExecute(Boolean isLogout) {
			if (isLogout) {
				logoutImage.setVisibility(View.GONE);
				DefaultApplication.loggedIn = false;
			}
		}
	}

	/**
	 * Without a network, only an error dialog is shown and no check starts.
	 */
	public void reloadData() {
		if (AppActivity.isNetworkAvailable(TebYildizMain.this)) {
			appVersion = getAppVersion();
			dataLoader = new VersionService();
			new LoadDataTask()
					.execute("https://service.example/app/Process.ashx");
		} else {
			DialogHelper.showErrorDialog(TebYildizMain.this,
					TebYildizMain.this.getResources()
							.getString(R.string.strErrorInternet));
		}
	}

	/**
	 * Returns "" when the package cannot be found.
	 */
	private String getAppVersion() {
		String appVer = "";
		try {
			appVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return appVer;
	}

	class LoadDataTask extends AsyncTask<String, Void, Void> {
		// The loader this check was started with, so a later check cannot fill it while this one
		// reads it.
		final VersionService dataLoader = TebYildizMain.this.dataLoader;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * The passed URL is not read; the loader queries its fixed endpoint with the current
		 * appVersion and stores the flags, message and URL on itself.
		 */
		protected Void doInBackground(String... urls) {

			dataLoader.checkVersion("https://service.example/app/Process.ashx",
					appVersion);
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Show the update dialog when the service flags this version
			if ((dataLoader.supportedVersionFlag != null && dataLoader.supportedVersionFlag.contains("true"))
					|| (dataLoader.mandatoryVersionFlag != null && dataLoader.mandatoryVersionFlag
							.contains("true"))) {
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				showAlert(dataLoader.supportedVersionFlag,
						dataLoader.mandatoryVersionFlag, dataLoader.message,
						dataLoader.versionURL);
			}

		}

	}

	/**
	 * The dialog cannot be cancelled by back or an outside touch, so only its buttons close it.
	 */
	public void showAlert(String supportedFlag, String mandatoryFlag,
			String message, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(TebYildizMain.this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setCancelable(false);
		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setTitle("Bilgi");
		alertDialog.setMessage(message);
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "GÜNCELLE",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setVersionDismissed(true);
						setMarketFlag(true);
						PackageManager pm = getPackageManager();
						try {
							String app = "com.veldavo";
							Intent i = pm.getLaunchIntentForPackage(app);
							// If the app is not installed, the store or web URL sent by the
							// version service is opened instead.
							if (i == null) {
								Intent startWebBrowserForMarketIntent = new Intent(
										Intent.ACTION_VIEW);
								startWebBrowserForMarketIntent
										.setData(Uri.parse(url));
								startActivity(startWebBrowserForMarketIntent);
							} else {
								i.addCategory(Intent.CATEGORY_LAUNCHER);
								startActivity(i);
							}
						} catch (Exception ignore) {
						}
					}
				});
		// The update can be postponed only when it is not mandatory
		if (mandatoryFlag != null) {
			if (mandatoryFlag.contains("false")) {
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "DAHA SONRA",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								alertDialog.dismiss();
							}
						});
			}
		}
		alertDialog.show();
	}

	/**
	 * Reads false when the key has never been written.
	 */
	public boolean isVersionDismissed() {
		SharedPreferences prefs = getSharedPreferences("YildizVersion",
				MODE_PRIVATE);
		return prefs.getBoolean("version", false);
	}

	public void setVersionDismissed(boolean dismissed) {
		SharedPreferences prefs = getSharedPreferences("YildizVersion",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("version", dismissed);
		// apply writes to disk later, but the in-memory value changes at once, so an immediate
		// isVersionDismissed already sees it.
		editor.apply();
	}

	public boolean isMarketFlagSet() {
		SharedPreferences prefs = getSharedPreferences("YildizVersion",
				MODE_PRIVATE);
		return prefs.getBoolean("market", false);
	}

	public void setMarketFlag(boolean set) {
		SharedPreferences prefs = getSharedPreferences("YildizVersion",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("market", set);
		editor.apply();
	}

	/**
	 * Lines are joined without line breaks, e.g. "{" then "\"result\":\"1\"" then "}" become
	 * {"result":"1"}, which is enough for the JSON parse.
	 */
	private String readStream(InputStream input) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		StringBuilder out = new StringBuilder();
		String line = "";
		while ((line = reader.readLine()) != null) {
			out.append(line);
		}
		input.close();

		return out.toString();
	}

	/**
	 * Gives values from min to max + min - 1; with (1, 10000) that is 1 to 10000.
	 */
	public int randomInRange(int min, int max) {
		return new Random().nextInt(max) + min;
	}
}
