/*
 * Stand-in for the Facebook Audience Network SDK: the interstitial. Loads are answered by
 * StandInNetwork; a loaded ad, shown, answers "shown" then "closed" (nothing is drawn).
 */
package com.facebook.ads;

import android.content.Context;

public class h implements a_2 {

    final Context context;
    final String placementId;
    i listener;
    boolean loaded = false;

    public h(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void a(i listener) {
        this.listener = listener;
    }

    /** Loads the interstitial. */
    public void a() {
        StandInNetwork.load(this, listener, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean b() {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void c() {
        if (!loaded) {
            throw new IllegalStateException("No ad loaded");
        }
        loaded = false;
        final h ad = this;
        StandInNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.c(ad);
                    listener.d(ad);
                }
            }
        });
    }
}
