/*
 * Tells the device maker by looking for a lower-case key such as "huawei" inside
 * Build.MANUFACTURER or Build.BRAND; each isX method only passes its key to check.
 */
package com.android.me.tool;

import android.os.Build;

import java.util.Locale;

/**
 * Tells the phone's ROM from its maker and brand.
 */
public class TWJYRomUtils {
    public static boolean isHuawei() {
        return check("huawei");
    }

    public static boolean isXiaomi() {
        return check("xiaomi");
    }

    public static boolean isOppo() {
        return check("oppo");
    }

    public static boolean isVivo() {
        return check("vivo");
    }

    public static boolean isSmartisan() {
        return check("smartisan");
    }

    public static boolean isMeizu() {
        return check("meizu");
    }

    public static boolean isLenovo() {
        return check("lenovo");
    }

    public static boolean isMotorola() {
        return check("motorola");
    }

    private static boolean check(String rom) {
        // A match in either field is enough, and it is a substring match, so a brand "Xiaomi"
        // matches "xiaomi". More than one isX can be true on the same device.
        return lower(Build.MANUFACTURER).contains(rom) || lower(Build.BRAND).contains(rom);
    }

    private static String lower(String s) {
        // Locale.ROOT keeps lowercasing the same whatever the device language is. A null field
        // becomes "", which contains no key.
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}
