/*
 * Static helpers that read device facts straight from platform APIs on every call and keep no
 * state: launcher package, IMEI, OS and hardware strings, time zone, formatted storage and memory
 * sizes, and ANDROID_ID. getAndroidIdAndMark also creates an empty marker file named after the
 * ANDROID_ID in the directory given by StoragePaths.getAiDir.
 */
package com.welrilio.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.welrilio.sdk.storage.StoragePaths;

import java.io.File;
import java.util.TimeZone;

public class DeviceInfo {
    public static String getLauncherPackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Package of the activity that would receive a HOME intent.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return info.activityInfo.packageName;
    }

    /**
     * 需要设置权限：
     * <uses-permission android:name="android.permission.READ_PHONE_STATE" />
     */
    public static String getImei(Context context) {
        // Returned as "" when getting the service or reading the id throws, for example a
        // SecurityException without the permission above.
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    public static String getOsVersion() {
        // For example "android 13".
        return "android " + Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    public static String getCpuAbi2() {
        return Build.CPU_ABI2;
    }

    public static String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Short, non-daylight display name followed by the zone ID, separated by a space.
        return tz.getDisplayName(false, TimeZone.SHORT) + " " + tz.getID();
    }

    @SuppressWarnings("deprecation")
    public static String getAvailStorage(Context context) {
        File file = Environment.getDataDirectory();
        StatFs statFs = new StatFs(file.getPath());
        // Block size and count are widened to long before multiplying, so sizes over 2 GB don't
        // overflow; e.g. 4096-byte blocks times 2,000,000 free blocks gives 8,192,000,000 bytes.
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        long size = availableBlocks * blockSize;
        return Formatter.formatFileSize(context, size);
    }

    @SuppressWarnings("deprecation")
    public static String getTotalStorage(Context context) {
        File file = Environment.getDataDirectory();
        StatFs statFs = new StatFs(file.getPath());
        long blockSize = statFs.getBlockSize();
        long size = statFs.getBlockCount() * blockSize;
        return Formatter.formatFileSize(context, size);
    }

    public static String getTotalMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        // Both memory methods fill a fresh MemoryInfo snapshot; this one reports totalMem and the
        // other reports availMem.
        return Formatter.formatFileSize(context, memoryInfo.totalMem);
    }

    public static String getAvailMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        return Formatter.formatFileSize(context, memoryInfo.availMem);
    }


    /**
     * 获取ANDROID_ID，并在标记目录中创建以其命名的 .ai 文件
     */
    public static String getAndroidIdAndMark(Context context) {
        // "" is returned only if reading the id throws; if only the directory or file step fails,
        // the id already read is still returned.
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            File file = new File(StoragePaths.getAiDir());
            if (!file.exists()) {
                file.mkdirs();
            }
            String aiName = androidId + ".ai";
            file = new File(file, aiName);
            // Created once; an existing marker is left as is, so repeated calls change nothing on
            // disk.
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

}
