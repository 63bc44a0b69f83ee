// Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine's view): the view an activity
// shows, and UnitySendMessage, which here keeps each message so a run can read what Unity received.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Each message as {gameObject, method, data}, in the order sent. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String data) {
        messages.add(new String[]{gameObject, method, data});
    }
}
