/*
 * Stand-in for the Google Mobile Ads SDK (its ad server is not reached here): the ad listener,
 * whose callbacks do nothing unless overridden.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    /** The user left the app through the ad. */
    public void onAdLeftApplication() {
    }
}
