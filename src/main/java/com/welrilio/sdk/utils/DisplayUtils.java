/*
 * Reads screen width, height and density from a Context's display metrics and converts dp to
 * pixels; the three getters catch any failure and return a default instead.
 */
package com.welrilio.sdk.utils;

import android.content.Context;

public class DisplayUtils {
    /** 获取屏幕宽度 */
    public static int getScreenWidth(Context context) {
        // Stays 0 if reading the metrics throws, including for a null context.
        int width = 0;
        try {
            width = context.getResources().getDisplayMetrics().widthPixels; // 宽度
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return width;
    }

    /** 获取屏幕高度 */
    public static int getScreenHeight(Context context) {
        int height = 0;
        try {
            height = context.getResources().getDisplayMetrics().heightPixels; // 高度
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return height;
    }
    public static float getDensity(Context context){
        // Defaults to 1.0 so a caller multiplying by it gets dp unchanged on failure.
        float density=1.0f;
        try {
            density = context.getResources().getDisplayMetrics().density; // 屏幕密度
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return density;
    }
    public static int dpToPxInt(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28. A null context gives (int)(-1 + 0.5) = 0.
        return (int)(dpToPx(context, dp) + 0.5F);
    }
    public static float dpToPx(Context context, float dp) {
        // Unlike the getters, only a null context is handled here; it returns -1 rather than
        // throwing.
        return context == null ? -1.0F : dp * context.getResources().getDisplayMetrics().density;
    }
}
