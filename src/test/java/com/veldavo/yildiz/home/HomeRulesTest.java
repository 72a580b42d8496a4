/*
 * Calls the version, login and SMS services directly against the replacement server and checks the
 * fields they fill from each reply, including what a failed call leaves. It then submits the login
 * and card forms with one wrong field at a time and checks the toast each refusal shows. Each
 * table row sets every field, so one row's input cannot leak into the next.
 */
package com.veldavo.yildiz.home;

import static com.veldavo.yildiz.home.HomeJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.veldavo.yildiz.AppTestBase;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.activities.CardAppealActivity;
import com.veldavo.yildiz.activities.LoginActivity;
import com.veldavo.yildiz.model.UserOptions;
import com.veldavo.yildiz.network.LoginService;
import com.veldavo.yildiz.network.SmsLoginService;
import com.veldavo.yildiz.network.VersionService;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.HomeRpc;

/** Reply parsing of the home screen's services and the checks of its two forms. */
public class HomeRulesTest extends AppTestBase {

	private static final String SERVICE = "https://service.example/app/Process.ashx";

	@Test
	public void versionReplies() {
		// stubs/data/home/version.json: latest 60.0, oldest supported 58.0.
		VersionService version = new VersionService();
		// Equal to the latest version: no error, no update offered, nothing forced.
		version.checkVersion(SERVICE, "60.0");
		assertEquals(Arrays.asList("false", "false", "false"), flags(version));
		// Between oldest 58.0 and latest 60.0 an update is offered, and the message names the
		// latest version.
		version.checkVersion(SERVICE, "59.9");
		assertEquals(Arrays.asList("false", "true", "false"), flags(version));
		assertTrue(version.message.contains("60.0"));
		assertEquals("https://play.google.com/store/apps/details?id=com.veldavo.yildiz", version.versionURL);
		// Below the oldest supported version the update is mandatory and the supported flag is
		// left null.
		version.checkVersion(SERVICE, "57.10");
		assertEquals(Arrays.asList("false", null, "true"), flags(version));
		// A failed call keeps what the last reply said.
		version.checkVersion("https://service.example/none", "60.0");
		assertEquals(Arrays.asList("false", null, "true"), flags(version));
	}

	@Test
	public void loginReplies() {
		LoginService login = new LoginService();
		// A leading 0 is refused by the server with code 101 and no request id.
		login.login(SERVICE, "0532123456", "device");
		assertEquals(Arrays.asList("true", "101", "Geçersiz telefon numarası."), Arrays.asList(login.errFlag, login.errCode, login.errMsg));
		assertNull(login.requestId);
		// Ten digits without the 0 succeed, with a request id the server holds a code for.
		login.login(SERVICE, "5321234567", "device");
		assertEquals("0", login.errCode);
		assertTrue(HomeRpc.SMS_CODES.containsKey(login.requestId));

		// Set beforehand so a refused SMS code can be shown to leave the session id untouched.
		UserOptions.sessionId = "earlier";
		SmsLoginService sms = new SmsLoginService();
		sms.sendLoginSms(SERVICE, "5321234567", "device", "wrong", login.requestId);
		assertEquals(Arrays.asList("true", "102", "Girdiğiniz şifre hatalı."), Arrays.asList(sms.errFlag, sms.errCode, sms.errMsg));
		assertEquals("earlier", UserOptions.sessionId);
	}

	@Test
	public void formChecksRefuseEachWrongField() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each row is phone number, checkbox state, expected toast; nine digits count as blank,
		// and a valid number without the terms box ticked gets the terms message.
		String[][] logins = { { "", "true", login.getString(R.string.str_blank_phone_number) },
				{ "532123456", "true", login.getString(R.string.str_blank_phone_number) },
				{ "0532123456", "true", login.getString(R.string.str_error_phone_number) },
				{ "5321234567", "false", login.getString(R.string.str_error_term_service) } };
		for (String[] c : logins) {
			((EditText) login.findViewById(R.id.edtPhoneNumber)).setText(c[0]);
			((CheckBox) login.findViewById(R.id.confirmCB)).setChecked(Boolean.parseBoolean(c[1]));
			// Reset so each row reads only its own toast.
			ShadowToast.reset();
			tap(login, "Gönder");
			assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
		}

		CardAppealActivity card = Robolectric.buildActivity(CardAppealActivity.class).setup().get();
		await("the captcha", () -> ((ImageView) card.findViewById(R.id.ivCaptcha)).getDrawable() != null);
		// Rows are identity number, phone, security code, toast: the identity number needs 11
		// digits, the phone 10 digits with no leading 0, and the code must not be empty.
		String[][] cards = { { "1234567890", "5321234567", "X", "Kimlik numaranızı kontrol ediniz." },
				{ "12345678901", "532123456", "X", "Lütfen telefon numaranızı kontrol ediniz." },
				{ "12345678901", "0532123456", "X", "Lütfen telefon numaranızı başında 0 olmadan giriniz." },
				{ "12345678901", "5321234567", "", "Lütfen güvenlik kodunu giriniz." } };
		for (String[] c : cards) {
			((EditText) card.findViewById(R.id.edtFormTCNo)).setText(c[0]);
			((EditText) card.findViewById(R.id.edtFormPhoneNumber)).setText(c[1]);
			((EditText) card.findViewById(R.id.etSecurityCode)).setText(c[2]);
			ShadowToast.reset();
			tap(card, "Gönder");
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
	}

	private static List<String> flags(VersionService v) {
		// Order matches the assertions, error, supported, mandatory; the raw strings are compared,
		// null where a reply left one unset.
		return Arrays.asList(v.errorFlag, v.supportedVersionFlag, v.mandatoryVersionFlag);
	}
}
