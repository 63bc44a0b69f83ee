// Stand-in for ByteDance AppLog's game event class com.bytedance.applog.game.GameReportHelper (not
// to be had here). It reports nothing anywhere: each call is recorded in CALLS as "method:args".
package com.bytedance.applog.game;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameReportHelper {
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    public static void onEventRegister(String method, boolean success) {
        CALLS.add("onEventRegister:" + method + "," + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        CALLS.add("onEventPurchase:" + type + "," + name + "," + id + "," + num + "," + channel + ","
                + currency + "," + success + "," + amount);
    }
}
