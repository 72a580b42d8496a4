/*
 * Asks the server about an app version by posting a CheckMobileVersion envelope whose useragent is
 * android/ plus the version, then stores the reply's flags, message and versionURL in public
 * fields. checkVersion returns nothing, so callers read the fields afterwards. If a step fails,
 * fields set before it hold new values and the rest keep those of the previous call.
 */
package com.veldavo.yildiz.network;

import android.util.Log;

import com.veldavo.yildiz.HttpsSocketFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class VersionService {

	/**
	 * Each field is null when its key is missing or JSON null in the reply's result object.
	 */
	public String versionURL = null;
	public String supportedVersionFlag = null;
	public String errorFlag = null;
	public String message = null;
	public String mandatoryVersionFlag = null;

	public void checkVersion(String theURL, String theVersion) {
		HttpClient client = new DefaultHttpClient();
		try {
			client.getConnectionManager().getSchemeRegistry()
					.register(new Scheme("https", new HttpsSocketFactory(), 443));

			String resp = "";
			String responseBody = null;

			HttpPost post = new HttpPost(theURL);

			JSONObject requestDict = new JSONObject();
			// For version 2.1 the agent string is android/2.1.
			String userAgent = "android/" + theVersion;
			requestDict.put("useragent", userAgent);
			JSONObject paramsDict = new JSONObject();
			JSONObject holder = new JSONObject();
			paramsDict.put("requestData", requestDict);
			// randomInt(1, 10000) yields 1 to 10000; the reply's id is only read, never compared.
			holder.put("id", randomInt(1, 10000));
			holder.put("method", "CheckMobileVersion");
			holder.put("params", paramsDict);

			String s = holder.toString();

			StringEntity entity = new StringEntity(s);
			post.setEntity(entity);
			post.setHeader("Accept", "application/json");
			post.setHeader("Content-type", "application/json");

			HttpResponse response = client.execute(post);
			HttpEntity resEntity = response.getEntity();
			final InputStream in = resEntity.getContent();
			if (in != null) {
				resp = readStream(in);
				JSONObject jsonObjRecv = new JSONObject(resp);

				// Runs once per top-level key but reads the same two keys each pass; a reply with
				// no id or no result throws and ends the call, and an empty object leaves
				// responseBody null.
				for (int i = 0; i < jsonObjRecv.length(); i++) {
					jsonObjRecv.getString("id");
					responseBody = jsonObjRecv.getString("result");
				}

				// The result value is parsed as its own JSON object, as in the login services.
				JSONObject jsonObjResponse = new JSONObject(responseBody);

				if (jsonObjResponse.isNull("errFlag")) {
					this.errorFlag = null;
				} else {
					this.errorFlag = jsonObjResponse.getString("errFlag");
				}

				if (jsonObjResponse.isNull("supportedVersionFlag")) {
					this.supportedVersionFlag = null;
				} else {
					this.supportedVersionFlag = jsonObjResponse
							.getString("supportedVersionFlag");
				}

				if (jsonObjResponse.isNull("mandatoryVersionFlag")) {
					this.mandatoryVersionFlag = null;
				} else {
					this.mandatoryVersionFlag = jsonObjResponse
							.getString("mandatoryVersionFlag");
				}

				if (jsonObjResponse.isNull("message")) {
					this.message = null;
				} else {
					this.message = jsonObjResponse.getString("message");
				}

				if (jsonObjResponse.isNull("versionURL")) {
					this.versionURL = null;
				} else {
					this.versionURL = jsonObjResponse.getString("versionURL");
				}
			}
		} catch (Exception e) {
			// String.valueOf turns a null message into the text null; nothing is rethrown.
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Joins lines without their breaks, in the platform default charset, which only drops
	 * whitespace in JSON.
	 */
	private String readStream(InputStream is) throws IOException {

		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String readLine;
		String stream = "";

		while (((readLine = br.readLine()) != null)) { // Read till end
			stream = stream + readLine;
		}
		is.close();
		return stream;

	};

	/**
	 * Returns min to min + max - 1, since nextInt(max) gives 0 to max - 1.
	 */
	public int randomInt(int min, int max) {

		Random rand = new Random();
		int randomNum = rand.nextInt(max) + min;
		return randomNum;

	};
}
