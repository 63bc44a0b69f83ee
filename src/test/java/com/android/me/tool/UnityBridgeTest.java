/*
 * Robolectric tests of the bridge between TWJYUnityContext, DeviceUtil and Unity, run under a
 * zh-rCN configuration. Each test clears the static UnityPlayer.messages recorder and then builds
 * a fresh activity, so the notch report sent during setup is the first recorded message.
 * onUnityThread() makes calls from a thread without a Looper, and the test then idles the main
 * looper to run whatever those calls posted. Assertions read the recorded messages, the
 * NewGGManagerAlias upload list, the window and the shadow services.
 */
package com.android.me.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.xenv.identity.IdentifierManager;
import com.hugenstar.nanobox.ZhangKunJuHeUser;
import com.hugenstar.nanobox.extra.M37ShouYouUtil;
import com.unity3d.player.UnityPlayer;
import com.vxy.newgg.NewGGManagerAlias;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class UnityBridgeTest {
    private TWJYUnityContext activity;

    @Before
    public void start() {
        // Cleared before the activity is built, because building it already sends the notch
        // message that later assertions read or count.
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(TWJYUnityContext.class).setup().get();
    }

    /** Runs a call as Unity's C# makes it: on Unity's own thread, which has no Looper. */
    static void onUnityThread(Runnable call) throws InterruptedException {
        Thread unity = new Thread(call, "UnityMain");
        // join() waits for the call to finish, so anything it posted to the main looper is queued
        // before the test goes on.
        unity.start();
        unity.join();
    }

    static String[] last() {
        // Throws IndexOutOfBoundsException when no message has been sent.
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void activityInitsReportingTellsNotchAndForwardsUploads() throws Exception {
        NewGGManagerAlias gg = NewGGManagerAlias.getInstance();
        // Building the activity is expected to initialise the reporting singleton with this
        // activity, the mark "welrilio" and debug on, and to report notch result "0".
        assertSame(activity, gg.activity);
        assertEquals("welrilio", gg.mark);
        assertTrue(gg.debug);
        assertArrayEquals(new String[]{"(nanosdk_callback)", "OnGetNotchScreenSucEx", "0"}, last());

        activity.setHasTransparentTitleNotchScreen();
        ShadowLooper.idleMainLooper();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The expected window state: content may extend into the short-edge cutout, the fullscreen
        // flag stays clear and the status bar is transparent.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, lp.layoutInDisplayCutoutMode);
        assertEquals(0, lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        View player = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // This expected set leaves out SYSTEM_UI_FLAG_FULLSCREEN, unlike the set the notch test
        // expects after a resume.
        int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        assertEquals(immersive, player.getSystemUiVisibility());
        player.setSystemUiVisibility(0);
        // Clearing the flags and dispatching the change should make the activity restore the same
        // set once the main looper runs.
        player.dispatchSystemUiVisibilityChanged(0);
        ShadowLooper.idleMainLooper();
        assertEquals(immersive, player.getSystemUiVisibility());

        gg.uploads.clear();
        onUnityThread(() -> {
            activity.UploadCharge("u1", "r1", "o1", 600, 1700);
            activity.UploadEvent("tutorial", 1701);
            activity.UploadLogin("u1", "r1", 1702);
            activity.UploadRegister("u1", 1703);
            activity.UploadRoleCreate("u1", "r1", "Hero", "s1", 1704);
            activity.UploadRoleUpgrade("u1", "r1", "12", "s1", 1705);
        });
        // Nothing is forwarded while the calls run on the Unity thread; once the main looper
        // idles, the six uploads arrive in call order with their arguments unchanged.
        assertTrue(gg.uploads.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(
                Arrays.asList("uploadCharge", "u1", "r1", "o1", 600, 1700),
                Arrays.asList("uploadEvent", "tutorial", 1701),
                Arrays.asList("uploadLogin", "u1", "r1", 1702),
                Arrays.asList("uploadRegister", "u1", 1703),
                Arrays.asList("uploadRoleCreate", "u1", "r1", "Hero", "s1", 1704),
                Arrays.asList("uploadRoleUpgrade", "u1", "r1", "12", "s1", 1705)), gg.uploads);
    }

    @Test
    public void deviceFactsComeFromThePhone() throws Exception {
        // getPhoneType is expected to return this model string.
        ShadowBuild.setModel("MI 8");
        TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
        // Before READ_PHONE_STATE is granted, the IMEI is expected to be an empty string.
        assertEquals("", DeviceUtil.getImei(activity));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(tm).setDeviceId("864000000000001");
        shadowOf(tm).setLine1Number("+8613800138000");
        shadowOf(tm).setSubscriberId("460021234567890");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-50);
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifi);

        // The listener is set up from the Unity thread, and idling runs what that call posted
        // before the battery broadcast and the signal change are sent.
        onUnityThread(() -> DeviceUtil.InitPhoneStateListener(activity));
        ShadowLooper.idleMainLooper();
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // Only the GSM entry carries a value, an RSSI of -100 dBm, and the mobile level expected
        // from it is 2; the Wi-Fi RSSI of -50 set above is expected to give level 4.
        shadowOf(tm).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-100, 0, Integer.MAX_VALUE),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
        ShadowLooper.idleMainLooper();

        assertEquals("MI 8", DeviceUtil.getPhoneType());
        assertEquals(74, DeviceUtil.GetCurBatteryVal());
        assertEquals(2, DeviceUtil.GetMobilePhoneNetWorkLevel());
        assertEquals(4, DeviceUtil.GetWifiLevel());
        assertEquals("CN", DeviceUtil.getCountryCode(activity));
        assertEquals("864000000000001", DeviceUtil.getImei(activity));
        // The leading "+86" is stripped from the line number set above.
        assertEquals("13800138000", DeviceUtil.getPhoneNumber(activity));
        assertEquals("46002", DeviceUtil.getProvidersName(activity));
        assertFalse(DeviceUtil.isEmulator());
        assertEquals("RealMachine", DeviceUtil.getDeviceType());
    }

    @Test
    public void oaidReachesUnityOnASupportedPhone() {
        // Clearing the singleton lets InitOAID start the identifier manager afresh in this test.
        ReflectionHelpers.setStaticField(IdentifierManager.class, "instance", null);
        DeviceUtil.sOAID = "";
        ShadowBuild.setManufacturer("Google");
        DeviceUtil.InitOAID(activity);
        assertEquals("", DeviceUtil.GetOAID());
        // The one message is the notch report from setup, so this maker sends nothing and leaves
        // the OAID empty.
        assertEquals(1, UnityPlayer.messages.size());

        ShadowBuild.setManufacturer("Xiaomi");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // With a supported maker and an Android ID set, the expected result is a non-empty OAID
        // that equals the identifier manager's value and is carried by an OnGetOaidSuc message.
        DeviceUtil.InitOAID(activity);
        String oaid = DeviceUtil.GetOAID();
        assertFalse(oaid.isEmpty());
        assertEquals(IdentifierManager.getInstance().getIdentifier(), oaid);
        assertArrayEquals(new String[]{"(nanosdk_callback)", "OnGetOaidSuc", oaid}, last());
    }

    @Test
    public void appsAndWebWindow() throws Exception {
        DeviceUtil.LaunchAppDetail(activity, "market://details?id=com.other.game", "com.android.vending");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market URL becomes the intent's data and the store package becomes its target.
        assertEquals(Uri.parse("market://details?id=com.other.game"), store.getData());
        assertEquals("com.android.vending", store.getPackage());

        DeviceUtil.OpenPackage(activity, "com.other.game");
        // With no launcher activity registered for the package, OpenPackage starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ComponentName game = new ComponentName("com.other.game", "com.other.game.Main");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a MAIN/LAUNCHER filter gives the package a launch intent, which OpenPackage
        // is then expected to start.
        pm.addIntentFilterForActivity(game, launcher);
        DeviceUtil.OpenPackage(activity, "com.other.game");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(game, open.getComponent());
        assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));

        onUnityThread(() -> DeviceUtil.OpenUrlWindw(activity, 40f, 60f, "https://example.com/event", "document.title='x'"));
        ShadowLooper.idleMainLooper();
        WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The float coordinates 40f and 60f become the window position 40 and 60.
        assertEquals(40, dialog.getWindow().getAttributes().x);
        assertEquals(60, dialog.getWindow().getAttributes().y);
        ShadowWebView web = shadowOf(dialog.webView);
        assertEquals("https://example.com/event", web.getLastLoadedUrl());
        // The script is expected to run only after the page reports that it has finished, so the
        // test fires onPageFinished itself.
        web.getWebViewClient().onPageFinished(dialog.webView, "https://example.com/event");
        assertEquals("document.title='x'", web.getLastEvaluatedJavascript());
        dialog.closeView.performClick();
        // Clicking close and idling dismisses the dialog and sends OpenUrlWindwCallBack with
        // "test".
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertArrayEquals(new String[]{"(AndroidExtraUtil)", "OpenUrlWindwCallBack", "test"}, last());
    }

    @Test
    public void channelCalls() {
        // These static plugin flags decide what the plugin reports and persist into other tests,
        // so the jump counter is compared against a snapshot.
        ZhangKunJuHeUser.miniGamePassed = true;
        ZhangKunJuHeUser.realNameVerified = true;
        int jumps = ZhangKunJuHeUser.jumps;
        DeviceUtil.jumpToOtherGames("");
        // An empty class name is still expected to reach the plugin.
        assertEquals(jumps + 1, ZhangKunJuHeUser.jumps);
        DeviceUtil.openMiniGame("com.hugenstar.nanobox.ZhangKunJuHeUser", 2);
        assertEquals("2", ZhangKunJuHeUser.lastMiniGame);
        assertArrayEquals(new String[]{"(AndroidExtraUtil)", "OnopenMiniGameCallBack", "1"}, last());
        DeviceUtil.miniGamePass(false);
        // miniGamePass forwards its result to the same callback as "1" or "0".
        assertArrayEquals(new String[]{"(AndroidExtraUtil)", "OnopenMiniGameCallBack", "0"}, last());
        DeviceUtil.realName("com.hugenstar.nanobox.ZhangKunJuHeUser");
        // Successful real-name verification is visible only as the latest log line under the tag
        // "TAG".
        assertEquals("实名认证成功", ShadowLog.getLogsForTag("TAG").get(ShadowLog.getLogsForTag("TAG").size() - 1).msg);

        M37ShouYouUtil.gameId = "g7";
        M37ShouYouUtil.pId = "p9";
        M37ShouYouUtil.ageIconUrl = "https://example.com/age12.png";
        // Each getter returns the static value and also echoes it to Unity under its own method
        // name.
        assertEquals("g7", DeviceUtil.GetGID());
        assertArrayEquals(new String[]{"(nanosdk_callback)", "GetGID", "g7"}, last());
        assertEquals("p9", DeviceUtil.GetPID());
        assertArrayEquals(new String[]{"(nanosdk_callback)", "GetPID", "p9"}, last());
        assertEquals("https://example.com/age12.png", DeviceUtil.GetAgeIconUrl());
        assertArrayEquals(new String[]{"(nanosdk_callback)", "sAgeIconUrl", "https://example.com/age12.png"}, last());
        DeviceUtil.setOpenServiceTime("2024-05-01 10:00");
        assertEquals("2024-05-01 10:00", M37ShouYouUtil.openServiceTime);
        int agreements = M37ShouYouUtil.agreementShown, tips = M37ShouYouUtil.ageTipShown;
        // Each show call is expected to reach the plugin exactly once.
        DeviceUtil.show37UAgreement();
        DeviceUtil.showAgeAppRopriate();
        assertEquals(agreements + 1, M37ShouYouUtil.agreementShown);
        assertEquals(tips + 1, M37ShouYouUtil.ageTipShown);
        DeviceUtil.needScreenshot();
        // needScreenshot only notifies Unity, with an empty payload; the path given to
        // onScreenshotSuccess is handed on unchanged.
        assertArrayEquals(new String[]{"(nanosdk_callback)", "NotifyScreenshot", ""}, last());
        DeviceUtil.onScreenshotSuccess("/sdcard/shot.png");
        assertEquals("/sdcard/shot.png", M37ShouYouUtil.screenshot);
    }
}
