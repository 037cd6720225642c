/*
 * Stand-in for the Google ad network itself. There is no ad server here: every load fails with
 * ERROR_NO_FILL, unless a test's own call sets fill. Answers come on the main looper, as a
 * network answer would.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class StandInNetwork {

    public static final int ERROR_NO_FILL = 3;

    /** Set only by a test's own call: loads are then filled. */
    public static boolean fill = false;

    private StandInNetwork() {
    }

    /** Answers a load to listener; onFill, if any, runs before the listener hears "loaded". */
    static void load(final AdListener listener, final Runnable onFill) {
        final boolean filled = fill;
        post(new Runnable() {
            @Override
            public void run() {
                if (filled) {
                    if (onFill != null) {
                        onFill.run();
                    }
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                } else if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_NO_FILL);
                }
            }
        });
    }

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
