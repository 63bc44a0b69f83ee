/*
 * Checks that ThirdOperation passes app start, activity start, register, payment and lifecycle
 * events to each ad platform that has its ids, by asserting on the strings each platform class
 * records in its static CALLS list. ALL gathers those lists, and clearCalls empties them after
 * every test; a test that needs an empty slate part way through calls it itself. appWith builds an
 * Application whose assets come from a temporary zip holding one custom params file, so a test can
 * choose which platforms get ids. getThirdAdMark is checked after each start to show which
 * platform's mark that start left.
 */
package com.welrilio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.game.GameReportHelper;
import com.gism.sdk.GismSDK;
import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.GDTAction;
import com.welrilio.sdk.domain.InitParams;
import com.welrilio.sdk.domain.PayResult;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.domain.ThirdParam;
import com.welrilio.sdk.utils.EncryptUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AdReportingTest {
    /**
     * The CALLS lists of all six platform classes are static, so clearing them through this list
     * keeps one test's entries from satisfying another test's checks.
     */
    private static final List<List<String>> ALL = Arrays.asList(AppLog.CALLS, GameReportHelper.CALLS,
            GDTAction.CALLS, TurboAgent.CALLS, GismSDK.CALLS, BaiduAction.CALLS);
    /**
     * The singleton is the same instance ZDSdkManager.init drives, so its mark also reflects
     * starts done by the SDK itself.
     */
    private final ThirdOperation ads = ThirdOperation.getInstance();

    @After
    public void clearCalls() {
        ALL.forEach(List::clear);
    }

    private static Activity activity() {
        // setup() takes the activity through create, start and resume, giving platforms that need
        // an Activity a live one.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Order name, trade number and pay platform are fixed, so the expected register and purchase
     * strings below vary only by type, user and money.
     */
    private static ThirdParam param(String type, String user, String money) {
        ThirdParam p = ThirdParam.newInstance();
        p.setType(type);
        p.setUsername(user);
        p.setOrderName("60 gems");
        p.setOrderMoney(money);
        p.setTradeNo("T1");
        p.setPayPlatform("alipay");
        return p;
    }

    /**
     * Tests membership only, so extra entries or a different call order never fail it; on failure
     * the message prints the whole list.
     */
    private static void has(List<String> calls, String... expected) {
        for (String e : expected) {
            assertTrue(e + " in " + calls, calls.contains(e));
        }
    }

    /** An app whose assets hold only the given custom params (no package mark). */
    private static Application appWith(String customParams) throws Exception {
        // Writing the entry under assets/ lets addAssetPath serve it as the asset
        // vxy_newad_custom_params.txt.
        File apk = File.createTempFile("ads", ".apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/vxy_newad_custom_params.txt"));
            out.write(customParams.getBytes("UTF-8"));
        }
        // A new AssetManager sees only the temp zip, so none of the test application's own assets
        // reach the read.
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        return new Application() {
            {
                // The real test application becomes the base context, so every other Context call
                // still works while getAssets alone is overridden.
                attachBaseContext(RuntimeEnvironment.getApplication());
            }

            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Test
    public void appStartReadsAdAssetsAndStartsPlatforms() {
        // Nothing is called before these checks, so the entries come from the test application's
        // own creation, which started the platforms its default assets give ids to.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZDApplication);
        has(GDTAction.CALLS, "init:1200001,gdt-secret-0001");
        has(GismSDK.CALLS, "init:appId=400001,appName=welrilio,channel=10001");
        has(BaiduAction.CALLS, "init:500001,baidu-secret-0001", "setActivateInterval:30");
        // BaiduAction is the last platform started at app start, so its mark is the one left.
        assertEquals("baidu", ads.getThirdAdMark());
    }

    @Test
    public void registerPayAndLifecycleReachStartedPlatforms() throws Exception {
        SdkTestSupport.server();
        Activity a = activity();
        InitParams params = new InitParams();
        params.setAppId(SdkTestSupport.APP_ID);
        params.setAppClientSecret(SdkTestSupport.CLIENT_SECRET);
        // One-element array so the anonymous listener can set the flag that waitFor polls.
        boolean[] inited = {false};
        ZDSdkManager sdk = ZDSdkManager.getInstance();
        sdk.init(a, params, new ZDInitListener() {
            public void onInitSuccess() {
                inited[0] = true;
            }

            public void onSignOutSuccess() {
            }

            public void onSignInSuccess(SignInResult r) {
            }

            public void onPayFinish(PayResult r) {
            }
        });
        // init finishes asynchronously; the wait ends only once onInitSuccess has run.
        SdkTestSupport.waitFor("init", () -> inited[0]);
        // TurboAgent and AppLog get their init entries only from init's activity-level start,
        // unlike the three platforms started with the application.
        has(TurboAgent.CALLS, "init:appId=300001,appName=welrilio,channel=10001,debug=false");
        has(AppLog.CALLS, "init:appId=200001,channel=10001,uriConfig=0,appName=welrilio,enablePlay=true,"
                + "abEnable=true,autoStart=true,Activity");
        has(GDTAction.CALLS, "logAction:START_APP,{\"length_of_stay\":1}");
        has(GismSDK.CALLS, "onLaunchApp");
        // AppLog starts last during activity init, so tou_tiao replaces the baidu mark left by app
        // start.
        assertEquals("tou_tiao", ads.getThirdAdMark());

        ads.onRegister(a, param("onekey", "player1", null));
        has(GameReportHelper.CALLS, "onEventRegister:onekey,true");
        // The GDTAction register entry carries the user name encrypted with EncryptUtil, not the
        // raw name.
        has(GDTAction.CALLS, "logAction:REGISTER," + new JSONObject().put("userId", EncryptUtil.encrypt("player1")));
        has(TurboAgent.CALLS, "onRegister");
        has(GismSDK.CALLS, "onEvent:register,success=true,type=onekey");
        has(BaiduAction.CALLS, "logAction:REGISTER");

        ads.onPaySuc(a, param(null, null, "6"));
        // Money "6" traced: GameReportHelper gets 6, GDTAction and BaiduAction get 600 (the amount
        // times 100), TurboAgent and GismSDK get 6.0.
        has(GameReportHelper.CALLS, "onEventPurchase:gold,60 gems,T1,1,alipay,¥,true,6");
        has(GDTAction.CALLS, "logAction:PURCHASE,{\"value\":600}");
        has(TurboAgent.CALLS, "onPay:6.0");
        has(GismSDK.CALLS, "onEvent:pay,success=true,amount=6.0");
        has(BaiduAction.CALLS, "logAction:PURCHASE,{\"purchase_money\":600}");

        sdk.onResume(a);
        sdk.onPause(a);
        has(TurboAgent.CALLS, "onPageResume:Activity", "onPagePause:Activity");
        has(AppLog.CALLS, "onResume:Activity", "onPause:Activity");
        // Pausing must not report an app exit to GismSDK; only onDestory does.
        assertTrue(GismSDK.CALLS.toString(), !GismSDK.CALLS.contains("onExitApp"));
        sdk.onDestory(a);
        has(GismSDK.CALLS, "onExitApp");
    }

    @Test
    public void emptyIdsStayOffLastStartedWinsAndTouTiaoNeedsAnActivity() throws Exception {
        // UC_AppName is empty, so GismSDK stays off; BaiduAction gets an id but no secret key and
        // also stays off; GDTAction has both and starts. Without the default app's channel data
        // the channel reported later is 10000.
        Application app = appWith("{\"Gdt_Action_ID\":\"1\",\"Gdt_Secret_Key\":\"g\",\"UC_AppId\":\"4\","
                + "\"UC_AppName\":\"\",\"BaiDu_AppId\":\"5\",\"KuaiShou_AppId\":\"3\",\"KuaiShou_AppName\":\"k\","
                + "\"TouTiaoLog_AppId\":\"2\",\"TouTiaoLog_AppName\":\"t\"}");
        // Drops the entries left by the test application's own start so only this app's calls are
        // checked.
        clearCalls();
        ads.onAppInit(app);
        has(GDTAction.CALLS, "init:1,g");
        assertEquals("[][]", GismSDK.CALLS + "" + BaiduAction.CALLS);
        assertEquals("gdt", ads.getThirdAdMark());

        // Given the Application rather than an Activity, activity init starts TurboAgent but
        // leaves AppLog unstarted.
        ads.onActivityInit(app);
        has(TurboAgent.CALLS, "init:appId=3,appName=k,channel=10000,debug=false");
        assertEquals("[]", AppLog.CALLS.toString());
        assertEquals("kuai_shou", ads.getThirdAdMark());

        Activity a = activity();
        // The same call with a real Activity now starts AppLog, whose mark then wins.
        ads.onActivityInit(a);
        has(AppLog.CALLS, "init:appId=2,channel=10000,uriConfig=0,appName=t,enablePlay=true,abEnable=true,"
                + "autoStart=true,Activity");
        assertEquals("tou_tiao", ads.getThirdAdMark());

        // An empty user name still produces every register event; the GDTAction userId is then the
        // empty string.
        ads.onRegister(a, param("normal", "", null));
        has(GDTAction.CALLS, "logAction:REGISTER,{\"userId\":\"\"}");
        has(TurboAgent.CALLS, "onRegister");
        has(GameReportHelper.CALLS, "onEventRegister:normal,true");
        // Destroy reports nothing to GismSDK or BaiduAction, which never started here.
        ads.onDestroy(a);
        assertEquals("[][]", GismSDK.CALLS + "" + BaiduAction.CALLS);
    }

    @Test
    public void moneyIsConvertedPerPlatformAndABadAmountReachesNone() {
        Activity a = activity();
        // Starts the activity-level platforms before the pay report; the clear that follows drops
        // their start entries.
        ads.onActivityInit(a);
        clearCalls();
        // Money "9.9" traced: GameReportHelper gets 9 with the fraction dropped, GDTAction 990,
        // TurboAgent and GismSDK 9.9, and BaiduAction records exactly one entry.
        ads.onPaySuc(a, param(null, null, "9.9"));
        has(GameReportHelper.CALLS, "onEventPurchase:gold,60 gems,T1,1,alipay,¥,true,9");
        has(GDTAction.CALLS, "logAction:PURCHASE,{\"value\":990}");
        has(TurboAgent.CALLS, "onPay:9.9");
        has(GismSDK.CALLS, "onEvent:pay,success=true,amount=9.9");
        assertEquals(1, BaiduAction.CALLS.size());

        clearCalls();
        // A non-numeric amount stops the whole report, so no platform records anything.
        ads.onPaySuc(a, param(null, null, "six"));
        ALL.forEach(calls -> assertEquals("[]", calls.toString()));
    }

    @Test
    public void baiduReadsTheClipboardOnlyAfterTheFirstOpen() {
        Application app = RuntimeEnvironment.getApplication();
        clearCalls();
        // On the first app start, clipboard reading stays off.
        ads.onAppInit(app);
        has(BaiduAction.CALLS, "enableClip:false");
        // Activity init reports privacy consent and a granted phone-state permission result,
        // request code 1024, to BaiduAction.
        ads.onActivityInit(activity());
        has(BaiduAction.CALLS, "setPrivacyStatus:1",
                "onRequestPermissionsResult:1024,[android.permission.READ_PHONE_STATE],[0]");
        clearCalls();
        // Once the first open has happened, a later app start turns clipboard reading on.
        ads.onAppInit(app);
        has(BaiduAction.CALLS, "enableClip:true");
    }
}
