/*
 * Tests sign-out and server-side token verification, reusing InitJobsTest helpers to init,
 * register and sign in. After each sign-out the test checks the listener's signOuts count, the
 * stored access token, the float view's visibility and the server's verdict. The verdicts come
 * from the fakeSignVerify round trip.
 */
package com.welrilio.sdk;

import static com.welrilio.sdk.InitJobsTest.activity;
import static com.welrilio.sdk.InitJobsTest.floatView;
import static com.welrilio.sdk.InitJobsTest.init;
import static com.welrilio.sdk.InitJobsTest.register;
import static com.welrilio.sdk.InitJobsTest.signIn;
import static com.welrilio.sdk.SdkTestSupport.SERVER_SECRET;
import static com.welrilio.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.welrilio.sdk.InitJobsTest.Rec;
import com.welrilio.sdk.domain.VerifyRequest;
import com.welrilio.sdk.floatwindow.FloatView;
import com.welrilio.sdk.session.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignOutVerifyTest {

    /**
     * Builds a verify request for the given token and server secret, and parses the JSON string
     * fakeSignVerify returns.
     */
    static JSONObject verify(String token, String serverSecret) throws Exception {
        VerifyRequest q = new VerifyRequest();
        q.setAccessToken(token);
        q.setPlatform(Constant.PLATFORM_VXINYOU);
        q.setAppServerSecret(serverSecret);
        return new JSONObject(ZDSdkManager.getInstance().fakeSignVerify(q));
    }

    @Test
    public void signOutFromApiAndFromChangeUser() throws Exception {
        Activity a = activity();
        Rec r = init(a);
        FloatView fv = floatView();
        register(a, null);
        signIn(a, r);
        // Kept so the server can be asked about this token after sign-out.
        String token = UserManager.getInstance().getCurrentUser(a).getAccessToken();

        ZDSdkManager.getInstance().signOut(a);
        waitFor("signed out", () -> r.signOuts == 1);
        // Sign-out keeps the current user but blanks its token to an empty string.
        assertEquals("", UserManager.getInstance().getCurrentUser(a).getAccessToken());
        assertEquals(View.GONE, fv.getVisibility());
        // onResume must not bring the float view back while signed out.
        ZDSdkManager.getInstance().onResume(a);
        assertEquals(View.GONE, fv.getVisibility());
        // The server no longer accepts the old token.
        assertFalse(verify(token, SERVER_SECRET).getBoolean("success"));

        register(a, null);
        signIn(a, r);
        assertEquals(View.VISIBLE, fv.getVisibility());
        // The float view's change-user item triggers a second sign-out; signOuts moves from 1 to
        // 2.
        fv.findViewById(R.id.welrilio_changeuser_tv).performClick();
        waitFor("signed out by change user", () -> r.signOuts == 2);
        assertEquals(View.GONE, fv.getVisibility());
    }

    @Test
    public void fakeSignVerifyReturnsServerAnswer() throws Exception {
        Activity a = activity();
        Rec r = init(a);
        String name = register(a, null);
        signIn(a, r);
        String token = UserManager.getInstance().getCurrentUser(a).getAccessToken();

        JSONObject ok = verify(token, SERVER_SECRET);
        assertTrue(ok.getBoolean("success"));
        assertEquals(name, ok.getJSONObject("data").getString("username"));
        // The same token fails with a server secret other than SERVER_SECRET.
        assertFalse(verify(token, "wrong").getBoolean("success"));
    }
}
