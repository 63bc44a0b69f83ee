// Stand-in for the channel's default user plugin (com.hugenstar.nanobox.ZhangKunJuHeUser): keeps the
// requests and answers them through DeviceUtil as the channel does, with the player's outcome.
package com.hugenstar.nanobox;

import com.android.me.tool.DeviceUtil;

public class ZhangKunJuHeUser {
    /** The player's outcome in the channel's screens (false until a run sets it). */
    public static boolean miniGamePassed;
    public static boolean realNameVerified;
    public static int jumps;
    public static String lastMiniGame;

    public void jumpToOtherGames() {
        jumps++;
    }

    public void openMiniGame(String type) {
        lastMiniGame = type;
        DeviceUtil.miniGamePass(miniGamePassed);
    }

    public void realName() {
        DeviceUtil.realNameSuccess(realNameVerified);
    }
}
