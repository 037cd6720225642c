/*
 * Stand-in for the Facebook Audience Network SDK: the ad listener.
 */
package com.facebook.ads;

public interface c {

    /** The ad loaded. */
    void a(a_2 ad);

    /** The load failed. */
    void a(a_2 ad, b error);

    /** The ad was clicked. */
    void b(a_2 ad);
}
