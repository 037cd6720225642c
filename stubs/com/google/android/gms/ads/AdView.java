/*
 * Stand-in for the Google Mobile Ads SDK: the banner view. Nothing is drawn; loads are answered
 * by StandInNetwork.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    String adUnitId;
    AdSize adSize;
    AdListener listener;
    boolean destroyed = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Takes the width it is given and the height of its ad size, as a banner does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = adSize == null ? 0 : (int) (adSize.height * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    public void loadAd(AdRequest request) {
        // Nothing is checked here, while Google's AdView throws IllegalStateException when the
        // size or unit id is unset.
        if (!destroyed) {
            StandInNetwork.load(listener, null);
        }
    }

    /** It loads no more. */
    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
