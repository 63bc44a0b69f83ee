/*
 * Checks that every permission in a list is granted to the given context.
 */
package com.welrilio.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.LinkedList;

/**
 * 权限检查工具
 */
public class PermissionUtil {

    public static boolean hasPermissions(Context context, LinkedList<String> permissions) {
        // Returns false at the first permission that is not granted; an empty list skips the loop
        // and returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
