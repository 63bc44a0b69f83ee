/*
 * Exchanges a stored WeChat OAuth refresh token for a new access token and turns the result into
 * either a saved session or a fallback to the login configuration. doInBackground sends a GET with
 * the app id, grant type and refresh token and returns the raw body. handleResult passes that body
 * to handleTokenResponse, which parses it. On success the new tokens are saved as the current user
 * and a success SignInResult goes to ZDSdkManager; an empty access token starts GetLoginConfigTask
 * instead.
 */
package com.welrilio.sdk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.base.BaseConfig;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.session.UserInfo;
import com.welrilio.sdk.session.UserManager;
import com.welrilio.sdk.utils.PromptDialogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RefreshTokenTask extends BaseTask {
    /**
     * Token sent as the refresh_token parameter; it is fixed at construction and not updated after
     * a successful refresh.
     */
    private String refreshToken;

    public RefreshTokenTask(Context context, String refreshToken) {
        super(context, null);
        this.refreshToken = refreshToken;
    }

    protected String requestRefreshToken(Void... voids) {
        // http请求
        Map<String, String> params = new HashMap<>();
        params.put("appid", BaseConfig.sWxAppId);
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);
        return HttpUtil.httpGet(
                "RefreshTokenTask",
                "https://api.weixin.qq.com/sns/oauth2/refresh_token", params);
    }

    protected void handleTokenResponse(String result) {
        // 刷新access_token
        try {
            JSONObject jsonObject = new JSONObject(result);
            String accessToken = jsonObject.optString("access_token");
            // Shadows the field: this is the token the server returned, and it is the one that
            // gets saved.
            String refreshToken = jsonObject.optString("refresh_token");
            String openId = jsonObject.optString("openid");
            // refresh_token过期或无效时返回错误，显示登录选择框
            if (TextUtils.isEmpty(accessToken)) {
                new GetLoginConfigTask(mTaskContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }

            UserInfo userInfo = UserInfo.create();
            userInfo.setAccessToken(accessToken);
            userInfo.setRefreshToken(refreshToken);
            userInfo.setOpenId(openId);
            userInfo.setPlatform("weixin");
            userInfo.setLastLoginTime(System.currentTimeMillis());
            // Saved before the sign-in callback, so the stored session is already in place when
            // success is reported.
            UserManager.getInstance().saveUser(mTaskContext, userInfo);

            SignInResult signInResult = new SignInResult();
            signInResult.setAccessToken(accessToken);
            signInResult.setOpenId(openId);
            signInResult.setPlatform("weixin");
            signInResult.setStateCode(Constant.CODE_WEIXIN_LOGIN_SUCCESS);
            signInResult.setMsg("微信登录成功");
            ZDSdkManager.getInstance().onPreSignInSuccess(signInResult);

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, for example a body that is not valid JSON, ends in this prompt rather
            // than in the fallback task.
            PromptDialogUtil.showPrompt(mTaskContext, "网络超时(RTT)");
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestRefreshToken((Void[]) params);
    }

    @Override
    protected void handleResult(Object result) {
        handleTokenResponse((String) result);
    }
}
