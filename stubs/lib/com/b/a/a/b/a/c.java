// Stand-in for the image loader's memory cache; universal-image-loader's weak-reference cache.
package com.b.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

public class c extends WeakMemoryCache {
}
