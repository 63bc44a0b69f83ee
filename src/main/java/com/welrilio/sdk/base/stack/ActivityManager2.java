/*
 * List of the SDK activities that are open, shared by the whole process; BaseActivity adds and
 * removes its instances.
 */
package com.welrilio.sdk.base.stack;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理打开中的SDK Activity
 */
public class ActivityManager2 {
    private static final ActivityManager2 INSTANCE = new ActivityManager2();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager2 getInstance() {
        return INSTANCE;
    }

    public void add(Activity activity) {
        // Duplicates are not checked here, unlike in DialogManager.
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public void clearActivities() {
        // Loops over a copy so that removals arriving during the loop cannot break it; the list is
        // then emptied without waiting for each activity's onDestroy.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
