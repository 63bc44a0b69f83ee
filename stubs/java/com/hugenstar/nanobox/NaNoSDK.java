// Stand-in for the channel SDK's entry point (com.hugenstar.nanobox.NaNoSDK): runs work on the main thread.
package com.hugenstar.nanobox;

import android.os.Handler;
import android.os.Looper;

public class NaNoSDK {
    private static final NaNoSDK instance = new NaNoSDK();

    public static NaNoSDK getInstance() {
        return instance;
    }

    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
