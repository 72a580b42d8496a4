/*
 * Sends the LoginSendSMS request with the phone number, device id, request id, parola, a fixed
 * KurumKodu and the stored UserOptions.sessionId, in the same id/method/params envelope as
 * LoginService. The reply's result object is parsed the same way into public status fields, and a
 * returned sessionid replaces the stored one. Callers read the fields after sendLoginSms returns.
 */
package com.veldavo.yildiz.network;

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

public class SmsLoginService {

	/**
	 * Each field is set from the reply when its key holds a value and to null when it is missing
	 * or JSON null; after an earlier failure, fields not yet reached keep their previous values.
	 */
	public String errCode = null;
	public String errFlag = null;
	public String regionId = null;
	public String errMsg = null;
	public String errType = null;

	public String sendLoginSms(String theUrl, String theMsisdnId,
			String theUdid, String theParola, String theRequestId) {
		String resp = "";

		HttpClient client = new DefaultHttpClient();
		try {
			client.getConnectionManager().getSchemeRegistry()
					.register(new Scheme("https", new HttpsSocketFactory(), 443));

			String responseBody = null;

			HttpPost post = new HttpPost(theUrl);

			String kurumKodu = "520";

			JSONObject requestDict = new JSONObject();
			requestDict.put("MSISDNID", theMsisdnId);
			requestDict.put("UDID", theUdid);
			requestDict.put("requestid", theRequestId);
			requestDict.put("parola", theParola);
			requestDict.put("KurumKodu", kurumKodu);
			// Read at call time, so whatever session id an earlier reply stored is what goes out.
			requestDict.put("sessionid", UserOptions.sessionId);
			JSONObject paramsDict = new JSONObject();
			JSONObject holder = new JSONObject();
			paramsDict.put("requestData", requestDict);
			// randomInt(1, 10000) yields 1 to 10000.
			holder.put("id", randomInt(1, 10000));
			holder.put("method", "LoginSendSMS");
			holder.put("params", paramsDict);

			String s = holder.toString();

			StringEntity entity = new StringEntity(s);
			post.setEntity(entity);
			post.setHeader("Accept", "application/json");
			post.setHeader("Content-type", "application/json");

			// Blocks on the network; any failure from here lands in the catch.
			HttpResponse response = client.execute(post);
			HttpEntity resEntity = response.getEntity();
			final InputStream in = resEntity.getContent();
			if (in != null) {
				resp = readStream(in);
				JSONObject jsonObjRecv = new JSONObject(resp);
				// result holds the status object as its own JSON and is parsed again; a reply
				// without it throws before any field changes.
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

				// A reply that omits sessionid leaves UserOptions.sessionId as it was sent in this
				// request.
				if (!jsonObjResponse.isNull("sessionid")) {
					UserOptions.sessionId = jsonObjResponse
							.getString("sessionid");
				}
			}

		} catch (Exception e) {
			// Failures are logged and not rethrown; resp still holds the raw body if it was read
			// before the failure.
			DefaultApplication.logException(e);
		} finally {
			client.getConnectionManager().shutdown();
		}

		DefaultApplication.logPair("LoginSendSMS", resp);
		return resp;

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
