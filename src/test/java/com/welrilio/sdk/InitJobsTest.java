/*
 * Tests ZDSdkManager.init: the success path, the refusal of empty credentials, and the update
 * check, whose mode and stored last-check time decide whether a prompt shows and whether it can be
 * declined. Helpers here, shared with FloatWindowTest, build activities, start init and wait for
 * either onInitSuccess or a new AlertDialog, register and sign in a user, and find the FloatView.
 * Rec records listener callbacks, and guardExit turns System.exit into a recorded
 * SecurityException so forced-update exits can be asserted. noUpdate resets the server's update
 * offer and Range support after each test.
 */
package com.welrilio.sdk;

import static com.welrilio.sdk.SdkTestSupport.APP_ID;
import static com.welrilio.sdk.SdkTestSupport.CLIENT_SECRET;
import static com.welrilio.sdk.SdkTestSupport.idle;
import static com.welrilio.sdk.SdkTestSupport.server;
import static com.welrilio.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.welrilio.sdk.base.BaseConfig;
import com.welrilio.sdk.domain.InitParams;
import com.welrilio.sdk.domain.PayResult;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.floatwindow.FloatView;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.params.RegisterParams;
import com.welrilio.sdk.service.ULDI_Service;
import com.welrilio.sdk.session.UserInfo;
import com.welrilio.sdk.session.UserManager;
import com.welrilio.sdk.session.config.UnderageController;
import com.welrilio.sdk.storage.StoragePaths;
import com.welrilio.sdk.utils.ApkUtil;
import com.welrilio.sdk.utils.SpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class InitJobsTest {
    /**
     * Thread-safe list of the exit codes guardExit's security manager refused.
     */
    static final List<Integer> EXITS = new CopyOnWriteArrayList<>();

    /**
     * Only counts or stores callbacks; the volatile fields and copy-on-write list let waitFor's
     * polling see values the SDK sets.
     */
    public static class Rec implements ZDInitListener {
        public final List<PayResult> pays = new CopyOnWriteArrayList<>();
        volatile int inits, signOuts;
        public volatile SignInResult signIn;

        public void onInitSuccess() { inits++; }
        public void onSignOutSuccess() { signOuts++; }
        public void onSignInSuccess(SignInResult r) { signIn = r; }
        public void onPayFinish(PayResult r) { pays.add(r); }
    }

    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static InitParams params(String appId, String secret) {
        InitParams p = new InitParams();
        p.setAppId(appId);
        p.setAppClientSecret(secret);
        // Debug is on for every init in these tests.
        p.setDebug(true);
        return p;
    }

    /** Starts init and returns the update prompt it shows, or null once init has succeeded without one. */
    static AlertDialog start(Activity a, Rec r) {
        server();
        // The dialog showing before init, so only a dialog this init shows counts as its prompt.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ZDSdkManager.getInstance().init(a, params(APP_ID, CLIENT_SECRET), r);
        // Ends on whichever comes first; an update prompt keeps init from reporting success until
        // it is answered.
        waitFor("init ends or prompts", () -> r.inits > 0 || ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == before ? null : d;
    }

    public static Rec init(Activity a) throws Exception {
        // Offers version 0, which is never newer, so init ends without a prompt, as the assertNull
        // checks.
        server().offerUpdate(0, 3, "", new byte[0]);
        Rec r = new Rec();
        assertNull(start(a, r));
        return r;
    }

    static FloatView floatView() {
        // Keeps the last FloatView in the window list, which is the one a later init attached when
        // a test inits more than once.
        FloatView last = null;
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v instanceof FloatView) {
                last = (FloatView) v;
            }
        }
        return last;
    }

    static String idCard(int age) {
        // ID number for someone who turned age yesterday: area code, birth date age years and one
        // day ago, sequence 123. The check character is found by multiplying each of the 17 digits
        // by its weight in w and indexing the string with the sum mod 11; a remainder of 2 gives
        // X.
        String s = "110101" + LocalDate.now().minusYears(age).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * w[i];
        }
        return s + "10X98765432".charAt(sum % 11);
    }

    /** Registers a fresh user on the stand-in server and stores it as RegisterDialog2 does; returns its name. */
    public static String register(Activity a, String idCard) throws Exception {
        // The server demands real-name data only when an ID number is given.
        server().setRealNameRequired(idCard != null);
        // Tokens stay valid for 3600000 ms, one hour.
        server().setTokenLifetime(3600000L);
        // nanoTime keeps names distinct between calls within one run.
        String name = "t" + System.nanoTime();
        // Registers through HttpUtil directly rather than the dialogs, then saves a UserInfo with
        // the returned token so a later signIn finds a stored user.
        JSONObject ret = new JSONObject(HttpUtil.httpPost("test", Constant.URL_REGISTER,
                RegisterParams.create(a, "张三", idCard, null, name, "pass1234").signWithClientSecret()));
        UserInfo u = UserInfo.create();
        u.setUsername(name);
        u.setPassword("pass1234");
        u.setAccessToken(ret.getString("access_token"));
        u.setLastLoginTime(System.currentTimeMillis());
        u.setPlatform("welrilio");
        UserManager.getInstance().saveUser(a, u);
        return name;
    }

    /** Signs the stored user in by its token (the permission request was made before). */
    public static void signIn(Activity a, Rec r) {
        // Cleared first, so the wait ends only on this sign-in's callback.
        r.signIn = null;
        SpUtil.putBoolean(a, Constant.PRE_FILE_PERMISSION, Constant.KEY_HAS_REQUEST_PERMISSION_READ_PHONE_STATE, true);
        ZDSdkManager.getInstance().signIn(a);
        waitFor("signed in", () -> r.signIn != null);
    }

    /** System.exit is recorded in EXITS and refused; it also stops the underage timer's checks. */
    @SuppressWarnings("removal")
    static void guardExit(boolean on) {
        // Passing false removes the manager; both checkPermission overrides allow everything else,
        // so only exit is stopped.
        System.setSecurityManager(!on ? null : new SecurityManager() {
            public void checkPermission(Permission p) { }
            public void checkPermission(Permission p, Object c) { }
            public void checkExit(int status) {
                UnderageController.getInstance().setEnabled(false);
                EXITS.add(status);
                // Throwing makes System.exit return to its caller as a SecurityException, so the
                // test run keeps going.
                throw new SecurityException("exit " + status);
            }
        });
    }

    static void click(AlertDialog d, int which) {
        // idle() runs the work the click posted before the caller checks the result.
        d.getButton(which).performClick();
        idle();
    }

    @After
    public void noUpdate() throws Exception {
        // Resets to no newer version and Range support on, since the update tests change both.
        server().offerUpdate(0, 3, "", new byte[0]);
        server().setRangeRequests(true);
    }

    @Test
    public void initSucceedsAttachesHiddenFloatAndUploadsDevice() throws Exception {
        Activity a = activity();
        BaseConfig.sAppId = APP_ID;
        // A leftover APK in the download directory, which a successful init deletes.
        File stale = new File(StoragePaths.getApkDir(), "old.apk");
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());

        Rec r = init(a);
        assertEquals(1, r.inits);
        assertEquals(View.GONE, floatView().getVisibility());
        // init starts ULDI_Service to upload device data.
        Intent upload = shadowOf(a).getNextStartedService();
        assertEquals(ULDI_Service.class.getName(), upload.getComponent().getClassName());
        assertFalse(stale.exists());
        // Registers a home-screen app so the upload can report a launcher package.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        int devices = server().devices().size();
        // The service runs twice, yet the server holds only one more device record, so a repeat
        // upload adds none.
        Robolectric.buildIntentService(ULDI_Service.class, upload).create().handleIntent();
        Robolectric.buildIntentService(ULDI_Service.class, upload).create().handleIntent();
        assertEquals(devices + 1, server().devices().size());
        assertEquals("com.example.launcher", server().devices().get(devices).get("launcher"));
    }

    @Test
    public void initRefusesEmptyAppIdOrSecret() {
        Activity a = activity();
        // Either an empty app id or an empty client secret makes init throw at once.
        assertThrows(RuntimeException.class, () -> ZDSdkManager.getInstance().init(a, params("", CLIENT_SECRET), new Rec()));
        assertThrows(RuntimeException.class, () -> ZDSdkManager.getInstance().init(a, params(APP_ID, ""), new Rec()));
    }

    @Test
    public void updateDownloadResumesAndAsksInstall() throws Exception {
        // 300000 seeded random bytes form the update file, so the download can be compared byte
        // for byte.
        byte[] apk = new byte[300000];
        new Random(7).nextBytes(apk);
        server().offerUpdate(99999, 3, "新版本", apk);
        Activity a = activity();
        // A server that ignores Range answers 200 with the whole file, which replaces the partial one.
        for (boolean ranges : new boolean[]{true, false}) {
            // Both passes must end with the full file on disk, whether the server resumes after
            // the partial bytes or sends everything again.
            server().setRangeRequests(ranges);
            Rec r = new Rec();
            AlertDialog d = start(a, r);
            // The partial download is named after the app name and the offered version; its first
            // 1000 bytes stand for an interrupted earlier download.
            File temp = new File(StoragePaths.getApkDir() + ApkUtil.getAppName(a) + "_99999_temp.apk");
            temp.getParentFile().mkdirs();
            Files.write(temp.toPath(), Arrays.copyOf(apk, 1000));

            assertEquals("新版本", shadowOf(d).getMessage().toString());
            click(d, DialogInterface.BUTTON_POSITIVE);
            AlertDialog mobile = ShadowAlertDialog.getLatestAlertDialog();
            // The mobile-data warning shows the 300000-byte file as 0M.
            assertTrue(shadowOf(mobile).getMessage().toString().startsWith("本次更新需要消耗流量0M"));
            click(mobile, DialogInterface.BUTTON_POSITIVE);

            Intent[] install = new Intent[1];
            // Assigning inside the condition keeps the intent that ended the wait.
            waitFor("install asked", () -> (install[0] = shadowOf(a).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals(temp.getAbsolutePath(), install[0].getData().getPath());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertArrayEquals(apk, Files.readAllBytes(temp.toPath()));
            // Choosing to update never reports init success.
            assertEquals(0, r.inits);
        }
    }

    @Test
    public void updateModesPromptAsConfiguredAndDeclineFinishesInit() throws Exception {
        Activity a = activity();
        // Modes 1 to 3 each allow declining, which finishes init; at the next init only mode 3
        // prompts again, modes 1 and 2 stay silent.
        for (int mode = 1; mode <= 3; mode++) {
            server().offerUpdate(99999, mode, "v9", new byte[10]);
            Rec r = new Rec();
            click(start(a, r), DialogInterface.BUTTON_NEGATIVE);
            assertEquals(1, r.inits);
            AlertDialog again = start(a, new Rec());
            assertEquals(mode == 3, again != null);
            if (again != null) {
                // Cancelling the repeated prompt and idling lets its handling finish before the
                // next mode's offer.
                again.cancel();
                idle();
            }
        }
        // Sets this version's daily check time to 86400001 ms ago, just over one day, so mode 2
        // prompts again.
        SpUtil.putLong(a, Constant.PRE_FILE_CHECK_VER, Constant.KEY_EVERY_DAY + ApkUtil.getVersionCode(a), System.currentTimeMillis() - 86400001L);
        server().offerUpdate(99999, 2, "v9", new byte[10]);
        assertTrue(start(a, new Rec()) != null);

        // An unknown mode 5 shows nothing and lets init succeed.
        server().offerUpdate(99999, 5, "v9", new byte[10]);
        Rec unknownMode = new Rec();
        assertNull(start(a, unknownMode));
        assertEquals(1, unknownMode.inits);

        server().offerUpdate(99999, 4, "v9", new byte[10]);
        // The mode 4 prompt cannot be cancelled and hides its decline button; pressing update
        // keeps it open and shows the mobile-data prompt.
        AlertDialog forced = start(a, new Rec());
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(forced.isShowing());
        AlertDialog mobile = ShadowAlertDialog.getLatestAlertDialog();
        // Declining the mobile-data prompt in a forced update calls System.exit(0); the refusal's
        // SecurityException can come out of idle(), hence the catch.
        guardExit(true);
        try {
            mobile.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            try {
                idle();
            } catch (RuntimeException expected) {
            }
            assertEquals(Arrays.asList(0), EXITS);
        } finally {
            // Always removes the security manager and empties EXITS, even if an assert failed.
            guardExit(false);
            EXITS.clear();
        }
    }
}
