/*
 * Stand-in, under the name the code uses, for the image loader: hands on to the served
 * universal-image-loader's ImageLoader. A second init keeps the first configuration.
 */
package com.a.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2 {

    private static final d_2 instance = new d_2();

    public static d_2 a() {
        return instance;
    }

    public void a(e_2 configuration) {
        ImageLoader.getInstance().init(configuration.configuration);
    }

    /** Shows the image at address in view. */
    public void a(String address, ImageView view, c_2 options) {
        ImageLoader.getInstance().displayImage(address, view, options.options);
    }
}
