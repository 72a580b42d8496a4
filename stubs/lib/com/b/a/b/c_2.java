// Stand-in for the image loader's display options and their builder; hands on to
// universal-image-loader's DisplayImageOptions.
package com.b.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {

	final DisplayImageOptions options;

	c_2(DisplayImageOptions options) {
		this.options = options;
	}

	public static class a_2 {

		private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

		/** Keep loaded images in the memory cache. */
		public a_2 a(boolean inMemory) {
			builder.cacheInMemory(inMemory);
			return this;
		}

		/** Keep downloaded images in the disk cache. */
		public a_2 b(boolean onDisk) {
			builder.cacheOnDisk(onDisk);
			return this;
		}

		/** Builds the options. */
		public c_2 a() {
			return new c_2(builder.build());
		}
	}
}
