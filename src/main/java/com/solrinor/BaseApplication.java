package com.solrinor;

import android.app.Application;

import com.solrinor.utils.SpUtil;

/**
 * The app's Application. The sign-in (not part of the binding screens) stores the user's id,
 * token and phone mac through SpUtil; the binding screens read them here.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public String getUserId_2() {
        return SpUtil.getShareData("userId");
    }

    public String getToken() {
        return SpUtil.getShareData("token");
    }

    public String getMac() {
        return SpUtil.getShareData("mac");
    }
}
