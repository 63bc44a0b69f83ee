/*
 * Robolectric tests of OAID reading. setUp gives the app an Android ID and one signing
 * certificate, binds two identifier services behind remote() wrappers and registers a content
 * provider. readOn() then resets the IdentifierManager singleton, sets a maker, runs init and
 * idles the main looper before reading the identifier. Values passed to init's callback collect in
 * ids, and tests compare that list with the values read.
 */
package com.baidu.xenv.signature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;

import com.android.id.impl.IdProviderImpl;
import com.baidu.mobads.action.oaid.OpenIdLoader;
import com.baidu.xenv.identity.IdentifierManager;
import com.heytap.openid.IdentifyServiceBinder;
import com.huawei.hwid.OpenIdsServiceBinder;
import com.vivo.vms.IdProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OaidReaderTest {
    // SHA-1 of the certificate bytes 0123456789abcdef: its first byte 0x0c keeps its leading zero.
    private static final String HASH = "0ca2eadb529ac2e63abf9b4ae3df8ee121f10547";
    private static final ComponentName HEYTAP = new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService");
    /**
     * Each test runs on a new instance with a new list, so the list holds only that test's
     * callback values, in arrival order.
     */
    private final List<String> ids = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts with this Android ID; emptyIdFromServices overrides it to check empty
        // results.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // A single fixed signing certificate, so the signature hash handed to the services is
        // always HASH.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0123456789abcdef")};
        ShadowApplication shadowApp = shadowOf(app);
        // An intent with this action and package binds to the wrapped service; the token is the
        // interface descriptor its calls must carry.
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid"),
                new ComponentName("com.huawei.hwid", "OpenIdsService"),
                remote(new OpenIdsServiceBinder(app), "com.uodis.opendevice.aidl.OpenDeviceIdentifierService"));
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(
                new Intent("action.com.heytap.openid.OPEN_ID_SERVICE").setComponent(HEYTAP),
                HEYTAP, remote(new IdentifyServiceBinder(app), "com.heytap.openid.IOpenID"));
        Robolectric.setupContentProvider(IdProvider.class, "com.vivo.vms.IdProvider");
    }

    /** The service as another process sees it: no local interface, so each call is parcelled and its token checked. */
    private static IBinder remote(IBinder service, String token) {
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // Returning null makes asInterface build a proxy, so every call goes through
                // transact with parcels.
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                data.enforceInterface(token);
                // enforceInterface has already read past the token, so the position is rewound and
                // the wrapped service sees the parcel from its start, token included.
                data.setDataPosition(0);
                return service.transact(code, data, reply, flags);
            }
        };
    }

    private String readOn(String maker) {
        ReflectionHelpers.setStaticField(IdentifierManager.class, "instance", null);
        ShadowBuild.setManufacturer(maker);
        // init hands each delivered identifier to ids; idling lets anything posted to the main
        // looper run before the read.
        IdentifierManager.getInstance().init(app, ids::add);
        shadowOf(Looper.getMainLooper()).idle();
        return IdentifierManager.getInstance().getIdentifier();
    }

    @Test
    public void job27_identifierOnEachMaker() {
        List<String> got = Arrays.asList(readOn("Xiaomi"), readOn("OPPO"), readOn("vivo"), readOn("HUAWEI"));
        // Four reads on fresh singletons must deliver four distinct, non-empty values to the
        // callback, in the order they were read.
        assertEquals(got, ids);
        assertEquals(4, new HashSet<>(got).size());
        assertFalse(got.contains(null) || got.contains(""));
        // Three of the values are checked directly against their backing classes; the second asks
        // for type OUID with the package name and HASH.
        assertEquals(new IdProviderImpl().getOAID(app), got.get(0));
        assertEquals(new IdentifyServiceBinder(app).getId(app.getPackageName(), HASH, "OUID"), got.get(1));
        assertEquals(new OpenIdsServiceBinder(app).getOaid(), got.get(3));
    }

    @Test
    public void job28_requestOaidFromHuaweiService() {
        OpenIdLoader.requestOaid(app, ids::add);
        shadowOf(Looper.getMainLooper()).idle();
        // requestOaid is expected to deliver exactly one value, the one OpenIdsServiceBinder
        // gives.
        assertEquals(Collections.singletonList(new OpenIdsServiceBinder(app).getOaid()), ids);
    }

    @Test
    public void job29_resolveIdHandsPackageAndSignatureHash() {
        String[] asked = new String[3];
        SignatureResolver resolver = new SignatureResolver(app, null);
        // The delegate is a proxy over a stub that records its arguments and answers "id-" plus
        // the type.
        resolver.delegate = OpenIdService.Stub.asInterface(remote(new OpenIdService.Stub() {
            @Override
            public String getId(String packageName, String signature, String type) {
                asked[0] = packageName;
                asked[1] = signature;
                asked[2] = type;
                return "id-" + type;
            }
        }, "com.heytap.openid.IOpenID"));
        assertEquals("id-OUID", resolver.resolveId("OUID"));
        assertArrayEquals(new String[]{app.getPackageName(), HASH, "OUID"}, asked);
        // The hash must be 40 lowercase hex digits, a SHA-1 with any leading zeros kept.
        assertTrue(asked[1].matches("[0-9a-f]{40}"));
    }

    @Test
    public void unsupportedMakerOrThrowingProviderGivesNull() {
        // An unsupported maker and a provider whose query throws both yield null and deliver
        // nothing to the callback.
        assertNull(readOn("samsung"));
        Robolectric.setupContentProvider(RefusingVivoProvider.class, "com.vivo.vms.IdProvider");
        assertNull(readOn("vivo"));
        assertTrue(ids.isEmpty());
    }

    @Test
    public void initRunsOnce() {
        String xiaomi = readOn("Xiaomi");
        ShadowBuild.setManufacturer("HUAWEI");
        // A second init on the same singleton, even with another maker, changes neither the
        // identifier nor the callback list.
        IdentifierManager.getInstance().init(app, ids::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(xiaomi, IdentifierManager.getInstance().getIdentifier());
        assertEquals(Collections.singletonList(xiaomi), ids);
    }

    @Test
    public void emptyIdFromServices() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        // With an empty Android ID, one service path yields null while the other yields an empty
        // string, and only that empty string reaches the callback.
        assertNull(readOn("HUAWEI"));
        assertEquals("", readOn("OPPO"));
        assertEquals(Collections.singletonList(""), ids);
    }

    public static class RefusingVivoProvider extends IdProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query throws SecurityException, so reading the OAID through this authority
            // fails.
            throw new SecurityException("OAID not permitted");
        }
    }
}
