/*
 * Lets a user create an account with a username and a password typed twice, then caches the
 * account locally and reports a register success. submit checks the terms box and the inputs,
 * storing the trimmed values in fields that RegisterTask reads when it builds the signed request.
 * On a successful reply, the task saves a UserInfo with the returned access token, sends a normal
 * register event, dismisses every dialog and hands ZDSdkManager a register-success result. A
 * failed reply or an unparsable body shows a prompt, and this code does not dismiss the dialog.
 */
package com.welrilio.sdk.login;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.welrilio.sdk.params.LoginWithDeviceParams;
import com.welrilio.sdk.session.UserInfo;
import com.welrilio.sdk.session.UserManager;
import com.welrilio.sdk.utils.PromptDialogUtil;
import com.welrilio.sdk.utils.ResUtil;
import com.welrilio.sdk.utils.ToastUtil;
import com.welrilio.sdk.utils.ValidateUtil;
import com.welrilio.sdk.view.NoUnderlineSpan;

import org.json.JSONObject;

public class RegisterDialog extends BaseDialog implements View.OnClickListener {
    private EditText usernameEt;
    private EditText passwordEt;
    private EditText repasswordEt;
    private CheckBox protocolCb;
    private TextView protocolTv;
    private Button registerBtn;
    private ImageView backIv;

    /**
     * Set by submit just before RegisterTask starts. The task reads username and password from
     * here for the request and again when saving the user.
     */
    private String username;
    private String password;
    private String repassword;

    /**
     * Private, so instances come only from launch.
     */
    private RegisterDialog(Context context) {
        super(context);
    }

    public static void launch(Context context) {
        new RegisterDialog(context).show();
    }

    private void initViews() {
        usernameEt = (EditText) findViewByResName("welrilio_username_et");
        passwordEt = (EditText) findViewByResName("welrilio_password_et");
        repasswordEt = (EditText) findViewByResName("welrilio_repassword_et");
        protocolCb = (CheckBox) findViewByResName("welrilio_protocol_cb");
        protocolTv = (TextView) findViewByResName("welrilio_user_protocol_tv");
        protocolTv.setText(buildProtocolText());
        protocolTv.setMovementMethod(LinkMovementMethod.getInstance());
        protocolTv.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        registerBtn = (Button) findViewByResName("welrilio_register_btn");
        backIv = (ImageView) findViewByResName("welrilio_back_iv");
        TextView titleTv = (TextView) findViewByResName("welrilio_title_tv");
        titleTv.setText("用户注册");
        titleTv.getPaint().setFakeBoldText(true);

        protocolTv.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        backIv.setOnClickListener(this);
    }

    private void submit() {
        // Terms acceptance is checked before any input is read.
        if (!protocolCb.isChecked()) {
            ToastUtil.def(ResUtil.getStringByName(context, "welrilio_user_protocol_tips"), context);
        } else {
            username = usernameEt.getText().toString().trim();
            password = passwordEt.getText().toString().trim();
            repassword = repasswordEt.getText().toString().trim();
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(repassword)) {
                ToastUtil.def("账号或密码不能为空", context);
            } else {
                // 账号合法性校验（4-50位字母数字组合）
                if (!ValidateUtil.isValidUsername(username)) {
                    ToastUtil.centerL("账号不合法\n账号为4-50位字母+数字组合", context);
                    return;
                }
                // 密码合法性校验（至少8位，字母与数字组合）
                if (!ValidateUtil.isValidPassword(password) || !ValidateUtil.isValidPassword(repassword)) {
                    ToastUtil.centerL("密码不合法\n密码至少8位且必须是字母和数字组合", context);
                    return;
                }
                // Equality is tested only after both passwords pass the format check. Two valid
                // but different passwords get the mismatch message, while an invalid one gets the
                // format message.
                if (!password.equals(repassword)) {
                    ToastUtil.def("两次输入的密码不一致", context);
                    return;
                }
                // The fields were assigned above, so the task sees this attempt's values.
                new RegisterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    /**
     * Uses the same fixed sentence and ranges as the one-key dialog: 9..17 is the bracketed
     * service-agreement title and 18..24 the bracketed privacy-policy title.
     */
    private SpannableString buildProtocolText() {
        SpannableString spannableString = new SpannableString("我已详细阅读并同意《用户服务协议》和《隐私政策》");
        spannableString.setSpan(new NoUnderlineSpan() {
            @Override
            public void onClick(View view) {
                ((TextView) view).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                W_ProtocolActivity.start(context, "https://mycenter.portal.example/legal_m.html","用户服务协议");
            }
        }, 9, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#00ff00")), 9, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new NoUnderlineSpan() {
            @Override
            public void onClick(View view) {
                W_ProtocolActivity.start(context, "https://mycenter.portal.example/privacy_policy.html","隐私政策");
            }
        }, 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#00ff00")), 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayoutId(context, "welrilio_dialog_register");
    }

    @Override
    public void onClick(View v) {
        // Tapping the protocol text matches no branch. Its links act through the spans.
        if (v.getId() == registerBtn.getId()) {
            submit();
        } else if (v.getId() == backIv.getId()) {
            // Back only closes this dialog. Unlike the other dialogs, it starts no login-config
            // fetch.
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * 账号注册接口
     */
    private class RegisterTask extends BaseTask {
        public RegisterTask() {
            super(context, null);
        }

        /**
         * LoginWithDeviceParams builds the signed body from the context and the stored
         * credentials. The method returns the raw reply.
         */
        protected String requestRegister(Void... noUsed) {
            final String url = "https://gameapi.portal.example/user/api/reg";

            return HttpUtil.httpPost("RegisterTask", url,
                    LoginWithDeviceParams.create(context,username,password).signWithClientSecret());
        }

        protected void handleResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean success = jsonObject.optBoolean("success");
                String msg = jsonObject.optString("message");
                int errorCode = jsonObject.optInt("error_code");
                if (success) {
                    // 如果注册成功，则缓存UserInfo
                    String accessToken = jsonObject.optString("access_token");
                    // The local record keeps the password along with the top-level access_token
                    // from the reply.
                    UserInfo userInfo = UserInfo.create();
                    userInfo.setUsername(username);
                    userInfo.setPassword(password);
                    userInfo.setAccessToken(accessToken);
                    userInfo.setLastLoginTime(System.currentTimeMillis());
                    userInfo.setPlatform("welrilio");
                    UserManager.getInstance().saveUser(context, userInfo);

                    SignInResult result = SignInResult.newInstance();
                    result.setAccessToken(accessToken);
                    result.setStateCode(Constant.CODE_REGISTER_SUCCESS);
                    result.setMsg("注册成功");

                    ThirdParam param = ThirdParam.newInstance();
                    // The register event is tagged normal, as opposed to onekey in the one-key
                    // dialog.
                    param.setType("normal");
                    param.setUsername(username);
                    ThirdOperation.getInstance().onRegister(context, param);

                    // All dialogs are dismissed before the result is delivered to ZDSdkManager.
                    DialogManager.getInstance().dismissAll();
                    ZDSdkManager.getInstance().onPreSignInSuccess(result);
                } else {
                    // A failure shows the message with its code. For example, message taken and
                    // error_code 2001 give taken(2001).
                    PromptDialogUtil.showPrompt(context, msg + "(" + errorCode + ")");
                }
            } catch (Exception e) {
                // Any parse failure ends in a timeout prompt tagged RD.
                e.printStackTrace();
                PromptDialogUtil.showPrompt(context,"网络超时(RD)");
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // BaseTask's background step. Its String return reaches handleResult, which casts it
            // back before parsing.
            return requestRegister((Void[]) params);
        }

        @Override
        protected void handleResult(Object result) {
            handleResponse((String) result);
        }
    }
}
