/*
 * Stand-in for the MobileCore SDK (served by no registry). There is no ad server here: init,
 * refreshOffers and setStickeezPosition keep what they are given, and showInterstitial, with
 * nothing to show, answers its callback on the main looper.
 */
package com.ironsource.mobilcore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MobileCore {

    public enum LOG_TYPE {
        PRODUCTION
    }

    public enum AD_UNITS {
        INTERSTITIAL, STICKEEZ
    }

    public enum EStickeezPosition {
        BOTTOM_LEFT, BOTTOM_RIGHT, TOP_LEFT, TOP_RIGHT, MIDDLE_LEFT, MIDDLE_RIGHT
    }

    public enum AD_UNIT_SHOW_TRIGGER {
        APP_START, APP_EXIT, CUSTOM
    }

    public static String devHash;
    public static LOG_TYPE logType;
    public static AD_UNITS[] adUnits;
    public static EStickeezPosition stickeezPosition;
    /** The trigger of every interstitial asked for, in order. */
    public static final List<AD_UNIT_SHOW_TRIGGER> shownTriggers = new ArrayList<AD_UNIT_SHOW_TRIGGER>();

    public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
        MobileCore.devHash = devHash;
        MobileCore.logType = logType;
        MobileCore.adUnits = adUnits;
    }

    /** There are no offers to fetch here. */
    public static void refreshOffers() {
    }

    public static void setStickeezPosition(EStickeezPosition position) {
        stickeezPosition = position;
    }

    public static void showInterstitial(Activity activity, AD_UNIT_SHOW_TRIGGER trigger, final CallbackResponse callback) {
        shownTriggers.add(trigger);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onConfirmation(CallbackResponse.TYPE.INTERSTITIAL_NOT_SHOWN);
                }
            }
        });
    }
}
