/*
 * Runs the check after sign-in that decides whether the user may finish logging in: ID card
 * status, an optional WeChat registration report, and the anti-addiction limits for minors. The
 * background step posts the signed login parameters. The result step parses the reply and ends in
 * one of three places: ZDSdkManager's sign-in success, the login real-name dialog, or
 * GetLoginConfigTask, which shows the account login dialog again. Error replies and unreadable
 * replies show a prompt.
 */
package com.welrilio.sdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.welrilio.sdk.TestConfig;
import com.welrilio.sdk.ThirdOperation;
import com.welrilio.sdk.ZDSdkManager;
import com.welrilio.sdk.base.BaseConfig;
import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.params.LoginParams;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.domain.SignInResult;
import com.welrilio.sdk.domain.ThirdParam;
import com.welrilio.sdk.login.RealNameDialog;
import com.welrilio.sdk.utils.Logger;
import com.welrilio.sdk.utils.PromptDialogUtil;
import com.welrilio.sdk.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 功能：登录前实名认证及防沉迷
 */

public class CheckRealTask extends BaseTask {
    private SignInResult signInResult;
    public CheckRealTask(Context context, SignInResult signInResult) {
        super(context, null);
        this.signInResult = signInResult;
    }

    protected String requestCheckReal(Void... voids) {
        return HttpUtil.httpPost("CheckRealTask", "https://gameapi.sdk.example/user/api/check_real",
                LoginParams.create(signInResult).signWithClientSecret());
    }

    protected void parseCheckResult(String retJson) {
        try {
            JSONObject retObj = new JSONObject(retJson);
            boolean success = retObj.optBoolean("success");
            String retMsg = retObj.optString("message");
            int errCode = retObj.optInt("error_code");
            if (success) {
                JSONObject dataObj = retObj.optJSONObject("data");
                // In debug builds a test fcm object, when set, overwrites the fcm key the server
                // sent, so the minor-limit branches below can be exercised without a matching
                // account.
                if (BaseConfig.sIsDebug) {
                    if (TestConfig.sFcmObj != null) {
                        dataObj.put("fcm", TestConfig.sFcmObj);
                    }
                }
                int isRegister = dataObj.optInt("set_id_card");
                int isBind = dataObj.optInt("bind_id_card");
                int isWechatReg = dataObj.optInt("wx_register");
                // The WeChat registration is reported before the ID card branches, so it runs
                // whichever of them follows.
                if (isWechatReg == 1) {
                    Logger.debug("wechat register");
                    ThirdParam thirdParam = ThirdParam.newInstance();
                    thirdParam.setType("weixin");
                    thirdParam.setUsername(signInResult.getOpenId());
                    ThirdOperation.getInstance().onRegister(mTaskContext, thirdParam);
                }
                // set_id_card 0 signs in at once without looking at the fcm limits; only the last
                // branch applies them.
                if (isRegister == 0) {
                    ZDSdkManager.getInstance().onSignInSuccess();
                } else if (isRegister == 1 && isBind == 0) {
                    RealNameDialog.launch(mTaskContext, signInResult);
                } else {
                    JSONObject fcmObj = dataObj.optJSONObject("fcm");
                    if (fcmObj == null) {
                        ZDSdkManager.getInstance().onSignInSuccess();
                    } else {
                        boolean isIgnore = fcmObj.optBoolean("ignore");
                        int totalTime = fcmObj.optInt("user_total_time");
                        int usedTime = fcmObj.optInt("user_userd_time");
                        boolean isLimit = fcmObj.optBoolean("underage_prohibition");
                        int userAge = fcmObj.optInt("user_age");
                        String tips = fcmObj.optString("prohibition_tip");
                        // The age is stored on the result before any limit is tested, so it is
                        // kept even when sign-in goes ahead.
                        signInResult.setAge(userAge);
                        // An age of 0, which is also what a missing user_age reads as, does not
                        // count as a minor, so neither limit applies. Example: ignore false,
                        // underage_prohibition true and age 15 stop here, show the tip and return
                        // to the login choice.
                        if (!isIgnore && isLimit && (userAge > 0 && userAge < 18)) {
                            ToastUtil.centerL(tips, mTaskContext);
                            GetLoginConfigTask loginConfigTask = new GetLoginConfigTask(mTaskContext);
                            loginConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                        } else if (!isIgnore && usedTime > 0 && totalTime > 0 && usedTime >= totalTime && (userAge > 0 && userAge < 18)) {
                            ToastUtil.centerL("温馨提示：\n您还未成年，今日游戏时长已达上限，请注意休息，明天再来", mTaskContext);
                            GetLoginConfigTask loginConfigTask = new GetLoginConfigTask(mTaskContext);
                            loginConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                        } else {
                            ZDSdkManager.getInstance().onSignInSuccess();
                        }
                    }
                }
            } else {
                PromptDialogUtil.showPrompt(mTaskContext, retMsg + "(" + errCode + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
            PromptDialogUtil.showPrompt(mTaskContext, "网络超时(CRT)");
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestCheckReal((Void[]) objects);
    }

    @Override
    protected void handleResult(Object result) {
        parseCheckResult((String)result);
    }
}
