/*
 * Stand-in for the Facebook Audience Network SDK (served by no registry under these names):
 * an ad, as the banner view f and the interstitial h are.
 */
package com.facebook.ads;

public interface a_2 {
}
