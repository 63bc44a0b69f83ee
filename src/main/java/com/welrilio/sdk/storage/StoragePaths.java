/*
 * Builds folder path strings under external storage as <external storage>/welrilio/<sAppId>/
 * followed by apk/, pic/ or ai/, each ending with a slash; it creates nothing.
 */
package com.welrilio.sdk.storage;

import android.os.Environment;

import com.welrilio.sdk.base.BaseConfig;

public class StoragePaths {

    private static String getRootDir() {
        return Environment.getExternalStorageDirectory() + "/welrilio/" + BaseConfig.sAppId;
    }

    public static String getApkDir() {
        return getRootDir() + "/apk/";
    }

    public static String getPicDir() {
        return getRootDir() + "/pic/";
    }

    public static String getAiDir() {
        return getRootDir() + "/ai/";
    }
}
