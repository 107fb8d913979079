package com.solrinor.utils;

import android.util.Log;

/** Log lines under the app's one tag. */
public class TLog {
    private static final String TAG = "solrinor";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
