/*
 * Static helpers that show Android toasts. def and defL use the default position with short and
 * long duration. The bottom, top and center pairs set that gravity with zero offsets. The
 * showByResName pair first resolves a string resource by name through ResUtil. Each call builds a
 * new Toast and shows it at once.
 */
package com.welrilio.sdk.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * <p/>
 * 请勿在子线程中使用
 */

public class ToastUtil {
    public static void def(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void defL(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void bottomS(String msg, Context context) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    public static void bottomL(String msg, Context context) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    public static void topS(String msg, Context context) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

    public static void topL(String msg, Context context) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

    public static void centerS(String msg, Context context) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void centerL(String msg, Context context) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showByResNameS(String resName, Context context) {
        // An unknown name resolves to id 0, and getString then throws Resources.NotFoundException,
        // which nothing here catches.
        int id = ResUtil.getStringId(context, resName);
        String text = context.getResources().getString(id);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showByResNameL(String resName, Context context) {
        int id = ResUtil.getStringId(context, resName);
        String text = context.getResources().getString(id);
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

}
