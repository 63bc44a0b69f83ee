/*
 * Keeps the battery level as a percentage and the mobile signal level in static fields that system
 * callbacks update, and reads the Wi-Fi level each time it is asked. InitPhoneStateListener must
 * run first: until then both cached levels are 0, and GetWifiState returns 0 because no context is
 * stored. Battery updates come from a receiver for the sticky battery broadcast; signal updates
 * come from a PhoneStateListener that is registered on the main thread.
 */
package com.android.me.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Follows the battery level and the mobile signal level, and reads the Wi-Fi signal level.
 */
public class PhoneState {
    /**
     * Wi-Fi RSSI is mapped onto levels 0 to WIFI_LEVELS - 1, that is 0 to 4.
     */
    private static final int WIFI_LEVELS = 5;
    private static Context sContext;
    /**
     * Both cached levels stay 0 until their first update arrives.
     */
    private static int sBatteryLevel = 0;
    private static int sNetWorkLevel = 0;

    public static int GetBatteryLevel() {
        return sBatteryLevel;
    }

    public static int GetNetWorklevel() {
        return sNetWorkLevel;
    }

    public static int GetWifiState() {
        if (sContext == null) {
            return 0;
        }
        WifiManager wifiManager = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return 0;
        }
        return WifiManager.calculateSignalLevel(info.getRssi(), WIFI_LEVELS);
    }

    public static void InitPhoneStateListener(Context context) {
        sContext = context.getApplicationContext();
        BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                updateBattery(intent);
            }
        };
        // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the last broadcast and the
        // level is known at once; a null return is ignored by updateBattery.
        updateBattery(sContext.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
        final TelephonyManager telephonyManager = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Unity calls from its own thread, which has no Looper: the listener is made and registered on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                telephonyManager.listen(new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        // getLevel reports 0 (none or unknown) up to 4 (great).
                        sNetWorkLevel = signalStrength.getLevel();
                    }
                }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        });
    }

    private static void updateBattery(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing level (-1) or a scale of 0 leaves the cached value alone. For example, level
        // 45 on scale 50 gives 45 * 100 / 50 = 90; integer division truncates, so level 1 on scale
        // 3 gives 33.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level >= 0 && scale > 0) {
            sBatteryLevel = level * 100 / scale;
        }
    }
}
