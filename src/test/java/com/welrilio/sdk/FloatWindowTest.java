/*
 * Drives the floating window FloatView through sign-in, pause and resume, its menu, dragging, and
 * the red-envelope toggle. InitJobsTest's helpers init the SDK against the test server, register
 * and sign in; the FloatView is then found among the window manager's views. Menu entries open
 * W_WebCenterActivity, and page() checks the started intent, launches that activity, reads the URL
 * its WebView loaded and closes it. Which menu entries show follows BaseConfig.sFloatConfig, set
 * either directly or through the server's float config.
 */
package com.welrilio.sdk;

import static com.welrilio.sdk.InitJobsTest.activity;
import static com.welrilio.sdk.InitJobsTest.floatView;
import static com.welrilio.sdk.InitJobsTest.init;
import static com.welrilio.sdk.InitJobsTest.register;
import static com.welrilio.sdk.InitJobsTest.signIn;
import static com.welrilio.sdk.SdkTestSupport.server;
import static com.welrilio.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.welrilio.sdk.InitJobsTest.Rec;
import com.welrilio.sdk.base.BaseConfig;
import com.welrilio.sdk.domain.GameLoginParams;
import com.welrilio.sdk.floatwindow.FloatView;
import com.welrilio.sdk.login.AccountLoginDialog;
import com.welrilio.sdk.login.W_WebCenterActivity;
import com.welrilio.sdk.session.UserManager;
import com.welrilio.sdk.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    static int logo(FloatView fv) {
        // Reads the resource id the logo's drawable was created from, so a test can tell which
        // logo image is showing.
        return shadowOf(((ImageView) fv.findViewById(R.id.welrilio_float_logo_iv)).getDrawable()).getCreatedFromResId();
    }

    static String page(Activity from) {
        // Takes the next started activity, so each call matches exactly one menu click; closing
        // the page also checks that the close button finishes it.
        Intent in = shadowOf(from).getNextStartedActivity();
        assertEquals(W_WebCenterActivity.class.getName(), in.getComponent().getClassName());
        W_WebCenterActivity w = Robolectric.buildActivity(W_WebCenterActivity.class, in).setup().get();
        String url = shadowOf((WebView) w.findViewById(R.id.welrilio_web_view)).getLastLoadedUrl();
        w.findViewById(R.id.welrilio_web_close_btn).performClick();
        assertTrue(w.isFinishing());
        return url;
    }

    static void drag(View v, float fromX, float toX) {
        // Down, one move and up at the same y and timestamp; the release x decides which edge the
        // view snaps to.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void floatShowsAfterSignInHidesOnPauseAndMenuOpensPages() throws Exception {
        Activity a = activity();
        // Starts with an empty config, so the entries shown after sign-in come from the server's
        // config.
        BaseConfig.sFloatConfig = "";
        server().setFloatConfig("libao", "luntan");
        Rec r = init(a);
        FloatView fv = floatView();
        // After init the float is attached but hidden until a user signs in.
        assertEquals(View.GONE, fv.getVisibility());
        // The float config arrives after init, at the login choice; the player logs in from there.
        register(a, null);
        // With the token dropped, sign-in cannot use it and shows the account login dialog
        // instead.
        UserManager.getInstance().clearAccessToken(a);
        // Marks the phone-state permission as already requested, so signIn does not stop to ask
        // for it.
        SpUtil.putBoolean(a, Constant.PRE_FILE_PERMISSION, Constant.KEY_HAS_REQUEST_PERMISSION_READ_PHONE_STATE, true);
        ZDSdkManager.getInstance().signIn(a);
        waitFor("login choice", () -> ShadowDialog.getLatestDialog() instanceof AccountLoginDialog);
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.welrilio_password_et)).setText("pass1234");
        ((CheckBox) login.findViewById(R.id.welrilio_protocol_cb)).setChecked(true);
        // The password is the one register() stored, and the protocol box was ticked before the
        // click.
        login.findViewById(R.id.welrilio_login_btn).performClick();
        waitFor("signed in", () -> r.signIn != null);
        // Sign-in shows the float, with both gift and forum entries, since the server listed libao
        // and luntan.
        assertEquals(View.VISIBLE, fv.getVisibility());
        View gift = fv.findViewById(R.id.welrilio_gift_tv);
        View forum = fv.findViewById(R.id.welrilio_bbs_tv);
        assertEquals(View.VISIBLE, gift.getVisibility());
        assertEquals(View.VISIBLE, forum.getVisibility());
        // Pause hides the float; resume shows it again and re-reads sFloatConfig, so with only
        // luntan listed the gift entry becomes hidden.
        ZDSdkManager.getInstance().onPause(a);
        assertEquals(View.GONE, fv.getVisibility());
        BaseConfig.sFloatConfig = "[\"luntan\"]";
        ZDSdkManager.getInstance().onResume(a);
        assertEquals(View.VISIBLE, fv.getVisibility());
        assertEquals(View.GONE, gift.getVisibility());
        assertEquals(View.VISIBLE, forum.getVisibility());

        View menu = fv.findViewById(R.id.welrilio_float_menu);
        int[] items = {R.id.welrilio_usercenter_tv, R.id.welrilio_gift_tv, R.id.welrilio_bbs_tv,
                R.id.welrilio_customerservice_tv, R.id.welrilio_red_envelope_tv};
        String[] urls = {Constant.URL_HELP_USERCENTER, Constant.URL_HELP_USERCENTER, Constant.URL_WEB_HELPER,
                Constant.URL_HELP_CUSTOM_SERVICE, Constant.URL_WEB_RED_ENVELOPE};
        // Each pass opens the menu by clicking the float's root view, picks one entry, checks that
        // the menu closed, and checks the loaded URL; the user center and gift entries both open
        // URL_HELP_USERCENTER.
        for (int i = 0; i < items.length; i++) {
            fv.getChildAt(0).performClick();
            assertEquals(View.VISIBLE, menu.getVisibility());
            fv.findViewById(items[i]).performClick();
            assertEquals(View.GONE, menu.getVisibility());
            assertEquals(urls[i], page(a));
        }
        // Starting the web page directly with a type maps that type to its URL too.
        W_WebCenterActivity.start(a, Constant.W_TYPE_FINDPASS);
        assertEquals(Constant.URL_HELP_FINDPASS, page(a));

        fv.findViewById(R.id.welrilio_quit_tv).performClick();
        // Quit removes the float from the window manager rather than only hiding it.
        assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(fv));
    }

    @Test
    public void dragSnapsToNearerEdgeThenCollapses() {
        Activity a = activity();
        // A FloatView shown on its own, without init, so dragging is tested alone.
        FloatView fv = new FloatView(a);
        fv.show();
        View root = fv.getChildAt(0);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) fv.getLayoutParams();
        int width = a.getResources().getDisplayMetrics().widthPixels;

        // Released at exactly half the screen width it snaps to the right edge, x equal to width;
        // after a delay it fades to alpha 0.7 and shows the right-side logo.
        drag(root, 0, width / 2);
        assertEquals(width, lp.x);
        waitFor("collapsed right", () -> lp.alpha == 0.7f && logo(fv) == R.drawable.welrilio_icon_float_logo_right);
        // One pixel left of the middle snaps to x 0 and at once restores full alpha and the plain
        // logo, before collapsing again to the left logo.
        drag(root, 0, width / 2 - 1);
        assertEquals(0, lp.x);
        assertEquals(1f, lp.alpha, 0f);
        assertEquals(R.drawable.welrilio_icon_float_logo, logo(fv));
        waitFor("collapsed left", () -> lp.alpha == 0.7f && logo(fv) == R.drawable.welrilio_icon_float_logo_left);
    }

    @Test
    public void gameLoginAnswerTurnsRedEnvelopeOnAndOff() throws Exception {
        Activity a = activity();
        Rec r = init(a);
        FloatView fv = floatView();
        register(a, null);
        signIn(a, r);
        GameLoginParams role = new GameLoginParams();
        role.setmRoleId("r1");
        role.setmServerId("s1");
        View red = fv.findViewById(R.id.welrilio_red_envelope_tv);
        // With a valid token, gameLogin turns the red envelope entry on and swaps the logo for the
        // red-envelope one.
        ZDSdkManager.getInstance().gameLogin(a, role);
        waitFor("red envelope on", () -> red.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.welrilio_icon_float_red_envelope_logo, logo(fv));

        // Without a token the same gameLogin turns the entry off again.
        UserManager.getInstance().clearAccessToken(a);
        ZDSdkManager.getInstance().gameLogin(a, role);
        waitFor("red envelope off", () -> red.getVisibility() == View.GONE);
    }
}
