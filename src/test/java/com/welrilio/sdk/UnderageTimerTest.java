/*
 * Runs the minor play-time timer against the stub server with a 90-minute daily limit and curfew
 * off. The 15-year-old user's played minutes are seeded on the server, then the test waits for the
 * reminder toast, the limit toast and a recorded exit. The finally block resets the controller
 * singleton and the exit guard for later tests.
 */
package com.welrilio.sdk;

import static com.welrilio.sdk.InitJobsTest.EXITS;
import static com.welrilio.sdk.InitJobsTest.activity;
import static com.welrilio.sdk.InitJobsTest.guardExit;
import static com.welrilio.sdk.InitJobsTest.idCard;
import static com.welrilio.sdk.InitJobsTest.init;
import static com.welrilio.sdk.InitJobsTest.register;
import static com.welrilio.sdk.InitJobsTest.signIn;
import static com.welrilio.sdk.SdkTestSupport.server;
import static com.welrilio.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.welrilio.sdk.InitJobsTest.Rec;
import com.welrilio.sdk.session.config.UnderageController;
import com.welrilio.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnderageTimerTest {

    @Test
    public void minorsTimeIsUploadedRemindedAndEndedAtTheLimit() throws Exception {
        StubServer s = server();
        s.setMinorDailyMinutes(90);
        s.setOnlinePostMinute(1);
        s.setMinorCurfew(false);
        UnderageController u = UnderageController.getInstance();
        // Stops any timer left running by an earlier test before a new sign-in starts one.
        u.stop();
        Activity a = activity();
        Rec r = init(a);
        String name = register(a, idCard(15));
        // With 59 minutes already played, the expected reminder is formatted with 60 and 30, the
        // 30 being minutes left of the 90.
        s.addPlayedMinutes(name, 59);
        signIn(a, r);
        assertEquals(15, r.signIn.getAge());
        // Exits are captured into EXITS, not carried out, so the test can check the exit code.
        guardExit(true);
        try {
            waitFor("reminder at 30 minutes left", () -> ShadowToast.showedToast(String.format(Constant.RN_TIP_4, 60, 30)));
            // Adding 29 more minutes on the server pushes the minor to the limit, which should
            // produce RN_TIP_3 and then an exit.
            s.addPlayedMinutes(name, 29);
            waitFor("limit tip", () -> ShadowToast.showedToast(Constant.RN_TIP_3));
            waitFor("exit after 10 s", () -> !EXITS.isEmpty());
            // Exactly one exit, with code 0.
            assertEquals(Arrays.asList(0), EXITS);
        } finally {
            u.setEnabled(false);
            u.setAge(0);
            guardExit(false);
            EXITS.clear();
        }
    }
}
