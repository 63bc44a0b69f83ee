/*
 * Application subclass that starts the third-party reporting SDKs once when the process starts.
 */
package com.welrilio.sdk;

import android.app.Application;

public class ZDApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化第三方SDK
        ThirdOperation.getInstance().onAppInit(this);
    }
}
