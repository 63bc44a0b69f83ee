// Stand-in for UC's Gism ad SDK class com.gism.sdk.GismSDK (not to be had here). It reports
// nothing anywhere: each call is recorded in CALLS as "method:args".
package com.gism.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GismSDK {
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    public static void init(GismConfig config) {
        CALLS.add("init:" + config);
    }

    public static void onLaunchApp() {
        CALLS.add("onLaunchApp");
    }

    public static void onEvent(String event) {
        CALLS.add("onEvent:" + event);
    }

    public static void onExitApp() {
        CALLS.add("onExitApp");
    }
}
