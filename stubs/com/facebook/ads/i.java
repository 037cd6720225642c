/*
 * Stand-in for the Facebook Audience Network SDK: the interstitial listener.
 */
package com.facebook.ads;

public interface i extends c {

    /** The interstitial is shown. */
    void c(a_2 ad);

    /** The interstitial was closed. */
    void d(a_2 ad);
}
