/*
 * Holds one FloatView for a context: create() stores the context, and attach() builds the view,
 * which adds itself to the window in a hidden state. The other calls forward to that view and do
 * nothing before attach(). release() destroys the view, clears the reference and prints any
 * exception.
 */
package com.welrilio.sdk.floatwindow;

import android.content.Context;

public class FloatController {
    private Context context;
    private FloatView floatView;

    private FloatController(Context context) {
        this.context = context;
    }

    public static FloatController create(Context context) {
        return new FloatController(context);
    }

    public void attach() {
        floatView = new FloatView(context);
    }

    public void setRedEnvelope(boolean on) {
        if (floatView != null) {
            floatView.setRedEnvelope(on);
        }
    }

    public void show() {
        if (floatView != null) {
            floatView.show();
        }
    }

    public void hide() {
        if (floatView != null) {
            floatView.hide();
        }
    }

    public void release() {
        try {
            if (floatView != null) {
                floatView.destroy();
            }
            floatView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
