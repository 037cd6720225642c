/*
 * Stand-in for the Facebook Audience Network SDK: the interstitial. Loads are answered by
 * StandInNetwork; a loaded ad, shown, answers "shown" then "closed" (nothing is drawn).
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    final Context context;
    final String placementId;
    InterstitialAdListener listener;
    boolean loaded = false;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInNetwork.load(this, listener, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            throw new IllegalStateException("No ad loaded");
        }
        loaded = false;
        final InterstitialAd ad = this;
        StandInNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDisplayed(ad);
                    listener.onInterstitialDismissed(ad);
                }
            }
        });
    }
}
