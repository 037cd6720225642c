/*
 * Stand-in for the Facebook Audience Network SDK: the banner view. Nothing is drawn; loads are
 * answered by StandInNetwork.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    final String placementId;
    final AdSize size;
    AdListener listener;
    boolean destroyed = false;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        this.size = size;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Takes the width it is given and the height of its size, as a banner does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (size.height * getResources().getDisplayMetrics().density));
    }

    public void loadAd() {
        if (!destroyed) {
            StandInNetwork.load(this, listener, null);
        }
    }

    /** It loads no more. */
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    /** The stand-in loads only when asked, so there is no refreshing to stop. */
    public void disableAutoRefresh() {
    }
}
