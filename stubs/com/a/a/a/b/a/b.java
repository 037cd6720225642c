/*
 * Stand-in, under the name the code uses, for the image loader's memory cache: hands on to the
 * served universal-image-loader's LruMemoryCache, holding up to the given number of bytes.
 */
package com.a.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public class b extends LruMemoryCache {

    public b(int maxSizeBytes) {
        super(maxSizeBytes);
    }
}
