/*
 * Fetches the campaigns of one category by slug from the JSON service and keeps them in the
 * campaigns field. fetchCategoryCampaigns resets that list, posts a GetCategoryCampaigns request
 * and reads the reply. It then turns each campaign object into a Catalog holding its id, title,
 * slug and headline, plus a StringBundle of five cover image entries. The method returns the raw
 * reply text.
 */
package com.veldavo.yildiz.network;

import android.util.Log;

import com.veldavo.yildiz.HttpsSocketFactory;
import com.veldavo.yildiz.model.Catalog;
import com.veldavo.yildiz.model.StringBundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryCampaignApi {

	/*
	 * campaigns of the category with the specified slug name
	 */
	public ArrayList<Catalog> campaigns;

	public String fetchCategoryCampaigns(String urlStr, String slug) {
		// The list is reset on every call, so after a failed request the field is an empty list,
		// not the previous results.
		campaigns = new ArrayList<Catalog>();
		String result = "";
		// create our http client and post header
		HttpClient client = new DefaultHttpClient();
		try {

			client.getConnectionManager().getSchemeRegistry()
					.register(new Scheme("https", new HttpsSocketFactory(), 443));

			HttpPost post = new HttpPost(urlStr);
			// create a message object
			JSONObject paramsObject = new JSONObject();
			JSONObject requestObject = new JSONObject();
			JSONObject requestBodyObject = new JSONObject();

			paramsObject.put("slug", slug);

			// The id is random in 1 to 10000; method and params.slug select the category.
			requestObject.put("id", randomId(1, 10000));
			requestObject.put("method", "GetCategoryCampaigns");
			requestObject.put("params", paramsObject);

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
				for (int i = 0; i < jsonObj.length(); i++) {
					id = jsonObj.getString("id");
					message = jsonObj.getString("result");
				}
				// The result value is parsed again as a JSON object whose campaigns array holds
				// the entries.
				JSONObject messageJson = new JSONObject(message);

				JSONArray campaignArray = messageJson
						.optJSONArray("campaigns");

				for (int i = 0; i < campaignArray.length(); i++) {

					Catalog catalog = new Catalog();
					StringBundle bundle = new StringBundle();
					JSONObject o = campaignArray.optJSONObject(i);
					// getString throws when a key is missing, which ends the loop in the outer
					// catch; campaigns keeps the entries added before that.
					catalog.setId(o.getString("id"));
					catalog.setTitle(o.getString("title"));
					catalog.setSlug(o.getString("slug"));
					catalog.setHeadline(o.getString("headline"));
					
					JSONObject cover = o.optJSONObject("cover");
					// Cover sizes map in order: xsmall to primary, small to secondary, medium to
					// tertiary, large to quaternary and xlarge to quinary.
					bundle.setPrimary(cover.getString("xsmall"));
					bundle.setSecondary(cover.getString("small"));
					bundle.setTertiary(cover.getString("medium"));
					bundle.setQuaternary(cover.getString("large"));
					bundle.setQuinary(cover.getString("xlarge"));
					catalog.entries.add(bundle);
					
					JSONArray categories = o.optJSONArray("categories");

					// A Catalog is added only after every field and the cover are read, so partial
					// entries never reach the list.
					campaigns.add(catalog);
				}
			}
		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		} finally {
			client.getConnectionManager().shutdown();
		}

		// The raw reply text when it was read, even if parsing failed afterwards; otherwise an
		// empty string.
		return result;
	}

	public int randomId(int base, int range) {
		Random r = new Random();
		return base + r.nextInt(range);
	}

	private String readStream(InputStream isr) throws IOException {

		BufferedReader reader = new BufferedReader(new InputStreamReader(isr));
		String response = "";
		// Lines are joined with no separator, and the stream is closed once all of them are read.
		for (String line = null; (line = reader.readLine()) != null;) {
			response += line;
		}
		isr.close();
		return response;
	}

}
