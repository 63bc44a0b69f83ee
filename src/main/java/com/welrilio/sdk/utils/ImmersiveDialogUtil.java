/*
 * Hides a dialog's navigation bar and keeps it hidden. applyImmersive first calls
 * WindowUtil.applyFullscreen, then setupImmersive sets the sticky immersive flags and applies them
 * again on every system UI visibility change. Failures are only logged, and a dialog without a
 * window is left unchanged.
 */
package com.welrilio.sdk.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Keeps the navigation bar of SDK dialogs hidden (sticky immersive mode).
 */
public class ImmersiveDialogUtil {

    public static void applyImmersive(Dialog dialog) {
        try {
            Window window = dialog.getWindow();
            WindowUtil.applyFullscreen(window);
            setupImmersive(dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setupImmersive(final Dialog dialog) {
        try {
            final Window window = dialog.getWindow();
            if (window == null || window.getDecorView() == null) {
                return;
            }

            // The window stays unfocusable until shown, then focus is restored in onShow. This
            // replaces any show listener set earlier, and a later setOnShowListener call would
            // drop this one.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            });

            hideSystemUi(dialog);

            window.getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            hideSystemUi(dialog);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void hideSystemUi(Dialog dialog) {
        View decorView = dialog.getWindow().getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        // ORed into the current flags, so flags already set are kept.
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(visibility | flags);
    }
}
