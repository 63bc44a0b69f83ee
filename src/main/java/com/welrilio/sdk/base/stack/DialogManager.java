/*
 * List of the SDK dialogs being shown, shared by the whole process; BaseDialog adds itself on show
 * and removes itself on dismiss.
 */
package com.welrilio.sdk.base.stack;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理显示中的SDK对话框
 */
public class DialogManager {
    private static final DialogManager INSTANCE = new DialogManager();
    private final List<Dialog> dialogs = new ArrayList<>();

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public void add(Dialog dialog) {
        // Each dialog is kept at most once, however often it is shown.
        if (!dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    public void remove(Dialog dialog) {
        dialogs.remove(dialog);
    }

    public void dismissAll() {
        // Loops over a copy because BaseDialog.dismiss calls remove on this same list during the
        // loop.
        for (Dialog dialog : new ArrayList<>(dialogs)) {
            dialog.dismiss();
        }
        dialogs.clear();
    }
}
