/*
 * Hides the status bar by setting the fullscreen flag on the given window.
 */
package com.welrilio.sdk.utils;

import android.view.Window;
import android.view.WindowManager;

/**
 * 窗口工具
 */
public class WindowUtil {

    public static void applyFullscreen(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
