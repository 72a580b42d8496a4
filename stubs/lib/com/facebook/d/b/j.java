// Stand-in for the share kit's photo: where the picture is.
package com.facebook.d.b;

import android.net.Uri;

public final class j {

	private final Uri uri;

	public j(Uri uri) {
		this.uri = uri;
	}

	/** The picture's address. */
	public Uri a() {
		return uri;
	}
}
