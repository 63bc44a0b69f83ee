/*
 * Resolves resource ids by name and type within the context's own package through
 * Resources.getIdentifier, which returns 0 when nothing matches. getStringByName passes that id
 * straight to getString, which throws Resources.NotFoundException for 0.
 */
package com.welrilio.sdk.utils;

import android.content.Context;

public class ResUtil {
    public static int getStringId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "string", context.getPackageName());
    }

    public static String getStringByName(Context context, String key) {
        int id = getStringId(context, key);
        return context.getResources().getString(id);
    }

    public static int getColorId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "color", context.getPackageName());
    }

    public static int getDrawableId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }

    public static int getLayoutId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "layout", context.getPackageName());
    }

    public static int getViewId(Context context, String resName) {
        // Type "id" finds view ids, as used with findViewById by the dialog helpers.
        return context.getResources().getIdentifier(resName, "id", context.getPackageName());
    }

    public static int getAnimId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "anim", context.getPackageName());
    }

    public static int getStyleId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "style", context.getPackageName());
    }
}
