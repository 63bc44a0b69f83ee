/*
 * Drives the SDK under Robolectric the way a game would: starts a StubServer, publishes its base
 * URL in the welrilio.server system property, sets the device's Android id, launches the
 * TWJYUnityContext activity, then calls init, onResume and signIn. Progress is awaited by polling,
 * because waitUntil keeps idling the main looper so that work posted there can run. The test
 * prints the permission tip, the permissions the system is asked for and the texts of the dialog
 * that follows, then calls onPause and stops the server.
 */
package com.welrilio.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.me.tool.TWJYUnityContext;
import com.welrilio.sdk.ZDInitListener;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.domain.InitParams;
import com.welrilio.sdk.domain.PayResult;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The example game: it plays the part of the game's channel plugin. Under Robolectric it starts the
 * stand-in server, starts the app, calls init and signIn as a game does, and prints what the player
 * is shown. Run it with: mvn -B test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * Set to true by onInitSuccess and read by the waitUntil poll before signIn is called.
     */
    private boolean inited;

    @Test
    public void play() throws Exception {
        StubServer server = StubServer.start(0, "example_app", "example_client_secret", "example_server_secret");
        // Set before the activity is built or any SDK method runs, so anything that reads the
        // property at start-up already sees the server's address.
        System.setProperty("welrilio.server", server.baseUrl());
        println("stand-in server at " + server.baseUrl());

        // The phone: every real device has an Android id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "example-device-0001");

        // setup() takes the activity through create, start and resume before the SDK is handed it.
        ActivityController<TWJYUnityContext> controller = Robolectric.buildActivity(TWJYUnityContext.class).setup();
        Activity activity = controller.get();
        println("game activity started: " + activity.getClass().getSimpleName());

        InitParams params = new InitParams();
        params.setAppId("example_app");
        params.setAppClientSecret("example_client_secret");
        params.setWxAppId("wx_example_app");
        params.setWxAppSecret("wx_example_secret");
        // Of the four callbacks, only onInitSuccess changes state; the others just print what they
        // receive.
        ZDSdkManager.getInstance().init(activity, params, new ZDInitListener() {
            @Override
            public void onInitSuccess() {
                inited = true;
                println("callback onInitSuccess");
            }

            @Override
            public void onSignOutSuccess() {
                println("callback onSignOutSuccess");
            }

            @Override
            public void onSignInSuccess(SignInResult signInResult) {
                println("callback onSignInSuccess " + signInResult);
            }

            @Override
            public void onPayFinish(PayResult payResult) {
                println("callback onPayFinish " + payResult);
            }
        });
        // If init never reports success, waitUntil returns after 20 seconds without throwing and
        // the test goes on to signIn anyway.
        waitUntil(() -> inited);
        ZDSdkManager.getInstance().onResume(activity);

        ZDSdkManager.getInstance().signIn(activity);
        // Runs the tasks signIn queued on the main looper, so the tip and the permission request
        // exist before the shadows are inspected.
        idle();
        // The latest recorded popup may be null or already dismissed, hence both checks before
        // printing.
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (tip != null && tip.isShowing()) {
            println("the player is shown the permission tip:");
            printTexts(tip.getContentView(), "  ");
        }
        // Null when no permission request was recorded; otherwise the requested names joined with
        // commas, for example "android.permission.READ_PHONE_STATE".
        String asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                : String.join(",", shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        println("the system asks for: " + asked);

        // The player allows it; the game forwards the answer to the SDK.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The grant is recorded in the shadow application first, so permission checks made while
        // the SDK handles this result already report it granted; the result reaches the SDK under
        // request code 200.
        ZDSdkManager.getInstance().onRequestPermissionsResult(activity, 200,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});

        // Only a showing dialog whose class name starts with "OneKey" ends the wait; any other
        // dialog shown in between is ignored.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getClass().getSimpleName().startsWith("OneKey"));
        // After a timeout this is whichever dialog was shown last, if any.
        Dialog dialog = ShadowDialog.getLatestDialog();
        println("the player is shown " + dialog.getClass().getSimpleName() + ":");
        printTexts(dialog.getWindow().getDecorView(), "  ");

        // Pairs with the onResume call made after init.
        ZDSdkManager.getInstance().onPause(activity);
        server.stop();
    }

    /**
     * Prints the text of every visible TextView in the tree, depth-first in child order. The
     * visibility check comes before the children are visited, so a hidden or gone view also hides
     * everything inside it. The indent is passed down unchanged, so every line gets the same
     * prefix.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                println(indent + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    /**
     * Runs the tasks queued on the main looper; the test calls it wherever it needs posted work to
     * go ahead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition, then idles the looper and sleeps 20 ms, for at most 20000 ms in all.
     * On timeout it just returns, so the caller cannot tell success from timeout.
     */
    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * The "[example] " prefix makes the test's lines easy to pick out of the build output.
     */
    private static void println(String line) {
        System.out.println("[example] " + line);
    }
}
