/*
 * Base for SDK screens. Each instance is registered in ActivityManager2 when it is created and
 * removed when it is destroyed, so clearActivities can finish every screen still open. It also
 * finds views by resource name and has an empty click handler that subclasses override.
 */
package com.welrilio.sdk.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.welrilio.sdk.base.stack.ActivityManager2;
import com.welrilio.sdk.utils.ResUtil;

/**
 * Activity基类，创建后登记到ActivityManager2
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager2.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager2.getInstance().remove(this);
        super.onDestroy();
    }

    public View findViewByResName(String name) {
        // ResUtil turns the name into an id in this activity's package, so layouts can be
        // addressed by name.
        return findViewById(ResUtil.getViewId(this, name));
    }

    @Override
    public void onClick(View v) {
    }
}
