/*
 * End-to-end login flows in Robolectric against the stub server, using the shared LoginTestBase
 * helpers (signIn, shown, fill, tick, click, awaitSignIn). Each test starts a sign-in and walks
 * the dialogs it opens. It answers any permission request and checks the SignInResult state code,
 * the current user and the pages or activities started. The flows covered are guest one-key
 * registration, password login, registration (plain and the 70th form), SMS code, WeChat,
 * stored-token reuse, real-name binding and the protocol page.
 */
package com.welrilio.sdk.login;

import static com.welrilio.sdk.SdkTestSupport.idle;
import static com.welrilio.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.session.UserInfo;
import com.welrilio.sdk.session.UserManager;
import com.welrilio.sdk.utils.ResUtil;
import com.welrilio.sdk.utils.SpUtil;
import com.welrilio.sdk.view.NoUnderlineSpan;
import com.welrilio.sdk.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends LoginTestBase {

    /**
     * Checks the SDK asked for the expected permission before feeding back a single result with
     * request code 200.
     */
    private void answerPermission(String permission, int result) {
        assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        ZDSdkManager.getInstance().onRequestPermissionsResult(activity, 200, new String[]{permission}, new int[]{result});
        idle();
    }

    /**
     * Pops the next started-activity intent recorded on the application, or null when none is
     * left.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstSignInAsksPhoneStateThenRegistersGuest() {
        // A fresh ANDROID_ID per run makes the device look new to the server.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev" + System.nanoTime());
        // Resets this stored flag so the first-sign-in permission tip is shown again.
        SpUtil.putBoolean(activity, "P_F_PERMISSION", "khrprps", false);
        signIn();
        idle();
        View tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("设备权限使用说明", ((TextView) tip.findViewById(ResUtil.getViewId(activity, "welrilio_tip_title_tv"))).getText().toString());
        answerPermission(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);

        OneKeyRegisterDialog dialog = shown(OneKeyRegisterDialog.class);
        String guest = text(dialog, "welrilio_username_et");
        assertTrue(guest.startsWith("yk"));
        // Before the agreement box is ticked, one-key register only shows the agreement toast.
        clickExpecting(dialog, "onekey_btn", "请先阅读并勾选同意《用户服务协议》和《隐私政策》");
        tick(dialog);
        click(dialog, "onekey_btn");
        // Registering asks for storage; a denial does not stop the guest sign-in.
        answerPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);

        // State code 104 is what registration paths report; the login paths below report 102.
        assertEquals(104, awaitSignIn().getStateCode());
        assertEquals(guest, UserManager.getInstance().getCurrentUser(activity).getUsername());
        assertTrue(OneKeyRegisterDialog.ScreenshotPrompt.isScreenshotPrompted(activity));
    }

    @Test
    public void loginChoiceSignsInWithNameAndPassword() throws Exception {
        UserInfo known = storedUser(null);
        // With the stored token cleared, sign-in cannot reuse it and falls back to the account
        // dialog with the name prefilled.
        UserManager.getInstance().clearAccessToken(activity);
        signIn();
        AccountLoginDialog dialog = shown(AccountLoginDialog.class);
        assertEquals(known.getUsername(), text(dialog, "welrilio_username_et"));
        fill(dialog, "password", PW);
        tick(dialog);
        click(dialog, "login_btn");

        SignInResult result = awaitSignIn();
        assertEquals(102, result.getStateCode());
        assertFalse(dialog.isShowing());
        UserInfo current = UserManager.getInstance().getCurrentUser(activity);
        assertEquals(known.getUsername(), current.getUsername());
        assertEquals(result.getAccessToken(), current.getAccessToken());
        // A password login issues a new token and stores it on the current user.
        assertFalse(result.getAccessToken().equals(known.getAccessToken()));
    }

    @Test
    public void registerFromLoginChoice() {
        signIn();
        click(shown(AccountLoginDialog.class), "register_btn");
        RegisterDialog dialog = shown(RegisterDialog.class);
        String name = name();
        fill(dialog, "username", name, "password", PW, "repassword", PW);
        tick(dialog);
        click(dialog, "register_btn");

        assertEquals(104, awaitSignIn().getStateCode());
        assertEquals(name, UserManager.getInstance().getCurrentUser(activity).getUsername());
    }

    @Test
    public void register70thTakesRealNameFirst() {
        // The 70th register page combined with real name required puts RealNameDialog2 before
        // RegisterDialog2.
        server.setRegisterPage("70th");
        server.setRealNameRequired(true);
        signIn();
        click(shown(AccountLoginDialog.class), "register_btn");
        RealNameDialog2 realName = shown(RealNameDialog2.class);
        fill(realName, "real_name", "张三", "id_card", ADULT_ID, "tel_num", "13800138000");
        click(realName, "next_btn");
        RegisterDialog2 dialog = shown(RegisterDialog2.class);
        fill(dialog, "username", name(), "password", PW, "repassword", PW);
        tick(dialog);
        click(dialog, "register_btn");

        SignInResult result = awaitSignIn();
        assertEquals(104, result.getStateCode());
        assertTrue(result.getAge() >= 18);
    }

    @Test
    public void smsCodeCountsDownThenSignsIn() {
        signIn();
        click(shown(AccountLoginDialog.class), "sms_login_item");
        SmsLoginDialog dialog = shown(SmsLoginDialog.class);
        // A 139 prefix plus eight nanoTime digits gives an 11-digit number that varies between
        // runs.
        String phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
        fill(dialog, "phone", phone);
        click(dialog, "get_verification_code_text");
        TextView getCode = (TextView) view(dialog, "welrilio_get_verification_code_text");
        waitFor("countdown", () -> getCode.getText().toString().endsWith("秒后重发"));
        assertFalse(getCode.isClickable());
        assertEquals(ResUtil.getDrawableId(activity, "welrilio_dialog_verification_code_loading_bg"), shadowOf(getCode.getBackground()).getCreatedFromResId());
        // Advancing the looper clock 61 s runs the countdown out, restoring the label and
        // clickability.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // The stub server exposes the code it issued for this phone number.
        fill(dialog, "verification_code", server.lastSmsCode(phone));
        tick(dialog);
        click(dialog, "login_btn");
        assertEquals(102, awaitSignIn().getStateCode());
        assertEquals(phone, UserManager.getInstance().getCurrentUser(activity).getUsername());
    }

    /** WeChat hands its answer with the code to the app's WXEntryActivity. */
    private WXEntryActivity answerWeChat(String code) {
        // Serializes a SendAuth response carrying the code into the bundle format the WeChat SDK
        // delivers.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The token entries mark the bundle as a WeChat message so the entry activity accepts it.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.bundle = bundle;
        MMessageActV2.send(activity, args);
        // send only records an intent aimed at this package; the entry activity is built from it
        // by hand.
        return Robolectric.buildActivity(WXEntryActivity.class, nextStarted()).setup().get();
    }

    @Test
    public void weChatLoginThroughWxEntryActivity() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package with WeChat's package name is what makes the WeChat login item
        // visible.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        signIn();
        AccountLoginDialog dialog = shown(AccountLoginDialog.class);
        View weixin = view(dialog, "welrilio_weixin_login_item");
        assertEquals(View.VISIBLE, weixin.getVisibility());
        // Drains earlier intents so the next check sees only the one the click starts.
        while (nextStarted() != null) {
        }
        weixin.performClick();
        assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());

        // A code the server rejects closes the entry activity and leaves the login dialog open,
        // with no WeChat user signed in.
        WXEntryActivity rejected = answerWeChat("wxc-expired");
        waitFor("entry closed", rejected::isFinishing);
        assertTrue(dialog.isShowing());
        assertFalse("weixin".equals(UserManager.getInstance().getCurrentUser(activity).getPlatform()));

        answerWeChat(server.wechatCode("oWx" + System.nanoTime()));
        SignInResult result = awaitSignIn();
        // WeChat login reports 350, and the stored user keeps the WeChat platform and the openid
        // from the server.
        assertEquals(350, result.getStateCode());
        UserInfo current = UserManager.getInstance().getCurrentUser(activity);
        assertEquals("weixin", current.getPlatform());
        assertTrue(current.getOpenId().startsWith("oWx"));
    }

    @Test
    public void secondSignInUsesStoredToken() throws Exception {
        UserInfo user = storedUser(null);
        signIn();
        SignInResult result = awaitSignIn();
        assertEquals(102, result.getStateCode());
        assertEquals(user.getAccessToken(), result.getAccessToken());
        // Reusing a valid stored token signs in with state 102 and never opens the account dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AccountLoginDialog);
    }

    @Test
    public void realNameDialogBindsIdCardBeforeSignIn() throws Exception {
        // When real name is required, a stored user is stopped at RealNameDialog until an ID card
        // is bound.
        server.setRealNameRequired(true);
        storedUser(null);
        signIn();
        RealNameDialog dialog = shown(RealNameDialog.class);
        fill(dialog, "real_name", "张三", "id_card", ADULT_ID, "tel_num", "13800138000");
        click(dialog, "confirm_btn");

        assertTrue(awaitSignIn().getAge() >= 18);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void protocolLinksOpenProtocolPage() {
        signIn();
        TextView protocol = (TextView) view(shown(AccountLoginDialog.class), "welrilio_user_protocol_tv");
        NoUnderlineSpan[] links = ((Spanned) protocol.getText()).getSpans(0, protocol.length(), NoUnderlineSpan.class);
        // The protocol text carries two clickable spans; index 1 opens the privacy-policy page.
        assertEquals(2, links.length);
        links[1].onClick(protocol);
        ActivityController<W_ProtocolActivity> page = Robolectric.buildActivity(W_ProtocolActivity.class, nextStarted()).setup();
        assertEquals("隐私政策", ((TextView) page.get().findViewByResName("welrilio_title_tv")).getText().toString());
        WebView web = (WebView) page.get().findViewByResName("welrilio_web_view");
        assertEquals("https://center.game-sdk.example/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
        // The page's back icon finishes the activity.
        page.get().findViewByResName("welrilio_back_iv").performClick();
        assertTrue(page.get().isFinishing());
    }
}
