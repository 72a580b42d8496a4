package stubs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement for the offers server's JSON-RPC methods (servers.md section 2): GetCategories,
 * GetCategoryCampaigns, GetCampaignDetail and Reservation, answered from the data folder's
 * campaigns/ (categories.json, campaigns.json); the images they name are files under www/.
 * Reservation needs a session that login issued (HomeRpc.SESSIONS) and keeps what it accepts in
 * RESERVATIONS.
 */
public class CampaignRpc {

	/** The reservations accepted, as received. */
	public static final List<String> RESERVATIONS = new CopyOnWriteArrayList<>();

	/** Each field a form type needs, with the form of its value. */
	private static final String[][] FIELDS = { { "reservationName", ".*\\S.*" }, { "reservationPhone", "[1-9][0-9]{9}" },
			{ "reservationDate", "\\d\\d\\.\\d\\d\\.\\d{4}", "1", "2" }, { "detailsHour", "\\d\\d:\\d\\d", "1" },
			{ "detailsRoom", "[1-9][0-9]*", "2" }, { "detailsNight", "[1-9][0-9]*", "2" },
			{ "detailsPerson", "[1-9][0-9]*", "1", "2" } };

	static void register() {
		// The callers read "result" with getString and parse it again: these send it as text.
		HttpsStub.METHODS.put("GetCategories", p -> read("categories.json").toString());
		HttpsStub.METHODS.put("GetCategoryCampaigns", p -> {
			JSONArray list = new JSONArray();
			JSONArray all = read("campaigns.json");
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = all.getJSONObject(i);
				if (c.getJSONArray("categories").toString().contains("\"" + p.optString("slug") + "\""))
					list.put(new JSONObject(c, new String[] { "id", "title", "slug", "headline", "cover", "categories" }));
			}
			return new JSONObject().put("campaigns", list).toString();
		});
		HttpsStub.METHODS.put("GetCampaignDetail", p -> new JSONObject().putOpt("campaign", campaign(p.optString("slug"))).toString());
		HttpsStub.METHODS.put("Reservation", CampaignRpc::reserve);
	}

	private static JSONObject reserve(JSONObject params) throws Exception {
		JSONObject r = params.optJSONObject("RequestData") == null ? new JSONObject() : params.getJSONObject("RequestData");
		String session = r.optString("sessionid");
		if (!HomeRpc.SESSIONS.contains(session))
			return error(session.isEmpty() ? 113 : 114, "Oturumunuz sona ermiştir. Lütfen tekrar giriş yapınız.");
		JSONObject c = campaign(r.optString("slug"));
		if (c == null || c.optInt("form") <= 0 || !String.valueOf(c.getInt("form")).equals(r.optString("formType")))
			return error(2, "Bu kampanya için rezervasyon yapılamaz.");
		for (String[] f : FIELDS)
			if ((f.length == 2 || List.of(f).subList(2, f.length).contains(r.optString("formType")))
					&& !r.optString(f[0]).trim().matches(f[1]))
				return error(3, "Eksik ya da hatalı alan: " + f[0]);
		RESERVATIONS.add(r.toString());
		return new JSONObject().put("errFlag", false).put("errCode", 0).put("errMsg", "").put("sessionid", session)
				.put("message", new JSONObject().put("status", "true").put("message", "Rezervasyon talebiniz alındı.").toString());
	}

	private static JSONObject error(int code, String message) throws Exception {
		return new JSONObject().put("errFlag", true).put("errCode", code).put("errMsg", message);
	}

	private static JSONObject campaign(String slug) throws Exception {
		JSONArray all = read("campaigns.json");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("slug").equals(slug))
				return all.getJSONObject(i);
		return null;
	}

	private static JSONArray read(String name) throws Exception {
		return new JSONArray(new String(Files.readAllBytes(StubServers.data("campaigns/" + name).toPath()), StandardCharsets.UTF_8));
	}
}
