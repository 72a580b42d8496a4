/*
 * Runs the three offer parsers against a local HTTP server and drives the reservation form's field
 * checks. serve() starts a server before each test that answers every path with the current body
 * field. reply() sets that body and returns the address to hand to a parser, so it must be called
 * just before the fetch it feeds. Results land in static lists
 * (SizeOzelTekliflerActivity.categories, CampaignsDetailsAcvtivity.campaigns, Catalog.keywords) or
 * in the api's campaigns field, and tests replace the static lists before fetching. form(), type()
 * and send() open a ReservationFormActivity of a given form type, fill its fields and return the
 * toast that a save click raises.
 */
package com.veldavo.yildiz.campaigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.veldavo.yildiz.R;
import com.veldavo.yildiz.activities.CampaignsDetailsAcvtivity;
import com.veldavo.yildiz.activities.ReservationFormActivity;
import com.veldavo.yildiz.activities.SizeOzelTekliflerActivity;
import com.veldavo.yildiz.model.Catalog;
import com.veldavo.yildiz.model.StringBundle;
import com.veldavo.yildiz.model.UserOptions;
import com.veldavo.yildiz.network.CampaignApi;
import com.veldavo.yildiz.network.CategoryApi;
import com.veldavo.yildiz.network.CategoryCampaignApi;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The three offer parsers on the JSON shapes of the server, and the reservation form's checks. */
@RunWith(RobolectricTestRunner.class)
public class CampaignRulesTest {

	private HttpServer server;
	private String body;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port; the stubs.bind property can change the bind
		// address, which defaults to loopback.
		server = HttpServer.create(new InetSocketAddress(System.getProperty("stubs.bind", "127.0.0.1"), 0), 0);
		server.createContext("/", exchange -> {
			// body is read when a request arrives, not when the handler is made, so each reply()
			// call changes what the next fetch receives.
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		// A delay of 0 stops the server at once, freeing it before the next test's serve() starts
		// a new one.
		server.stop(0);
	}

	/** The address of a reply whose "result" is the given JSON as text (null: a page that is no JSON). */
	private String reply(String result) {
		// The result JSON is wrapped as a JSON string, e.g. [1] becomes {"id":5,"result":"[1]"},
		// so the parsers read result as text and parse it again; null gives an HTML page that
		// fails the outer parse.
		body = result == null ? "<html>Server Error</html>" : "{\"id\":5,\"result\":" + JSONObject.quote(result) + "}";
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/app/Process.ashx";
	}

	@Test
	public void categoriesParser() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// The parser appends to this static list, so it is replaced before the fetch.
		SizeOzelTekliflerActivity.categories = new ArrayList<>();
		new CategoryApi().fetchCategories(reply("[{\"id\":\"1\",\"slug\":\"konaklama\",\"root\":\"r\",\"name\":\"Konaklama\",\"children\":[]},"
				+ "{\"id\":\"2\",\"slug\":\"yeme-icme\",\"name\":\"Yeme - İçme\"}]"), activity);
		assertEquals(2, SizeOzelTekliflerActivity.categories.size());
		assertEquals("yeme-icme", SizeOzelTekliflerActivity.categories.get(1).getSlug());
		assertEquals("Yeme - İçme", SizeOzelTekliflerActivity.categories.get(1).getName());
		// A page that is not JSON leaves the list as it was, still holding two categories.
		new CategoryApi().fetchCategories(reply(null), activity);
		assertEquals(2, SizeOzelTekliflerActivity.categories.size());
	}

	@Test
	public void categoryCampaignsParser() {
		CategoryCampaignApi api = new CategoryCampaignApi();
		api.fetchCategoryCampaigns(reply("{\"campaigns\":[{\"id\":\"7\",\"title\":\"T\",\"slug\":\"s\",\"headline\":\"H\",\"cover\":"
				+ "{\"xsmall\":\"1\",\"small\":\"2\",\"medium\":\"3\",\"large\":\"4\",\"xlarge\":\"5\"},\"categories\":[\"k\"]},"
				+ "{\"id\":\"8\",\"title\":\"U\",\"slug\":\"u\",\"headline\":\"\"}]}"), "k");
		// The second campaign has no cover: the list ends before it.
		assertEquals(1, api.campaigns.size());
		Catalog campaign = api.campaigns.get(0);
		StringBundle cover = campaign.entries.get(0);
		// Cover sizes xsmall through xlarge map in order onto primary through quinary of the
		// campaign's first entry.
		assertEquals("T s H 1 2 3 4 5", String.join(" ", campaign.getTitle(), campaign.getSlug(), campaign.getHeadline(),
				cover.getPrimary(), cover.getSecondary(), cover.getTertiary(), cover.getQuaternary(), cover.getQuinary()));
		// A failed fetch leaves campaigns empty, unlike the category list above, which kept its
		// entries.
		api.fetchCategoryCampaigns(reply(null), "k");
		assertTrue(api.campaigns.isEmpty());
	}

	@Test
	public void campaignDetailParser() {
		// The parser appends each detail to this static list; the local alias keeps pointing at it
		// across all three fetches.
		List<Catalog> campaigns = CampaignsDetailsAcvtivity.campaigns = new ArrayList<>();
		CampaignApi.fetchCampaignDetail(reply("{\"campaign\":{\"id\":\"7\",\"title\":\"T\",\"slug\":\"s\",\"headline\":\"H\",\"content\":\"<p>C</p>\","
				+ "\"price\":\"70\",\"address\":\"A\",\"discount\":\"30\",\"regular_price\":\"100\",\"view_count\":\"9\",\"form\":2,\"photos\":[\"p1\",\"p2\"]}}"), "s");
		Catalog campaign = campaigns.get(0);
		assertEquals("T s H <p>C</p> A 30 2", String.join(" ", campaign.getTitle(), campaign.getSlug(), campaign.getHeadline(),
				campaign.getContent(), campaign.getAddress(), campaign.getDiscount(), String.valueOf(campaign.getFormType())));
		// The photos go into the static Catalog.keywords, which each fetch replaces.
		assertEquals(List.of("p1", "p2"), Catalog.keywords);
		// Absent fields stay null and the photos of the campaign before are gone.
		CampaignApi.fetchCampaignDetail(reply("{\"campaign\":{\"title\":\"U\"}}"), "u");
		assertNull(campaigns.get(1).getAddress());
		assertEquals(0, campaigns.get(1).getFormType());
		assertTrue(Catalog.keywords.isEmpty());
		// An unknown slug: no campaign.
		CampaignApi.fetchCampaignDetail(reply("{}"), "x");
		// Still two: the first two fetches added one campaign each and the third added none.
		assertEquals(2, campaigns.size());
	}

	@Test
	public void reservationFormChecksItsFields() {
		// Form type 1 checks in this order: a phone number, no leading 0 (0532123456 has ten
		// digits but starts with 0), all fields including date and time, and last the confirmation
		// box.
		ReservationFormActivity form = form(1);
		assertEquals("Lütfen telefon numaranızı giriniz.", send(form));
		type(form, R.id.edtFormPhoneNumber, "0532123456");
		assertEquals("Lütfen telefon numaranızı başında 0 olmadan giriniz.", send(form));
		type(form, R.id.edtFormPhoneNumber, "5321234567");
		type(form, R.id.edtFormName, "Ali");
		type(form, R.id.edtFormPersonCount, "2");
		type(form, R.id.txtFormDate, "01.07.2030");
		assertEquals("Lütfen tüm alanları doldurunuz.", send(form));
		type(form, R.id.txtFormTime, "19:30");
		assertEquals("Lütfen onay veriniz.", send(form));

		// Type 2 asks for a check-in date, day count and room count instead; everything but the
		// room count is filled, so the room count alone still trips the all-fields check.
		form = form(2);
		for (int id : new int[] { R.id.edtFormPhoneNumber, R.id.edtFormName, R.id.edtFormPersonCount, R.id.txtFormCheckInDate, R.id.edtFormDayCount })
			type(form, id, id == R.id.txtFormCheckInDate ? "01.07.2030" : id == R.id.edtFormPhoneNumber ? "5321234567" : "2");
		assertEquals("Lütfen tüm alanları doldurunuz.", send(form));
		type(form, R.id.edtFormRoomCount, "1");
		assertEquals("Lütfen onay veriniz.", send(form));

		// Type 3 needs only phone and name before asking for confirmation.
		form = form(3);
		type(form, R.id.edtFormPhoneNumber, "5321234567");
		assertEquals("Lütfen tüm alanları doldurunuz.", send(form));
		type(form, R.id.edtFormName, "Ali");
		assertEquals("Lütfen onay veriniz.", send(form));
	}

	/** The form as the details screen opens it: form type and slug in UserOptions. */
	private static ReservationFormActivity form(int type) {
		// These are set before setup() creates the activity, so the new form sees this type and
		// slug.
		UserOptions.reservationFormType = type;
		UserOptions.reservationSlug = "slug";
		return Robolectric.buildActivity(ReservationFormActivity.class, new Intent()).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String send(ReservationFormActivity form) {
		// Resetting first means a click that raises no toast returns null instead of an older
		// toast's text.
		ShadowToast.reset();
		form.findViewById(R.id.btn_save_reservation).performClick();
		return ShadowToast.getTextOfLatestToast();
	}
}
