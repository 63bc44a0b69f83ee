// Stand-in for Tencent GDT's ad conversion SDK class com.qq.gdt.action.GDTAction (not to be had
// here). It reports nothing anywhere: each call is recorded in CALLS as "method:args".
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GDTAction {
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    public static void init(Context context, String actionId, String secretKey) {
        CALLS.add("init:" + actionId + "," + secretKey);
    }

    public static void logAction(String type, JSONObject params) {
        CALLS.add("logAction:" + type + "," + params);
    }
}
