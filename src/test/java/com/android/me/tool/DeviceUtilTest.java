/*
 * Robolectric tests of DeviceUtil's phone readings and plugin calls. An activity with phone-state
 * permission and a shadow telephony manager feed it IMSI and line-number cases. Static recorders
 * on UnityPlayer and ZhangKunJuHeUser show whether a call reached Unity or the plugin. Those
 * recorders outlive each test, so tests clear them or compare against a snapshot.
 */
package com.android.me.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.telephony.TelephonyManager;

import com.hugenstar.nanobox.ZhangKunJuHeUser;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    private Activity activity;
    private ShadowTelephonyManager phone;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        phone = shadowOf(activity.getSystemService(TelephonyManager.class));
    }

    @Test
    public void operatorFromImsiPrefix() {
        // Only the four listed IMSI prefixes return their five digits; another 460 prefix, a
        // foreign prefix, an empty string and null all give an empty string.
        String[][] cases = {{"460001234567890", "46000"}, {"460021234567890", "46002"}, {"460011234567890", "46001"},
                {"460031234567890", "46003"}, {"460111234567890", ""}, {"310260000000000", ""}, {"", ""}, {null, ""}};
        for (String[] c : cases) {
            phone.setSubscriberId(c[0]);
            assertEquals(c[0], c[1], DeviceUtil.getProvidersName(activity));
        }
    }

    @Test
    public void phoneNumberWithoutPlus86() {
        // The third case expects "+86" to be removed even in the middle, so "+1650555" + "+86" +
        // "0" becomes "+16505550" while the leading "+1" stays; null gives an empty string.
        String[][] cases = {{"+8613800138000", "13800138000"}, {"13900139000", "13900139000"}, {"+1650555+860", "+16505550"}, {null, ""}};
        for (String[] c : cases) {
            phone.setLine1Number(c[0]);
            assertEquals(c[1], DeviceUtil.getPhoneNumber(activity));
        }
    }

    @Test
    public void emptyUrlsAreIgnored() {
        // Resets the static dialog and message recorders so that only this test's calls are
        // counted.
        ShadowDialog.reset();
        UnityPlayer.messages.clear();
        DeviceUtil.LaunchAppDetail(activity, "", "com.android.vending");
        DeviceUtil.LaunchAppDetail(activity, null, null);
        DeviceUtil.OpenUrlWindw(activity, 0f, 0f, "", "alert(1)");
        DeviceUtil.OpenUrlWindw(activity, 0f, 0f, null, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, UnityPlayer.messages.size());
    }

    @Test
    public void reflectionReachesOnlyAPluginWithTheMethod() {
        ZhangKunJuHeUser.miniGamePassed = true;
        UnityPlayer.messages.clear();
        int jumps = ZhangKunJuHeUser.jumps;
        // A null class name is also expected to reach the plugin, so the two calls raise the jump
        // counter by two.
        DeviceUtil.jumpToOtherGames(null);
        DeviceUtil.jumpToOtherGames("com.hugenstar.nanobox.ZhangKunJuHeUser");
        assertEquals(jumps + 2, ZhangKunJuHeUser.jumps);

        // A class without the method and a class that does not exist must neither reach the plugin
        // nor send a message.
        DeviceUtil.jumpToOtherGames("java.lang.Object");
        DeviceUtil.openMiniGame("java.lang.Object", 1);
        DeviceUtil.openMiniGame("no.such.Plugin", 1);
        DeviceUtil.realName("java.lang.String");
        assertEquals(jumps + 2, ZhangKunJuHeUser.jumps);
        assertEquals(0, UnityPlayer.messages.size());

        DeviceUtil.openMiniGame("com.hugenstar.nanobox.ZhangKunJuHeUser", 3);
        assertEquals("3", ZhangKunJuHeUser.lastMiniGame);
        // The mini game number arrives as the string "3"; with miniGamePassed set, the first Unity
        // message carries "1".
        assertEquals("1", UnityPlayer.messages.get(0)[2]);
    }
}
