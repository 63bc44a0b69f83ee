// Stand-in for ByteDance's (TouTiao) AppLog SDK class com.bytedance.applog.AppLog (not to be had
// here). It reports nothing anywhere: each call is recorded in CALLS as "method:args".
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLog {
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    public static void init(Context context, InitConfig config, Activity activity) {
        CALLS.add("init:" + config + "," + activity.getClass().getSimpleName());
    }

    public static void onResume(Activity activity) {
        CALLS.add("onResume:" + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        CALLS.add("onPause:" + activity.getClass().getSimpleName());
    }
}
