/*
 * Detects a display notch through vendor-specific checks, but only on API level 27; at every other
 * level isNotchScreen returns false. The vendor is chosen by TWJYRomUtils tests in a fixed order,
 * and only the first matching branch decides. Each branch reads a hidden class, system property,
 * feature flag or framework resource, and a failure there leaves the result false. A vendor that
 * matches no branch also gives false.
 */
package com.android.me.tool;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TWJYApi27NotchScreenUtil {
    private static String TAG ="Unity";
    /**
     * 是否是刘海屏
     * @param activity
     * @return
     */
    public static boolean isNotchScreen(Activity activity,Window window) {
        try {
            boolean result = false;
            // Any level other than O_MR1, above or below it, returns false at once.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
                return false;
            } else {
                if (TWJYRomUtils.isHuawei()) {
                    try {
                        ClassLoader cl = activity.getClassLoader();
                        // Loads the class through the activity's class loader and invokes its
                        // static hasNotchInScreen. The result is parsed from its string form, so
                        // anything other than true gives false.
                        Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                        Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                        result = Boolean.parseBoolean(get.invoke(HwNotchSizeUtil).toString());
                        return result;
                    } catch (Throwable e) {
                        return false;
                    }
                } else if (TWJYRomUtils.isXiaomi()) {
                    try {
                        Class SystemProperties = Class.forName("android.os.SystemProperties");
                        // The hidden SystemProperties.getInt reads ro.miui.notch with a default of
                        // 0. Only the value 1 counts as a notch, so 0 or a missing property gives
                        // false.
                        int hasNotch = Integer.parseInt(SystemProperties.getMethod("getInt", String.class, int.class).invoke(SystemProperties, "ro.miui.notch", 0).toString());
                        result = hasNotch == 1;
                        return result;
                    } catch (Throwable e) {
                        return false;
                    }
                } else if (TWJYRomUtils.isOppo()) {
                    try {
                        // A failure in this feature check is swallowed and leaves the result
                        // false.
                        result = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
                    } catch (Throwable e) {
                    }
                    return result;
                } else if (TWJYRomUtils.isVivo()) {
                    try {
                        Class FtFeature = Class.forName("android.util.FtFeature");
                        Method method = FtFeature.getMethod("isFtFeatureSupport", int.class);
                        // isFtFeatureSupport is called on a new instance with the VIVO_FILLET
                        // flag. Errors are logged and leave the result false.
                        Object objFt = FtFeature.newInstance();
                        int VIVO_FILLET = 0x00000020;
                        result = Boolean.parseBoolean(method.invoke(objFt, VIVO_FILLET).toString());
                    } catch (Exception e) {
                        Log.e(TAG, "get error() ", e);
                    }
                    return result;
                } else if (TWJYRomUtils.isSmartisan()) {
                    try {

                        // Calls the static isFeatureSupport with the SMARTISAN_NOTCH flag. The
                        // class object is passed as the receiver, which a static invoke ignores.
                        Class SmartisanFeature = Class.forName("smartisanos.api.DisplayUtilsSmt");
                        Method method = SmartisanFeature.getMethod("isFeatureSupport", int.class);
                        int SMARTISAN_NOTCH = 0x00000001;//是否有刘海
                        result = Boolean.parseBoolean(method.invoke(SmartisanFeature, SMARTISAN_NOTCH).toString());

                    } catch (Exception e) {
                        Log.i(TAG, "Smartisanos" + e.getMessage());
                    }
                    return result;

                } else if (TWJYRomUtils.isMeizu()) {
                    try {
                        Class FlymeFeature = Class.forName("flyme.config.FlymeFeature");
                        Field isFringeDeviceField = FlymeFeature.getDeclaredField("IS_FRINGE_DEVICE");
                        // Reads a static field with a null receiver. A null value fails on
                        // unboxing, which is caught and leaves the result false.
                        result =(Boolean) isFringeDeviceField.get(null);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }

                    return result;

                } else {
                    if (TWJYRomUtils.isLenovo()) {
                        try {
                            // getIdentifier returns 0 when the framework has no such boolean
                            // resource, so the value is read only when the resource exists.
                            int resourceId = activity.getResources().getIdentifier("config_screen_has_notch", "bool", "android");
                            if (resourceId > 0) {
                                result = activity.getResources().getBoolean(resourceId);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                        return result;
                    } else {
                        if (TWJYRomUtils.isMotorola()) {
                            try {
                                // Uses the same resource lookup as the isLenovo branch. Any vendor
                                // matching neither branch returns false.
                                int resourceId = activity.getResources().getIdentifier("config_screen_has_notch", "bool", "android");
                                if (resourceId > 0) {
                                    result = activity.getResources().getBoolean(resourceId);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }
                        }
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
