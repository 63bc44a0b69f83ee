/*
 * Shows a progress dialog built from named style and layout resources, with a message and
 * immersive mode, that does not close on outside touches; dismissProgress closes it later. For an
 * Activity that is finishing or destroyed, nothing is shown and null is returned, which
 * dismissProgress accepts.
 */
package com.welrilio.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * 请勿在子线程中使用
 */

public class ProgressDialogUtil {
    public static Dialog showProgress(Context context, String msg) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
        }
        Dialog progressDialog = new Dialog(context, ResUtil.getStyleId(context, "welrilioProgressStyle"));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setContentView(ResUtil.getLayoutId(context, "welrilio_dialog_progress"));
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ImmersiveDialogUtil.applyImmersive(progressDialog);
        if (TextUtils.isEmpty(msg)) {
            // A null or empty message falls back to this default text.
            msg = "请稍后...";
        }
        ((TextView) progressDialog.findViewById(ResUtil.getViewId(context, "welrilio_progress_msg"))).setText(msg);
        progressDialog.show();
        return progressDialog;
    }

    public static void dismissProgress(Dialog progressDialog) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
