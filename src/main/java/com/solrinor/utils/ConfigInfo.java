package com.solrinor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The build's channel and switches. A channel is on when it holds "nextech"; the plain build
 * has none on.
 */
public class ConfigInfo {
    public static String CHANNEL_AIBIEN = "";
    public static String CHANNEL_CHEKOH = "";
    public static String CHANNEL_UVRM2M = "";
    /** Plays the QR screen's tip sound. */
    public static boolean isPlayTipVoice = false;
    /** Set once a camera has been added. */
    public static boolean isAddDevice = false;

    /** The manifest's INFO_NAME meta-data, or "" when it has none. */
    public static String getInfoName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String name = info.metaData == null ? null : info.metaData.getString("INFO_NAME");
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
