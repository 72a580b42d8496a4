/*
 * Fetches the category list from the JSON service and appends it to the static
 * SizeOzelTekliflerActivity.categories list. fetchCategories posts a GetCategories request, reads
 * the reply and inspects the result text. An object yields one fixed Contact whose name comes from
 * the Activity's string resources. An array yields one Contact per object element. The helpers
 * build the random request id, read string fields leniently and join the reply into a single
 * string.
 */
package com.veldavo.yildiz.network;

import android.app.Activity;
import android.util.Log;

import com.veldavo.yildiz.R;
import com.veldavo.yildiz.HttpsSocketFactory;
import com.veldavo.yildiz.activities.SizeOzelTekliflerActivity;
import com.veldavo.yildiz.model.Contact;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CategoryApi {
	public void fetchCategories(String urlStr,Activity act) {
		String result = "";
		// create our http client and post header
		HttpClient client = new DefaultHttpClient();
		try {

			client.getConnectionManager().getSchemeRegistry()
					.register(new Scheme("https", new HttpsSocketFactory(), 443));
			HttpPost post = new HttpPost(urlStr);
			// create a message object
			JSONObject requestDataObject = new JSONObject();
			JSONObject requestObject = new JSONObject();
			JSONObject requestBodyObject = new JSONObject();

			// params is {"requestData": {}}, an empty object nested under requestData.
			requestBodyObject.put("requestData", requestDataObject);

			requestObject.put("id", randomId(1, 10000));
			requestObject.put("method", "GetCategories");
			requestObject.put("params", requestBodyObject);

			String postMessage = requestObject.toString();

			// encodes the message entity
			post.setEntity(new StringEntity(postMessage));
			// sets headers to accept and receive json objects
			post.setHeader("Accept", "application/json");
			post.setHeader("Content-type", "application/json");

			// obtain response and related stream
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			InputStream inputStream = entity.getContent();

			// check for null input stream
			if (inputStream != null) {
				result = readStream(inputStream);
				// convert result to json objects
				JSONObject jsonObj = new JSONObject(result);

				String message = null;
				String id = null;
				// Each pass reads the same id and result keys, so message holds the result value
				// after any pass.
				for (int i = 0; i < jsonObj.length(); i++) {
					id = jsonObj.getString("id");
					message = jsonObj.getString("result");
				}

				// message can be a json object or json array

				JSONTokener tokener = new JSONTokener(message);
				// nextValue reads only the first JSON value, which tells whether result holds an
				// object or an array.
				Object nextValue = tokener.nextValue();
				if (nextValue instanceof JSONObject) {
					Contact cont = new Contact();
					// The object case adds one fixed entry with id 7 and the atm finder slug,
					// whatever the object contains.
					cont.setId("7");
					cont.setSlug("atm finder");
					cont.setRoot("kampanya-kategorileri");
					cont.setName(act.getString(R.string.atm_branch_name));

					SizeOzelTekliflerActivity.categories.add(cont);

				} else if (nextValue instanceof JSONArray) {
					// A failure inside the array keeps the contacts added so far and does not
					// reach the outer catch.
					try {
						JSONArray messageArrayJson = new JSONArray(message);
						for (int i = 0; i < messageArrayJson.length(); i++) {
							Contact contact = new Contact();

							JSONObject messageObject = messageArrayJson
									.optJSONObject(i);
							// Elements that are not JSON objects are skipped.
							if (messageObject == null)
								continue;
							contact.setId(getStringOrNull(messageObject,
									"id"));
							contact.setSlug(getStringOrNull(messageObject,
									"slug"));
							contact.setRoot(getStringOrNull(messageObject,
									"root"));
							contact.setName(getStringOrNull(messageObject,
									"name"));

							JSONArray childrenArray = messageObject
									.optJSONArray("children");

							// Contacts are appended, and this method never clears the shared list,
							// so repeated calls add the entries again.
							SizeOzelTekliflerActivity.categories.add(contact);

						}
					} catch (Exception e1) {
					}

				}

			}
		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	/**
	 * Gives null when getString throws, for example for an absent key.
	 */
	public String getStringOrNull(JSONObject jsonObj,String key){
		String str = null;
		try{
			str = jsonObj.getString(key);
		}catch(JSONException e){
			
		}
		
		return str;
	}
	private String readStream(InputStream isr) throws IOException {

		BufferedReader reader = new BufferedReader(new InputStreamReader(isr));
		String response = "";
		// Lines are concatenated without separators and decoded with the platform default charset.
		for (String line = null; (line = reader.readLine()) != null;) {
			response += line;
		}
		isr.close();
		return response;
	}

	public int randomId(int base, int range) {
		// The result lies in base to base+range-1; for (1, 10000) that is 1 to 10000.
		Random r = new Random();
		return base + r.nextInt(range);
	}
}
