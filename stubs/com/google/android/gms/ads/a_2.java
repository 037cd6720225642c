/*
 * Stand-in for the Google Mobile Ads SDK (served by no registry under these names): the ad
 * listener, whose callbacks do nothing unless overridden.
 */
package com.google.android.gms.ads;

public class a_2 {

    /** The ad loaded. */
    public void a() {
    }

    /** The load failed with errorCode. */
    public void a(int errorCode) {
    }

    /** The ad opened. */
    public void b() {
    }

    /** The ad closed. */
    public void c() {
    }

    /** The user left the app through the ad. */
    public void d() {
    }
}
