/*
 * Stand-in for the Google Mobile Ads SDK: the banner view. Nothing is drawn; loads are answered
 * by StandInNetwork.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class e_2 extends FrameLayout {

    String adUnitId;
    d_2 adSize;
    a_2 listener;
    boolean destroyed = false;

    public e_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(d_2 adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    /** Takes the width it is given and the height of its ad size, as a banner does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = adSize == null ? 0 : (int) (adSize.height * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    /** Loads an ad for request. */
    public void a(c_2 request) {
        if (!destroyed) {
            StandInNetwork.load(listener, null);
        }
    }

    /** Destroys the banner: it loads no more. */
    public void c() {
        destroyed = true;
        listener = null;
    }
}
