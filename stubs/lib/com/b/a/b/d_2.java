// Stand-in for the image loader's entry point; hands on to universal-image-loader's ImageLoader.
package com.b.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2 {

	private static d_2 instance;

	private d_2() {
	}

	/** The one loader of the process. */
	public static synchronized d_2 a() {
		if (instance == null)
			instance = new d_2();
		return instance;
	}

	/** Sets the loader up with a configuration; later calls are ignored by the loader. */
	public void a(e_2 config) {
		ImageLoader.getInstance().init(config.configuration);
	}

	/** Loads the image at uri into the view with the given display options. */
	public void a(String uri, ImageView view, c_2 options) {
		ImageLoader.getInstance().displayImage(uri, view, options == null ? null : options.options);
	}
}
