/*
 * Reads one boolean from the application's manifest meta-data. It returns the default when the
 * package is not found, when there is no meta-data bundle, or when the key is missing.
 */
package com.android.me.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's meta-data from the manifest.
 */
public class ManifestUtil {
    public static boolean getBoolean(Context context, String name, boolean defaultValue) {
        try {
            // Without GET_META_DATA, info.metaData comes back null and only the default would ever
            // be returned.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? defaultValue : metaData.getBoolean(name, defaultValue);
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }
}
