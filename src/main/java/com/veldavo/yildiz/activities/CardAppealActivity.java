/*
 * Runs a card-application form that collects a citizen number, a mobile phone number and a typed
 * security code, guarded by a captcha image. Each time the screen resumes, CaptchaTask posts a
 * GetCaptchaId request and hands the returned id to loadCaptcha, which draws it through
 * CaptchaBitmap. On submit, sendCardAppeal validates the inputs locally and checks the typed code
 * against the generator's text. It then copies the values into fields that AppealTask reads on its
 * background thread to post CardAppealWithCaptcha. Both tasks share one lazily created progress
 * dialog. The appeal outcome is shown in an alert that closes the activity only when the appeal
 * succeeded.
 */
package com.veldavo.yildiz.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.DialogHelper;
import com.veldavo.yildiz.HttpsSocketFactory;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.captcha.CaptchaBitmap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class CardAppealActivity extends BaseActivity {

    private EditText citizenNoInput;
    private EditText phoneInput;
    private EditText securityCodeInput;
    private ImageView captchaImage;
    private ImageView reloadCaptchaButton;
    /**
     * Generator for the captcha currently on screen; it stays null until the first captcha loads,
     * and while it is null sendCardAppeal rejects every code.
     */
    private CaptchaBitmap captchaGenerator;
    /**
     * Shared by CaptchaTask and AppealTask: created once on first use, then shown and dismissed
     * repeatedly, never reset to null here.
     */
    public ProgressDialog progressDialog;
    /**
     * These three are written by sendCardAppeal just before AppealTask starts and read from its
     * background thread; captchaId holds the trimmed typed security code, not the id returned by
     * the server.
     */
    private String mobilePhone;
    private String citizenNo;
    private String captchaId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_appeal_activity);

        DefaultApplication.logScreenEvent(this, "Kredi Kartı Başvurusu", "Kredi Kartı Başvurusu");

        citizenNoInput = findViewById(R.id.edtFormTCNo);
        phoneInput = findViewById(R.id.edtFormPhoneNumber);
        securityCodeInput = findViewById(R.id.etSecurityCode);

        captchaImage = findViewById(R.id.ivCaptcha);
        reloadCaptchaButton = findViewById(R.id.ivReloadCaptcha);

        reloadCaptchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the typed code keeps an answer to the old image from being compared
                // against the new captcha.
                securityCodeInput.setText("");
                CaptchaTask captchaTask = new CaptchaTask();
                captchaTask.execute();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new captcha is requested on every resume, so a code the user saw before the activity
        // paused no longer matches.
        CaptchaTask captchaTask = new CaptchaTask();
        captchaTask.execute();
    }

    private void loadCaptcha(String captchaId) {
        // Sizes the bitmap from the image view's width and height at the moment the id arrives,
        // then replaces the displayed image.
        captchaGenerator = new CaptchaBitmap(this, captchaImage.getWidth(), captchaImage.getHeight(), captchaId);

        captchaImage.setImageBitmap(captchaGenerator.getImage());
    }

    public void llCardAppeaOnBack(View v) {
        onBackPressed();
    }

    public void sendCardAppeal(View v) {
        String securityCodeText = securityCodeInput.getText().toString();
        String citizenNoText = citizenNoInput.getText().toString();
        String mobilePhoneText = phoneInput.getText().toString();

        // Checks run in order and the first failure shows its toast and stops; lengths are
        // measured before trimming. For example, "5321234567" with an 11-digit citizen number
        // passes the first three checks: ten characters, not starting with 0.
        if (citizenNoText.length() != 11) {
            Toast.makeText(this, "Kimlik numaranızı kontrol ediniz.", Toast.LENGTH_SHORT).show();
        } else if (mobilePhoneText.length() < 10) {
            Toast.makeText(this, "Lütfen telefon numaranızı kontrol ediniz.", Toast.LENGTH_SHORT).show();
        } else if (mobilePhoneText.length() > 0 && mobilePhoneText.substring(0, 1).contains("0")) {
            Toast.makeText(this, "Lütfen telefon numaranızı başında 0 olmadan giriniz.", Toast.LENGTH_SHORT).show();
        } else if (securityCodeText.isEmpty()) {
            Toast.makeText(this, "Lütfen güvenlik kodunu giriniz.", Toast.LENGTH_SHORT).show();
        } else if (captchaGenerator == null || !captchaGenerator.getText().equals(securityCodeText)) {
            Toast.makeText(this, "Güvenlik kodunu hatalı girdiniz.", Toast.LENGTH_SHORT).show();
        } else {
            // Stored in fields rather than passed to execute, because AppealTask builds its
            // request from these fields.
            citizenNo = citizenNoText.trim();
            mobilePhone = mobilePhoneText.trim();
            captchaId = securityCodeText.trim();


            if (AppActivity.isNetworkAvailable(this)) {
                AppealTask appealTask = new AppealTask();
                appealTask.execute("https://api.example/service/Process.ashx");
            } else {
                DialogHelper.showErrorDialog(CardAppealActivity.this, getResources().getString(R.string.strErrorInternet));
            }
        }
    }

    /**
     * When isExit is true, pressing OK also finishes the activity; AppealTask passes its success
     * flag here, so only a successful appeal closes the screen.
     */
    public void showAlert(String msg, final boolean isExit) {
        final AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();

        dialog.setTitle("Bilgi");
        dialog.setMessage(msg);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);

        // button click
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Tamam", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isExit) {
                    finish();
                }
            }
        });

        dialog.show();
    }

    /**
     * Concatenates lines without separators, so "{\"a\":\n1}" becomes "{\"a\":1}", which is
     * harmless for the JSON parsed by both tasks; the stream is closed here as well as in the
     * callers' finally blocks.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

        String result = "";
        String line = "";

        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }

        inputStream.close();

        return result;
    }

    public static int randomNumber(int start, int end) {
        // nextInt(end) yields 0 to end-1 and start is added, so randomNumber(1, 10000) returns 1
        // to 10000; end must be positive or Random throws IllegalArgumentException.
        return new Random().nextInt(end) + start;
    }

    /**
     * Fetches a captcha id in the background and returns null on any failure, which onPostExecute
     * turns into a connection-error alert.
     */
    private class CaptchaTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog == null) {
                progressDialog = DialogHelper.createProgressDialog(CardAppealActivity.this, R.string.strPleaseWait, R.string.Null);
            }

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String captchaId = null;
            InputStream inputStream = null;

            try {
                HttpClient httpClient = new DefaultHttpClient();
                // Each request builds a fresh client and registers the app's HttpsSocketFactory
                // for https on port 443 before posting.
                httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", new HttpsSocketFactory(), 443));

                HttpPost captchaPost = new HttpPost("https://api.example/service/Process.ashx");
                captchaPost.setHeader("Accept", "application/json");
                captchaPost.setHeader("Content-type", "application/json");

                JSONObject jsonObject = new JSONObject();

                // Request envelope: a random numeric id, the method name, and a params object
                // carrying the device UDID.
                jsonObject.put("id", randomNumber(1, 10000));
                jsonObject.put("method", "GetCaptchaId");

                JSONObject requestDataObject = new JSONObject();

                requestDataObject.put("UDID", DefaultApplication.deviceId);
                jsonObject.put("params", requestDataObject);

                String data = jsonObject.toString();

                StringEntity stringEntity = new StringEntity(data);

                captchaPost.setEntity(stringEntity);

                inputStream = httpClient.execute(captchaPost).getEntity().getContent();

                if (inputStream != null) {
                    String result = readStream(inputStream);

                    JSONObject captchaResponseJson = new JSONObject(result);

                    // If the response lacks "result" or any step throws, captchaId stays null.
                    if (captchaResponseJson.has("result")) {
                        captchaId = captchaResponseJson.optString("result");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {

                }
            }

            return captchaId;
        }

        @Override
        protected void onPostExecute(String captchaId) {
            if (captchaId != null) {
                loadCaptcha(captchaId);
            } else {
                // A failed fetch leaves the previous captcha and generator in place, and the alert
                // does not close the activity.
                showAlert(getResources().getString(R.string.strErrorConnection), false);
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    private class AppealTask extends AsyncTask<String, Void, AppealResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog == null) {
                progressDialog = DialogHelper.createProgressDialog(CardAppealActivity.this, R.string.strPleaseWait, R.string.Null);
            }

            progressDialog.show();
        }

        @Override
        protected AppealResult doInBackground(String... params) {
            // Starts as a failure carrying the connection-error text, so any exception or
            // unrecognised response falls through to this message.
            final AppealResult appealResult = new AppealResult();
            appealResult.setMessage(getResources().getString(R.string.strErrorConnection));
            appealResult.setSuccess(false);

            InputStream inputStream = null;

            try {
                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", new HttpsSocketFactory(), 443));

                HttpPost appealPost = new HttpPost("https://api.example/service/Process.ashx");
                appealPost.setHeader("Accept", "application/json");
                appealPost.setHeader("Content-type", "application/json");

                JSONObject jsonObject = new JSONObject();

                jsonObject.put("id", randomNumber(1, 10000));
                jsonObject.put("method", "CardAppealWithCaptcha");

                JSONObject paramsObject = new JSONObject();

                JSONObject requestDataObject = new JSONObject();
                // The appeal nests the form fields under params.requestData, unlike the captcha
                // request, which puts UDID directly in params.
                requestDataObject.put("mobilePhone", mobilePhone);
                requestDataObject.put("citizenNo", citizenNo);
                requestDataObject.put("UDID", DefaultApplication.deviceId);
                requestDataObject.put("captchaId", captchaId);

                paramsObject.put("requestData", requestDataObject);

                jsonObject.put("params", paramsObject);

                String data = jsonObject.toString();

                StringEntity stringEntity = new StringEntity(data);

                appealPost.setEntity(stringEntity);

                inputStream = httpClient.execute(appealPost).getEntity().getContent();

                if (inputStream != null) {
                    String result = readStream(inputStream);

                    DefaultApplication.logMessage("CardAppealResponse: " + result);

                    JSONObject responseJson = new JSONObject(result);
                    // The "result" value is itself a JSON string that is parsed again; if it is
                    // absent, optString gives "" and parsing that throws, which the catch turns
                    // into the default failure.
                    JSONObject appealResultJson = new JSONObject(responseJson.optString("result"));

                    // An errFlag of true takes precedence and yields errMsg as a failure;
                    // otherwise a non-null "result" means success; if neither applies, the default
                    // failure stays.
                    if (!appealResultJson.isNull("errFlag") && appealResultJson.getBoolean("errFlag")) {
                        appealResult.setSuccess(false);
                        appealResult.setMessage(appealResultJson.getString("errMsg"));
                    } else if (!appealResultJson.isNull("result")) {
                        appealResult.setSuccess(true);
                        appealResult.setMessage(appealResultJson.getString("result"));
                    }
                }
            } catch (Exception e) {
                DefaultApplication.logException(e);
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {

                }
            }

            return appealResult;
        }

        @Override
        protected void onPostExecute(AppealResult appealResult) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // The success flag doubles as isExit, so dismissing a success message finishes the
            // activity.
            showAlert(appealResult.getMessage(), appealResult.isSuccess());
        }
    }

    /**
     * Plain holder passed from AppealTask's background thread to onPostExecute: a success flag and
     * the message to show.
     */
    private class AppealResult {
        private boolean success;
        private String message;

        boolean isSuccess() {
            return success;
        }

        void setSuccess(boolean success) {
            this.success = success;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
