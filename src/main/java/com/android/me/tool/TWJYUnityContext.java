/*
 * Extends NaNoUnityContext with display-cutout handling and a set of event-upload bridges. At
 * creation it initializes NewGGManagerAlias, and each Upload method posts its arguments to that
 * manager on the main thread through NaNoSDK. Once the window is attached, it classifies the
 * screen with isNotchScreen and reports "0", "1" or "2" through sendCallback.
 * setHasTransparentTitleNotchScreen lays the window out into the cutout and registers a visibility
 * listener that reapplies the same settings. The bListener flag is the only state these paths
 * share, and it keeps the listener to a single registration.
 */
package com.android.me.tool;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.hugenstar.nanobox.NaNoSDK;
import com.hugenstar.nanobox.NaNoUnityContext;
import com.vxy.newgg.NewGGManagerAlias;

import java.util.List;

public class TWJYUnityContext extends NaNoUnityContext {
    /**
     * Callback name used by onAttachedToWindow. The value sent is "0" for no cutout, "2" for a
     * cutout on API 27 when TWJYRomUtils.isLenovo() or isMotorola() is true, and "1" for any other
     * cutout.
     */
    public static final String CALLBACK_NOTCHSCREENEX = "OnGetNotchScreenSucEx";
    private static final String TAG = "Unity";
    /**
     * Set once the visibility listener is registered and never reset, so repeated calls to
     * addUiVisibilityChangeListener, including those from the listener's own callback, do not
     * stack listeners.
     */
    private boolean bListener = false;

    public TWJYUnityContext() {
        super();
    }

    private void addUiVisibilityChangeListener()
    {
        // Below API 27 there is no cutout handling, so nothing is registered and bListener stays
        // false.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O_MR1)
            return;
        if(bListener)
            return;
        bListener = true;
        // Each system UI visibility change, such as the bars reappearing after a swipe, reruns
        // setHasTransparentTitleNotchScreen so the cutout layout and immersive flags are put back.
        mUnityPlayer.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setHasTransparentTitleNotchScreen();
            }
        });
    }

    private void setLenovoSystemUiVisibility() {
        // Applies only on API 27 when TWJYRomUtils reports isLenovo() or isMotorola(); on every
        // other device this method does nothing.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 && (TWJYRomUtils.isLenovo() || TWJYRomUtils.isMotorola())){
            int uiOptions = 0;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            else
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            mUnityPlayer.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Posts the charge record to NewGGManagerAlias on the main thread. The arguments are final so
     * the Runnable can capture them, and this method returns before the upload runs.
     */
    public void UploadCharge(final String sUserID, final String sRoleID, final String sOrderID, final int nAmount, final int nPayTime)
    {
        NaNoSDK.getInstance().runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                NewGGManagerAlias.getInstance().uploadCharge(activity, sUserID, sRoleID, sOrderID, nAmount, nPayTime);
            }
        });
    }

    /**
     * Same main-thread hand-off as UploadCharge, forwarding the event name and time.
     */
    public void UploadEvent(final String sEvent, final int nTime)
    {
        NaNoSDK.getInstance().runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                NewGGManagerAlias.getInstance().uploadEvent(activity, sEvent, nTime);
            }
        });
    }

    public void UploadLogin(final String sUserID, final String sRoleID, final int nTime)
    {
        NaNoSDK.getInstance().runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                NewGGManagerAlias.getInstance().uploadLogin(activity, sUserID, sRoleID, nTime);
            }
        });
    }

    public void UploadRegister(final String sUserID, final int nTime)
    {
        NaNoSDK.getInstance().runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                NewGGManagerAlias.getInstance().uploadRegister(activity, sUserID, nTime);
            }
        });
    }

    public void UploadRoleCreate(final String sUserID, final String sRoleID, final String sRoleName, final String sServerID, final int nTime)
    {
        NaNoSDK.getInstance().runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                NewGGManagerAlias.getInstance().uploadRoleCreate(activity, sUserID, sRoleID, sRoleName, sServerID, nTime);
            }
        });
    }

    public void UploadRoleUpgrade(final String sUserID, final String sRoleID, final String sRoleLevel, final String sServerID, final int nTime)
    {
        NaNoSDK.getInstance().runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                NewGGManagerAlias.getInstance().uploadRoleUpgrade(activity, sUserID,sRoleID, sRoleLevel, sServerID, nTime);
            }
        });
    }

    /**
     * Returns the cutout's safe inset from the top in pixels, after logging all four safe insets
     * and each bounding rect. It yields 0 below API 28, when the root insets are null because the
     * decor view is not attached yet, or when there is no cutout. For example, a cutout whose safe
     * inset top is 80 returns 80.
     */
    public int getNotchTop() {
        int top = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets == null) {
                Log.e(TAG, "rootWindowInsets为空了");
                return 0;
            }
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                Log.e(TAG, "安全区域距离屏幕左边的距离 SafeInsetLeft:" + displayCutout.getSafeInsetLeft());
                Log.e(TAG, "安全区域距离屏幕右部的距离 SafeInsetRight:" + displayCutout.getSafeInsetRight());
                Log.e(TAG, "安全区域距离屏幕顶部的距离 SafeInsetTop:" + displayCutout.getSafeInsetTop());
                Log.e(TAG, "安全区域距离屏幕底部的距离 SafeInsetBottom:" + displayCutout.getSafeInsetBottom());

                List<Rect> rects = displayCutout.getBoundingRects();
                if (rects == null || rects.size() == 0) {
                    Log.e(TAG, "不是刘海屏");
                } else {
                    Log.e(TAG, "刘海屏数量:" + rects.size());
                    for (Rect rect : rects) {
                        Log.e(TAG, "刘海屏区域：" + rect);
                    }
                }
                top = displayCutout.getSafeInsetTop();
            } else {
                Log.e(TAG, "displayCutout为空了");
            }
        }
        return top;
    }

    public void initGG()
    {
        // The debug switch is read through ManifestUtil under the key VXY_NewGG_DeBug, with false
        // passed as the fallback.
        boolean bDebug = ManifestUtil.getBoolean(activity, "VXY_NewGG_DeBug", false);
        NewGGManagerAlias.getInstance().init(activity, "welrilio", bDebug);
    }

    /**
     * Returns true on API 28 and above when the window has a DisplayCutout whose bounding rect
     * list is non-null. On API 27 it defers to TWJYApi27NotchScreenUtil. It returns false when the
     * insets are null, which happens before the decor view is attached, and on any other API
     * level.
     */
    @Override
    public boolean isNotchScreen(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//9.0
            WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
            if (windowInsets == null) {
                return false;
            }
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                List<Rect> rectList = displayCutout.getBoundingRects();
                if (rectList != null) {
                    return true;
                }
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            return TWJYApi27NotchScreenUtil.isNotchScreen(activity, window);
        }
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Classification waits until attachment because getRootWindowInsets is null before then,
        // which would make isNotchScreen report false.
        boolean bRet = isNotchScreen(getWindow());
        String sResult = "0";
        if(bRet) {
            // Example: a cutout device on API 27 for which isLenovo() is true sends "2"; the same
            // device on API 28 sends "1".
            if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) && (TWJYRomUtils.isLenovo() || TWJYRomUtils.isMotorola()))
                sResult = "2";
            else
                sResult = "1";
        }
        sendCallback(CALLBACK_NOTCHSCREENEX, sResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "TWJYUnityContext:onCreate()");
        // initGG runs on every onCreate, so the manager is initialized again whenever the activity
        // is recreated.
        initGG();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the API 27 flags on every resume, when system UI visibility may have changed
        // while the activity was away; on other devices this call does nothing.
        setLenovoSystemUiVisibility();
    }

    /**
     * Below API 27 this does nothing. Window changes are posted with runOnUiThread because window
     * attributes must be changed on the UI thread, and outside callers may not be on it.
     */
    public void setHasTransparentTitleNotchScreen(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // From API 28 the window is laid out into the cutout. Fullscreen and
                    // translucent-status flags are cleared, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                    // is added so the status bar can take the transparent color set below.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        //clearFlags
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        //添加Flag把界面延伸到刘海里面
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        // Forces the non-fullscreen window state; the bars are hidden through the
                        // system UI visibility flags below instead.
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        // SHORT_EDGES lets content extend into a cutout on the short edges of the
                        // screen in either orientation. The modified params only take effect once
                        // they are passed back through setAttributes.
                        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        getWindow().setAttributes(lp);
                        // Hides the navigation bar with sticky immersive behavior while laying
                        // content out behind both bars. SYSTEM_UI_FLAG_FULLSCREEN is left out, so
                        // the status bar over the cutout stays visible.
                        mUnityPlayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        //设置透明
                        getWindow().setStatusBarColor(Color.TRANSPARENT);
                        //添加变化监听
                        addUiVisibilityChangeListener();
                    }else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1){
                        // API 27 has no layoutInDisplayCutoutMode, so only the device-specific
                        // flags are set and the listener is registered to reapply them.
                        setLenovoSystemUiVisibility();
                        addUiVisibilityChangeListener();
                    }
                }
            });
        }
    }
}
