/*
 * Stand-in, under the name the code uses, for the image loader's configuration: hands on to the
 * served universal-image-loader's ImageLoaderConfiguration.
 */
package com.a.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class e_2 {

    final ImageLoaderConfiguration configuration;

    e_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class a_2 {

        final ImageLoaderConfiguration.Builder builder;

        public a_2(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        public a_2 a(com.a.a.a.b.a.b memoryCache) {
            builder.memoryCache(memoryCache);
            return this;
        }

        public e_2 a() {
            return new e_2(builder.build());
        }
    }
}
