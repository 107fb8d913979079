package com.solrinor.log;

/** The app's log, written to android.util.Log. */
public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
