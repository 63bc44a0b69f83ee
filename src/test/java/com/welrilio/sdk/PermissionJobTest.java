/*
 * Robolectric tests for the SDK's runtime-permission flow, driven through ZDSdkManager against a
 * started SDK. Each test calls request to ask for the phone-state permission with an explanation
 * tip, then answer to feed a grant or denial back. The test then checks three things: the
 * callbacks recorded in calls, whether the tip overlay is still in the window manager, and whether
 * a settings dialog appeared. When the system will no longer show a rationale and a tip message
 * was passed, a denial opens a two-button dialog instead of reporting at once; otherwise denial
 * reports straight away.
 */
package com.welrilio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.welrilio.sdk.domain.InitParams;
import com.welrilio.sdk.domain.PayResult;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.permission.PermissionRequester;
import com.welrilio.sdk.utils.ResUtil;
import com.welrilio.sdk.view.TwoButtonDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionJobTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    /**
     * Records each callback in arrival order, so assertions check both which callbacks fired and
     * how many times.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    /**
     * Starts the shared stub server before init so the SDK talks to it, then waits for
     * onInitSuccess because init completes asynchronously.
     */
    @Before
    public void initSdk() {
        SdkTestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        InitParams params = new InitParams();
        params.setAppId(SdkTestSupport.APP_ID);
        params.setAppClientSecret(SdkTestSupport.CLIENT_SECRET);
        // A one-element array lets the anonymous listener set the flag that waitFor polls.
        final boolean[] inited = {false};
        ZDSdkManager.getInstance().init(activity, params, new ZDInitListener() {
            public void onInitSuccess() {
                inited[0] = true;
            }

            public void onSignOutSuccess() {
            }

            public void onSignInSuccess(SignInResult signInResult) {
            }

            public void onPayFinish(PayResult payResult) {
            }
        });
        SdkTestSupport.waitFor("init", () -> inited[0]);
        // Clears dialogs recorded during setup so getLatestDialog only sees dialogs raised by the
        // test itself.
        ShadowDialog.reset();
    }

    /**
     * The fourth argument is the settings-dialog message; passing null means a permanent denial
     * reports at once instead of showing a dialog.
     */
    private void request(String tip) {
        ZDSdkManager.getInstance().requestPermissions(new String[]{PHONE}, "电话权限", "用于识别设备", tip,
                new PermissionRequester.PermissionCallback() {
                    public void onGranted() {
                        calls.add("granted");
                    }

                    public void onDenied() {
                        calls.add("denied");
                    }
                });
        // Runs queued main-looper work so the tip and the system request happen before assertions.
        SdkTestSupport.idle();
    }

    private void answer(int result) {
        // Feeds back a single result for the phone permission; 200 is the request code the test
        // passes through.
        ZDSdkManager.getInstance().onRequestPermissionsResult(activity, 200, new String[]{PHONE}, new int[]{result});
        SdkTestSupport.idle();
    }

    /**
     * The tip is found by scanning every window-manager view for the description TextView carrying
     * the explanation text given in request, since it is attached as a window, not a Dialog.
     */
    private boolean tipShown() {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        for (View view : wm.getViews()) {
            TextView desc = view.findViewById(ResUtil.getViewId(activity, "welrilio_tip_desc_tv"));
            if (desc != null && "用于识别设备".contentEquals(desc.getText())) {
                return true;
            }
        }
        return false;
    }

    private void click(Dialog dialog, String button) {
        dialog.findViewById(ResUtil.getViewId(activity, button)).performClick();
        SdkTestSupport.idle();
    }

    @Test
    public void grantedAfterTheTip() {
        request(null);
        assertTrue(tipShown());
        // The SDK must have asked the system for exactly the phone permission, and nothing else.
        assertEquals(Arrays.asList(PHONE), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList("granted"), calls);
        assertFalse(tipShown());

        // Once the shadow reports the permission held, a new request succeeds at once with no tip
        // and no system prompt, so no answer call is needed.
        request(null);
        assertEquals(Arrays.asList("granted", "granted"), calls);
        assertFalse(tipShown());
    }

    @Test
    public void deniedWithoutSettingsDialog() {
        // With a rationale still allowed, a denial reports denied even though a settings tip was
        // supplied.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        request("去设置开启");
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(Arrays.asList("denied"), calls);
        assertFalse(tipShown());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, false);
        request(null);
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(Arrays.asList("denied", "denied"), calls);
        // Without a tip message no settings dialog is created, even though the rationale is now
        // off.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void resultWithoutAnswersOrWithoutARequest() throws Exception {
        request("去设置开启");
        // An empty result array counts as a denial and also removes the tip.
        ZDSdkManager.getInstance().onRequestPermissionsResult(activity, 200, new String[0], new int[0]);
        SdkTestSupport.idle();
        assertEquals(Arrays.asList("denied"), calls);
        assertFalse(tipShown());

        // Clearing the private handler by reflection shows that a later result is ignored, leaving
        // calls unchanged.
        Field handler = ZDSdkManager.class.getDeclaredField("mRuntimePermissionHandler");
        handler.setAccessible(true);
        handler.set(ZDSdkManager.getInstance(), null);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList("denied"), calls);
    }

    @Test
    public void settingsDialogWhenATipIsGiven() {
        // Rationale off plus a tip message is the one case that opens the settings dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, false);
        request("去设置开启");
        answer(PackageManager.PERMISSION_DENIED);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TwoButtonDialog && dialog.isShowing());
        TextView msg = dialog.findViewById(ResUtil.getViewId(activity, "welrilio_msg_tv"));
        assertEquals("去设置开启", msg.getText().toString());
        // The callback is held while the dialog is up, so neither granted nor denied has fired
        // yet.
        assertTrue(calls.isEmpty());
        click(dialog, "welrilio_pos_btn");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The positive button opens this app's details page in system settings, addressed by a
        // package: URI.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertFalse(dialog.isShowing());
        assertFalse(tipShown());
        // Going to settings closes the dialog and tip but still reports nothing; only the negative
        // button below reports denied.
        assertTrue(calls.isEmpty());

        request("去设置开启");
        answer(PackageManager.PERMISSION_DENIED);
        click(ShadowDialog.getLatestDialog(), "welrilio_neg_btn");
        assertEquals(Arrays.asList("denied"), calls);
        assertFalse(tipShown());
    }
}
