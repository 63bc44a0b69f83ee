// Stand-in for Baidu's ad conversion SDK class com.baidu.mobads.action.BaiduAction (not to be had
// here). It reports nothing anywhere: each call is recorded in CALLS as "method:args".
package com.baidu.mobads.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduAction {
    /**
     * CALLS exists only in this stub; the real BaiduAction keeps no such list.
     */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    public static void setPrintLog(boolean print) {
        CALLS.add("setPrintLog:" + print);
    }

    public static void enableClip(boolean enable) {
        CALLS.add("enableClip:" + enable);
    }

    public static void init(Context context, long appId, String secretKey) {
        CALLS.add("init:" + appId + "," + secretKey);
    }

    public static void setActivateInterval(Context context, int days) {
        CALLS.add("setActivateInterval:" + days);
    }

    public static void setPrivacyStatus(int status) {
        CALLS.add("setPrivacyStatus:" + status);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        CALLS.add("onRequestPermissionsResult:" + requestCode + "," + Arrays.toString(permissions) + "," + Arrays.toString(results));
    }

    public static void logAction(String type) {
        CALLS.add("logAction:" + type);
    }

    public static void logAction(String type, JSONObject params) {
        CALLS.add("logAction:" + type + "," + params);
    }
}
