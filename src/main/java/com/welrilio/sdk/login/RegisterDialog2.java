/*
 * Second registration step: it takes the identity fields passed from RealNameDialog2, collects a
 * username and a password typed twice, and posts all of them to the registration endpoint.
 * showRegisterDialog stores the three identity values as dialog params before show, and onCreate
 * copies them into fields before it builds the views. submitRegister validates the input and
 * starts RegisterTask on the thread pool. On success the task saves the user, notifies
 * ThirdOperation, dismisses the dialogs through DialogManager and reports the sign-in to
 * ZDSdkManager; otherwise it shows the server's message.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.ThirdOperation;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.base.BaseDialog;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.base.stack.DialogManager;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.domain.ThirdParam;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.params.RegisterParams;
import com.welrilio.sdk.session.UserInfo;
import com.welrilio.sdk.session.UserManager;
import com.welrilio.sdk.utils.PromptDialogUtil;
import com.welrilio.sdk.utils.ResUtil;
import com.welrilio.sdk.utils.ToastUtil;
import com.welrilio.sdk.utils.ValidateUtil;
import com.welrilio.sdk.view.NoUnderlineSpan;

import org.json.JSONObject;

public class RegisterDialog2 extends BaseDialog implements View.OnClickListener {

    private EditText usernameEditText;
    private EditText passwordEditText;
    private EditText repasswordEditText;
    private CheckBox protocolCheckBox;
    private TextView protocolTextView;
    private Button registerButton;
    private ImageView backImageView;

    /**
     * Copied from the dialog params in onCreate. Any of them may be null, because the first step's
     * skip button forwards whatever it holds.
     */
    private String realName;
    private String idCard;
    private String telNum;

    /**
     * Set by submitRegister, then read by RegisterTask both when it builds the request and when it
     * saves the user on success.
     */
    private String username;
    private String password;
    private String repassword;

    private RegisterDialog2(Context context) {
        super(context);
    }

    /**
     * putParam must come before show, because onCreate reads the params back and runs during the
     * first show.
     */
    public static void showRegisterDialog(Context context, String realName, String idCard, String telNum) {
        RegisterDialog2 registerDialog = new RegisterDialog2(context);
        registerDialog.putParam("real_name", realName);
        registerDialog.putParam("id_card", idCard);
        registerDialog.putParam("tel_num", telNum);
        registerDialog.show();
    }

    private void initViews() {
        usernameEditText = (EditText) findViewByResName("welrilio_username_et");
        passwordEditText = (EditText) findViewByResName("welrilio_password_et");
        repasswordEditText = (EditText) findViewByResName("welrilio_repassword_et");
        protocolCheckBox = (CheckBox) findViewByResName("welrilio_protocol_cb");
        protocolTextView = (TextView) findViewByResName("welrilio_user_protocol_tv");
        // LinkMovementMethod makes the clickable spans in the protocol text respond to taps, and
        // the transparent highlight hides the tap background.
        protocolTextView.setText(buildProtocolText());
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
        protocolTextView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));

        registerButton = (Button) findViewByResName("welrilio_register_btn");
        backImageView = (ImageView) findViewByResName("welrilio_back_iv");

        TextView title = (TextView) findViewByResName("welrilio_title_tv");
        title.setText("用户注册");
        title.getPaint().setFakeBoldText(true);

        protocolTextView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        backImageView.setOnClickListener(this);
    }

    /**
     * Stops at the first failing check with a toast, in this order: any empty field, username
     * format, format of both passwords, mismatch between them, unticked protocol box. Each tap
     * that passes every check starts a new RegisterTask.
     */
    private void submitRegister() {
        username = usernameEditText.getText().toString().trim();
        password = passwordEditText.getText().toString().trim();
        repassword = repasswordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(repassword)) {
            ToastUtil.def("用户名或密码不能为空", context);
            return;
        }
        if (!ValidateUtil.isValidUsername(username)) {
            ToastUtil.centerL("账号不合法\n账号为4-50位字母或数字的组合", context);
            return;
        }
        if (!(ValidateUtil.isValidPassword(password) && ValidateUtil.isValidPassword(repassword))) {
            ToastUtil.centerL("密码不合法\n密码至少8位且必须是字母和数字组合", context);
            return;
        }

        if (!password.equals(repassword)) {
            ToastUtil.def("两次输入的密码不一致", context);
            return;
        }

        if (!protocolCheckBox.isChecked()) {
            ToastUtil.def(ResUtil.getStringByName(context, "welrilio_user_protocol_tips"), context);
            return;
        }

        RegisterTask registerTask = new RegisterTask();
        // With the thread pool executor this request can run alongside other tasks instead of
        // queuing on AsyncTask's serial default executor.
        registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private class RegisterTask extends BaseTask {

        public RegisterTask() {
            super(RegisterDialog2.this.context, null);
        }

        /**
         * Builds the signed parameter set from the three identity fields plus the username and
         * password, posts it, and returns the response body for handleRegisterResponse.
         */
        protected String requestRegister(Void... params) {
            RegisterParams registerParams = RegisterParams.create(context, realName, idCard, telNum, username, password);
            registerParams = registerParams.signWithClientSecret();

            String url = "https://api.vendor.example/user/api/reg";
            return HttpUtil.httpPost("RegisterTask", url, registerParams);
        }

        protected void handleRegisterResponse(String response) {

            try {
                // A body that isn't a JSON object throws here and ends in the catch below, which
                // shows a generic timeout prompt.
                JSONObject responseJson = new JSONObject(response);

                // The opt getters don't throw on missing keys. A missing success reads as false,
                // so that response takes the failure branch.
                boolean success = responseJson.optBoolean("success");
                String message = responseJson.optString("message");
                int errorCode = responseJson.optInt("error_code");

                if (success) {
                    String accessToken = responseJson.optString("access_token");

                    UserInfo userInfo = UserInfo.create();
                    userInfo.setUsername(username);
                    userInfo.setPassword(password);
                    userInfo.setAccessToken(accessToken);
                    userInfo.setLastLoginTime(System.currentTimeMillis());
                    userInfo.setPlatform("welrilio");
                    UserManager.getInstance().saveUser(context, userInfo);

                    SignInResult signInResult = new SignInResult();
                    signInResult.setAccessToken(accessToken);
                    signInResult.setStateCode(Constant.CODE_REGISTER_SUCCESS);
                    signInResult.setMsg("注册成功");

                    ThirdParam thirdParam = ThirdParam.newInstance();
                    thirdParam.setType("normal");
                    thirdParam.setUsername(username);
                    ThirdOperation.getInstance().onRegister(context, thirdParam);
                    // All dialogs are dismissed before onPreSignInSuccess, so the sign-in is
                    // reported after the registration UI is gone.
                    DialogManager.getInstance().dismissAll();

                    ZDSdkManager.getInstance().onPreSignInSuccess(signInResult);
                } else {
                    // For example, message "taken" with error_code 1001 shows "taken(1001)". A
                    // missing error_code reads as 0 and shows as "(0)".
                    String errorResult = message + "(" + errorCode + ")";
                    PromptDialogUtil.showPrompt(context, errorResult);
                }

            } catch (Exception e) {
                e.printStackTrace();
                PromptDialogUtil.showPrompt(context, "网络超时(RD_70th_2)");
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The runtime array is the Void[0] passed by submitRegister, so this cast holds.
            // requestRegister ignores the array.
            return requestRegister((Void[]) params);
        }

        @Override
        protected void handleResult(Object result) {
            handleRegisterResponse((String) result);
        }
    }

    /**
     * The offsets are char indices into the fixed sentence: 9 to 17 covers the first bracketed
     * title with its brackets, and 18 to 24 covers the second, ending at the string's length of
     * 24. Changing the wording means recounting them.
     */
    private SpannableString buildProtocolText() {
        SpannableString protocolSpannableText = new SpannableString("我已详细阅读并同意《用户服务协议》和《隐私政策》");

        // Each title gets a click span that opens W_ProtocolActivity with a document address and a
        // title, plus a separate color span over the same range.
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

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayoutId(context, "welrilio_dialog_register");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == registerButton.getId()) {
            submitRegister();
        } else if (v.getId() == backImageView.getId()) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        realName = getParam("real_name");
        idCard = getParam("id_card");
        telNum = getParam("tel_num");

        initViews();
    }
}
