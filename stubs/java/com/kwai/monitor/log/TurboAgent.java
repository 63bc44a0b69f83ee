// Stand-in for KuaiShou's ad SDK class com.kwai.monitor.log.TurboAgent (not to be had here). It
// reports nothing anywhere: each call is recorded in CALLS as "method:args".
package com.kwai.monitor.log;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TurboAgent {
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    public static void init(TurboConfig config) {
        CALLS.add("init:" + config);
    }

    public static void onRegister() {
        CALLS.add("onRegister");
    }

    public static void onPay(double money) {
        CALLS.add("onPay:" + money);
    }

    public static void onPageResume(Activity activity) {
        CALLS.add("onPageResume:" + activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        CALLS.add("onPagePause:" + activity.getClass().getSimpleName());
    }
}
