package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Replacement HTTPS server on port 443 for every https host of shared/servers.md: JSON-RPC posts
 * to any path ending in Process.ashx go to the method handlers registered in METHODS; GET paths
 * registered in PAGES are answered by their handler; any other GET serves the file of that path
 * under the data folder's www/ (images, for instance). Its key is -Dstubs.keystore (PKCS12,
 * password changeit).
 */
public class HttpsStub {

	/** A JSON-RPC method: params in, the value of "result" out. */
	public interface Method {
		Object answer(JSONObject params) throws Exception;
	}

	/** A GET handler: the exchange in, the reply body out (null: 404). */
	public interface Page {
		byte[] answer(HttpExchange exchange) throws Exception;
	}

	public static final Map<String, Method> METHODS = new ConcurrentHashMap<>();

	public static final Map<String, Page> PAGES = new ConcurrentHashMap<>();

	private static HttpsServer server;

	public static synchronized void start() throws Exception {
		if (server != null) return;
		HomeRpc.register();
		CampaignRpc.register();
		BankData.register();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		char[] password = "changeit".toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs.p12"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(StubServers.bindAddress(), 443), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", HttpsStub::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("Process.ashx")) {
				rpc(exchange);
			} else if (PAGES.containsKey(path)) {
				reply(exchange, PAGES.get(path).answer(exchange), "text/plain");
			} else {
				File file = new File(StubServers.data("www"), path);
				reply(exchange, file.isFile() && !path.contains("..") ? Files.readAllBytes(file.toPath()) : null,
						"application/octet-stream");
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, null, "text/plain");
		}
	}

	private static void rpc(HttpExchange exchange) throws Exception {
		// The charset that the request's Content-Type names; with none, JSON's own, UTF-8.
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int at = type.toLowerCase(Locale.ROOT).indexOf("charset=");
		Charset charset = at < 0 ? StandardCharsets.UTF_8 : Charset.forName(type.substring(at + 8).split(";")[0].trim());
		JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), charset));
		String method = request.getString("method");
		Method handler = METHODS.get(method);
		if (handler == null) {
			reply(exchange, null, "application/json");
			return;
		}
		JSONObject response = new JSONObject();
		response.put("id", request.opt("id"));
		response.put("result", handler.answer(request.optJSONObject("params") == null ? new JSONObject() : request.getJSONObject("params")));
		log("rpc " + method + " " + request.opt("params") + " -> " + response.opt("result"));
		reply(exchange, response.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	public static void log(String line) {
		System.out.println("[stubs] " + line);
	}
}
