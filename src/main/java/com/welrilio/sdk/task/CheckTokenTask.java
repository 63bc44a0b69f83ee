/*
 * Checks a stored access token before sign-in and picks the route from the answer. A valid token
 * becomes a SignInResult built from the saved UserInfo, which is passed to ZDSdkManager as a
 * pre-sign-in success. A rejected token is wiped from the saved user, and the login configuration
 * is fetched so the user can sign in again. A reply that cannot be parsed shows a prompt instead.
 */
package com.welrilio.sdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.welrilio.sdk.Constant;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.params.TokenParams;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.session.UserInfo;
import com.welrilio.sdk.session.UserManager;
import com.welrilio.sdk.utils.PromptDialogUtil;

import org.json.JSONObject;

/**
 * 功能：登录前Token验证
 */

public class CheckTokenTask extends BaseTask {
    private UserInfo userInfo;

    public CheckTokenTask(Context context, UserInfo userInfo) {
        super(context, null);
        this.userInfo = userInfo;
    }

    protected String requestCheckToken(Void... voids) {
        return HttpUtil.httpPost("CheckTokenTask", "https://gameapi.sdk.example/user/api/check_token",
                TokenParams.create(userInfo.getAccessToken()).signWithClientSecret());
    }

    protected void parseCheckResult(String retJson) {
        try {
            JSONObject retObj = new JSONObject(retJson);
            boolean success = retObj.optBoolean("success");
            // Only the success flag is read; the access token, open id and platform all come from
            // the local UserInfo, not from the response.
            if (success) {
                SignInResult signInResult = new SignInResult();
                signInResult.setAccessToken(userInfo.getAccessToken());
                signInResult.setOpenId(userInfo.getOpenId());
                signInResult.setPlatform(userInfo.getPlatform());
                signInResult.setStateCode(Constant.CODE_LOGIN_SUCCESS);
                signInResult.setMsg("登录成功");
                ZDSdkManager.getInstance().onPreSignInSuccess(signInResult);
            } else {
                // The token is cleared and saved before the config task starts, so the stored user
                // no longer holds the rejected token.
                userInfo.setAccessToken("");
                UserManager.getInstance().saveUser(mTaskContext, userInfo);
                //Token已经失效，访问接口显示登录选择框
                GetLoginConfigTask loginConfigTask = new GetLoginConfigTask(mTaskContext);
                loginConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
            }
        } catch (Exception e) {
            e.printStackTrace();
            PromptDialogUtil.showPrompt(mTaskContext, "网络超时(CTT)");
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestCheckToken((Void[]) objects);
    }

    @Override
    protected void handleResult(Object result) {
        parseCheckResult((String)result);
    }
}
