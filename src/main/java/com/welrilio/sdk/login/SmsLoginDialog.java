/*
 * Login dialog where the user signs in with a phone number and an SMS code, with entries that
 * switch to registration, password login or WeChat login. showSmsLoginDialog stores the login
 * platform string and the register page choice as params, and onCreate reads them back, binds the
 * views and decides whether the WeChat entry shows. Tapping get-code validates the phone and runs
 * GetVerificationCodeTask, which on success starts a VerifyCodeTimer on the code button. Tapping
 * login runs SmsLoginTask, which on success saves the user, dismisses all dialogs and reports the
 * sign-in to ZDSdkManager.
 */
package com.welrilio.sdk.login;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.welrilio.sdk.Constant;
import com.welrilio.sdk.ThirdOperation;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.base.BaseDialog;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.base.stack.DialogManager;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.params.PhoneCodeParams;
import com.welrilio.sdk.params.UsernameParams;
import com.welrilio.sdk.session.UserInfo;
import com.welrilio.sdk.session.UserManager;
import com.welrilio.sdk.utils.PromptDialogUtil;
import com.welrilio.sdk.utils.ResUtil;
import com.welrilio.sdk.utils.ToastUtil;
import com.welrilio.sdk.utils.ValidateUtil;
import com.welrilio.sdk.utils.VerifyCodeTimer;
import com.welrilio.sdk.view.EditTextWithVerificationCode;
import com.welrilio.sdk.view.NoUnderlineSpan;

import org.json.JSONObject;

public class SmsLoginDialog extends BaseDialog implements View.OnClickListener {

    private EditTextWithVerificationCode phoneEditText;
    private EditTextWithVerificationCode codeEditText;
    private TextView getCodeTextView;
    private Button loginButton;
    private Button registerButton;
    private View weixinLoginItem;
    private View passwordLoginItem;
    private TextView separateView1;
    private TextView separateView2;
    private TextView titleTextView;

    /**
     * onClick writes these from the inputs right before it starts a task. That task then reads
     * them on its background thread and again in its result handler.
     */
    private String phone;
    private String verificationCode;

    /**
     * loginPlatform is matched by substring, so any value containing "weixin" can enable the
     * WeChat entry. registerPage picks which registration dialog opens.
     */
    private String loginPlatform;
    private String registerPage;

    /**
     * Null until the first successful code request, and each later success replaces it with a new
     * timer.
     */
    private VerifyCodeTimer countDownTimer;

    private CheckBox protocolCheckBox;
    private TextView protocolTextView;

    /**
     * Time of the last WeChat tap in milliseconds. It starts at 0, so the first tap always passes
     * the two-second check.
     */
    private long lastClickTime = 0;

    public SmsLoginDialog(Context context) {
        super(context);
    }

    public static void showSmsLoginDialog(Context context, String loginPlatform, String registerPage) {
        SmsLoginDialog smsLoginDialog = new SmsLoginDialog(context);
        smsLoginDialog.putParam("login_platform", loginPlatform);
        smsLoginDialog.putParam("register_page", registerPage);
        smsLoginDialog.show();
    }

    private void initViews() {
        phoneEditText = (EditTextWithVerificationCode) findViewByResName("welrilio_phone_et");
        codeEditText = (EditTextWithVerificationCode) findViewByResName("welrilio_verification_code_et");
        getCodeTextView = (TextView) findViewByResName("welrilio_get_verification_code_text");
        loginButton = (Button) findViewByResName("welrilio_login_btn");
        registerButton = (Button) findViewByResName("welrilio_register_btn");
        weixinLoginItem = findViewByResName("welrilio_weixin_login_item");
        passwordLoginItem = findViewByResName("welrilio_password_login_item");
        separateView1 = (TextView) findViewByResName("welrilio_separate_view1");
        separateView2 = (TextView) findViewByResName("welrilio_separate_view2");
        titleTextView = (TextView) findViewByResName("welrilio_title_tv");
        titleTextView.setText("短信登录");

        protocolCheckBox = (CheckBox) findViewByResName("welrilio_protocol_cb");
        protocolTextView = (TextView) findViewByResName("welrilio_user_protocol_tv");
        protocolTextView.setText(buildProtocolText());
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
        protocolTextView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        weixinLoginItem.setOnClickListener(this);
        getCodeTextView.setOnClickListener(this);
        passwordLoginItem.setOnClickListener(this);
        protocolTextView.setOnClickListener(this);
    }

    /**
     * This method only ever makes the WeChat entry and its separator visible and never hides them,
     * so the layout must start them hidden for this check to matter.
     */
    private void updateWeixinVisibility() {
        if (!TextUtils.isEmpty(loginPlatform) && loginPlatform.contains("weixin") && ThirdOperation.getInstance().getWXApi() != null) {
            weixinLoginItem.setVisibility(View.VISIBLE);
            separateView1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends an authorization request to the WeChat app. Nothing in this dialog handles the reply.
     */
    private void loginWithWechat() {
        IWXAPI wxApi = ThirdOperation.getInstance().getWXApi();
        if (wxApi == null) {
            ToastUtil.def("微信初始化失败", context);
        } else if (!wxApi.isWXAppInstalled()) {
            ToastUtil.def("未安装微信，不能使用微信登录", context);
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            wxApi.sendReq(req);
        }
    }

    /**
     * Cancels the running timer and restores the get-code button's text, clickability, background
     * and color. Before any timer exists it does nothing.
     */
    private void resetVerificationCode() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
            getCodeTextView.setText("获取验证码");
            getCodeTextView.setClickable(true);
            getCodeTextView.setBackgroundResource(ResUtil.getDrawableId(context, "welrilio_dialog_verification_code_bg"));
            getCodeTextView.setTextColor(context.getResources().getColor(ResUtil.getColorId(context, "welrilio_color_f6b018")));
        }
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayoutId(context, "welrilio_dialog_sms_login");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == loginButton.getId()) {
            // The protocol box is checked before the inputs are read, so an unticked box blocks
            // login even when the fields are valid. The phone format check comes after both
            // emptiness checks.
            if (!protocolCheckBox.isChecked()) {
                ToastUtil.def(ResUtil.getStringByName(context, "welrilio_user_protocol_tips"), context);
                return;
            }
            phone = phoneEditText.getText().toString().trim();
            verificationCode = codeEditText.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.def("手机号不能为空", context);
                return;
            }
            if (TextUtils.isEmpty(verificationCode)) {
                ToastUtil.def("验证码不能为空", context);
                return;
            }
            if (!ValidateUtil.isValidPhone(phone)) {
                ToastUtil.def("手机号不合法\n请输入正确", context);
                return;
            }

            SmsLoginTask smsLoginTask = new SmsLoginTask();
            smsLoginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else if (v.getId() == registerButton.getId()) {
            // Only the exact value "70th" opens the two-step RealNameDialog2 flow. Any other
            // value, null included, opens RegisterDialog.
            if ("70th".equals(registerPage)) {
                RealNameDialog2.showRealNameDialog(context);
            } else {
                RegisterDialog.launch(context);
            }
        } else if (v.getId() == weixinLoginItem.getId()) {
            // Ignore repeated taps within two seconds
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime < 2000) {
                // The timestamp also moves on ignored taps. For taps at t, t+1500 and t+3000 ms,
                // the first passes, and the next two are both ignored because each comes under
                // 2000 ms after the one before.
                lastClickTime = currentTime;
                return;
            }

            lastClickTime = currentTime;
            loginWithWechat();
        } else if (v.getId() == getCodeTextView.getId()) {
            // Only the phone is read here, since requesting a code doesn't need the code field.
            phone = phoneEditText.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.def("手机号不能为空", context);
                return;
            }
            if (!ValidateUtil.isValidPhone(phone)) {
                ToastUtil.def("手机号不合法\n请输入正确", context);
                return;
            }
            // Each valid tap starts another request; this branch has no debounce.
            new GetVerificationCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else if (v.getId() == passwordLoginItem.getId()) {
            // Open dialogs are dismissed through DialogManager before the password login dialog
            // opens with the same two params.
            DialogManager.getInstance().dismissAll();
            AccountLoginDialog.showAccountLoginDialog(context, loginPlatform, registerPage);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginPlatform = getParam("login_platform");
        registerPage = getParam("register_page");

        initViews();

        updateWeixinVisibility();
    }

    /**
     * Same sentence and offsets as the registration dialog: 9 to 17 spans the first bracketed
     * title and 18 to 24 the second, so the text and these numbers must change together.
     */
    private SpannableString buildProtocolText() {
        SpannableString protocolSpannableText = new SpannableString("我已详细阅读并同意《用户服务协议》和《隐私政策》");

        protocolSpannableText.setSpan(new NoUnderlineSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                W_ProtocolActivity.start(context, "https://center.vendor.example/legal_m.html", "用户服务协议");
            }
        }, 9, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolSpannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#00ff00")), 9, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        protocolSpannableText.setSpan(new NoUnderlineSpan() {
            @Override
            public void onClick(View widget) {
                W_ProtocolActivity.start(context, "https://center.vendor.example/privacy_policy.html", "隐私政策");
            }
        }, 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolSpannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#00ff00")), 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return protocolSpannableText;
    }

    private class SmsLoginTask extends BaseTask {

        public SmsLoginTask() {
            super(SmsLoginDialog.this.context, null);
        }

        protected String requestLogin(Void... params) {
            // Builds signed params from the phone and the code and returns the raw response body
            // for handleLoginResponse.
            PhoneCodeParams loginParams = PhoneCodeParams.create(context, phone, verificationCode).signWithClientSecret();

            String url = "https://api.vendor.example/user/api/mobile_auto_reg_login";
            return HttpUtil.httpPost("TextMassageLoginTask", url, loginParams);
        }

        protected void handleLoginResponse(String response) {
            try {
                JSONObject responseJson = new JSONObject(response);

                boolean success = responseJson.optBoolean("success");
                String message = responseJson.optString("message");
                int errorCode = responseJson.optInt("error_code");

                if (success) {
                    String accessToken = responseJson.optString("access_token");

                    UserInfo userInfo = UserInfo.create();
                    // The phone number becomes the stored username, and the stored password is
                    // empty because this login uses none.
                    userInfo.setUsername(phone);
                    userInfo.setPassword("");
                    userInfo.setAccessToken(accessToken);
                    userInfo.setLastLoginTime(System.currentTimeMillis());
                    userInfo.setPlatform("welrilio");
                    UserManager.getInstance().saveUser(context, userInfo);

                    SignInResult signInResult = new SignInResult();
                    signInResult.setAccessToken(accessToken);
                    // CODE_LOGIN_SUCCESS here, against CODE_REGISTER_SUCCESS in the registration
                    // dialog, separates the two outcomes for whoever reads the result.
                    signInResult.setStateCode(Constant.CODE_LOGIN_SUCCESS);
                    signInResult.setMsg("登录成功");

                    DialogManager.getInstance().dismissAll();

                    ZDSdkManager.getInstance().onPreSignInSuccess(signInResult);
                } else {
                    // On failure only the server message is toasted, without the error code that
                    // the registration handler appends.
                    ToastUtil.def(message, context);
                }

            } catch (Exception e) {
                e.printStackTrace();
                PromptDialogUtil.showPrompt(context, "网络超时(LT)");
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The array passed when the task starts is a Void[0], so this cast holds.
            return requestLogin((Void[]) params);
        }

        @Override
        protected void handleResult(Object result) {
            handleLoginResponse((String) result);
        }
    }

    private class GetVerificationCodeTask extends BaseTask {

        public GetVerificationCodeTask() {
            super(SmsLoginDialog.this.context, null);
        }

        protected String requestVerificationCode(Void... params) {
            // Only the phone is sent, signed the same way as the login request.
            UsernameParams usernameParams = UsernameParams.create(phone).signWithClientSecret();

            String url = "https://api.vendor.example/user/api/sms";
            return HttpUtil.httpPost("GetLoginVerificationCodeTask", url, usernameParams);
        }

        protected void handleVerificationCodeResponse(String response) {

            try {
                JSONObject responseJson = new JSONObject(response);

                boolean success = responseJson.optBoolean("success");
                String message = responseJson.optString("message");
                int errorCode = responseJson.optInt("error_code");

                if (success) {
                    ToastUtil.def("验证码已发送", context);
                    // The timer is bound to the get-code button and stored so that
                    // resetVerificationCode can cancel it later.
                    countDownTimer = new VerifyCodeTimer(context, getCodeTextView, 60000, 1000);
                    countDownTimer.start();
                } else {
                    // A failed request resets the button only if a timer from an earlier success
                    // exists, and the server message is shown after that.
                    resetVerificationCode();
                    ToastUtil.def(message, context);
                }
            } catch (Exception e) {
                // Parse failures and non-JSON bodies end here with the same timeout prompt as the
                // login task.
                e.printStackTrace();
                PromptDialogUtil.showPrompt(context, "网络超时(LT)");
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestVerificationCode((Void[]) params);
        }

        @Override
        protected void handleResult(Object result) {
            handleVerificationCodeResponse((String) result);
        }
    }
}
