package com.welrilio.sdk;

import static com.welrilio.sdk.InitJobsTest.activity;
import static com.welrilio.sdk.InitJobsTest.floatView;
import static com.welrilio.sdk.InitJobsTest.init;
import static com.welrilio.sdk.InitJobsTest.register;
import static com.welrilio.sdk.InitJobsTest.signIn;
import static com.welrilio.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ImageView;

import com.welrilio.sdk.InitJobsTest.Rec;
import com.welrilio.sdk.domain.GameLoginParams;
import com.welrilio.sdk.floatwindow.FloatView;
import com.welrilio.sdk.login.W_WebCenterActivity;
import com.welrilio.sdk.session.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    static int logo(FloatView fv) {
        return shadowOf(((ImageView) fv.findViewById(R.id.welrilio_float_logo_iv)).getDrawable()).getCreatedFromResId();
    }

    static String page(Activity from) {
        Intent in = shadowOf(from).getNextStartedActivity();
        assertEquals(W_WebCenterActivity.class.getName(), in.getComponent().getClassName());
        W_WebCenterActivity w = Robolectric.buildActivity(W_WebCenterActivity.class, in).setup().get();
        String url = shadowOf((WebView) w.findViewById(R.id.welrilio_web_view)).getLastLoadedUrl();
        w.findViewById(R.id.welrilio_web_close_btn).performClick();
        assertTrue(w.isFinishing());
        return url;
    }

    static void drag(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void floatShowsAfterSignInHidesOnPauseAndMenuOpensPages() throws Exception {
        Activity a = activity();
        Rec r = init(a);
        FloatView fv = floatView();
        assertEquals(View.GONE, fv.getVisibility());
        register(a, null);
        signIn(a, r);
        assertEquals(View.VISIBLE, fv.getVisibility());
        ZDSdkManager.getInstance().onPause(a);
        assertEquals(View.GONE, fv.getVisibility());
        ZDSdkManager.getInstance().onResume(a);
        assertEquals(View.VISIBLE, fv.getVisibility());

        View menu = fv.findViewById(R.id.welrilio_float_menu);
        int[] items = {R.id.welrilio_usercenter_tv, R.id.welrilio_gift_tv, R.id.welrilio_bbs_tv,
                R.id.welrilio_customerservice_tv, R.id.welrilio_red_envelope_tv};
        String[] urls = {Constant.URL_HELP_USERCENTER, Constant.URL_HELP_USERCENTER, Constant.URL_WEB_HELPER,
                Constant.URL_HELP_CUSTOM_SERVICE, Constant.URL_WEB_RED_ENVELOPE};
        for (int i = 0; i < items.length; i++) {
            fv.getChildAt(0).performClick();
            assertEquals(View.VISIBLE, menu.getVisibility());
            fv.findViewById(items[i]).performClick();
            assertEquals(View.GONE, menu.getVisibility());
            assertEquals(urls[i], page(a));
        }
        W_WebCenterActivity.start(a, Constant.W_TYPE_FINDPASS);
        assertEquals(Constant.URL_HELP_FINDPASS, page(a));

        fv.findViewById(R.id.welrilio_quit_tv).performClick();
        assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(fv));
    }

    @Test
    public void dragSnapsToNearerEdgeThenCollapses() {
        Activity a = activity();
        FloatView fv = new FloatView(a);
        fv.show();
        View root = fv.getChildAt(0);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) fv.getLayoutParams();
        int width = a.getResources().getDisplayMetrics().widthPixels;

        drag(root, 0, width / 2);
        assertEquals(width, lp.x);
        waitFor("collapsed right", () -> lp.alpha == 0.7f && logo(fv) == R.drawable.welrilio_icon_float_logo_right);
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
        ZDSdkManager.getInstance().gameLogin(a, role);
        waitFor("red envelope on", () -> red.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.welrilio_icon_float_red_envelope_logo, logo(fv));

        UserManager.getInstance().clearAccessToken(a);
        ZDSdkManager.getInstance().gameLogin(a, role);
        waitFor("red envelope off", () -> red.getVisibility() == View.GONE);
    }
}
