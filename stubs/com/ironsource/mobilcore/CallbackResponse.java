/*
 * Stand-in for the MobileCore SDK (served by no registry): the callback of an interstitial.
 */
package com.ironsource.mobilcore;

public interface CallbackResponse {

    enum TYPE {
        /** The interstitial had nothing to show. */
        INTERSTITIAL_NOT_SHOWN
    }

    void onConfirmation(TYPE type);
}
