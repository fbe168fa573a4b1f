/*
 * Writes ad errors, with their throwable, to the Android error log under one fixed tag.
 */
package app.ads;

import android.util.Log;

/**
 * Error log of the ad views.
 */
public final class AdErrorLog {
    private static final String TAG = "Ads";

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
