/*
 * Runs the home screen's jobs end to end against the replacement server: the update dialog for an
 * old version, login by SMS code, logout, the card application with its captcha, and the info,
 * phone and app tiles. Failures are made by taking a method out of HttpsStub.METHODS and putting
 * it back in finally, because that map is static and later steps need it. HomeRpc's maps give the
 * codes the server issued, so the tests can type the right SMS code or captcha. alertMessage and
 * tap are shared with HomeRulesTest.
 */
package com.veldavo.yildiz.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavo.yildiz.AppTestBase;
import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.activities.CardAppealActivity;
import com.veldavo.yildiz.activities.LoginActivity;
import com.veldavo.yildiz.activities.LoginPasswordActivity;
import com.veldavo.yildiz.activities.TebYildizMain;
import com.veldavo.yildiz.activities.WebviewActivity;
import com.veldavo.yildiz.config.SessionInfo;
import com.veldavo.yildiz.model.UserOptions;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.HomeRpc;
import stubs.HttpsStub;

/** The home screen's jobs against the replacement server. */
public class HomeJobsTest extends AppTestBase {

	@Test
	public void oldVersionGetsTheRightUpdateDialog() throws Exception {
		// The app reports version 60.0; with latest 61.0 and oldest 58.0 it is still supported, so
		// the update is optional and can be put off.
		homeWithVersions("61.0", "58.0");
		AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GÜNCELLE", optional.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("DAHA SONRA", optional.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The dialog must be gone before the next home is built, or homeWithVersions could return
		// at once on this one.
		await("the dialog to close", () -> !optional.isShowing());

		// With oldest 60.5 above the running 60.0 the update is mandatory: no later button, and
		// the dialog cannot be cancelled.
		TebYildizMain home = homeWithVersions("61.0", "60.5");
		AlertDialog mandatory = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, mandatory.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertFalse(shadowOf(mandatory).isCancelable());
		mandatory.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await("the store", () -> shadowOf(home).peekNextStartedActivity() != null);
		// The update button opens the url given in version.json.
		assertEquals("https://store.example/yildiz", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void loginWithTheSmsCode() {
		// loggedIn is static and other tests leave it true, so the login screen is made to start
		// logged out.
		DefaultApplication.loggedIn = false;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.confirmTV).performClick();
		// The terms link opens in WebviewActivity.
		assertEquals(WebviewActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		((EditText) login.findViewById(R.id.edtPhoneNumber)).setText("5321234567");
		((CheckBox) login.findViewById(R.id.confirmCB)).setChecked(true);
		// A service that does not answer gives the connection error, not a crash.
		HttpsStub.Method sign = HttpsStub.METHODS.remove("TebLogin");
		try {
			tap(login, "Gönder");
			await("the error", () -> login.getString(R.string.strErrorConnection).equals(alertMessage()));
		} finally {
			// Put back even when the wait fails, since the next tap and later tests need the
			// method.
			HttpsStub.METHODS.put("TebLogin", sign);
		}
		tap(login, "Gönder");
		// The SMS step starts with an intent whose RequestId extra names the code the server
		// issued.
		await("the SMS step", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent step = shadowOf(login).getNextStartedActivity();

		LoginPasswordActivity password = Robolectric.buildActivity(LoginPasswordActivity.class, step).setup().get();
		EditText code = password.findViewById(R.id.edtPassword);
		code.setText("wrong");
		// Cleared so alertMessage cannot read the dialog the login screen showed earlier.
		ShadowAlertDialog.reset();
		HttpsStub.Method sms = HttpsStub.METHODS.remove("LoginSendSMS");
		try {
			tap(password, "Gönder");
			await("the error", () -> password.getString(R.string.strErrorConnection).equals(alertMessage()));
		} finally {
			HttpsStub.METHODS.put("LoginSendSMS", sms);
		}
		tap(password, "Gönder");
		// Now the server answers and refuses the wrong code, and the user stays logged out.
		await("the refusal", () -> "Girdiğiniz şifre hatalı.".equals(alertMessage()));
		assertFalse(DefaultApplication.loggedIn);

		// HomeRpc.SMS_CODES maps each request id to the code issued for it.
		code.setText(HomeRpc.SMS_CODES.get(step.getStringExtra("RequestId")));
		tap(password, "Gönder");
		await("the login", password::isFinishing);
		assertTrue(DefaultApplication.loggedIn);
		// The session key kept by SessionInfo must be one the server handed out.
		assertTrue(HomeRpc.SESSIONS.contains(SessionInfo.getInstance().getSessionKey()));
		// Robolectric does not pass results between activities, so the password screen's result
		// code is handed to the login screen by hand, which then finishes.
		shadowOf(login).receiveResult(step, shadowOf(password).getResultCode(), null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void logoutHidesItsIcon() {
		DefaultApplication.loggedIn = true;
		// A saved phone number together with loggedIn true makes the logout icon show.
		UserOptions.savePhoneNumber(RuntimeEnvironment.getApplication(), "5321234567");
		TebYildizMain home = Robolectric.buildActivity(TebYildizMain.class).setup().get();
		View logout = home.findViewById(R.id.logoutIV);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		await("the logout", () -> logout.getVisibility() == View.GONE);
		assertFalse(DefaultApplication.loggedIn);
	}

	@Test
	public void cardApplicationWithTheCaptcha() {
		TebYildizMain home = Robolectric.buildActivity(TebYildizMain.class).setup().get();
		home.findViewById(R.id.llCardAppeal).performClick();
		// The first captcha request fails: no code is accepted until the reload brings one.
		HttpsStub.Method captchas = HttpsStub.METHODS.remove("GetCaptchaId");
		// The method is taken out before the activity is built, because the first captcha request
		// fails only while it is missing.
		CardAppealActivity card = Robolectric.buildActivity(CardAppealActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		try {
			await("the connection error", () -> alertMessage().equals(card.getString(R.string.strErrorConnection)));
		} finally {
			HttpsStub.METHODS.put("GetCaptchaId", captchas);
		}
		((EditText) card.findViewById(R.id.edtFormTCNo)).setText("12345678901");
		((EditText) card.findViewById(R.id.edtFormPhoneNumber)).setText("5321234567");
		EditText code = card.findViewById(R.id.etSecurityCode);
		code.setText("wrong");
		// With no captcha loaded every code is refused, and the toast is checked at once without
		// waiting.
		tap(card, "Gönder");
		assertEquals("Güvenlik kodunu hatalı girdiniz.", ShadowToast.getTextOfLatestToast());

		ImageView image = card.findViewById(R.id.ivCaptcha);
		// Two reloads, each awaited, show that a reload replaces a shown image and does not only
		// fill an empty one.
		card.findViewById(R.id.ivReloadCaptcha).performClick();
		await("the captcha", () -> image.getDrawable() != null);
		Drawable first = image.getDrawable();
		card.findViewById(R.id.ivReloadCaptcha).performClick();
		await("a new captcha", () -> image.getDrawable() != first);
		code.setText("wrong");
		tap(card, "Gönder");
		assertEquals("Güvenlik kodunu hatalı girdiniz.", ShadowToast.getTextOfLatestToast());
		// HomeRpc.CAPTCHAS is keyed by device id and holds the code of the captcha last issued to
		// it.
		code.setText(HomeRpc.CAPTCHAS.get(DefaultApplication.deviceId));
		tap(card, "Gönder");
		await("the acceptance", () -> alertMessage().startsWith("Başvurunuz alındı."));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await("the screen to close", card::isFinishing);
	}

	@Test
	public void infoDialogPhoneIconAndCepteBTile() {
		TebYildizMain home = Robolectric.buildActivity(TebYildizMain.class).setup().get();
		home.findViewById(R.id.ivInfo).performClick();
		TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.tvVersion);
		// The version text is the running app's 60.0.
		assertEquals("Sürüm 60.0", version.getText().toString());
		home.findViewById(R.id.ivPhoneCall).performClick();
		// The phone icon dials the service number; the tile then opens the other app's store page.
		assertEquals("tel:5550100", shadowOf(home).getNextStartedActivity().getDataString());
		home.findViewById(R.id.ll_cepteb_uygulmasi).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.veldavo", shadowOf(home).getNextStartedActivity().getDataString());
	}

	/** Opens the home screen with the server's version data set to these, and waits for its dialog. */
	private static TebYildizMain homeWithVersions(String latest, String oldest) throws Exception {
		// The version data goes into a fresh temporary tree laid out as the server reads it,
		// home/version.json.
		Path dir = Files.createTempDirectory("home-data");
		Files.createDirectories(dir.resolve("home"));
		Files.writeString(dir.resolve("home/version.json"),
				"{latest:'" + latest + "', oldest:'" + oldest + "', url:'https://store.example/yildiz'}");
		// stubs.data tells the replacement server where its data lies; it points at the temp tree
		// only while the screen starts and gets its dialog, then is restored.
		String data = System.getProperty("stubs.data");
		System.setProperty("stubs.data", dir.toString());
		try {
			TebYildizMain home = Robolectric.buildActivity(TebYildizMain.class).setup().get();
			// A dismissed dialog from an earlier call does not end the wait, since the dialog must
			// also be showing.
			await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
			return home;
		} finally {
			System.setProperty("stubs.data", data);
		}
	}

	static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Empty rather than null when no alert exists, so callers can use equals and startsWith on
		// it.
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Taps the button showing this text. */
	static void tap(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<>();
		// findViewsWithText collects each view under the window whose text matches; only Buttons
		// are kept, and get() throws if none shows the text.
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.stream().filter(v -> v instanceof Button).findFirst().get().performClick();
	}
}
