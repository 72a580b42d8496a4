/*
 * Handles the phone-number step of login: it validates the number and the terms checkbox, then
 * LoginTask calls LoginService.login off the main thread. Afterwards onPostExecute reads the
 * errFlag, errCode, errMsg and requestId fields the service filled in. An errFlag containing
 * "true" with errCode 0 hands off to LoginPasswordActivity with request code 102. Any other
 * true-flag code shows the service's message. A flag without "true" logs in directly.
 * onActivityResult passes a successful password step back to this activity's caller and finishes.
 */
package com.veldavo.yildiz.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.DialogHelper;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.model.UserOptions;
import com.veldavo.yildiz.network.LoginService;

public class LoginActivity extends BaseActivity {
    private EditText phoneInput;
    private CheckBox termsCheckBox;
    private LoginService loginService;
    /**
     * loginResponse is written by the background task and only tested for null afterwards; the
     * details come from loginService's fields.
     */
    private String phoneNumber, loginResponse;
    /**
     * Non-null only while a LoginTask is running; onPostExecute dismisses it and resets it to
     * null, so each task creates its own dialog.
     */
    public ProgressDialog progressDialog;
    private final String termsUrl = "http://www.terms.example/hizmet-kosullari";
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        DefaultApplication.logScreenEvent(this, "Login Sayfası", "Login Sayfası");
        termsCheckBox = findViewById(R.id.confirmCB);
        // Tapping the terms text opens WebviewActivity with a title and the terms address passed
        // as extras.
        TextView hizmetKosullari = findViewById(R.id.confirmTV);
        phoneInput = findViewById(R.id.edtPhoneNumber);
        progressBar = findViewById(R.id.progresLogin);

        hizmetKosullari.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("TAG_PAGE_TITLE", getString(R.string.str_terms_of_services));
                intent.putExtra("TAG_SOURCE_ADRESS", termsUrl);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new LoginService on every resume, so its error fields start fresh before the next
        // login attempt.
        loginService = new LoginService();
    }

    public void onClickLLBackLogin(View view) {
        onBackPressed();
    }


    public void onClickSendLogin(View v) {
        // Checks run in order: fewer than ten characters, then a leading 0, then the unchecked
        // terms box each stop with a toast. For example, "05321234567" fails only the leading-zero
        // check.
        if (phoneInput.getText().toString().length() < 10) {
            Toast.makeText(LoginActivity.this, R.string.str_blank_phone_number, Toast.LENGTH_LONG).show();
        } else if (phoneInput.getText().toString().length() > 0 && phoneInput.getText().toString().substring(0, 1).contains("0")) {
            Toast.makeText(LoginActivity.this, R.string.str_error_phone_number, Toast.LENGTH_LONG).show();
        } else if (!termsCheckBox.isChecked()) {
            Toast.makeText(LoginActivity.this, R.string.str_error_term_service, Toast.LENGTH_LONG).show();
        } else if (!phoneInput.getText().toString().equals("")) {
            phoneNumber = phoneInput.getText().toString().trim();

            if (AppActivity.isNetworkAvailable(this)) {
                LoginTask loginTask = new LoginTask();
                loginTask.execute("https://api.example/service/Process.ashx");
            } else {
                DialogHelper.showErrorDialog(LoginActivity.this, getResources().getString(R.string.strErrorInternet));
            }
        } else {
            Toast.makeText(LoginActivity.this, R.string.str_blank_phone_number, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the request code used when starting LoginPasswordActivity in onPostExecute.
        if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                // On a failed or cancelled password step, the result is set but the activity stays
                // open so the user can retry.
                setResult(RESULT_FIRST_USER);
                showAlert(getString(R.string.login_failed));
            }
        }
    }

    /**
     * The OK listener is empty; the dialog dismisses itself when the button is pressed.
     */
    public void showAlert(String msg) {
        final AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
        dialog.setTitle(getString(R.string.str_info));
        dialog.setMessage(msg);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        // button click
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.str_okay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.show();

    }

    class LoginTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);

            // Shown only when no dialog exists, so a second task started during a running one does
            // not stack another dialog.
            if (progressDialog == null) {
                progressDialog = DialogHelper.createProgressDialog(LoginActivity.this, R.string.strPleaseWait, R.string.Null);
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {

            // Blocks the background thread on the service call; the response is kept in a field
            // for onPostExecute to test.
            loginResponse = loginService.login("https://api.example/service/Process.ashx", phoneNumber, DefaultApplication.deviceId);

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

            // Three outcomes: a true flag with errCode 0 goes to the password step; a true flag
            // with another code shows errMsg, or the connection error if errMsg is null; a flag
            // without "true" means already logged in.
            if (loginResponse != null && loginService.errFlag != null) {
                if (loginService.errFlag.contains("true")) {
                    // errCode is parsed as an integer, so "0" and "00" both select the password
                    // step.
                    if (Integer.parseInt(loginService.errCode) == 0) {
                        try {
                            UserOptions.savePhoneNumber(LoginActivity.this, phoneNumber);

                            Intent intent = new Intent(LoginActivity.this, LoginPasswordActivity.class);

                            // These extra keys must match exactly those read in
                            // LoginPasswordActivity.onCreate, including "PhoneNuber".
                            intent.putExtra("PhoneNuber", phoneNumber);
                            intent.putExtra("PhoneCode", DefaultApplication.deviceId);
                            intent.putExtra("RequestId", loginService.requestId);
                            startActivityForResult(intent, 102);
                        } catch (Exception e) {
                            AppActivity.logError(e);
                        }
                    } else {
                        if (loginService.errMsg == null) {
                            showAlert(getResources().getString(R.string.strErrorConnection));
                        } else {
                            showAlert(loginService.errMsg);
                        }
                    }
                } else {
                    UserOptions.savePhoneNumber(LoginActivity.this, phoneNumber);
                    // Saves the number and marks the app logged in, then returns RESULT_OK to the
                    // caller without a password step.
                    DefaultApplication.loggedIn = true;

                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                showAlert(getResources().getString(R.string.strErrorConnection));
            }
        }
    }
}
