// Stand-in for the channel SDK's 37 helper (com.hugenstar.nanobox.extra.M37ShouYouUtil): answers from
// what the channel was configured with and keeps what the game handed it.
package com.hugenstar.nanobox.extra;

public class M37ShouYouUtil {
    /** The channel's configuration (set by its init, or by a run playing it). */
    public static String gameId = "";
    public static String pId = "";
    public static String ageIconUrl = "";
    /** What the game handed the channel. */
    public static String openServiceTime;
    public static String screenshot;
    public static int agreementShown;
    public static int ageTipShown;

    public static void setOpenServiceTime(String time) {
        openServiceTime = time;
    }

    public static void showUAgreement() {
        agreementShown++;
    }

    public static String GetAgeIconUrl() {
        return ageIconUrl;
    }

    public static void showAgeAppRopriate() {
        ageTipShown++;
    }

    public static String getGameId() {
        return gameId;
    }

    public static String getPId() {
        return pId;
    }

    public static void onScreenshotSuccess(String data) {
        screenshot = data;
    }
}
