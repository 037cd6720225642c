/*
 * Stand-in for the Facebook Audience Network SDK: the banner view. Nothing is drawn; loads are
 * answered by StandInNetwork.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class f extends View implements a_2 {

    final String placementId;
    final e size;
    c listener;
    boolean destroyed = false;

    public f(Context context, String placementId, e size) {
        super(context);
        this.placementId = placementId;
        this.size = size;
    }

    public void setAdListener(c listener) {
        this.listener = listener;
    }

    /** Takes the width it is given and the height of its size, as a banner does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (size.height * getResources().getDisplayMetrics().density));
    }

    /** Loads an ad. */
    public void a() {
        if (!destroyed) {
            StandInNetwork.load(this, listener, null);
        }
    }

    /** Destroys the banner: it loads no more. */
    public void b() {
        destroyed = true;
        listener = null;
    }

    /** Stops the banner's refreshing. */
    public void c() {
    }
}
