/*
 * Shared test helpers: a lazily started stub server whose base URL is published through the
 * welrilio.server system property, a main-looper idle, and a polling wait used for asynchronous
 * SDK work.
 */
package com.welrilio.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welrilio.server.StubServer;

import java.util.function.BooleanSupplier;

public final class SdkTestSupport {
    public static final String APP_ID = "test_app";
    public static final String CLIENT_SECRET = "test_client_secret";
    public static final String SERVER_SECRET = "test_server_secret";
    private static StubServer server;

    private SdkTestSupport() {
    }

    /**
     * Synchronized so concurrent callers start one server; the property is set on every call, even
     * when the server already exists.
     */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0, APP_ID, CLIENT_SECRET, SERVER_SECRET);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("welrilio.server", server.baseUrl());
        return server;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Alternates idling the main looper with checking cond every 20 ms for up to 15 s, then fails
     * with what; an interrupt restores the flag and fails at once.
     */
    public static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail(what);
    }
}
