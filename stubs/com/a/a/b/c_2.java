/*
 * Stand-in, under the name the code uses, for the image loader's display options: hands on to
 * the served universal-image-loader's DisplayImageOptions.
 */
package com.a.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {

    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a_2 {

        final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** The image shown while loading. */
        public a_2 a(int imageRes) {
            builder.showImageOnLoading(imageRes);
            return this;
        }

        /** The image shown for an empty address. */
        public a_2 b(int imageRes) {
            builder.showImageForEmptyUri(imageRes);
            return this;
        }

        /** The image shown when loading fails. */
        public a_2 c(int imageRes) {
            builder.showImageOnFail(imageRes);
            return this;
        }

        /** Caching in memory. */
        public a_2 a(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        /** Caching on disk. */
        public a_2 b(boolean cache) {
            builder.cacheOnDisk(cache);
            return this;
        }

        public c_2 a() {
            return new c_2(builder.build());
        }
    }
}
