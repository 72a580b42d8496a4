package com.veldavo.yildiz.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.facebook.d.a.c;
import com.facebook.d.b.g;
import com.facebook.d.b.h;
import com.facebook.d.b.j;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareJsonTest {

	@Test
	public void namespacesAndPhotos() throws Exception {
		JSONObject in = new JSONObject(
				"{\"og:title\":\"T\",\"fbsdk:x\":1,\"fb:app\":2,\"my:price\":3,\"plain\":{\"og:a\":[{\"fb:b\":4}]}}");
		// Open Graph: og and bare keys lose the prefix, fbsdk keeps it, others go under data;
		// nested values always in Open Graph mode
		assertEquals("{\"title\":\"T\",\"fbsdk:x\":1,\"plain\":{\"a\":[{\"data\":{\"b\":4}}]},\"data\":{\"app\":2,\"price\":3}}",
				c.a(in, true).toString());
		// otherwise only fb keeps its prefix
		assertEquals("{\"title\":\"T\",\"x\":1,\"fb:app\":2,\"price\":3,\"plain\":{\"a\":[{\"data\":{\"b\":4}}]}}",
				c.a(in, false).toString());
		assertNull(c.a((JSONObject) null, true));
		assertEquals("og:", c.a("og:").second);
		assertNull(c.a("og:").first);

		h action = new h().put("og:type", "deal").put("image", new j(Uri.parse("https://img.example/p.png")));
		assertEquals("{\"og:type\":\"deal\",\"image\":{\"url\":\"https:\\/\\/img.example\\/p.png\"}}",
				c.a(new g(action)).toString());
	}
}
