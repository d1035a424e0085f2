package com.ralsatia.app.tools;

import android.util.Log;

/**
 * Writes to the log under the app's tag "ralsatiaApp". A null message is written as "null".
 */
public class LogWriter {

    private static final String TAG = "ralsatiaApp";

    public static void d(String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
