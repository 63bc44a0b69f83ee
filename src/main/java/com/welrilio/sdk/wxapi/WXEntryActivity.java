/*
 * Handles WeChat's callback after a login request: it exchanges the returned authorization code
 * for an access token and reports the sign-in to the SDK manager. onCreate and onNewIntent pass
 * the incoming intent to the shared API from ThirdOperation, which calls back onReq or onResp.
 * onResp stores the code in wxAuthCode and starts WXAuthTokenTask on the thread pool. The task's
 * background step reads that field to build the token request, and its result step parses the JSON
 * reply, saves a UserInfo and reports success.
 */
package com.welrilio.sdk.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.welrilio.sdk.Constant;
import com.welrilio.sdk.ThirdOperation;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.base.BaseConfig;
import com.welrilio.sdk.base.stack.DialogManager;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.session.UserInfo;
import com.welrilio.sdk.session.UserManager;
import com.welrilio.sdk.utils.ToastUtil;
import com.welrilio.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    private Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Logger.info("onCreate...");
        // The shared API must already be set up before WeChat launches this activity; otherwise a
        // toast is shown and the activity closes.
        this.api = ThirdOperation.getInstance().getWXApi();
        if (api == null) {
            ToastUtil.def("微信初始化失败", activity);
            activity.finish();
        } else {
            // A false return means the intent carried no WeChat payload, so the activity closes
            // instead of staying open empty.
            if (!api.handleIntent(getIntent(), this)) {
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see this delivery rather than
        // the launching one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not processed; the activity just closes.
        finish();
    }

    /**
     * Written on the main thread in onResp before the task starts, then read on the task's
     * background thread when building the token request.
     */
    private String wxAuthCode;

    @Override
    public void onResp(BaseResp resp) {
        Logger.info("errCode=" + resp.errCode + ", errStr=" + resp.errStr);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (resp instanceof SendAuth.Resp) {
                    wxAuthCode = ((SendAuth.Resp) resp).code;
                    // Logs only whether a code arrived, masking its value.
                    Logger.debug("wxAuthCode:" + (wxAuthCode == null ? null : "***"));
                    if (!TextUtils.isEmpty(wxAuthCode)) {
                        new WXAuthTokenTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        Logger.warn("wxAuthCode is null");
                        activity.finish();
                    }
                } else {
                    activity.finish();
                }
                break;
            // Cancel, denial and every other error code fall through to a silent finish.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            default:
                activity.finish();
        }
    }

    private class WXAuthTokenTask extends BaseTask {

        public WXAuthTokenTask(Context context) {
            super(context, null);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The array is the Void[0] passed from onResp, so the cast holds.
            return requestAccessToken((Void[]) objects);
        }

        @Override
        protected void handleResult(Object resultData) {
            handleTokenResponse((String) resultData);
        }

        /**
         * Sends the OAuth2 code-for-token exchange as a GET request with appid, secret, the
         * one-time code and grant_type authorization_code.
         */
        protected String requestAccessToken(Void... voids) {
            Map<String, String> params = new HashMap<>();
            params.put("appid", BaseConfig.sWxAppId);
            params.put("secret", BaseConfig.sWxAppSecret);
            params.put("code", wxAuthCode);
            params.put("grant_type", "authorization_code");
            return HttpUtil.httpGet("GetAccessTokenTask", "https://api.weixin.qq.com/sns/oauth2/access_token", params);
        }

        protected void handleTokenResponse(String resultData) {
            try {
                // A null or non-JSON reply throws here and ends in the catch block below.
                JSONObject jsonObject = new JSONObject(resultData);
                // optString returns an empty string for a missing key, so an error reply that has
                // no access_token reaches the failure branch instead of throwing.
                String accessToken = jsonObject.optString("access_token");
                String refreshToken = jsonObject.optString("refresh_token");
                String openId = jsonObject.optString("openid");
                // code过期或已使用时返回错误，不保存用户
                if (TextUtils.isEmpty(accessToken)) {
                    ToastUtil.def("微信登录失败", activity);
                    activity.finish();
                    return;
                }

                // The refresh token and openid may be empty strings if the reply omitted them.
                UserInfo userInfo = UserInfo.create();
                userInfo.setAccessToken(accessToken);
                userInfo.setRefreshToken(refreshToken);
                userInfo.setOpenId(openId);
                userInfo.setPlatform("weixin");
                userInfo.setLastLoginTime(System.currentTimeMillis());
                UserManager.getInstance().saveUser(activity, userInfo);

                SignInResult signInResult = new SignInResult();
                signInResult.setAccessToken(accessToken);
                signInResult.setOpenId(openId);
                signInResult.setPlatform("weixin");
                signInResult.setStateCode(Constant.CODE_WEIXIN_LOGIN_SUCCESS);
                signInResult.setMsg("微信登录成功");
                // Open SDK dialogs are closed before the success callback runs.
                DialogManager.getInstance().dismissAll(); //关闭dialog
                ZDSdkManager.getInstance().onPreSignInSuccess(signInResult);
                activity.finish();
            } catch (Exception e) {
                // This also catches failures from saving the user or from the callback, which show
                // the same network-timeout toast.
                e.printStackTrace();
                ToastUtil.def("网络超时(WXEA)", activity);
                activity.finish();
            }
        }
    }
}
