/*
 * Stand-in for the Google Mobile Ads SDK: a banner size; SMART_BANNER takes the
 * screen's width (-1 here) and, on a phone, is 50 dp high.
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
