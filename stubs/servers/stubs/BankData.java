package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement for the bank's branch and ATM pages (servers.md section 3) and a stand-in for the
 * directions service (section 4). The lists are the files of the data folder's bank/ (ISO-8859-9),
 * served as they are; the update date is the newest of their last-modified dates; a route is the
 * straight segment from origin to destination, cut into steps, each an encoded polyline.
 */
public class BankData {

	private static final String[] LISTS = {"ATMListNew.xml", "BankSubeListesiNew.xml"};
	private static final int STEPS = 4;

	static void register() {
		for (String name : LISTS)
			HttpsStub.PAGES.put("/xml/" + name, exchange -> read(name));
		HttpsStub.PAGES.put("/wap/iphone/subeATMListUpdateDate.jsf", exchange -> {
			long newest = 0;
			for (String name : LISTS)
				newest = Math.max(newest, new File(StubServers.data("bank"), name).lastModified());
			return new SimpleDateFormat("ddMMyyyy").format(new Date(newest)).getBytes(StandardCharsets.US_ASCII);
		});
		HttpsStub.PAGES.put("/maps/api/directions/json", BankData::route);
	}

	private static byte[] route(HttpExchange exchange) throws Exception {
		double[] from = null, to = null;
		for (String pair : exchange.getRequestURI().getQuery().split("&")) {
			if (pair.startsWith("origin=")) from = latLng(pair.substring(7));
			if (pair.startsWith("destination=")) to = latLng(pair.substring(12));
		}
		JSONArray steps = new JSONArray();
		for (int i = 0; i < STEPS; i++)
			steps.put(new JSONObject().put("polyline", new JSONObject().put("points",
					encode(between(from, to, i), between(from, to, i + 1)))));
		JSONObject reply = new JSONObject().put("status", "OK").put("routes", new JSONArray()
				.put(new JSONObject().put("legs", new JSONArray().put(new JSONObject().put("steps", steps)))));
		return reply.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] read(String name) throws IOException {
		return Files.readAllBytes(new File(StubServers.data("bank"), name).toPath());
	}

	private static double[] latLng(String text) {
		String[] parts = text.split(",");
		return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
	}

	private static double[] between(double[] from, double[] to, int step) {
		return new double[] {from[0] + (to[0] - from[0]) * step / STEPS, from[1] + (to[1] - from[1]) * step / STEPS};
	}

	/** The encoded polyline format: each point's change from the last in 1e-5 degrees. */
	private static String encode(double[]... points) {
		StringBuilder out = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] point : points) {
			long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
			for (long delta : new long[] {lat - lastLat, lng - lastLng}) {
				long value = delta < 0 ? ~(delta << 1) : delta << 1;
				while (value >= 0x20) {
					out.append((char) ((0x20 | (value & 0x1f)) + 63));
					value >>= 5;
				}
				out.append((char) (value + 63));
			}
			lastLat = lat;
			lastLng = lng;
		}
		return out.toString();
	}
}
