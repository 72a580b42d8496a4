/*
 * Checks the Open Graph helpers of the share library: how namespaced keys of a JSON object are
 * renamed with and without Open Graph mode, how a full name splits into name and namespace, and
 * how an action holding a photo is turned into JSON for the web.
 */
package com.veldavo.yildiz.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.facebook.d.a.c;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.SharePhoto;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareJsonTest {

	@Test
	public void namespacesAndPhotos() throws Exception {
		// One input covers each case: an og key, an fbsdk key, an fb key, a custom prefix, and a
		// bare key holding nested og and fb keys.
		JSONObject in = new JSONObject(
				"{\"og:title\":\"T\",\"fbsdk:x\":1,\"fb:app\":2,\"my:price\":3,\"plain\":{\"og:a\":[{\"fb:b\":4}]}}");
		// Open Graph: og and bare keys lose the prefix, fbsdk keeps it, others go under data;
		// nested values always in Open Graph mode
		assertEquals("{\"title\":\"T\",\"fbsdk:x\":1,\"plain\":{\"a\":[{\"data\":{\"b\":4}}]},\"data\":{\"app\":2,\"price\":3}}",
				c.removeNamespacesFromOGJsonObject(in, true).toString());
		// otherwise only fb keeps its prefix
		assertEquals("{\"title\":\"T\",\"x\":1,\"fb:app\":2,\"price\":3,\"plain\":{\"a\":[{\"data\":{\"b\":4}}]}}",
				c.removeNamespacesFromOGJsonObject(in, false).toString());
		// A null object gives null rather than an exception.
		assertNull(c.removeNamespacesFromOGJsonObject(null, true));
		// A name that ends right after its prefix splits into a null first part and the whole text
		// as second.
		assertEquals("og:", c.getFieldNameAndNamespaceFromFullName("og:").second);
		assertNull(c.getFieldNameAndNamespaceFromFullName("og:").first);

		ShareOpenGraphAction action = new ShareOpenGraphAction.Builder().putString("og:type", "deal")
				.putPhoto("image", new SharePhoto.Builder().setImageUrl(Uri.parse("https://img.example/p.png")).build()).build();
		JSONObject web = c.toJSONObjectForWeb(new ShareOpenGraphContent.Builder().setAction(action).build());
		assertEquals("deal", web.getString("og:type"));
		// The photo comes out as an object with only its url, slashes escaped as org.json writes
		// them.
		assertEquals("{\"url\":\"https:\\/\\/img.example\\/p.png\"}", web.getJSONObject("image").toString());
	}
}
