/*
 * Thin wrappers over private SharedPreferences files selected by spName, for String, boolean and
 * long values. Writes use commit(), which blocks the calling thread until the data is saved, and
 * each call fetches the preferences and a new editor. Readers return defValue when the lookup
 * throws.
 */
package com.welrilio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {


    public static boolean putString(Context context,
                                    String spName, String key, String value) {
        // true unless an exception is thrown; the boolean from commit() does not change it.
        boolean result = true;
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    spName, Context.MODE_PRIVATE).edit();
            editor.putString(key, value).commit();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static String getString(Context context,
                                   String spName, String key, String defValue) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    spName, Context.MODE_PRIVATE);
            // If the key holds another type, getString throws ClassCastException, which is caught,
            // so defValue is returned.
            return prefs.getString(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    public static boolean putBoolean(Context context,
                                     String spName, String key, Boolean value) {
        boolean result = true;
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    spName, Context.MODE_PRIVATE).edit();
            // Unboxing a null Boolean throws NullPointerException here, so putBoolean returns
            // false and nothing is written.
            editor.putBoolean(key, value).commit();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static boolean getBoolean(Context context,
                                     String spName, String key, boolean defValue) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    spName, Context.MODE_PRIVATE);
            return prefs.getBoolean(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    public static boolean putLong(Context context,
                                  String spName, String key, long value) {
        boolean result = true;
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    spName, Context.MODE_PRIVATE).edit();
            editor.putLong(key, value).commit();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static long getLong(Context context,
                               String spName, String key, long defValue) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    spName, Context.MODE_PRIVATE);
            // Same fallback as the other getters: a key holding an int or another type gives
            // defValue, not a converted value.
            return prefs.getLong(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }


    /**
     * Removes every key in that file; returns false only when an exception is thrown.
     */
    public static boolean clear(Context context, String spName) {
        boolean result = false;
        try {
            context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit()
                    .clear().commit();
            result = true;
        } catch (Exception e) {

        }
        return result;
    }
}
