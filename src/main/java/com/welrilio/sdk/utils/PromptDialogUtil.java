/*
 * Builds and shows a fixed-size message dialog from named resources. Its single button dismisses
 * it, immersive mode is applied just before show, and the dialog is returned.
 */
package com.welrilio.sdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * <p/>
 * 请勿在子线程中使用
 */

public class PromptDialogUtil {

    public static Dialog showPrompt(Context context, String msg) {
        int resId = ResUtil.getLayoutId(context, "welrilio_dialog_prompt");
        View layout = LayoutInflater.from(context).inflate(resId, null);

        final Dialog dialog = new Dialog(context, ResUtil.getStyleId(context, "welrilioPromptDialogStyle"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);

        final float scale = context.getResources().getDisplayMetrics().density;
        WindowManager.LayoutParams windowLayoutParams = dialog.getWindow().getAttributes();
        // Sizes are given in dp and converted with the screen density: at density 2.0 the window
        // is 360 px high and 500 px wide.
        windowLayoutParams.height = (int) (180 * scale);
        windowLayoutParams.width = (int) (250 * scale);
        dialog.getWindow().setAttributes(windowLayoutParams);

        TextView textView = (TextView) layout.findViewById(ResUtil.getViewId(context, "welrilio_error_msg_tv"));
        Button button = (Button) layout.findViewById(ResUtil.getViewId(context, "welrilio_confirm_btn"));
        // String concatenation adds a trailing newline and turns a null message into "null".
        textView.setText(msg + "\n");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ImmersiveDialogUtil.applyImmersive(dialog);
        dialog.show();
        return dialog;
    }
}
