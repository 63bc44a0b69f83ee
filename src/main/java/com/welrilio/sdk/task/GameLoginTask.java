/*
 * Reports a game role login to the server without a loading indicator and hands the outcome to a
 * GameLoginCallback. The background step posts the signed role login parameters. The result step
 * maps the reply onto onLoginSuccess or onLoginFailure.
 */
package com.welrilio.sdk.task;

import android.content.Context;

import com.welrilio.sdk.base.BaseTask;
import com.welrilio.sdk.params.RoleLoginParams;
import com.welrilio.sdk.params.HttpUtil;
import com.welrilio.sdk.domain.GameLoginParams;

import org.json.JSONObject;

/**
 * 功能：上报游戏登录，并回调上报结果
 */

public class GameLoginTask extends BaseTask {
    private GameLoginParams loginParams;
    private GameLoginCallback callback;

    public GameLoginTask(Context context, GameLoginParams loginParams, GameLoginCallback callback) {
        super(context, null);
        this.loginParams = loginParams;
        this.callback = callback;
        this.setIsShowLoading(false);
    }

    protected String requestGameLogin(Void... voids) {
        return HttpUtil.httpPost("GameLoginTask", "https://gameapi.sdk.example/user/api/game_login",
                RoleLoginParams.create(mTaskContext, loginParams).signWithClientSecret());
    }

    protected void parseLoginResult(String retJson) {
        try {
            if (retJson != null) {
                JSONObject retObj = new JSONObject(retJson);
                int status = retObj.optInt("status");
                // This endpoint is judged by an integer status, not a success flag: only status 1
                // succeeds, and a missing status reads as 0 and fails.
                if (status == 1) {
                    callback.onLoginSuccess();
                } else {
                    callback.onLoginFailure();
                }
            } else {
                // A null reply, or one that fails to parse, is reported as a failure rather than
                // dropped.
                callback.onLoginFailure();
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onLoginFailure();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestGameLogin((Void[]) objects);
    }

    @Override
    protected void handleResult(Object result) {
        parseLoginResult((String)result);
    }

    public interface GameLoginCallback {
        void onLoginSuccess();
        void onLoginFailure();
    }
}
