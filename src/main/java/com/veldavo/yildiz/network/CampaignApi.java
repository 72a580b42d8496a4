/*
 * Fetches one campaign's details by slug from a JSON service and spreads the answer into shared
 * static state. fetchCampaignDetail posts a request with a random id, the method name and the
 * slug, reads the whole reply with readStream, and parses the nested result. It then copies the
 * campaign fields into a new Catalog kept in currentCampaign. Photo entries replace the static
 * Catalog.keywords list, and the Catalog is appended to CampaignsDetailsAcvtivity.campaigns.
 */
package com.veldavo.yildiz.network;

import android.util.Log;

import com.veldavo.yildiz.HttpsSocketFactory;
import com.veldavo.yildiz.activities.CampaignsDetailsAcvtivity;
import com.veldavo.yildiz.model.Catalog;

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

public class CampaignApi {
	/**
	 * The last campaign built by fetchCampaignDetail, replaced on each call that gets a parsable
	 * reply.
	 */
	private static Catalog currentCampaign = null;

	/*
	 * get details of an ITEM with specified slug name
	 */
	public static String fetchCampaignDetail(String urlStr,String slug) {
		String result = "";
		// create our http client and post header
		HttpClient client = new DefaultHttpClient();
		try {

			// https on port 443 is routed through HttpsSocketFactory for this client only.
			client.getConnectionManager().getSchemeRegistry()
					.register(new Scheme("https", new HttpsSocketFactory(), 443));
			
			HttpPost post = new HttpPost(urlStr);
			// create a message object
			JSONObject paramsObject = new JSONObject();
			JSONObject requestObject = new JSONObject();
			JSONObject requestBodyObject = new JSONObject();

			paramsObject.put("slug", slug);

			// The body has the form {"id": n, "method": "GetCampaignDetail", "params": {"slug":
			// slug}}.
			requestObject.put("id", randomId(1, 10000));
			requestObject.put("method", "GetCampaignDetail");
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
				// The loop reads the same two keys on each pass, so message ends as the value of
				// result; a missing id or result key throws into the catch below.
				for (int i = 0; i < jsonObj.length(); i++) {
					id = jsonObj.getString("id");
					message = jsonObj.getString("result");
				}
				// The result value, taken as a string, is parsed again as a JSON object of its own
				// that holds campaign.
				JSONObject messageJson = new JSONObject(message);
				
				JSONObject campaignObj = messageJson.optJSONObject("campaign");

				currentCampaign = new Catalog();
				
				// Each field is set only when its key exists; getStringOrNull turns a value that
				// getString cannot read into null.
				if(campaignObj.has("id"))
					currentCampaign.setId(getStringOrNull(campaignObj,"id"));
				if(campaignObj.has("title"))
					currentCampaign.setTitle(getStringOrNull(campaignObj,"title"));
				if(campaignObj.has("slug"))
					currentCampaign.setSlug(getStringOrNull(campaignObj,"slug"));
				if(campaignObj.has("headline"))
					currentCampaign.setHeadline(getStringOrNull(campaignObj,"headline"));
				if(campaignObj.has("content"))
					currentCampaign.setContent(getStringOrNull(campaignObj,"content"));
				if(campaignObj.has("price"))
					currentCampaign.setPrice(getStringOrNull(campaignObj,"price"));
				if(campaignObj.has("address"))
					currentCampaign.setAddress(getStringOrNull(campaignObj,"address"));
				if(campaignObj.has("discount"))
					currentCampaign.setDiscount(getStringOrNull(campaignObj,"discount"));
				if(campaignObj.has("regular_price"))
					currentCampaign.setRegularPrice(getStringOrNull(campaignObj,"regular_price"));
				if(campaignObj.has("view_count"))
					currentCampaign.setViewCount(getStringOrNull(campaignObj,"view_count"));
				if(campaignObj.has("form"))
					currentCampaign.setFormType(campaignObj.getInt("form"));
				
				
				JSONObject coverObj = campaignObj.optJSONObject("cover");
				JSONArray categoriesArray = campaignObj.optJSONArray("categories");
				// The list is cleared first, so it ends up holding only this campaign's photo
				// entries as text, or nothing when photos is absent.
				Catalog.keywords.clear();
				if(campaignObj.has("photos")){
					JSONArray photoArray = campaignObj.optJSONArray("photos");
					
						for(int i = 0 ; i < photoArray.length();i++)
							Catalog.keywords.add(photoArray.get(i).toString());
					
				}
				// The Catalog is appended rather than replaced, so the shared list grows by one
				// entry per successful call.
				CampaignsDetailsAcvtivity.campaigns.add(currentCampaign);
				
			}
		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		} finally {
			client.getConnectionManager().shutdown();
		}

		// The raw reply text whenever it was read, even if later parsing failed; otherwise an
		// empty string.
		return result;
	}
	public static int randomId(int base, int range) {
		Random r = new Random();
		// nextInt(range) gives 0 to range-1, so randomId(1, 10000) yields 1 to 10000; range must
		// be positive.
		return base + r.nextInt(range);
	}
	public static String getStringOrNull(JSONObject jsonObj,String key){
		String str = null;
		try{
			str = jsonObj.getString(key);
		}catch(JSONException e){
			
		}
		
		return str;
	}
	private static String readStream(InputStream isr) throws IOException {

		BufferedReader reader = new BufferedReader(
				new InputStreamReader(isr));
		String response = "";
		for (String line = null; (line = reader.readLine()) != null;) {
			// Lines are joined with no separator, so the line breaks in the reply are dropped.
			response += line;
		}
		isr.close();
		return response;
	}

}
