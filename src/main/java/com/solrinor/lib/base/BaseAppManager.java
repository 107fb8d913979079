package com.solrinor.lib.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that are open, so that a flow can close them all at once.
 */
public class BaseAppManager {
    private static final BaseAppManager instance = new BaseAppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static BaseAppManager getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open activity. */
    public synchronized void exit() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
