package com.solrinor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrinor.BaseApplication;

/** Strings kept in the app's SharedPreferences. */
public class SpUtil {
    private static final String NAME = "solrinor";

    private static SharedPreferences preferences() {
        return BaseApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putShareData(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    /** The stored value, or "" when there is none. */
    public static String getShareData(String key) {
        return preferences().getString(key, "");
    }
}
