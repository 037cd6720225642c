/*
 * Stand-in for the Facebook Audience Network SDK: the error a failed load reports.
 */
package com.facebook.ads;

public class b {

    public final String message;

    public b(String message) {
        this.message = message;
    }
}
