package stubs;

import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Replacement of the home screen's JSON-RPC methods: CheckMobileVersion (against the latest and
 * the oldest supported version in the data folder's home/version.json, read on every request; a
 * version below the oldest gets the mandatory flag alone, with no supportedVersionFlag),
 * a plain stand-in sign-in service (TebLogin issues a code per request id and writes it to the log
 * in place of the SMS; LoginSendSMS accepts only that code and issues a session id), LogOut,
 * GetCaptchaId (a new random text per device, of the 4 characters that the card screen's image
 * holds whole) and CardAppealWithCaptcha (only with the captcha issued to that device).
 */
public class HomeRpc {

	/** Session ids issued by LoginSendSMS and not yet logged out. */
	public static final Set<String> SESSIONS = ConcurrentHashMap.newKeySet();

	/** The SMS code last issued per request id: what the user reads on the phone. */
	public static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();

	/** The captcha text last issued per device: what the user reads off the image. */
	public static final Map<String, String> CAPTCHAS = new ConcurrentHashMap<>();

	private static final Map<String, String> DEVICE_SESSIONS = new ConcurrentHashMap<>();
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register() {
		HttpsStub.METHODS.put("CheckMobileVersion", HomeRpc::checkVersion);
		HttpsStub.METHODS.put("TebLogin", HomeRpc::login);
		HttpsStub.METHODS.put("LoginSendSMS", HomeRpc::sendSms);
		HttpsStub.METHODS.put("LogOut", p -> p.optString("UdId").isEmpty() || p.optString("Msisdn").isEmpty() ? "0" : logout(p.getString("UdId")));
		HttpsStub.METHODS.put("GetCaptchaId", p -> {
			String text = randomText("ABCDEFGHJKLMNPRSTUVYZ23456789", 4);
			CAPTCHAS.put(p.optString("UDID"), text);
			return text;
		});
		HttpsStub.METHODS.put("CardAppealWithCaptcha", HomeRpc::cardAppeal);
	}

	private static Object checkVersion(JSONObject params) throws Exception {
		JSONObject data = new JSONObject(Files.readString(StubServers.data("home/version.json").toPath()));
		String version = params.getJSONObject("requestData").getString("useragent").replaceFirst("^android/", "");
		boolean mandatory = compare(version, data.getString("oldest")) < 0;
		boolean optional = !mandatory && compare(version, data.getString("latest")) < 0;
		String latest = data.getString("latest");
		return new JSONObject().put("errFlag", "false").put("supportedVersionFlag", mandatory ? null : String.valueOf(optional))
				.put("mandatoryVersionFlag", String.valueOf(mandatory)).put("versionURL", data.getString("url"))
				.put("message", mandatory
						? "Kullandığınız " + version + " sürümü artık desteklenmiyor. Lütfen uygulamayı " + latest + " sürümüne güncelleyiniz."
						: optional ? "Uygulamanın " + latest + " sürümü yayınlandı. Güncellemenizi öneririz." : "")
				.toString();
	}

	/** Compares dotted version numbers part by part as numbers. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) return d;
		}
		return 0;
	}

	private static Object login(JSONObject params) throws Exception {
		JSONObject request = params.optJSONObject("requestData");
		String msisdn = request == null ? "" : request.optString("MSISDNID");
		if (!msisdn.matches("[1-9][0-9]{9}")) return error("101", "Geçersiz telefon numarası.");
		String requestId = randomText("0123456789", 9);
		String code = randomText("0123456789", 6);
		SMS_CODES.put(requestId, code);
		HttpsStub.log("SMS to " + msisdn + ": your code is " + code + " (request " + requestId + ")");
		// errFlag "true" with errCode 0 is the app's "code sent, ask for it" answer.
		return new JSONObject(error("0", "")).put("requestid", requestId).toString();
	}

	private static Object sendSms(JSONObject params) throws Exception {
		JSONObject request = params.optJSONObject("requestData");
		String code = request == null ? null : SMS_CODES.get(request.optString("requestid"));
		if (code == null || !code.equals(request.optString("parola"))) return error("102", "Girdiğiniz şifre hatalı.");
		SMS_CODES.remove(request.getString("requestid"));
		String session = randomText("0123456789abcdef", 32);
		SESSIONS.add(session);
		String old = DEVICE_SESSIONS.put(request.optString("UDID"), session);
		if (old != null) SESSIONS.remove(old);
		return new JSONObject().put("errFlag", "false").put("errCode", "0").put("regionID", "1").put("sessionid", session).toString();
	}

	private static String logout(String udid) {
		String session = DEVICE_SESSIONS.remove(udid);
		if (session != null) SESSIONS.remove(session);
		return "1";
	}

	private static Object cardAppeal(JSONObject params) throws Exception {
		JSONObject request = params.optJSONObject("requestData");
		String udid = request == null ? "" : request.optString("UDID");
		String captcha = CAPTCHAS.get(udid);
		if (captcha == null || !captcha.equals(request.optString("captchaId"))) {
			return new JSONObject().put("errFlag", true).put("errMsg", "Güvenlik kodu hatalı.").toString();
		}
		CAPTCHAS.remove(udid);
		return new JSONObject().put("result", "Başvurunuz alındı. " + request.optString("mobilePhone")
				+ " numaralı telefondan size ulaşılacaktır.").toString();
	}

	private static String error(String code, String message) throws Exception {
		return new JSONObject().put("errFlag", "true").put("errCode", code).put("errMsg", message).put("errType", "")
				.put("regionID", "1").toString();
	}

	private static String randomText(String alphabet, int length) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++) text.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
		return text.toString();
	}
}
