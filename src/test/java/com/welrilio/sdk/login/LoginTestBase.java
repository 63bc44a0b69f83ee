/*
 * Shared setup and helpers for Robolectric login tests. setUp turns off the server's real-name
 * requirement, starts an activity and initializes ZDSdkManager with a listener that records init
 * and sign-in, then waits for init. Subclasses drive dialogs with shown, fill, tick and click,
 * which find views by resource-name strings through ResUtil, and read the outcome with
 * awaitSignIn. storedUser registers an account over HTTP and saves it locally, so a test can start
 * from a known user. restoreServer puts back the server settings that tests change.
 */
package com.welrilio.sdk.login;

import static com.welrilio.sdk.SdkTestSupport.idle;
import static com.welrilio.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.SdkTestSupport;
import com.welrilio.sdk.ZDInitListener;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.domain.InitParams;
import com.welrilio.sdk.domain.PayResult;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.params.RegisterParams;
import com.welrilio.sdk.session.UserInfo;
import com.welrilio.sdk.session.UserManager;
import com.welrilio.sdk.utils.ResUtil;
import com.welrilio.sdk.utils.SpUtil;
import com.welrilio.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

abstract class LoginTestBase {
    static final String PW = "abc12345";
    static final String ADULT_ID = "110105199001011232";
    static final String MINOR_ID = "110105201506011238";
    StubServer server;
    Activity activity;
    /**
     * Both fields are volatile so that a write made on whatever thread runs the listener is seen
     * by the lambdas polled in waitFor. Neither is ever cleared, so a second awaitSignIn in the
     * same test returns the first result at once.
     */
    volatile boolean inited;
    volatile SignInResult signedIn;

    @Before
    public void setUp() {
        server = SdkTestSupport.server();
        server.setRealNameRequired(false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        InitParams params = new InitParams();
        params.setAppId(SdkTestSupport.APP_ID);
        params.setAppClientSecret(SdkTestSupport.CLIENT_SECRET);
        params.setWxAppId("wx_app");
        params.setWxAppSecret("wx_secret");
        ZDSdkManager.getInstance().init(activity, params, new ZDInitListener() {
            public void onInitSuccess() {
                inited = true;
            }

            public void onSignOutSuccess() {
            }

            public void onSignInSuccess(SignInResult r) {
                signedIn = r;
            }

            public void onPayFinish(PayResult r) {
            }
        });
        waitFor("init", () -> inited);
        SpUtil.putBoolean(activity, "P_F_PERMISSION", "khrprps", true);
    }

    @After
    public void restoreServer() {
        // Puts back the three settings a test may change, so a change made in one test is not left
        // for the next.
        server.setRealNameRequired(true);
        server.setRegisterPage("");
        server.setMinorCurfew(false);
    }

    /**
     * nanoTime gives each call a different name, so repeated registrations do not reuse a
     * username.
     */
    static String name() {
        return "u" + System.nanoTime();
    }

    void signIn() {
        ZDSdkManager.getInstance().signIn(activity);
    }

    SignInResult awaitSignIn() {
        waitFor("sign-in", () -> signedIn != null);
        return signedIn;
    }

    <T extends Dialog> T shown(Class<T> type) {
        // Only the latest dialog is checked, so a matching dialog covered by a newer one of
        // another type is never found.
        waitFor(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    View view(Dialog d, String id) {
        return d.findViewById(ResUtil.getViewId(activity, id));
    }

    String text(Dialog d, String id) {
        return ((EditText) view(d, id)).getText().toString();
    }

    /**
     * Takes key/value pairs and expands each key to welrilio_<key>_et, so fill(d, "account", "u1")
     * sets welrilio_account_et to u1. An odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    void fill(Dialog d, String... idsAndValues) {
        for (int i = 0; i < idsAndValues.length; i += 2) {
            ((EditText) view(d, "welrilio_" + idsAndValues[i] + "_et")).setText(idsAndValues[i + 1]);
        }
    }

    void tick(Dialog d) {
        ((CheckBox) view(d, "welrilio_protocol_cb")).setChecked(true);
    }

    void click(Dialog d, String id) {
        view(d, "welrilio_" + id).performClick();
        idle();
    }

    void clickExpecting(Dialog d, String id, String toast) {
        // Resetting first means the assertion sees only a toast raised by this click; if no toast
        // appears, any non-null expected text fails.
        ShadowToast.reset();
        click(d, id);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Registers on the server (with a real name when idCard is given) and stores the user as the dialogs do. */
    UserInfo storedUser(String idCard) throws Exception {
        String name = name();
        // Without an idCard the real name is sent empty along with the null card. An answer
        // without access_token throws JSONException.
        JSONObject answer = new JSONObject(HttpUtil.httpPost("test", Constant.URL_REGISTER,
                RegisterParams.create(activity, idCard == null ? "" : "张三", idCard, "13800138000", name, PW).signWithClientSecret()));
        UserInfo user = user(name, answer.getString("access_token"));
        UserManager.getInstance().saveUser(activity, user);
        return user;
    }

    static UserInfo user(String name, String token) {
        UserInfo user = UserInfo.create();
        user.setUsername(name);
        user.setPassword(PW);
        user.setAccessToken(token);
        user.setPlatform("welrilio");
        user.setLastLoginTime(System.currentTimeMillis());
        return user;
    }
}
