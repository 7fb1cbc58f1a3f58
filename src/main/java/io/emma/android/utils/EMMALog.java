/*
 * Static helpers that write debug and error lines to android.util.Log, always under the tag
 * "EMMA".
 */
package io.emma.android.utils;

import android.util.Log;

/**
 * The library's log, written to android.util.Log under one tag.
 */
public class EMMALog {

    private static final String TAG = "EMMA";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(Throwable throwable) {
        // String.valueOf turns a throwable without a message into the text "null" instead of
        // passing null on.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
