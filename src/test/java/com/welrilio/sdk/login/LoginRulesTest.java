/*
 * Validation and edge rules of the login dialogs, driven against the stub server through
 * LoginTestBase helpers. Most steps call clickExpecting, which clicks a button and expects a given
 * toast. The order of the asserts pins down which check runs first in each form, such as the
 * agreement check before or after the field checks. Other tests cover saved-account selection and
 * deletion, and real-name and minor branches during sign-in. They also cover a rejected stored
 * token and WeChat token refresh by age.
 */
package com.welrilio.sdk.login;

import static com.welrilio.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.base.stack.DialogManager;
import com.welrilio.sdk.base.BaseConfig;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.session.UserInfo;
import com.welrilio.sdk.session.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest extends LoginTestBase {
    /**
     * Expected toast texts that several tests compare against exactly.
     */
    private static final String TIPS = "请先阅读并勾选同意《用户服务协议》和《隐私政策》";
    private static final String BAD_NAME = "姓名格式不合法\n长度应为2至6个汉字";
    private static final String BAD_ID = "身份证不合法，请输入正确的身份证号码";
    private static final String BAD_PW = "密码不合法\n密码至少8位且必须是字母和数字组合";
    /**
     * An ID number the forms reject.
     */
    private static final String WRONG_ID = "110105199001011233";

    /**
     * Waits until the most recent toast equals text, since some checks answer only after a server
     * round trip.
     */
    private void awaitToast(String text) {
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Sends an ACTION_UP one pixel left of the right padding, at mid height, where the field's
     * account-list toggle is hit. For example, width 400 and padding 40 give x 359. Returns the
     * popup list it opens.
     */
    private ViewGroup accountList(EditText name) {
        name.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, name.getWidth() - name.getPaddingRight() - 1, name.getHeight() / 2f, 0));
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Clears earlier toasts so getTextOfLatestToast reflects only this sign-in.
     */
    private AccountLoginDialog loginChoice() {
        ShadowToast.reset();
        signIn();
        return shown(AccountLoginDialog.class);
    }

    @Test
    public void accountLoginFormAndSavedAccounts() throws Exception {
        UserInfo older = storedUser(null);
        UserInfo latest = storedUser(null);
        // Giving latest a later login time and an empty token makes it the prefilled name and
        // forces the dialog.
        latest.setLastLoginTime(older.getLastLoginTime() + 1000);
        latest.setAccessToken("");
        UserManager.getInstance().saveUser(activity, latest);
        AccountLoginDialog dialog = loginChoice();
        assertEquals(latest.getUsername(), text(dialog, "welrilio_username_et"));
        // In this dialog the agreement check runs before the empty-field check.
        clickExpecting(dialog, "login_btn", TIPS);
        tick(dialog);
        fill(dialog, "username", "");
        clickExpecting(dialog, "login_btn", "账号或密码不能为空");
        fill(dialog, "username", older.getUsername(), "password", "wrong1234");
        click(dialog, "login_btn");
        awaitToast("账号或密码错误");

        EditText name = (EditText) view(dialog, "welrilio_username_et");
        ViewGroup list = accountList(name);
        assertEquals(2, list.getChildCount());
        ((ViewGroup) list.getChildAt(1)).getChildAt(0).performClick();
        assertEquals(older.getUsername(), text(dialog, "welrilio_username_et"));
        assertEquals(PW, text(dialog, "welrilio_password_et"));
        ((ViewGroup) accountList(name).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, UserManager.getInstance().getAllUsers(activity).size());
        assertEquals(older.getUsername(), UserManager.getInstance().getAllUsers(activity).getFirst().getUsername());

        click(dialog, "forget_password_tv");
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(W_WebCenterActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Constant.W_TYPE_FINDPASS, page.getIntExtra("type", 0));
        // Nothing in this flow signs in; signedIn is still null.
        assertNull(signedIn);
    }

    @Test
    public void registerFormChecks() {
        click(loginChoice(), "register_btn");
        RegisterDialog dialog = shown(RegisterDialog.class);
        // Register checks run in this order: agreement, empty fields, username rule, password
        // rule, matching passwords.
        clickExpecting(dialog, "register_btn", TIPS);
        tick(dialog);
        clickExpecting(dialog, "register_btn", "账号或密码不能为空");
        // ab1 fails the username rule, while abcdefgh passes length but lacks a digit.
        fill(dialog, "username", "ab1", "password", PW, "repassword", PW);
        clickExpecting(dialog, "register_btn", "账号不合法\n账号为4-50位字母+数字组合");
        fill(dialog, "username", name(), "password", "abcdefgh", "repassword", "abcdefgh");
        clickExpecting(dialog, "register_btn", BAD_PW);
        fill(dialog, "password", PW, "repassword", "abc123456");
        clickExpecting(dialog, "register_btn", "两次输入的密码不一致");
        click(dialog, "back_iv");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void register70thFormChecks() {
        server.setRegisterPage("70th");
        click(loginChoice(), "register_btn");
        RealNameDialog2 realName = shown(RealNameDialog2.class);
        clickExpecting(realName, "next_btn", "姓名、身份证号码不能为空");
        fill(realName, "real_name", "张三", "id_card", ADULT_ID);
        clickExpecting(realName, "next_btn", "手机号不能为空");
        fill(realName, "real_name", "Tom", "tel_num", "13800138000");
        clickExpecting(realName, "next_btn", BAD_NAME);
        fill(realName, "real_name", "张三", "id_card", WRONG_ID);
        clickExpecting(realName, "next_btn", BAD_ID);
        // Skipping the real-name step still leads to the registration form.
        click(realName, "skip_btn");

        RegisterDialog2 dialog = shown(RegisterDialog2.class);
        // Unlike RegisterDialog, RegisterDialog2 checks the agreement only after all field checks
        // pass.
        clickExpecting(dialog, "register_btn", "用户名或密码不能为空");
        fill(dialog, "username", "a_b1", "password", PW, "repassword", PW);
        clickExpecting(dialog, "register_btn", "账号不合法\n账号为4-50位字母或数字的组合");
        fill(dialog, "username", name(), "password", "12345678", "repassword", "12345678");
        clickExpecting(dialog, "register_btn", BAD_PW);
        fill(dialog, "password", PW, "repassword", "abc123456");
        clickExpecting(dialog, "register_btn", "两次输入的密码不一致");
        fill(dialog, "repassword", PW);
        clickExpecting(dialog, "register_btn", TIPS);
    }

    @Test
    public void smsFormChecks() {
        click(loginChoice(), "sms_login_item");
        SmsLoginDialog dialog = shown(SmsLoginDialog.class);
        // Fetching a code validates the phone before any agreement check, while login checks the
        // agreement first.
        clickExpecting(dialog, "get_verification_code_text", "手机号不能为空");
        fill(dialog, "phone", "12345678901");
        clickExpecting(dialog, "get_verification_code_text", "手机号不合法\n请输入正确");
        clickExpecting(dialog, "login_btn", TIPS);
        tick(dialog);
        fill(dialog, "phone", "");
        clickExpecting(dialog, "login_btn", "手机号不能为空");
        fill(dialog, "phone", "13800138000");
        clickExpecting(dialog, "login_btn", "验证码不能为空");
        fill(dialog, "phone", "12345678901", "verification_code", "123456");
        clickExpecting(dialog, "login_btn", "手机号不合法\n请输入正确");
        fill(dialog, "phone", "13700137000");
        click(dialog, "login_btn");
        // A code the server did not issue gives an error toast and no sign-in.
        awaitToast("验证码错误");
        assertNull(signedIn);
        // Switching to password login closes the SMS dialog and reopens the account dialog.
        click(dialog, "password_login_item");
        assertFalse(dialog.isShowing());
        shown(AccountLoginDialog.class);
    }

    @Test
    public void loginRealNameDialogChecksBackAndSkip() throws Exception {
        server.setRealNameRequired(true);
        storedUser(null);
        signIn();
        RealNameDialog dialog = shown(RealNameDialog.class);
        clickExpecting(dialog, "confirm_btn", "姓名、身份证号码不能为空");
        fill(dialog, "real_name", "张三", "id_card", ADULT_ID);
        clickExpecting(dialog, "confirm_btn", "手机号不能为空");
        fill(dialog, "real_name", "Tom", "tel_num", "13800138000");
        clickExpecting(dialog, "confirm_btn", BAD_NAME);
        fill(dialog, "real_name", "张三", "id_card", WRONG_ID);
        clickExpecting(dialog, "confirm_btn", BAD_ID);
        // Backing out of real-name entry shows RN_TIP_1 and returns to the account dialog without
        // signing in.
        clickExpecting(dialog, "back_iv", Constant.RN_TIP_1);
        shown(AccountLoginDialog.class);
        assertNull(signedIn);

        // Clears the dialog stack so the second sign-in starts fresh.
        DialogManager.getInstance().dismissAll();
        signIn();
        click(shown(RealNameDialog.class), "skip_btn");
        // Skipping real name completes sign-in with age 0.
        assertEquals(0, awaitSignIn().getAge());
    }

    @Test
    public void checkRealBranches() throws Exception {
        // With curfew on but real name not required, the stored minor still signs in and reports
        // age 0.
        server.setMinorCurfew(true);
        UserInfo minor = storedUser(MINOR_ID);
        signIn();
        assertEquals(0, awaitSignIn().getAge());

        signedIn = null;
        server.setRealNameRequired(true);
        // Once real name is required, the curfew blocks the minor with a toast and the login
        // choice is shown.
        loginChoice();
        assertEquals("温馨提示：\n当前时段未成年人不能进入游戏", ShadowToast.getTextOfLatestToast());
        DialogManager.getInstance().dismissAll();

        storedUser(ADULT_ID);
        signIn();
        assertTrue(awaitSignIn().getAge() >= 18);

        signedIn = null;
        server.setMinorCurfew(false);
        server.addPlayedMinutes(minor.getUsername(), 90);
        // A later login time makes the minor the current user again, ahead of the adult stored
        // above.
        minor.setLastLoginTime(System.currentTimeMillis() + 1000);
        UserManager.getInstance().saveUser(activity, minor);
        loginChoice();
        // With 90 minutes already played, sign-in is refused with RN_TIP_2.
        assertEquals(Constant.RN_TIP_2, ShadowToast.getTextOfLatestToast());
        assertNull(signedIn);
    }

    @Test
    public void rejectedStoredTokenLeadsToLoginChoice() {
        // The server rejects this token, so sign-in blanks it and shows the login choice.
        UserManager.getInstance().saveUser(activity, user(name(), "rejected-token"));
        loginChoice();
        assertEquals("", UserManager.getInstance().getCurrentUser(activity).getAccessToken());
        assertNull(signedIn);
    }

    @Test
    public void weChatTokenRefreshedAfterTwoHours() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("appid", BaseConfig.sWxAppId);
        params.put("secret", BaseConfig.sWxAppSecret);
        params.put("code", server.wechatCode("oWx" + System.nanoTime()));
        params.put("grant_type", "authorization_code");
        // Obtains a genuine token pair from the stub server's WeChat token endpoint using a code
        // it issued.
        JSONObject token = new JSONObject(HttpUtil.httpGet("test", Constant.URL_WX_ACCESS_TOKEN, params));
        UserInfo wx = UserInfo.create();
        wx.setOpenId(token.getString("openid"));
        wx.setAccessToken(token.getString("access_token"));
        wx.setRefreshToken(token.getString("refresh_token"));
        wx.setPlatform("weixin");
        // One hour in milliseconds, 3,600,000; one hour old is below the two-hour limit in the
        // test's name and three hours is above it.
        long hour = 3600 * 1000L;
        wx.setLastLoginTime(System.currentTimeMillis() - hour);
        UserManager.getInstance().saveUser(activity, wx);
        signIn();
        assertEquals(wx.getAccessToken(), awaitSignIn().getAccessToken());
        // A token younger than the limit is reused, and the stored login time is left unchanged.
        assertEquals(wx.getLastLoginTime(), UserManager.getInstance().getCurrentUser(activity).getLastLoginTime());

        signedIn = null;
        wx.setLastLoginTime(System.currentTimeMillis() - 3 * hour);
        UserManager.getInstance().saveUser(activity, wx);
        signIn();
        SignInResult result = awaitSignIn();
        // An older token is refreshed: state 350, a new token stored and the login time moved to
        // now.
        assertEquals(350, result.getStateCode());
        assertFalse(wx.getAccessToken().equals(result.getAccessToken()));
        UserInfo stored = UserManager.getInstance().getCurrentUser(activity);
        assertEquals(result.getAccessToken(), stored.getAccessToken());
        assertTrue(stored.getLastLoginTime() > System.currentTimeMillis() - hour);

        signedIn = null;
        // If the refresh token is rejected, sign-in falls back to the login choice without signing
        // in.
        wx.setRefreshToken("wxrt-expired");
        UserManager.getInstance().saveUser(activity, wx);
        loginChoice();
        assertNull(signedIn);
    }
}
