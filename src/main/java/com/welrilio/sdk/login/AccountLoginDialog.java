/*
 * Shows the account-and-password login dialog. It reads the login_platform and register_page
 * parameters that showAccountLoginDialog stores, wires its views, prefills the first saved account
 * and offers a drop-down for picking or deleting saved accounts. A login tap first checks the
 * protocol box and both fields. LoginTask then posts the signed credentials through HttpUtil,
 * saves the account with its token on success and hands a SignInResult to ZDSdkManager. The other
 * entries switch to registration, WeChat authorization, SMS login or the password-recovery web
 * page.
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.welrilio.sdk.params.LoginWithDeviceParams;
import com.welrilio.sdk.session.UserInfo;
import com.welrilio.sdk.session.UserManager;
import com.welrilio.sdk.utils.PromptDialogUtil;
import com.welrilio.sdk.utils.ResUtil;
import com.welrilio.sdk.utils.ToastUtil;
import com.welrilio.sdk.view.EditTextWithClear;
import com.welrilio.sdk.view.EditTextWithOption;
import com.welrilio.sdk.view.NoUnderlineSpan;

import org.json.JSONObject;

import java.util.LinkedList;

public class AccountLoginDialog extends BaseDialog implements View.OnClickListener {

    private EditTextWithOption usernameEditText;
    private EditTextWithClear passwordEditText;
    private Button loginButton;
    private Button registerButton;
    private View weixinLoginItem;
    private View smsLoginItem;
    private TextView forgetPasswordTextView;
    private TextView separateView1;
    private TextView titleTextView;

    /**
     * Trimmed input captured when login is tapped. LoginTask reads these both for the request and
     * for the saved UserInfo, so they must be set before the task starts.
     */
    private String username;
    private String password;

    /**
     * Filled from the login_platform parameter. A value containing "weixin" can enable the WeChat
     * entry, and the value is passed unchanged to the SMS login dialog.
     */
    private String loginPlatform;
    /**
     * Filled from the register_page parameter. The value "70th" routes the register button to
     * RealNameDialog2 instead of RegisterDialog.
     */
    private String registerPage;

    private CheckBox protocolCheckBox;
    private TextView protocolTextView;

    /**
     * Holds the drop-down currently or last shown. It is recreated on each open, and the row
     * listeners dismiss whichever instance this field holds when they run.
     */
    private PopupWindow accountPopup;

    /**
     * Time of the most recent WeChat tap, whether accepted or not. It starts at 0, so the first
     * tap always passes the two-second check.
     */
    private long lastClickTime = 0;

    public AccountLoginDialog(Context context) {
        super(context);
    }

    /**
     * The params are stored before show(), because onCreate reads them back through getParam when
     * the dialog is first shown.
     */
    public static void showAccountLoginDialog(Context context, String loginPlatform, String registerPage) {
        AccountLoginDialog accountLoginDialog = new AccountLoginDialog(context);
        accountLoginDialog.putParam("login_platform", loginPlatform);
        accountLoginDialog.putParam("register_page", registerPage);
        accountLoginDialog.show();
    }

    private void initViews() {
        // Each named view must exist in the layout, since the results are used below without null
        // checks.
        usernameEditText = (EditTextWithOption) findViewByResName("welrilio_username_et");
        passwordEditText = (EditTextWithClear) findViewByResName("welrilio_password_et");
        loginButton = (Button) findViewByResName("welrilio_login_btn");
        registerButton = (Button) findViewByResName("welrilio_register_btn");
        weixinLoginItem = findViewByResName("welrilio_weixin_login_item");
        smsLoginItem = findViewByResName("welrilio_sms_login_item");
        forgetPasswordTextView = (TextView) findViewByResName("welrilio_forget_password_tv");
        separateView1 = (TextView) findViewByResName("welrilio_separate_view1");
        titleTextView = (TextView) findViewByResName("welrilio_title_tv");
        titleTextView.setText("账号登录");

        protocolCheckBox = (CheckBox) findViewByResName("welrilio_protocol_cb");
        protocolTextView = (TextView) findViewByResName("welrilio_user_protocol_tv");
        protocolTextView.setText(buildProtocolText());
        // The movement method makes the clickable spans in the protocol text respond to taps. The
        // transparent highlight hides the tint that would mark the tapped span.
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
        protocolTextView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        weixinLoginItem.setOnClickListener(this);
        smsLoginItem.setOnClickListener(this);
        forgetPasswordTextView.setOnClickListener(this);
        // The option icon on the username field opens the saved-account drop-down.
        usernameEditText.setOptionListener(new EditTextWithOption.OnIconClickListener() {
            @Override
            public void onIconClick() {
                showAccountPopup();
            }
        });
    }

    /**
     * Only ever makes the WeChat entry and its separator visible; it never hides them. They keep
     * the layout's visibility when the platform string lacks "weixin" or the WeChat API object is
     * null. The check is a substring match, so a value such as "sms,weixin" qualifies.
     */
    private void updateWeixinVisibility() {
        if (!TextUtils.isEmpty(loginPlatform) && loginPlatform.contains("weixin") && ThirdOperation.getInstance().getWXApi() != null) {
            weixinLoginItem.setVisibility(View.VISIBLE);
            separateView1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks, in order, that the WeChat API object exists and that the app is installed, and
     * toasts a message for the first check that fails. Otherwise it sends a SendAuth request for
     * the snsapi_userinfo scope. Nothing in this class receives the authorization result.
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
     * Copies a saved account's username and password into the two fields.
     */
    private void fillUser(UserInfo user) {
        usernameEditText.setText(user.getUsername());
        passwordEditText.setText(user.getPassword());
    }

    /**
     * 已保存账号列表：点击账号填入，点击删除图标删除该账号
     */
    private void showAccountPopup() {
        LinkedList<UserInfo> users = UserManager.getInstance().getAllUsers(context);
        // With no saved accounts the method returns before building a popup, so the icon tap does
        // nothing.
        if (users.isEmpty()) {
            return;
        }
        LinearLayout listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setBackgroundColor(Color.WHITE);
        for (UserInfo user : users) {
            listLayout.addView(buildAccountItem(listLayout, user));
        }
        // The popup is as wide as the username field, is created focusable and drops down below
        // that field.
        accountPopup = new PopupWindow(listLayout, usernameEditText.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        accountPopup.showAsDropDown(usernameEditText);
    }

    /**
     * Builds one row. Tapping the name fills both fields and closes the popup. Tapping the delete
     * icon removes the account from UserManager and the row from the list.
     */
    private View buildAccountItem(final LinearLayout listLayout, final UserInfo user) {
        final LinearLayout item = new LinearLayout(context);
        item.setGravity(Gravity.CENTER_VERTICAL);

        TextView nameTextView = new TextView(context);
        nameTextView.setText(user.getUsername());
        nameTextView.setPadding(24, 24, 24, 24);
        nameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillUser(user);
                accountPopup.dismiss();
            }
        });
        item.addView(nameTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        ImageView deleteImageView = new ImageView(context);
        deleteImageView.setImageResource(ResUtil.getDrawableId(context, "welrilio_icon_delete"));
        deleteImageView.setPadding(24, 24, 24, 24);
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.getInstance().deleteUser(context, user);
                listLayout.removeView(item);
                // The fields are cleared only when the deleted account is the one currently typed,
                // compared after trimming.
                if (user.getUsername().equals(usernameEditText.getText().toString().trim())) {
                    usernameEditText.setText("");
                    passwordEditText.setText("");
                }
                // The popup closes once its last row is removed, so an empty list is never left on
                // screen.
                if (listLayout.getChildCount() == 0) {
                    accountPopup.dismiss();
                }
            }
        });
        item.addView(deleteImageView);
        return item;
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getLayoutId(context, "welrilio_dialog_account_login");
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by comparing view ids with the stored views, so each clickable
        // view needs a distinct id.
        if (v.getId() == loginButton.getId()) {
            // The protocol box is checked first, so an unchecked box blocks login even when the
            // fields are empty.
            if (!protocolCheckBox.isChecked()) {
                ToastUtil.def(ResUtil.getStringByName(context, "welrilio_user_protocol_tips"), context);
                return;
            }
            username = usernameEditText.getText().toString().trim();
            password = passwordEditText.getText().toString().trim();
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                ToastUtil.def("账号或密码不能为空", context);
                return;
            }

            // The task runs on the shared thread pool rather than AsyncTask's default serial
            // executor, so it is not queued behind other serial tasks.
            new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else if (v.getId() == registerButton.getId()) {
            // The literal is compared first, so a null registerPage falls through to
            // RegisterDialog.
            if ("70th".equals(registerPage)) {
                RealNameDialog2.showRealNameDialog(context);
            } else {
                RegisterDialog.launch(context);
            }
        } else if (v.getId() == weixinLoginItem.getId()) {
            // Ignore repeated taps within two seconds
            long currentTime = System.currentTimeMillis();
            // lastClickTime is updated even for ignored taps, so steady tapping keeps pushing the
            // window forward. For taps at 0 ms, 1500 ms and 3000 ms, only the first starts login,
            // because each later gap to the previous tap is 1500 ms.
            if (currentTime - lastClickTime < 2000) {
                lastClickTime = currentTime;
                return;
            }

            lastClickTime = currentTime;
            loginWithWechat();
        } else if (v.getId() == smsLoginItem.getId()) {
            // DialogManager.dismissAll runs before the SMS dialog is shown, and the same
            // loginPlatform and registerPage are passed on.
            DialogManager.getInstance().dismissAll();
            SmsLoginDialog.showSmsLoginDialog(context, loginPlatform, registerPage);
        } else if (v.getId() == forgetPasswordTextView.getId()) {
            W_WebCenterActivity.start(context, Constant.W_TYPE_FINDPASS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters here. The params and views must both be ready before
        // updateWeixinVisibility, which uses both, and fillUser needs the fields to exist.
        loginPlatform = getParam("login_platform");
        registerPage = getParam("register_page");

        initViews();

        updateWeixinVisibility();

        LinkedList<UserInfo> users = UserManager.getInstance().getAllUsers(context);
        // The first account in UserManager's list is prefilled. Nothing is filled when the list is
        // empty.
        if (!users.isEmpty()) {
            fillUser(users.getFirst());
        }
    }

    /**
     * Builds the agreement sentence with two tappable ranges. In the 24-character string, indices
     * 9 to 16 hold 《用户服务协议》 and 18 to 23 hold 《隐私政策》, matching the exclusive end values 17 and 24.
     * Any change to the text means recounting these offsets. Each range gets a click span that
     * opens W_ProtocolActivity with its URL and title, plus a colour span.
     */
    private SpannableString buildProtocolText() {
        SpannableString protocolSpannableText = new SpannableString("我已详细阅读并同意《用户服务协议》和《隐私政策》");

        protocolSpannableText.setSpan(new NoUnderlineSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                W_ProtocolActivity.start(context, Constant.URL_USER_PROTOCOL, "用户服务协议");
            }
        }, 9, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolSpannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#00ff00")), 9, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        protocolSpannableText.setSpan(new NoUnderlineSpan() {
            @Override
            public void onClick(View widget) {
                W_ProtocolActivity.start(context, Constant.URL_USER_PRIVACY, "隐私政策");
            }
        }, 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolSpannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#00ff00")), 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return protocolSpannableText;
    }

    /**
     * Background login that reads the enclosing dialog's username and password fields when it
     * runs. doInBackground performs the request and handleResult parses the reply.
     */
    private class LoginTask extends BaseTask {

        public LoginTask() {
            super(AccountLoginDialog.this.context, null);
        }

        /**
         * HttpUtil form-encodes the signed parameter map. The returned body is null on a non-200
         * status or any failure.
         */
        protected String requestLogin(Void... params) {
            return HttpUtil.httpPost("LoginTask", Constant.URL_LOGIN,
                    LoginWithDeviceParams.create(context, username, password).signWithClientSecret());
        }

        /**
         * A null or non-JSON response throws inside the try and shows the timeout prompt. A
         * missing success flag reads as false and shows message, which is empty if that key is
         * absent.
         */
        protected void handleLoginResponse(String response) {
            try {
                JSONObject responseJson = new JSONObject(response);

                boolean success = responseJson.optBoolean("success");
                String message = responseJson.optString("message");

                if (success) {
                    String accessToken = responseJson.optString("access_token");

                    // The account is saved with the typed password, the token, the current time
                    // and the platform "welrilio". This happens before DialogManager.dismissAll
                    // and before the SDK is notified.
                    UserInfo userInfo = UserInfo.create();
                    userInfo.setUsername(username);
                    userInfo.setPassword(password);
                    userInfo.setAccessToken(accessToken);
                    userInfo.setLastLoginTime(System.currentTimeMillis());
                    userInfo.setPlatform("welrilio");
                    UserManager.getInstance().saveUser(context, userInfo);

                    SignInResult signInResult = new SignInResult();
                    signInResult.setAccessToken(accessToken);
                    signInResult.setStateCode(Constant.CODE_LOGIN_SUCCESS);
                    signInResult.setMsg("登录成功");

                    DialogManager.getInstance().dismissAll();

                    ZDSdkManager.getInstance().onPreSignInSuccess(signInResult);
                } else {
                    ToastUtil.def(message, context);
                }
            } catch (Exception e) {
                e.printStackTrace();
                PromptDialogUtil.showPrompt(context, "网络超时(LT)");
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast relies on the array being the Void[] given to executeOnExecutor;
            // requestLogin never reads it.
            return requestLogin((Void[]) params);
        }

        @Override
        protected void handleResult(Object result) {
            // Casts the result back to the String that requestLogin returned, which may be null.
            handleLoginResponse((String) result);
        }
    }
}
