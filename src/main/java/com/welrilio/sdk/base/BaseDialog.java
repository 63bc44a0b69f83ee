/*
 * Base for SDK dialogs. It applies the welrilioBaseDialogTheme style, which it looks up by name,
 * and sets the subclass's layout on create. It keeps a string map of parameters for each dialog.
 * While shown, it stays registered in DialogManager so that dismissAll can close it.
 */
package com.welrilio.sdk.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.welrilio.sdk.base.stack.DialogManager;
import com.welrilio.sdk.utils.ResUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 对话框基类，显示期间登记到DialogManager
 */
public abstract class BaseDialog extends Dialog {
    protected Context context;
    /**
     * Belongs to this dialog only; getParam returns null for a key that was never put.
     */
    private Map<String, String> params = new HashMap<>();

    public BaseDialog(Context context) {
        super(context, ResUtil.getStyleId(context, "welrilioBaseDialogTheme"));
        this.context = context;
    }

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    public View findViewByResName(String name) {
        return findViewById(ResUtil.getViewId(context, name));
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public String getParam(String key) {
        return params.get(key);
    }

    @Override
    public void show() {
        super.show();
        // Registered only after super.show() has run; DialogManager ignores duplicates, so showing
        // the dialog twice registers it once.
        DialogManager.getInstance().add(this);
    }

    @Override
    public void dismiss() {
        // Deregisters before the real dismiss; when dismissAll calls this, it is looping over a
        // copy, so the removal is harmless.
        DialogManager.getInstance().remove(this);
        super.dismiss();
    }
}
