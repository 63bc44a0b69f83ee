// Stand-in for the channel SDK's Unity activity (com.hugenstar.nanobox.NaNoUnityContext): shows the
// Unity view and sends the channel's callbacks to Unity.
package com.hugenstar.nanobox;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

public class NaNoUnityContext extends Activity {
    public static final String CALLBACK_GAME_OBJECT = "(nanosdk_callback)";
    public Activity activity;
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public boolean isNotchScreen(Window window) {
        return false;
    }

    public void sendCallback(String name, String data) {
        UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT, name, data == null ? "" : data);
    }
}
