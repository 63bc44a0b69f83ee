/*
 * Robolectric tests of notch detection. NotchPhone lets a test switch on a framework bool
 * resource, rom() fakes the maker and API level, and notchResult() reads the last notch report
 * sent to Unity. Tests combine a window cutout, a system property and a package feature with that
 * bool, then check the reported value, getNotchTop and the answer TWJYApi27NotchScreenUtil gives
 * for each maker.
 */
package com.android.me.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotchTest {
    /** A phone whose framework may carry Lenovo's and Motorola's bool config_screen_has_notch. */
    public static class NotchPhone extends TWJYUnityContext {
        /**
         * Static so that a test can switch it on for an activity that is already built; restore()
         * clears it after each test.
         */
        static boolean frameworkNotch;
        private Resources phoneRes;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            if (!frameworkNotch) {
                return base;
            }
            if (phoneRes == null) {
                phoneRes = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String type, String pkg) {
                        // Only the exact name, type and package triple maps to the made-up id;
                        // every other lookup goes to the real resources.
                        return "config_screen_has_notch/bool/android".equals(name + "/" + type + "/" + pkg) ? 0x0111ffff : super.getIdentifier(name, type, pkg);
                    }

                    @Override
                    public boolean getBoolean(int id) {
                        // The made-up id always reads true, so while the switch is on the bool
                        // both exists and is set.
                        return id == 0x0111ffff || super.getBoolean(id);
                    }
                };
            }
            return phoneRes;
        }
    }

    @After
    public void restore() {
        NotchPhone.frameworkNotch = false;
        // Build.VERSION.SDK_INT is a static field, so a value set by rom() would carry into later
        // tests without this reset.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
    }

    private static void rom(String maker, int sdk) {
        ShadowBuild.setManufacturer(maker);
        ShadowBuild.setBrand(maker);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private static String notchResult() {
        String[] m = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("OnGetNotchScreenSucEx", m[1]);
        return m[2];
    }

    @Test
    public void notchResultsAndTop() {
        ActivityController<NotchPhone> controller = Robolectric.buildActivity(NotchPhone.class).setup();
        NotchPhone a = controller.get();
        // Setup alone is expected to report "0" and give a top of 0, since no cutout exists yet.
        assertEquals("0", notchResult());
        assertEquals(0, a.getNotchTop());

        ViewRootImpl root = a.getWindow().getDecorView().getViewRootImpl();
        // A cutout 90 pixels tall at the top; calling getWindowInsets with true forces the view
        // root to rebuild its insets, so getNotchTop then sees 90.
        root.getInsetsController().getState().setDisplayCutout(
                new DisplayCutout(Insets.of(0, 90, 0, 0), null, new Rect(400, 0, 680, 90), null, null));
        ReflectionHelpers.callInstanceMethod(root, "getWindowInsets", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        assertEquals(90, a.getNotchTop());
        a.onAttachedToWindow();
        assertEquals("1", notchResult());

        ShadowSystemProperties.override("ro.miui.notch", "1");
        // At API 27 with the system property set, getNotchTop is expected to be 0 even though the
        // cutout remains, while the report stays "1".
        rom("Xiaomi", 27);
        assertEquals(0, a.getNotchTop());
        a.onAttachedToWindow();
        assertEquals("1", notchResult());

        NotchPhone.frameworkNotch = true;
        // Once the framework bool is on and the maker is switched at API 27, the report changes to
        // "2".
        rom("motorola", 27);
        a.onAttachedToWindow();
        assertEquals("2", notchResult());
        // Pausing and resuming is expected to reapply the full immersive flag set,
        // SYSTEM_UI_FLAG_FULLSCREEN included, on the first child of the content view.
        controller.pause().resume();
        View player = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN, player.getSystemUiVisibility());
    }

    @Test
    public void api27DetectionTakesTheFirstMatchingRom() {
        NotchPhone a = Robolectric.buildActivity(NotchPhone.class).setup().get();
        ShadowSystemProperties.override("ro.miui.notch", "1");
        shadowOf(a.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        NotchPhone.frameworkNotch = true;
        rom("Xiaomi", 28);
        // At API 28 the API 27 utility answers false even though every signal is on.
        assertFalse(TWJYApi27NotchScreenUtil.isNotchScreen(a, a.getWindow()));

        String[] makers = {"HUAWEI", "Xiaomi", "OPPO", "vivo", "smartisan", "Meizu", "LENOVO", "motorola", "Google"};
        // Every signal is on at once, yet only makers whose own signal exists here expect true
        // (the system property, the package feature, or the framework bool read by two makers);
        // the others expect false.
        boolean[] notch = {false, true, true, false, false, false, true, true, false};
        for (int i = 0; i < makers.length; i++) {
            rom(makers[i], 27);
            assertEquals(makers[i], notch[i], TWJYApi27NotchScreenUtil.isNotchScreen(a, a.getWindow()));
        }

        ShadowSystemProperties.override("ro.miui.notch", "0");
        shadowOf(a.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", false);
        NotchPhone.frameworkNotch = false;
        // With every signal off, those four makers give false, so their earlier true results came
        // from the signals and not from the maker name alone.
        for (String maker : new String[]{"Xiaomi", "OPPO", "LENOVO", "motorola"}) {
            rom(maker, 27);
            assertFalse(maker, TWJYApi27NotchScreenUtil.isNotchScreen(a, a.getWindow()));
        }
    }
}
