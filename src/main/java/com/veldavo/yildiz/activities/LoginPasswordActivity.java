/*
 * Handles the password step that LoginActivity opens with request code 102, reading the phone
 * number, device code and request id from the intent extras. PasswordTask sends these with the
 * entered password through SmsLoginService.sendLoginSms and then inspects the service's errFlag,
 * errCode and errMsg. An errFlag containing "false" marks the app logged in and returns RESULT_OK.
 * Codes 113 and 114 end the step with RESULT_CANCELED after a non-cancelable alert, which
 * LoginActivity reports as a failed login. Other errors leave the screen open for another try.
 */
package com.veldavo.yildiz.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.DialogHelper;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.network.SmsLoginService;

public class LoginPasswordActivity extends BaseActivity {
    private EditText passwordInput;
    /**
     * phoneNumber, phoneCode and requestId come from LoginActivity's extras; password and
     * passwordResponse are set per attempt.
     */
    private String password, phoneNumber, phoneCode, passwordResponse;
    private String requestId;
    SmsLoginService passwordService;
    private ProgressBar progressBar;
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_password_activity);
        DefaultApplication.logScreenEvent(this, "Cep Şifre Sayfası", "Cep Şifre Sayfası");
        passwordInput = findViewById(R.id.edtPassword);
        progressBar = findViewById(R.id.progresPassword);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Keys must match those written by LoginActivity, including "PhoneNuber"; phoneCode
        // carries the device id.
        phoneNumber = bundle.getString("PhoneNuber");
        phoneCode = bundle.getString("PhoneCode");
        requestId = bundle.getString("RequestId");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh service on each resume, so the error fields read in onPostExecute belong to the
        // latest attempt.
        passwordService = new SmsLoginService();
    }

    public void onClickLLBackLogin(View view) {
        onBackPressed();
    }

    public void onClickPassword(View v) {
        // The emptiness check runs before trimming, so input of only spaces passes and is sent as
        // an empty password.
        if (!passwordInput.getText().toString().equals("")) {
            password = passwordInput.getText().toString().trim();

            PasswordTask passwordTask = new PasswordTask();
            passwordTask.execute("https://api.example/service/Process.ashx");
        } else {
            Toast.makeText(LoginPasswordActivity.this, "Lütfen şifre giriniz.", Toast.LENGTH_LONG).show();
        }
    }

    class PasswordTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);

            // Created and shown only when none exists; onPostExecute dismisses it and resets it to
            // null.
            if (progressDialog == null) {
                progressDialog = DialogHelper.createProgressDialog(LoginPasswordActivity.this, R.string.strPleaseWait, R.string.Null);
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            passwordResponse = passwordService.sendLoginSms("https://api.example/service/Process.ashx", phoneNumber, phoneCode, password, requestId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (passwordResponse != null && passwordService.errFlag != null) {
                // Success here is an errFlag containing "false", the opposite test from
                // LoginActivity, which looks for "true".
                if (passwordService.errFlag.contains("false")) {
                    DefaultApplication.loggedIn = true;

                    setResult(RESULT_OK);
                    finish();
                } else {
                    // For codes 113 or 114 the step ends: after OK, RESULT_CANCELED sends control
                    // back to LoginActivity, which shows its login-failed alert.
                    if (passwordService.errCode != null &&
                            ("113".equals(passwordService.errCode) || "114".equals(passwordService.errCode))) {
                        showAlertWithAction(passwordService.errMsg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        });
                    } else {
                        // Other error codes keep the activity open; a null errMsg falls back to
                        // the generic connection-error text.
                        if (passwordService.errMsg == null) {
                            showAlert(getResources().getString(R.string.strErrorConnection));
                        } else {
                            showAlert(passwordService.errMsg);
                        }
                    }
                }
            } else {
                showAlert(getResources().getString(R.string.strErrorConnection));
            }
        }

        /**
         * Informational alert whose OK button only dismisses it; the user stays on this screen.
         */
        public void showAlert(String msg) {
            final AlertDialog dialog = new AlertDialog.Builder(LoginPasswordActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();

            dialog.setTitle("Bilgi");
            dialog.setMessage(msg);
            dialog.setIcon(android.R.drawable.ic_dialog_alert);

            dialog.setButton("Tamam", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            dialog.show();
        }

        public void showAlertWithAction(String msg, DialogInterface.OnClickListener onClickListener) {
            final AlertDialog dialog = new AlertDialog.Builder(LoginPasswordActivity.this, AlertDialog.THEME_HOLO_LIGHT).create();

            dialog.setTitle("Bilgi");
            dialog.setMessage(msg);
            // Non-cancelable, so the back key cannot dismiss it and the caller's listener always
            // runs to end the activity.
            dialog.setCancelable(false);
            dialog.setIcon(android.R.drawable.ic_dialog_alert);

            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Tamam", onClickListener);

            dialog.show();
        }
    }
}
