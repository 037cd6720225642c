/*
 * Stand-in for the Facebook ad network itself. There is no ad server here: every load fails,
 * unless a test's own call sets fill. Answers come on the main looper, as a network answer would.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public final class StandInNetwork {

    /** Set only by a test's own call: loads are then filled. */
    public static boolean fill = false;

    private StandInNetwork() {
    }

    /** Answers a load of ad to listener; onFill, if any, runs before the listener hears "loaded". */
    static void load(final Ad ad, final AdListener listener, final Runnable onFill) {
        final boolean filled = fill;
        post(new Runnable() {
            @Override
            public void run() {
                if (filled) {
                    if (onFill != null) {
                        onFill.run();
                    }
                    if (listener != null) {
                        listener.onAdLoaded(ad);
                    }
                } else if (listener != null) {
                    listener.onError(ad, new AdError("No fill"));
                }
            }
        });
    }

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
