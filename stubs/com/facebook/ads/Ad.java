/*
 * Stand-in for the Facebook Audience Network SDK (its ad server is not reached here):
 * an ad, as the banner view AdView and the interstitial InterstitialAd are.
 */
package com.facebook.ads;

public interface Ad {
}
