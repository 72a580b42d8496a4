/*
 * Sends a login request carrying a phone number and device identifier as a JSON envelope of id,
 * method and params.requestData, then copies the status fields of the reply's inner result object
 * into public fields. A session id in the reply is stored in the shared static
 * UserOptions.sessionId for later requests. Callers read errCode and the other fields once login
 * returns.
 */
package com.veldavo.yildiz.network;

import android.util.Log;

import com.veldavo.yildiz.DefaultApplication;
import com.veldavo.yildiz.HttpsSocketFactory;
import com.veldavo.yildiz.model.UserOptions;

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

public class LoginService {

	/**
	 * Each field is set from the reply when its key holds a value and to null when the key is
	 * missing or JSON null; if a failure comes first, fields not yet reached keep the values of
	 * the previous call.
	 */
	public String errCode = null;
	public String errFlag = null;
	public String regionId = null;
	public String errMsg = null;
	public String errType = null;
	public String requestId = null;

	public String login(String theUrl, String theMsisdnId, String theUdid) {
		String resp = "";

		// A new client per call; the finally block shuts its connection manager down whether or
		// not the request succeeds.
		HttpClient client = new DefaultHttpClient();
		try {
			client.getConnectionManager().getSchemeRegistry()
					.register(new Scheme("https", new HttpsSocketFactory(), 443));

			String responseBody = null;

			HttpPost post = new HttpPost(theUrl);

			JSONObject requestDict = new JSONObject();
			requestDict.put("MSISDNID", theMsisdnId);
			requestDict.put("UDID", theUdid);
			requestDict.put("isBirthDateSpecified", false);
			JSONObject paramsDict = new JSONObject();
			JSONObject holder = new JSONObject();
			paramsDict.put("requestData", requestDict);
			// randomInt(1, 10000) yields 1 to 10000; the reply's id is never compared with it.
			holder.put("id", randomInt(1, 10000));
			holder.put("method", "TebLogin");
			holder.put("params", paramsDict);

			String s = holder.toString();

			StringEntity entity = new StringEntity(s);
			post.setEntity(entity);
			post.setHeader("Accept", "application/json");
			post.setHeader("Content-type", "application/json");

			// Blocks on the network; any failure from here on lands in the catch, and login still
			// returns whatever resp holds.
			HttpResponse response = client.execute(post);
			HttpEntity resEntity = response.getEntity();
			final InputStream in = resEntity.getContent();
			if (in != null) {
				resp = readStream(in);
				JSONObject jsonObjRecv = new JSONObject(resp);
				// The result member holds the status object and is parsed a second time; a reply
				// without result throws before any field is touched.
				responseBody = jsonObjRecv.getString("result");
				JSONObject jsonObjResponse = new JSONObject(responseBody);

				if (jsonObjResponse.isNull("errCode")) {
					this.errCode = null;
				} else {
					this.errCode = jsonObjResponse.getString("errCode");
				}

				if (jsonObjResponse.isNull("errFlag")) {
					this.errFlag = null;
				} else {
					this.errFlag = jsonObjResponse.getString("errFlag");
				}

				if (jsonObjResponse.isNull("regionID")) {
					this.regionId = null;
				} else {
					this.regionId = jsonObjResponse.getString("regionID");
				}

				if (jsonObjResponse.isNull("errMsg")) {
					this.errMsg = null;
				} else {
					this.errMsg = jsonObjResponse.getString("errMsg");
				}

				if (jsonObjResponse.isNull("errType")) {
					this.errType = null;
				} else {
					this.errType = jsonObjResponse.getString("errType");
				}

				if (jsonObjResponse.isNull("requestid")) {
					this.requestId = null;
				} else {
					this.requestId = jsonObjResponse.getString("requestid");
				}

				// Only a present sessionid overwrites UserOptions.sessionId; otherwise the
				// stored value stays. SmsLoginService sends it back as "sessionid".
				if (!jsonObjResponse.isNull("sessionid")) {
					UserOptions.sessionId = jsonObjResponse
							.getString("sessionid");
				}

			}
		} catch (Exception e) {
			// String.valueOf turns a null message into the text null; nothing is rethrown.
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		} finally {
			client.getConnectionManager().shutdown();
		}

		DefaultApplication.logPair("LoginParser", resp);
		return resp;

	}

	/**
	 * Concatenates the lines with their breaks dropped, decoding in the platform default charset;
	 * for JSON this only removes whitespace between tokens.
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
	 * nextInt(max) gives 0 to max - 1, so the result runs from min to min + max - 1; with (1,
	 * 10000) that is 1 to 10000.
	 */
	public int randomInt(int min, int max) {

		Random rand = new Random();
		int randomNum = rand.nextInt(max) + min;
		return randomNum;

	};

}
