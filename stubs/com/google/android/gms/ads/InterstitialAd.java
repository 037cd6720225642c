/*
 * Stand-in for the Google Mobile Ads SDK: the interstitial. Loads are answered by
 * StandInNetwork; a loaded ad, shown, answers "opened" then "closed" (nothing is drawn).
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    final Context context;
    String adUnitId;
    AdListener listener;
    boolean loaded = false;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        StandInNetwork.load(listener, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        // This throws, while Google's InterstitialAd only logs a warning when nothing is loaded.
        if (!loaded) {
            throw new IllegalStateException("No ad loaded");
        }
        loaded = false;
        StandInNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdOpened();
                    listener.onAdClosed();
                }
            }
        });
    }
}
