/*
 * Collects a reservation request on one of three form layouts, checks it, and posts it as JSON to
 * a reservation service. onCreate chooses formType and slug, either from UserOptions overrides or
 * from intent extras. initViews then hides the fields that type does not use and attaches date and
 * time pickers. sendReservation checks the input, copies trimmed values into fields, and starts
 * SubmitReservationTask. The task reads those fields on a background thread, sets resultStatus and
 * errorMessage from the reply, and onPostExecute picks the dialog to show.
 */
package com.veldavo.yildiz.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.DialogHelper;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.matriksmobile.view.DatePickerDialog;
import com.veldavo.yildiz.matriksmobile.view.TimePickerDialog;
import com.veldavo.yildiz.model.UserOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ReservationFormActivity extends BaseActivity {

	private CheckBox confirmCheckBox;
	private Button saveButton;
	private TextView titleView;
	private EditText nameField, dayCountField, personCountField, roomCountField,
			dateField, timeField, phoneField, expField, checkInDateField;
	/**
	 * Set by sendReservation and read by SubmitReservationTask. Values that the current formType
	 * does not use stay null or keep what an earlier submission left.
	 */
	private String reservationName, reservationPhone, reservationDate,
			reservationHour, personCount, roomCount, nightCount,
			reservationReason, phoneId, headerText, reservationTitle, slug;
	private int formType;
	public ProgressDialog progressDialog;
	/**
	 * Holds "true" on success, "login" for the error codes handled in doInBackground, some other
	 * server status, or null when no usable reply arrived.
	 */
	private String resultStatus;
	private String errorMessage;
	DatePickerDialog datePicker;
	TimePickerDialog timePicker;
	private LinearLayout backLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_form_activity);
		
		// A non-default reservationFormType or reservationSlug overrides the intent's form_type and slug.
		// Otherwise the intent must carry extras.
		if(UserOptions.reservationFormType == 0 && UserOptions.reservationSlug.equals("")){
			// With no override set, the intent must carry extras, or getExtras() is null here.
			formType = getIntent().getExtras().getInt("form_type");
			slug = getIntent().getExtras().getString("slug");
		}else{
			formType = UserOptions.reservationFormType;
			slug = UserOptions.reservationSlug;
		}

		// May be null; initViews then leaves the layout's own title text.
		headerText = getIntent().getStringExtra("headerText");
		reservationTitle = getIntent().getStringExtra("rezervationTitle");

		DefaultApplication.logScreenEvent(this, "Rezervasyon Formu", reservationTitle);		

		// initViews calls equals on this value, so the loader must not return null.
		phoneId = UserOptions.loadPhoneNumber(this);

		initViews();
	}

	private void initViews() {
		
		backLayout = findViewById(R.id.llReservationBack);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v)
			{
				ReservationFormActivity.this.onBackPressed();
			}
		});
		confirmCheckBox = findViewById(R.id.confirmCB);
		saveButton = findViewById(R.id.btn_save_reservation);

		if (headerText != null && headerText.length() > 0) {
			titleView = findViewById(R.id.textViewCampaignsDetailTitle);
			titleView.setText(headerText);
		}

		checkInDateField = findViewById(R.id.txtFormCheckInDate);
		checkInDateField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN opens the picker. Returning true consumes every touch, so the
				// field never takes focus or opens a keyboard from touch. Commas in the current
				// text become dots before it is passed to the picker.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					datePicker = new DatePickerDialog(ReservationFormActivity.this, checkInDateField, 
						checkInDateField.getText().toString().replace(",", "."), 
						Calendar.getInstance().getTimeInMillis());
					datePicker.show();					
				}
				return true;
			}
		});

		dateField = findViewById(R.id.txtFormDate);
		dateField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					datePicker = new DatePickerDialog(ReservationFormActivity.this, dateField, 
						dateField.getText().toString().replace(",", "."), 
						Calendar.getInstance().getTimeInMillis());
					datePicker.show();					
				}
				return true;
			}
		});

		timeField = findViewById(R.id.txtFormTime);
		timeField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The field's current text is passed on so the picker can start from the time
					// already entered.
					timePicker = new TimePickerDialog(ReservationFormActivity.this, timeField, timeField.getText().toString());
					timePicker.show();

				}
				return true;
			}
		});

		nameField = findViewById(R.id.edtFormName);
		dayCountField = findViewById(R.id.edtFormDayCount);
		personCountField = findViewById(R.id.edtFormPersonCount);
		roomCountField = findViewById(R.id.edtFormRoomCount);
		phoneField = findViewById(R.id.edtFormPhoneNumber);

		// When a stored phone number exists, it is shown and the field is made read-only.
		if (!phoneId.equals("")) {
			phoneField.setText(phoneId);
			phoneField.setKeyListener(null);
			phoneField.setFocusable(false);
			phoneField.setFocusableInTouchMode(false);
		}

		expField = findViewById(R.id.edtFormExp);

		// Type 1 keeps date, time and persons. Type 2 keeps check-in date, nights, persons and
		// rooms. Type 3 keeps only name, phone and explanation. Any other value leaves every field
		// visible.
		switch (formType) {
		case 1:
			checkInDateField.setVisibility(View.GONE);
			dayCountField.setVisibility(View.GONE);
			roomCountField.setVisibility(View.GONE);
			break;
		case 2:
			dateField.setVisibility(View.GONE);
			timeField.setVisibility(View.GONE);
			break;
		case 3:
			checkInDateField.setVisibility(View.GONE);
			dayCountField.setVisibility(View.GONE);
			roomCountField.setVisibility(View.GONE);
			dateField.setVisibility(View.GONE);
			timeField.setVisibility(View.GONE);
			personCountField.setVisibility(View.GONE);
			break;
		}
	}

	public void sendReservation(View view) {

		// The checks run in order, and the first one that fails shows its toast and stops. Under
		// 10 characters fails here, so "532123456" (9 characters) is rejected. "05321234567"
		// passes this check but fails the next one because of its leading 0.
		if (phoneField.getText().toString().length() < 10) {
			Toast.makeText(this, "Lütfen telefon numaranızı giriniz.",
					Toast.LENGTH_LONG).show();
		} else if (phoneField.getText().toString().length() > 0
				&& phoneField.getText().toString().substring(0, 1)
						.contains("0")) {
			Toast.makeText(this,
					"Lütfen telefon numaranızı başında 0 olmadan giriniz.",
					Toast.LENGTH_LONG).show();
		} else if (formType == 1
				&& (nameField.getText().toString().equals("")
						|| personCountField.getText().toString().equals("")
						|| dateField.getText().toString().equals("")
						|| timeField.getText().toString().equals("") || phoneField
							.getText().toString().equals(""))) {
			Toast.makeText(this, "Lütfen tüm alanları doldurunuz.",
					Toast.LENGTH_LONG).show();
		} else if (formType == 2
				&& (nameField.getText().toString().equals("")
						|| checkInDateField.getText().toString().equals("")
						|| dayCountField.getText().toString().equals("")
						|| personCountField.getText().toString().equals("")
						|| roomCountField.getText().toString().equals("") || phoneField
							.getText().toString().equals(""))) {
			Toast.makeText(this, "Lütfen tüm alanları doldurunuz.",
					Toast.LENGTH_LONG).show();
		} else if (formType == 3
				&& (nameField.getText().toString().equals("") || phoneField
						.getText().toString().equals(""))) {
			Toast.makeText(this, "Lütfen tüm alanları doldurunuz.",
					Toast.LENGTH_LONG).show();
		} else if (!confirmCheckBox.isChecked()) {
			Toast.makeText(this, "Lütfen onay veriniz.", Toast.LENGTH_LONG)
					.show();
		} else {
			reservationName = nameField.getText().toString().trim();
			reservationPhone = phoneField.getText().toString().trim();
			reservationReason = expField.getText().toString().trim();

			// Type 3 copies no date or count values, and the request body omits them for that
			// type.
			if (formType == 1) {
				reservationDate = dateField.getText().toString().trim();
				reservationHour = timeField.getText().toString().trim();
				personCount = personCountField.getText().toString().trim();
			} else if (formType == 2) {
				reservationDate = checkInDateField.getText().toString().trim();
				roomCount = roomCountField.getText().toString().trim();
				nightCount = dayCountField.getText().toString().trim();
				personCount = personCountField.getText().toString().trim();
			}

			// Network availability is checked before the task starts; without it, only an error
			// dialog is shown.
			if (AppActivity.isNetworkAvailable(ReservationFormActivity.this)) {
				new SubmitReservationTask().execute("https://reservation.example/service/Process.ashx");
			} else {
				DialogHelper.showErrorDialog(
						ReservationFormActivity.this,
						getResources().getString(R.string.strErrorInternet));
			}
		}
	}

	public void showMessage(String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.create();

		alertDialog.setTitle("Bilgi");

		alertDialog.setMessage(message);

		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

		// Setting OK Button
		alertDialog.setButton("Tamam", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// OK closes the form only after a successful reservation; for any other message it
				// just closes the dialog.
				if ("true".equals(resultStatus)) {
					ReservationFormActivity.this.finish();
				}
			}

		});

		// Showing Alert Message
		alertDialog.show();
	}

	private static String readStream(InputStream is) throws IOException
    {
        // Lines are joined without separators. A JSON body still parses that way, because JSON
        // strings cannot hold raw line breaks.
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String str = "";
        String line;
        while ((line = br.readLine()) != null)
            str += line;
        is.close();
        return str;
    }

	public void showMessageWithListener(String message,
			DialogInterface.OnClickListener onClickListener) {
		
		AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.create();
		alertDialog.setTitle("Bilgi");
		alertDialog.setMessage(message);
		// The dialog cannot be cancelled, so the user must press OK and the passed listener always
		// runs.
		alertDialog.setCancelable(false);

		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Tamam",
				onClickListener);

		alertDialog.show();
	}

	public static int randomInt(int min, int max) {
	
	    Random rand = new Random();
	
	    return rand.nextInt(max) + min;
	}
	
	class SubmitReservationTask extends AsyncTask<String, Void, Void> {
		
		@Override
		protected Void doInBackground(String... arg) {

			// Cleared so a result from an earlier submission cannot be shown for this one.
			resultStatus = null;
			errorMessage = null;

			HttpClient client = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://reservation.example/service/Process.ashx");
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");

			HttpResponse response = null;
			HttpEntity httpentity = null;
			InputStream inputStream = null;
			
			try {
				// The body is {"id", "method": "Reservation", "params": {"RequestData": {...}}};
				// the form values sit inside RequestData.
				JSONObject holder = new JSONObject();
				holder.put("id", randomInt(1, 10000));
				holder.put("method", "Reservation");
				
				JSONObject params = new JSONObject();
				JSONObject requestData = new JSONObject();
				requestData.put("formType", formType + "");
				requestData.put("slug", slug);
				requestData.put("reservationName", reservationName);
				requestData.put("reservationPhone", reservationPhone);
				requestData.put("reservationReason", reservationReason);

				if (formType == 1) {
					requestData.put("reservationDate", reservationDate);
					requestData.put("detailsHour", reservationHour);
					requestData.put("detailsPerson", personCount);
				} else if (formType == 2) {
					requestData.put("reservationDate", reservationDate);
					requestData.put("detailsRoom", roomCount);
					requestData.put("detailsNight", nightCount);
					requestData.put("detailsPerson", personCount);
				}
				// Every request also carries the session id, the stored phone number and the
				// device id.
				requestData.put("sessionid", UserOptions.sessionId);
				requestData.put("MSISDNID", phoneId);
				requestData.put("UDID", DefaultApplication.deviceId);
				
				params.put("RequestData", requestData);
				holder.put("params", params);

				String jsonstr = holder.toString();
				httppost.setEntity(new StringEntity(jsonstr, "UTF-8"));
				response = client.execute(httppost);
				
				httpentity = response.getEntity();
				inputStream = httpentity.getContent();
				if (inputStream != null) {
					String result = readStream(inputStream);
					DefaultApplication.logPair("ReservationFormActivity", result);
					JSONObject json = new JSONObject(result);
					JSONObject jsonResult = json.getJSONObject("result");

					// With errFlag set, errMsg becomes the message. errCode 113 or 114 also sets
					// resultStatus to "login", which onPostExecute turns into a dialog that opens
					// LoginActivity.
					if (jsonResult.getBoolean("errFlag")) {
						errorMessage = jsonResult.getString("errMsg");
						if (jsonResult.getInt("errCode") == 114
								|| jsonResult.getInt("errCode") == 113) {
							resultStatus = "login";
						}
					} else {
						// On success the session id from the reply replaces the stored one.
						// "message" is itself a JSON-encoded string and is parsed again to get the
						// status and the text to show.
						UserOptions.sessionId = jsonResult
								.getString("sessionid");
						JSONObject replyMessage = new JSONObject(jsonResult.getString("message"));
						resultStatus = replyMessage.getString("status");
						errorMessage = replyMessage.getString("message");
					}

				}
			} catch (Exception e) {
				// Any failure keeps whatever status and message were set so far; with both still
				// null, onPostExecute shows the connection error.
				e.printStackTrace();
			} finally {
				// Runs on success and failure alike, so the client's connections are released
				// either way.
				client.getConnectionManager().shutdown();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// At most one progress dialog exists; onPostExecute dismisses it and resets the field
			// to null so the next submission creates a new one.
			if (progressDialog == null) {
				progressDialog = DialogHelper.createProgressDialog(
						ReservationFormActivity.this,
						R.string.strPleaseWait, R.string.Null);
				progressDialog.show();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// Success shows the fixed confirmation text, "login" offers re-login, any other server
			// message is shown as is, and no message at all means the connection failed.
			if ("true".equals(resultStatus)) {
				showMessage(getResources().getString(R.string.rezervationInfoMsg));
			} else if ("login".equals(resultStatus)) {
				showMessageWithListener(errorMessage, new DialogInterface.OnClickListener() {
								@Override
			                    public void onClick(DialogInterface dialog, int which) {
					                dialog.dismiss();
					                // The login screen opens on top and the logged-in flag is
					                // cleared; this form stays open underneath.
					                ReservationFormActivity.this.startActivity(new Intent(ReservationFormActivity.this,
					                        LoginActivity.class));
					                DefaultApplication.loggedIn = false;				              
			                    }
				});
			} else if (errorMessage != null) {
				showMessage(errorMessage);
			} else {
				showMessage(getResources().getString(
						R.string.strErrorConnection));
			}

			super.onPostExecute(result);
		}
	}

}
