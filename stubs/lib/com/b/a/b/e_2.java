// Stand-in for the image loader's configuration and its builder; hands on to
// universal-image-loader's ImageLoaderConfiguration.
package com.b.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class e_2 {

	final ImageLoaderConfiguration configuration;

	e_2(ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
	}

	public static class a_2 {

		private final ImageLoaderConfiguration.Builder builder;

		public a_2(Context context) {
			builder = new ImageLoaderConfiguration.Builder(context);
		}

		/** Names the files of the disk cache. */
		public a_2 a(com.b.a.a.a.b.c generator) {
			builder.diskCacheFileNameGenerator(generator);
			return this;
		}

		/** Order in which queued loads run. */
		public a_2 a(com.b.a.b.a.g order) {
			builder.tasksProcessingOrder(order.type);
			return this;
		}

		/** Memory cache of decoded images. */
		public a_2 a(com.b.a.a.b.a.c cache) {
			builder.memoryCache(cache);
			return this;
		}

		/** Keeps one size of each image in the memory cache. */
		public a_2 a() {
			builder.denyCacheImageMultipleSizesInMemory();
			return this;
		}

		/** Builds the configuration. */
		public e_2 b() {
			return new e_2(builder.build());
		}
	}
}
