/*
 * Stand-in for the Google Mobile Ads SDK: the interstitial. Loads are answered by
 * StandInNetwork; a loaded ad, shown, answers "opened" then "closed" (nothing is drawn).
 */
package com.google.android.gms.ads;

import android.content.Context;

public class h {

    final Context context;
    String adUnitId;
    a_2 listener;
    boolean loaded = false;

    public h(Context context) {
        this.context = context;
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Loads the interstitial for request. */
    public void a(c_2 request) {
        StandInNetwork.load(listener, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void b() {
        if (!loaded) {
            throw new IllegalStateException("No ad loaded");
        }
        loaded = false;
        StandInNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.b();
                    listener.c();
                }
            }
        });
    }
}
